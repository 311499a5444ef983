/*
 * Lets the user pick a start and end day for the order statistics and stores them as
 * epoch-millisecond strings in the "OrderStatistics" preferences, which OrderStatistics reads in
 * its onCreate. On creation it fills both date labels from stored values. The two Calendar fields
 * hold the current choice: the start picker sets 00:00:00 of the chosen day and the end picker
 * 23:59:59. The clear buttons remove a stored date at once, while the action button writes
 * whichever dates are still set and opens OrderStatistics when at least one is set.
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
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

import java.util.Calendar;

import app.media.MediaHelper;

public class OrderStatisticsSearch extends CoinBaseActivity  {
	
	/**
	 * null means that end of the range has no date; otherwise it is the instant that the action
	 * button will save.
	 */
	Calendar startDate = null;
	Calendar endDate = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ViewResourceIds.order_statistics_search);
		
		((TextView)this.findViewById(DrawableResourceIds.title_text)).setText(LayoutResourceIds.order_statistics_search_title);
		
		// A failure to read the member's email is only logged and leaves email_edit as the layout
		// has it.
		try
		{
			((EditText)findViewById(DrawableResourceIds.email_edit)).setText((String)getMember().get("email"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		

		setupClickListeners();
		View registerButton = findViewById(DrawableResourceIds.action_button);
		if (registerButton != null)
		{
			registerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						System.out.println("register button:onClick");
						
						// Only set dates are written; a cleared date was already removed from
						// preferences by its clear button, so after a save the stored pair matches
						// the two fields.
						if (startDate != null)
						{
							MediaHelper.saveObjectPreference(OrderStatisticsSearch.this, "OrderStatistics", "search_start_date", String.valueOf(startDate.getTimeInMillis()));
						}
						
						if (endDate != null)
						{
							MediaHelper.saveObjectPreference(OrderStatisticsSearch.this, "OrderStatistics", "search_end_date", String.valueOf(endDate.getTimeInMillis()));
						}
						
						// With neither date set, nothing was written and the screen stays open.
						if (startDate == null && endDate == null)
						{
							return;
						}
						
						Intent intent = new Intent(OrderStatisticsSearch.this, OrderStatistics.class);
						// With the default launch mode, CLEAR_TOP finishes an existing
						// OrderStatistics in the task and creates it again, and that new onCreate
						// is what reads the freshly saved range.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
						
					}
		    });
		
		}
		
		// Prefilling from the stored values means that pressing the action button without changes
		// saves and shows the same range again.
		String start_time = (String)MediaHelper.loadObjectPreference(OrderStatisticsSearch.this, "OrderStatistics", "search_start_date", String.class);
		if (start_time != null)
		{
			// The save writes String.valueOf(getTimeInMillis()), which Long.parseLong turns back
			// into the same instant.
			long ts = Long.parseLong(start_time);
			
			startDate = Calendar.getInstance();
			startDate.setTimeInMillis(ts);
			
			((TextView)findViewById(DrawableResourceIds.start_date_text)).setText(
					startDate.get(Calendar.YEAR) + "/" +
					TWO_DIGIT_PAD_FORMAT.format(startDate.get(Calendar.MONTH) + 1) + "/" + 
					TWO_DIGIT_PAD_FORMAT.format(startDate.get(Calendar.DATE)));
		}
		
		String end_time = (String)MediaHelper.loadObjectPreference(OrderStatisticsSearch.this, "OrderStatistics", "search_end_date", String.class);
		if (end_time != null)
		{
			long ts2 = Long.parseLong(end_time);
			
			endDate = Calendar.getInstance();
			endDate.setTimeInMillis(ts2);
			
			((TextView)findViewById(DrawableResourceIds.end_date_text)).setText(
					endDate.get(Calendar.YEAR) + "/" +
					TWO_DIGIT_PAD_FORMAT.format(endDate.get(Calendar.MONTH) + 1) + "/" + 
					TWO_DIGIT_PAD_FORMAT.format(endDate.get(Calendar.DATE)));
		}
		
		View registerStartDateButton = findViewById(DrawableResourceIds.start_date_text);
		if (registerStartDateButton != null)
		{
			registerStartDateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						Calendar c = Calendar.getInstance();
						long currentTS = System.currentTimeMillis();
						c.setTimeInMillis(currentTS);
						
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH);
						int day = c.get(Calendar.DAY_OF_MONTH);
						
						// The picker opens on today's date, not on the date already chosen; its
						// month is zero-based like Calendar.MONTH, so it is shown as month+1 and
						// passed to Calendar.set unchanged.
						DatePickerDialog dlg = new DatePickerDialog(OrderStatisticsSearch.this, new DatePickerDialog.OnDateSetListener(){
							@Override
							public void onDateSet(DatePicker view, int year, int month, int day)
							{
								((TextView)findViewById(DrawableResourceIds.start_date_text)).setText(year + "/" + TWO_DIGIT_PAD_FORMAT.format(month+1) + "/" + TWO_DIGIT_PAD_FORMAT.format(day));
								
								// start of the chosen day
								startDate = Calendar.getInstance();
								// Starting from Calendar.getInstance keeps the default time zone,
								// so the stored instant is local midnight of the chosen day.
								startDate.setTimeInMillis(System.currentTimeMillis());
								startDate.set(Calendar.YEAR, year);
								startDate.set(Calendar.MONTH, month);
								startDate.set(Calendar.DATE, day);
								startDate.set(Calendar.HOUR_OF_DAY, 0);
								startDate.set(Calendar.MINUTE, 0);
								startDate.set(Calendar.SECOND, 0);
							}
						}, year, month, day);
						dlg.show();
			        }
		        });
		}
		
		View registerEndDateButton = findViewById(DrawableResourceIds.end_date_text);
		if (registerEndDateButton != null)
		{
			registerEndDateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						Calendar c = Calendar.getInstance();
						long currentTS = System.currentTimeMillis();
						c.setTimeInMillis(currentTS);
						
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH);
						int day = c.get(Calendar.DAY_OF_MONTH);
						
						DatePickerDialog dlg = new DatePickerDialog(OrderStatisticsSearch.this, new DatePickerDialog.OnDateSetListener(){
							@Override
							public void onDateSet(DatePicker view, int year, int month, int day)
							{
								((TextView)findViewById(DrawableResourceIds.end_date_text)).setText(year + "/" + TWO_DIGIT_PAD_FORMAT.format(month+1) + "/" + TWO_DIGIT_PAD_FORMAT.format(day));
								
								// end of the chosen day
								endDate = Calendar.getInstance();
								endDate.setTimeInMillis(System.currentTimeMillis());
								endDate.set(Calendar.YEAR, year);
								endDate.set(Calendar.MONTH, month);
								endDate.set(Calendar.DATE, day);
								// Ending at 23:59:59 makes the end day part of the range: a start
								// and end on the same day differ by just under 86,400,000 ms,
								// which OrderStatistics rounds up to one day.
								endDate.set(Calendar.HOUR_OF_DAY, 23);
								endDate.set(Calendar.MINUTE, 59);
								endDate.set(Calendar.SECOND, 59);
							}
						}, year, month, day);
						dlg.show();
			        }
		        });
		}
		
		View startDateClearButton = findViewById(DrawableResourceIds.start_date_clear_button);
		if (startDateClearButton != null)
		{
			startDateClearButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						// Clearing removes the stored value immediately, without waiting for the
						// action button, so leaving the screen after a clear still drops that end
						// from the range.
						MediaHelper.removePreference(OrderStatisticsSearch.this, "OrderStatistics", "search_start_date");
						startDate = null;
						((TextView)findViewById(DrawableResourceIds.start_date_text)).setText("");
					}
		    });
		
		}
		
		View endDateClearButton = findViewById(DrawableResourceIds.end_date_clear_button);
		if (endDateClearButton != null)
		{
			endDateClearButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						MediaHelper.removePreference(OrderStatisticsSearch.this, "OrderStatistics", "search_end_date");
						endDate = null;
						((TextView)findViewById(DrawableResourceIds.end_date_text)).setText("");
					}
		    });
		
		}

	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}
	
}
