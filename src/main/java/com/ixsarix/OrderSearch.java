/*
 * Edits the order filters (start date, end date and keyword) that OrderList reads from the
 * "OrderList" preference group when it builds its request. onCreate builds the form, loads any
 * saved values into the fields and into startDate and endDate, and wires the date pickers and the
 * clear buttons. Picked dates live only in the two fields until the search button saves them as
 * millisecond strings and reopens OrderList with CLEAR_TOP. Each clear button removes its
 * preference at once, without waiting for a search.
 */
package com.ixsarix;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import app.res.AnimIds;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;
import app.res.LayoutResourceIds;

import app.media.MediaHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;

public class OrderSearch extends CoinBaseActivity {

	/**
	 * Each holds a picked or restored date until the search button saves it; null means no bound
	 * in that direction.
	 */
	Calendar startDate = null;
	Calendar endDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// without a logged-in member the login screen is opened
		try {
			@SuppressWarnings("unused")
			int id = (Integer) getMember().get("id");
		} catch (Exception e) {
			e.printStackTrace();
			
			Intent intent = new Intent(this, Login.class);
    		
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		
    		// Login starts for request code 9999, but onCreate carries on, so the form is still
    		// built behind it.
    		startActivityForResult(intent, 9999);
		}
		
		setContentView(LayoutResourceIds.order_search_layout);

		
		{
			TextView textView = (TextView) findViewById(ViewResourceIds.titleView);
			textView.setText(StringResourceIds.searchTitle);
		}
		
