/*
 * Shows a merchant's order totals and per-day averages for a date range chosen in the search
 * screen. onCreate reads the range from the "OrderStatistics" preferences, where
 * OrderStatisticsSearch saves it as millisecond strings, and reads the merchant id from the member
 * record. It then calls loadStatistics, which requests the totals for that id and range. The
 * response is handled on the UI thread: the first record's totals are shown as text, the range is
 * printed as year/month/day, and each total is divided by the number of days the range covers. The
 * search button opens OrderStatisticsSearch, and its save brings the user back here.
 */
package com.ixsarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.res.AnimIds;
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderStatistics extends CoinBaseActivity  {

	boolean loading = false;
	String selectedId = "-1";
	String selectedType = "-1";
	String selectedKey = null;
	int merchantId = -1;
	
	String nickname = null;
	String phoneNumber = null;
	String license = null;
	
	int selectedYear = -1;
	int selectedMonth = -1;
	
	/**
	 * Epoch milliseconds as decimal strings; null or empty means that end of the range is open,
	 * and every use below checks both cases before parsing.
	 */
	String startDate = "";
	String endDate = "";
	
	public void loadStatistics(boolean showLoading)
	{
		// Each present date adds its parameter followed by "&", so the URL ends in "&" when either
		// is set, and with neither the request carries only the merchant id.
		String dateQuery = "";
		
		if (startDate != null && !"".equals(startDate))
		{
			dateQuery = dateQuery + "search_start_date=" + startDate + "&";
		}
		if (endDate != null && !"".equals(endDate))
		{
			dateQuery = dateQuery + "search_end_date=" + endDate + "&";
		}
		// merchantId stays -1 when the member record could not be read in onCreate.
		String url = "https://www.service.example/app/SelectCustomerStatisticsServlet?member_type=1&device_type=0&search_merchant_id=" + merchantId + "&" + dateQuery;
		

		System.out.println("url = " + url);
		MediaHelper.sendRequest(url, new JsonResponseHandler("data")
		{
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, final JSONObject response)
		    {
		    	
		    	// View updates are posted through runOnUiThread so they run on the UI thread
		    	// whichever thread delivers the response.
		    	OrderStatistics.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							
							// Only the first record of the "data" list is read; an empty list
							// leaves every view as it was.
							List listItems = MediaHelper.parseJsonList(response, "data");
							if (!listItems.isEmpty())
							{
							
								final HashMap data = (HashMap)listItems.get(0);
								

								// The four totals arrive as strings and are shown unchanged; they
								// are parsed as numbers only for the averages below.
								String total_order = (String)data.get("total_order");
								String total_price = (String)data.get("total_price");
								String total_merchant_profit = (String)data.get("total_merchant_profit");
								String total_road_distance = (String)data.get("total_road_distance");
								
								String start_date_string = "";
								
								if (startDate != null && !"".equals(startDate))
								{

									long ts = Long.parseLong(startDate);
								
									Calendar c = Calendar.getInstance();
									c.setTimeInMillis(ts);
									
									int year = c.get(Calendar.YEAR);
									int month = c.get(Calendar.MONTH);
									int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
									
									// Calendar.MONTH counts from 0, hence month+1; the default
									// time zone decides which local calendar day a stored instant
									// is shown as.
									start_date_string = year + "/" + TWO_DIGIT_PAD_FORMAT.format(month+1) + "/" + TWO_DIGIT_PAD_FORMAT.format(dayOfMonth);
								}
								
								String end_date_string = "";
								if (endDate != null && !"".equals(endDate))
								{
									long te = Long.parseLong(endDate);
								
									Calendar c2 = Calendar.getInstance();
									c2.setTimeInMillis(te);
									
									int year2 = c2.get(Calendar.YEAR);
									int month2 = c2.get(Calendar.MONTH);
									int dayOfMonth2 = c2.get(Calendar.DAY_OF_MONTH);
									
									end_date_string = year2 + "/" + TWO_DIGIT_PAD_FORMAT.format(month2+1) + "/" + TWO_DIGIT_PAD_FORMAT.format(dayOfMonth2);
								}
								
								String total_date_string = "";
								// With only one end set, the other side of the dash is empty, e.g.
								// "yyyy/MM/dd-" for a start date alone; with neither, the date
								// text is cleared.
								if (!"".equals(start_date_string) || !"".equals(end_date_string))
								{
									total_date_string = start_date_string + "-" + end_date_string;
								}
								((TextView)findViewById(DrawableResourceIds.date_text)).setText(total_date_string);
								((TextView)findViewById(DrawableResourceIds.total_order_text)).setText(total_order);
								((TextView)findViewById(DrawableResourceIds.total_price_text)).setText(total_price);
								((TextView)findViewById(DrawableResourceIds.total_profit_text)).setText(total_merchant_profit);
								((TextView)findViewById(DrawableResourceIds.total_distance_text)).setText(total_road_distance);
								
								// a missing start or end date falls back to the current time
								long current_time = System.currentTimeMillis();
								long start_time = current_time;
								if (startDate != null && !"".equals(startDate))
								{
									start_time = Long.parseLong(startDate);
								}								
								long end_time = System.currentTimeMillis();
								if (endDate != null && !"".equals(endDate))
								{
									end_time = Long.parseLong(endDate);
								}
								
								// whole days between start and end
								int diff_days = (int)Math.ceil((end_time - start_time)/86400000.0);
								
								// An end before the start gives a negative count, so the day and
								// average views keep whatever text they had.
								double aver_order = 0;
								double aver_price = 0;
								double aver_merchant_profit = 0;
								double aver_road_distance = 0;
								
								// Averages and the day count are only written for a range longer
								// than zero; a part day counts as a whole one, so 86,399,000 ms
								// gives 1.
								if (diff_days > 0)
								{
									((TextView)findViewById(DrawableResourceIds.days_text)).setText(diff_days + "");
									// Double.parseDouble throws on a null or non-numeric total;
									// the catch below then ends the update, so this average and
									// any after it stay unchanged.
									aver_order = Double.parseDouble(total_order)/diff_days;
									((TextView)findViewById(DrawableResourceIds.average_order_text)).setText(ONE_DECIMAL_FORMAT_3.format(aver_order));
									aver_price = Double.parseDouble(total_price)/diff_days;
									((TextView)findViewById(DrawableResourceIds.average_price_text)).setText(ONE_DECIMAL_FORMAT_2.format(aver_price));
									aver_merchant_profit = Double.parseDouble(total_merchant_profit)/diff_days;
									((TextView)findViewById(DrawableResourceIds.average_profit_text)).setText(ONE_DECIMAL_FORMAT_2.format(aver_merchant_profit));
									aver_road_distance = Double.parseDouble(total_road_distance)/diff_days;
									((TextView)findViewById(DrawableResourceIds.average_distance_text)).setText(ONE_DECIMAL_FORMAT_3.format(aver_road_distance));
								}
								
								
							}
						}
						catch (Exception ex)
						{
						}
					}
				});
		    }
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read before the member lookup and layout so that loadStatistics at the end sees the
		// range saved by the search screen; its null and empty checks treat an absent value as
		// open.
		startDate = (String)MediaHelper.loadObjectPreference(this, "OrderStatistics", "search_start_date", String.class);
		endDate = (String)MediaHelper.loadObjectPreference(this, "OrderStatistics", "search_end_date", String.class);
		try
		{
			// Any failure here, such as no member or a missing field, opens Login with request
			// code 9999, yet onCreate still goes on to build the screen and request statistics;
			// phoneNumber is "+" then country_code then tel_no.
			merchantId = (Integer)getMember().get("id");
			nickname = (String)getMember().get("nickname");
			phoneNumber = "+" + (String)getMember().get("country_code") + (String)getMember().get("tel_no");
			license = (String)getMember().get("license");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Intent intent = new Intent(OrderStatistics.this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 9999);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(ViewResourceIds.order_statistics);
		
		((TextView)this.findViewById(DrawableResourceIds.title_text)).setText(LayoutResourceIds.order_statistics_title);
		
		View searchView = findViewById(DrawableResourceIds.action_button);
		if (searchView != null)
		{
			searchView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(OrderStatistics.this, OrderStatisticsSearch.class);
						// CLEAR_TOP: if an OrderStatisticsSearch is already in the task, the
						// activities above it are closed instead of stacking another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
					}
		    });
		
		}
				
		setupClickListeners();
		
		// The range fields are assigned only in onCreate, so a newly saved range takes effect when
		// this activity is created again.
		loadStatistics(true);
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onPause()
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
