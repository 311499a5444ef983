/*
 * Shows a list of matches for one chosen date and routes the user to member screens, sending them
 * to Login first when no member is stored. In onCreate a first request fills up to ten date tabs,
 * and clicking the first tab sets selectedDate and reloads the list through the base class, which
 * builds its request with getServerUrl. bindItem fills each row and also copies the row's region
 * and expired values into activity state. The statistics button later reads that state.
 * onActivityResult finishes a recharge that was interrupted by Login, and an ad banner loads once
 * the ads SDK has initialised.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.ResourceHolder;

import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalystList extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder  {
	
	//-> declaration
	
	private int page = 0;
	
	/**
	 * Filled in onCreate with multiples of 200, from index 0 = 0 up to index 23 = 4600.
	 */
	int[] amountSteps = new int[24];	
	/**
	 * Read from the "customer_filter" preferences in onCreate before super.onCreate runs.
	 */
	String customerKey = "";
	String regionFilter = "";
	int selectedIndex = -1;
	
	/**
	 * Holds the "expired" value of the most recently bound row, which the statistics button passes
	 * on; it keeps its old value when a row has no integer "expired".
	 */
	int expiredFlag = 0;
	
	/**
	 * 0 means a recharge waits on the Login launched with request code 9999; -1 means nothing is
	 * pending.
	 */
	int pendingAction = -1;

	HashMap resultMap = new HashMap();
	int lastPosition = -1;
	
	private AdView adView;

	//<- declaration
	
	static class ViewHolder {
		TextView freeLabel;
		TextView timeText;
		TextView nameText;
		TextView levelText;
		TextView groundLengthText;
		TextView groundText;
	}

	/**
	 * Adds a date parameter only when a tab has set selectedDate, and always ends the URL with
	 * '&'. With no date it ends in "device_type=0&"; with date D it ends in
	 * "device_type=0&date=D&".
	 */
	@Override
	public String getServerUrl() {
		String url = "https://www.racing-app.example/racing/SelectMatchServlet?device_type=0&" + (selectedDate != null ? "date=" + selectedDate + "&" : "");
		System.out.println("url = " + url );
		return url;
	}
	
	@Override
	public int getContentLayout() {
		return R.layout.analyst_list;
	}
	@Override
	public int getItemLayout() {
		return R.layout.analyst_list_item;
	}

	@Override
	public void loadListView(JSONObject data) throws JSONException {
		
		super.loadListView(data);
		
	}

	/**
	 * Returns paging to its first page and empties the image cache before the base reload, so a
	 * new date starts from page 1 with no images from the previous date.
	 */
	@Override
	public void reloadListView() {
		this.startPage = 1;
		this.page = 0;
		
		imageCache.clear();
		
		super.reloadListView();
	}

	@Override
	public int getListViewId() {
		return R.id.analyst_list;
	}

	@Override
	public void updateListView(List list) {
		
		{
			// Shows the "none" view only when the new list is empty, before the base class updates
			// the list.
			findViewById(R.id.analyst_list_none).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
		
		super.updateListView(list);
	}

	/**
	 * Fades all ten date tabs; each tab listener calls this and then re-highlights only itself.
	 */
	public void resetDateTabs() {
		
		((TextView)findViewById(R.id.top_date1)).setBackgroundResource(R.drawable.analyst_button_fade_box);
		((TextView)findViewById(R.id.top_date2)).setBackgroundResource(R.drawable.analyst_button_fade_box);
		((TextView)findViewById(R.id.top_date3)).setBackgroundResource(R.drawable.analyst_button_fade_box);
		((TextView)findViewById(R.id.top_date4)).setBackgroundResource(R.drawable.analyst_button_fade_box);
		((TextView)findViewById(R.id.top_date5)).setBackgroundResource(R.drawable.analyst_button_fade_box);
		((TextView)findViewById(R.id.top_date6)).setBackgroundResource(R.drawable.analyst_button_fade_box);
		((TextView)findViewById(R.id.top_date7)).setBackgroundResource(R.drawable.analyst_button_fade_box);
		((TextView)findViewById(R.id.top_date8)).setBackgroundResource(R.drawable.analyst_button_fade_box);
		((TextView)findViewById(R.id.top_date9)).setBackgroundResource(R.drawable.analyst_button_fade_box);
		((TextView)findViewById(R.id.top_date10)).setBackgroundResource(R.drawable.analyst_button_fade_box);
	}
	
	@Override
	public void onItemClick(View view, Activity activity, int position,
			HashMap map) {

	}
	
	String selectedDate = null;
	String selectedRegion = null;
	
	/**
	 * The map must hold Integer values for "id", "free" and "ground_length", since the casts unbox
	 * them and a missing key throws.
	 */
	@Override
	public void bindItem(View view, final HashMap map, int position) {
		
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		// The holder is created only for a view without a tag; it is stored on the view at the end
		// of this method.
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			
			viewHolder.freeLabel = (TextView) view
					.findViewById(R.id.free_label_text);
			viewHolder.timeText = (TextView) view
					.findViewById(R.id.time_text);
			viewHolder.nameText = (TextView) view
					.findViewById(R.id.name_text);
			viewHolder.levelText = (TextView) view
					.findViewById(R.id.level_text);
			viewHolder.groundLengthText = (TextView) view
					.findViewById(R.id.ground_length_text);
			viewHolder.groundText = (TextView) view
					.findViewById(R.id.ground_text);
		}
		
		int id = (Integer) map.get("id");

		int freeFlag = (Integer) map.get("free");
		// The free label is shown only when "free" equals 1; any other value hides it.
		if(freeFlag == 1) {
			viewHolder.freeLabel.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.freeLabel.setVisibility(View.GONE);
		}
		
		// Writes to the activity's header view, not the row, so each bound row overwrites it; the
		// header and selectedRegion end up with the region of the last row bound.
		String region = (String) (map.get("region"));
		((TextView)findViewById(R.id.top_region)).setText(region);
		((TextView)findViewById(R.id.top_region)).setVisibility(View.VISIBLE);
		selectedRegion = region;
		
		String time = (String) (map.get("time"));
		viewHolder.timeText.setText(time);
		String name = (String) map.get("name");
		viewHolder.nameText.setText(name);
		String level = (String) map.get("level");
		viewHolder.levelText.setText(level);
		String groundLengthStr = String.valueOf((Integer) map.get("ground_length"));
		viewHolder.groundLengthText.setText(groundLengthStr + getString(R.string.ground_length_description));
		String ground = (String) (map.get("ground"));
		String groundZone = (String) (map.get("ground_zone"));
		// A missing zone becomes empty, so the text is just the ground; spaces become '+', e.g.
		// ground "G" and zone "a b" show "Ga+b".
		if(groundZone == null) {
			groundZone = "";
		}
		groundZone = groundZone.replaceAll(" ", "+");
		viewHolder.groundText.setText(ground + groundZone);

		// A missing or non-Integer "expired" value is swallowed, leaving expiredFlag as the
		// previous row set it.
		try {
			expiredFlag = (Integer)(map.get("expired"));
		}
		catch(Exception ignore) {
			
		}
		
		// The listener is replaced on each bind, so a reused view opens the map of the row it now
		// shows.
		view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(AnalystList.this, AnalystList2.class);
					
					// The detail screen receives this row's map wrapped as the only element of a
					// list, under the "another" extra.
					ResourceHolder holder = new ResourceHolder();
					List list = new ArrayList<Object>();
					list.add(map);
					holder.value = list;
					intent.putExtra("another", holder);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
					
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

				}
			});
		
		view.setTag(viewHolder);
			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Every Login launched here uses request code 9999. Only the recharge button sets
		// pendingAction to 0, when it opens Login, so only that path goes on to recharge after
		// login; each result clears it. Login is shown again, still for recharge, only when it
		// reports success but no member was stored; a closed Login is left closed.
		if(requestCode == 9999) {

			if(pendingAction == 0) {

				pendingAction = -1;
				if(getMember() != null) {

					Intent intent = new Intent(AnalystList.this, RechargeListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
					
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
				else if(resultCode == RESULT_OK) {
					
					pendingAction = 0;
					Intent intent = new Intent(AnalystList.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
					
					startActivityForResult(intent, 9999);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		}
	}		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Both filters and the config, binder and click listener are set before super.onCreate, so
		// they are in place when the base class's onCreate runs.
		customerKey = (String) MediaHelper.loadObjectPreference(AnalystList.this, "customer_filter", "key", String.class);		
		regionFilter = (String) MediaHelper.loadObjectPreference(AnalystList.this, "customer_filter", "to_region", String.class);		

		setConfig(this);
		setItemBinder(this);
		setItemClickListener(this);
		
		super.onCreate(savedInstanceState);

		((MainApplication)getApplication()).setCurrentActivity(this);

		// Element i is i*200, e.g. index 3 holds 600.
		for(int i=0; i<24; i++) {
			amountSteps[i] = i*200;
		}

		
		((TextView)findViewById(R.id.top_date1)).setClickable(true);
		((TextView)findViewById(R.id.top_date1)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// selectedDate is set before reloadListView, because getServerUrl reads it to
					// build the request for the clicked date.
					selectedDate = ((TextView)findViewById(R.id.top_date1)).getText().toString();
					reloadListView();
					
					resetDateTabs();
					((TextView)findViewById(R.id.top_date1)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});

		((TextView)findViewById(R.id.top_date2)).setClickable(true);
		((TextView)findViewById(R.id.top_date2)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					selectedDate = ((TextView)findViewById(R.id.top_date2)).getText().toString();
					reloadListView();
					
					resetDateTabs();
					((TextView)findViewById(R.id.top_date2)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});

		((TextView)findViewById(R.id.top_date3)).setClickable(true);
		((TextView)findViewById(R.id.top_date3)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectedDate = ((TextView)findViewById(R.id.top_date3)).getText().toString();
					reloadListView();
					
					resetDateTabs();
					((TextView)findViewById(R.id.top_date3)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});
		
		((TextView)findViewById(R.id.top_date4)).setClickable(true);
		((TextView)findViewById(R.id.top_date4)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectedDate = ((TextView)findViewById(R.id.top_date4)).getText().toString();
					reloadListView();
					
					resetDateTabs();
					((TextView)findViewById(R.id.top_date4)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});
		
		((TextView)findViewById(R.id.top_date5)).setClickable(true);
		((TextView)findViewById(R.id.top_date5)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectedDate = ((TextView)findViewById(R.id.top_date5)).getText().toString();
					reloadListView();
					
					resetDateTabs();
					((TextView)findViewById(R.id.top_date5)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});
		
	((TextView)findViewById(R.id.top_date6)).setClickable(true);
		((TextView)findViewById(R.id.top_date6)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectedDate = ((TextView)findViewById(R.id.top_date6)).getText().toString();
					reloadListView();
					
					resetDateTabs();
					((TextView)findViewById(R.id.top_date6)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});
		
	((TextView)findViewById(R.id.top_date7)).setClickable(true);
		((TextView)findViewById(R.id.top_date7)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectedDate = ((TextView)findViewById(R.id.top_date7)).getText().toString();
					reloadListView();
					
					resetDateTabs();
					((TextView)findViewById(R.id.top_date7)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});
		
	((TextView)findViewById(R.id.top_date8)).setClickable(true);
		((TextView)findViewById(R.id.top_date8)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectedDate = ((TextView)findViewById(R.id.top_date8)).getText().toString();
					reloadListView();
					
					resetDateTabs();
					((TextView)findViewById(R.id.top_date8)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});
		
	((TextView)findViewById(R.id.top_date9)).setClickable(true);
		((TextView)findViewById(R.id.top_date9)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectedDate = ((TextView)findViewById(R.id.top_date9)).getText().toString();
					reloadListView();
					
					resetDateTabs();
					((TextView)findViewById(R.id.top_date9)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});
		
	((TextView)findViewById(R.id.top_date10)).setClickable(true);
		((TextView)findViewById(R.id.top_date10)).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectedDate = ((TextView)findViewById(R.id.top_date10)).getText().toString();
					reloadListView();
						
					resetDateTabs();
					((TextView)findViewById(R.id.top_date10)).setBackgroundResource(R.drawable.analyst_button_bkg);
				}
			});
		
		// The user-info and order buttons are optional in the layout and are wired only when
		// present; the account, statistics and recharge buttons below are not null-checked.
		View userInfoView = findViewById(R.id.userinfo_button);
		if(userInfoView != null) {
			userInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(getMember() != null) {
						Intent intent = new Intent(AnalystList.this, Account.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
					else {
						Intent intent = new Intent(AnalystList.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						
						// This Login is launched without setting pendingAction, so
						// onActivityResult takes no further step for it.
						startActivityForResult(intent, 9999);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}
			});
		}
		
		View orderView = findViewById(R.id.order_button);
		if(orderView != null) {
			orderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(getMember() != null) {
						Intent intent = new Intent(AnalystList.this, OrderList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
					else {
						Intent intent = new Intent(AnalystList.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						
						startActivityForResult(intent, 9999);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}
			});
		}
		
		
		TextView accountBtn = (TextView) findViewById(R.id.account_button);
		accountBtn.setText(R.string.account_button);
		accountBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(getMember() != null) {
						Intent intent = new Intent(AnalystList.this, Account.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
					else {
						Intent intent = new Intent(AnalystList.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						
						startActivityForResult(intent, 9999);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}
			});
		
		TextView statisticsBtn = (TextView) findViewById(R.id.statistics_button);
		statisticsBtn.setText(R.string.statistics_button);
		statisticsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(getMember() != null) {
						Intent intent = new Intent(AnalystList.this, StatisticsList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						// selectedRegion and expiredFlag come from the last row bound;
						// selectedDate may still be null if no tab was clicked.
						intent.putExtra("expired", expiredFlag);
						intent.putExtra("region", selectedRegion);
						intent.putExtra("date", selectedDate);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
					else {
						Intent intent = new Intent(AnalystList.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						
						startActivityForResult(intent, 9999);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}
			});

		TextView rechargeBtn = (TextView) findViewById(R.id.recharge_button);
		rechargeBtn.setText(R.string.recharge_button);
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(getMember() != null) {
						Intent intent = new Intent(AnalystList.this, RechargeListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
					else {
						// This is set when Login is shown, so that onActivityResult knows to
						// continue to recharge.
						pendingAction = 0;							
						Intent intent = new Intent(AnalystList.this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						
						startActivityForResult(intent, 9999);
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}
			});
		

		// Asks for the match list with member_type=1, used only to read which dates exist and
		// label the tabs.
		String url = "https://www.racing-app.example/racing/SelectMatchServlet?member_type=1&device_type=0";
		System.out.println("url = " + url );
		
		MediaHelper.sendRequest(url, new JsonResponseHandler("data") { 
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) { 
					
					System.out.println("refresh success 000");

					final JSONObject response = json;
					
					// The tab texts are set on the UI thread, because they change views from the
					// response callback.
					AnalystList.this.runOnUiThread(
						new Runnable() {
							public void run() {
								
								try {
									List list = MediaHelper.parseJsonList(response, "data");
									
									int i = 0;

									// A tab is filled only when an item's date differs from the
									// previous item's date. For example, dates A, A, B, C, C fill
									// tab 1 with A, tab 2 with B and tab 3 with C. A date that
									// shows up again later, after a different one, takes a new
									// tab.
									String lastDate = null;
									
									// next date tab to fill; advances only when the date changes
									int dateIndex = 0;
									
									int[] clickDateIds = { R.id.top_date1, R.id.top_date2, R.id.top_date3, R.id.top_date4, R.id.top_date5, R.id.top_date6, R.id.top_date7, R.id.top_date8, R.id.top_date9, R.id.top_date10 };
									
									// An eleventh distinct date indexes past the ten tab ids and
									// throws; the catch ends the loop, keeping the ten tabs
									// already set.
									for(;i < list.size(); i++) {
										HashMap itemMap = (HashMap)list.get(i);
										String date = (String)itemMap.get("date");
										if(lastDate == null || lastDate.equals(date) == false) {
											((TextView)findViewById(clickDateIds[dateIndex])).setText((String)itemMap.get("date"));
											lastDate = date;
											dateIndex++;
										}
									}
								}
								catch(Exception ignore) {
								}
								
								// Runs after the try even when parsing failed, so the list always
								// loads with whatever text the first tab holds and that tab
								// highlighted.
								findViewById(R.id.top_date1).callOnClick();

							}
						}
					);
						
				}
			});
		
		// The test device list is set with setRequestConfiguration before MobileAds.initialize, so
		// it applies to the banner request made in the callback.
		List testDeviceIds = new ArrayList();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("2D9DF293A23BDA58C53B826C5F044174");
		testDeviceIds.add("063285507442BDE0589C52752F04E89E");
		testDeviceIds.add("11EA3EACFA1E4FD6F7387EFEDF982DCD");
 
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());


		MobileAds.initialize(this, new OnInitializationCompleteListener() {
   @Override
   public void onInitializationComplete(InitializationStatus status) {

	// The banner is looked up and loaded only after initialization completes, inside this
	// callback.
	adView = (AdView) findViewById(R.id.ad_view);
				// Request for Ads
				AdRequest adRequest = new AdRequest.Builder().build();
				
				// Load ads into Banner Ads
				adView.loadAd(adRequest);
   }
});

	}
	/**
	 * Adds nothing beyond the base onStart.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
}