		try {
			@SuppressWarnings("unused")
			int id = (Integer) getMember().get("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		try {
			// Prefills the email from the member; with no member the exception is printed and the
			// field keeps its layout text.
			EditText emailField = (EditText) findViewById(ViewResourceIds.emailField);
			emailField.setText((String) getMember().get("email"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setupClickListeners();
		
		View registerButton = findViewById(ViewResourceIds.searchButton);
		if (registerButton != null) {
			registerButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("register button:onClick");

					
					TextView keywordField = (TextView) findViewById(ViewResourceIds.keywordField);
					
					// getText().toString() never returns null, so keyword is non-null from here
					// on. An empty field is therefore saved as an empty search_key, which
					// OrderList skips when it builds its query.
					String keyword = keywordField.getText().toString();
					if (keyword != null && !"".equals(keyword)) {
						try {
							// With UTF-8, "a b&c" becomes "a+b%26c", so the value can go into
							// OrderList's query string as it is.
							keyword = URLEncoder.encode(keyword, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Dates are saved as epoch millisecond strings. A null date leaves any earlier
					// saved value in place, and only its clear button removes that value.
					if (startDate != null) {
						MediaHelper.saveObjectPreference(OrderSearch.this, "OrderList",
                                "search_start_date", String.valueOf(startDate.getTimeInMillis()));
					}
					
					if (endDate != null) {
						MediaHelper.saveObjectPreference(OrderSearch.this, "OrderList",
                                "search_end_date", String.valueOf(endDate.getTimeInMillis()));
					}
					
					if (keyword != null) {
						MediaHelper.saveObjectPreference(OrderSearch.this, "OrderList",
								"search_key", keyword);
					}
					
					// Since keyword is never null, this condition always holds, and every press
					// opens OrderList with CLEAR_TOP, where onResume reloads with the saved
					// filters.
					if (!(startDate == null && endDate == null && keyword == null)) {
						Intent intent = new Intent(OrderSearch.this, OrderList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						
						overridePendingTransition(AnimIds.enter, AnimIds.exit);
					}
					
				}
			});
		}
		
		{
			String startTimeStr = (String) MediaHelper.loadObjectPreference(OrderSearch.this, "OrderList",
					"search_start_date", String.class);
            if (startTimeStr != null) {
            	// Restores the saved start date into both startDate and its view, so a search
            	// pressed without touching the picker saves the same value again.
            	long startTime = Long.parseLong(startTimeStr);
            	startDate = Calendar.getInstance();
            	startDate.setTimeInMillis(startTime);
            	
            	TextView startDateView = (TextView) findViewById(ViewResourceIds.startDateView);
            	// Calendar.MONTH counts from 0, hence the +1, so January shows as month 1.
            	startDateView.setText(startDate.get(Calendar.YEAR) + "/" +
            			TWO_DIGIT_PAD_FORMAT.format(startDate.get(Calendar.MONTH) + 1) + "/" +
            			TWO_DIGIT_PAD_FORMAT.format(startDate.get(Calendar.DAY_OF_MONTH)));
			}
		}

		{
			String endTimeStr = (String) MediaHelper.loadObjectPreference(OrderSearch.this, "OrderList",
					"search_end_date", String.class);
            if (endTimeStr != null) {
            	// Restores the saved end date the same way, so a later search keeps it unless it
            	// is cleared or picked again.
            	long endTime = Long.parseLong(endTimeStr);
            	endDate = Calendar.getInstance();
            	endDate.setTimeInMillis(endTime);
            	
            	TextView endDateView = (TextView) findViewById(ViewResourceIds.endDateView);
            	endDateView.setText(endDate.get(Calendar.YEAR) + "/" +
            			TWO_DIGIT_PAD_FORMAT.format(endDate.get(Calendar.MONTH) + 1) + "/" +
            			TWO_DIGIT_PAD_FORMAT.format(endDate.get(Calendar.DAY_OF_MONTH)));
			}
		}

		{
			String keywordStr;
			keywordStr = (String) MediaHelper.loadObjectPreference(OrderSearch.this, "OrderList",
					"search_key", String.class);
			if (keywordStr != null) {
				try {
					// Reverses the encoding done by the search button, turning "a+b%26c" back into
					// "a b&c", so the field shows the text as typed.
					keywordStr = URLDecoder.decode(keywordStr, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				TextView keywordField = (TextView) findViewById(ViewResourceIds.keywordField);
				keywordField.setText(keywordStr);
			}
		}
        
		{
			View startDateView = findViewById(ViewResourceIds.startDateView);
			if (startDateView != null) {
				startDateView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The dialog always opens on today's date, not on the current startDate.
						Calendar calendar = Calendar.getInstance();
		    			calendar.setTimeInMillis(System.currentTimeMillis());
		    			
		    			int year = calendar.get(Calendar.YEAR);
		    			int monthOfYear = calendar.get(Calendar.MONTH);
		    			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		    			
		    			final DatePickerDialog startDateDialog = new DatePickerDialog(OrderSearch.this,
		    					new DatePickerDialog.OnDateSetListener() {
		    					
									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear,
											int dayOfMonth) {

										TextView startDateView = (TextView) findViewById(ViewResourceIds.startDateView);
										startDateView.setText(year + "/" + TWO_DIGIT_PAD_FORMAT.format(monthOfYear + 1) + "/" +
												TWO_DIGIT_PAD_FORMAT.format(dayOfMonth));
										Calendar calendar = Calendar.getInstance();
										calendar.setTimeInMillis(System.currentTimeMillis());
										calendar.set(Calendar.YEAR, year);
										calendar.set(Calendar.MONTH, monthOfYear);
										calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
										
										// The time is set to 00:00:00, so the bound starts at the
										// beginning of the picked day; startDate changes only when
										// a date is confirmed.
										calendar.set(Calendar.HOUR_OF_DAY, 0);
										calendar.set(Calendar.MINUTE, 0);
										calendar.set(Calendar.SECOND, 0);
										
										startDate = calendar;
									}
								},
								year,
								monthOfYear,
								dayOfMonth);
		    			
		    			startDateDialog.show();
					}
				});
			}
		}
		
		{
			View endDateView = findViewById(ViewResourceIds.endDateView);
			if (endDateView != null) {
				endDateView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Calendar calendar = Calendar.getInstance();
		    			calendar.setTimeInMillis(System.currentTimeMillis());
		    			
		    			int year = calendar.get(Calendar.YEAR);
		    			int monthOfYear = calendar.get(Calendar.MONTH);
		    			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		    			
		    			final DatePickerDialog endDateDialog = new DatePickerDialog(OrderSearch.this,
		    					new DatePickerDialog.OnDateSetListener() {
		    					
									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear,
											int dayOfMonth) {

										TextView endDateView = (TextView) findViewById(ViewResourceIds.endDateView);
										endDateView.setText(year + "/" + TWO_DIGIT_PAD_FORMAT.format(monthOfYear + 1) + "/" +
												TWO_DIGIT_PAD_FORMAT.format(dayOfMonth));
										Calendar calendar = Calendar.getInstance();
										calendar.setTimeInMillis(System.currentTimeMillis());
										calendar.set(Calendar.YEAR, year);
										calendar.set(Calendar.MONTH, monthOfYear);
										calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
										
										// The time is set to 23:59:59, so the end bound covers the
										// rest of the picked day.
										calendar.set(Calendar.HOUR_OF_DAY, 23);
										calendar.set(Calendar.MINUTE, 59);
										calendar.set(Calendar.SECOND, 59);
										
										endDate = calendar;
									}
								},
								year,
								monthOfYear,
								dayOfMonth);
		    			
		    			endDateDialog.show();
					}
				});
			}
		}
		
        {
			View clearStartButton = findViewById(ViewResourceIds.clearStartButton);
            if (clearStartButton != null) {
                clearStartButton.setOnClickListener(new View.OnClickListener() {
                
                    @Override
                    public void onClick(View v) {
                        // Clearing removes the preference at once and sets startDate to null, so a
                        // later search does not write the old value back.
                        MediaHelper.removePreference(OrderSearch.this, "OrderList",
                                "search_start_date");
                        startDate = null;
                        
                        TextView startDateView = (TextView) findViewById(ViewResourceIds.startDateView);
                        startDateView.setText("");
                    }
                });
            }
        }
        
        {
			View clearEndButton = findViewById(ViewResourceIds.clearEndButton);
            if (clearEndButton != null) {
                clearEndButton.setOnClickListener(new View.OnClickListener() {
                
                    @Override
                    public void onClick(View v) {
                        // Same as the start clear: the preference is removed now, and endDate is
                        // set to null so the search button skips it.
                        MediaHelper.removePreference(OrderSearch.this, "OrderList",
                                "search_end_date");
                        endDate = null;
                        
                        TextView endDateView = (TextView) findViewById(ViewResourceIds.endDateView);
                        endDateView.setText("");
                    }
                });
            }
        }
        
        {
			View clearKeywordButton = findViewById(ViewResourceIds.clearKeywordButton);
            if (clearKeywordButton != null) {
				clearKeywordButton.setOnClickListener(new View.OnClickListener() {
                
                    @Override
                    public void onClick(View v) {
                        // Only the preference and the field text are cleared; the next search
                        // saves the empty field as an empty search_key.
                        MediaHelper.removePreference(OrderSearch.this, "OrderList",
								"search_key");
                        
                        TextView keywordField = (TextView) findViewById(ViewResourceIds.keywordField);
                        keywordField.setText("");
                    }
                });
            }
        }
        
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
