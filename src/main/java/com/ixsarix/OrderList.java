/*
 * Shows the member's coin records, each with a name, a signed coin amount and a creation date,
 * through ListBaseActivity, which uses getServerUrl and bindItem. getServerUrl rereads the member
 * id and the filters that OrderSearch saves under the "OrderList" preference group on each call.
 * onResume reloads the list, so coming back from OrderSearch shows results for the new filters.
 * Three tabs reopen this list, open FriendList or refresh the list; two buttons open OrderSearch
 * and OrderStatistics. When no member is logged in, the first two tabs open Login for request code
 * 9999 instead.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.AnimIds;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;
import app.res.LayoutResourceIds;
import app.res.DrawableResourceIds;
import app.media.MediaHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {

	boolean active = true;
	private int offset = 0;
	private int userId = -1;
	private int adminFlag = -1;
	int[] offsets = new int[300];
	
	String titleFilter = "";
	String contentFilter = "";
	
	int lastStart = -1, lastEnd = -1;
	
	HashMap currentUser = null;
	
	@Override
	public String getServerUrl() {
		
		// This filters by userId, read again here so that a login after onCreate counts. With no
		// member ever found, the request goes out as search_user_id=-1.
		try {
			userId = (Integer) getMember().get("id");
		} catch (Exception e) {
		}
		String searchParams = "search_user_id=" + userId + "&";
		// Only non-empty saved filters are added. For example, userId 42 with a saved start date
		// "1000", a key "abc" and no end date gives
		// "search_user_id=42&search_start_date=1000&search_key=abc&". Dates are millisecond
		// strings, and search_key is already URL-encoded by OrderSearch, so values go in as
		// stored.
		for (String key : new String[] {"search_start_date", "search_end_date", "search_key"}) {
			String value = (String) MediaHelper.loadObjectPreference(this, "OrderList", key, String.class);
			if (value != null && !"".equals(value)) searchParams += key + "=" + value + "&";
		}
		
		String url = "https://www.service.example/app/SelectOrderListServlet?member_type=1&device_type=0&" + searchParams;
		
		System.out.println("url = " + url);
		
		return url;
	}
	
	@Override
	public void loadListView(JSONObject json) throws JSONException {
		super.loadListView(json);
		
	}
	
	@Override
	public void reloadListView() {
		
		// Both paging values go back to the first page, and cached images are dropped before the
		// base reload refetches.
		startPage = 1;
		offset = 0;
		
		imageCache.clear();
		
		super.reloadListView();
	}

	@Override
	public void updateListView(List items) {
		super.updateListView(items);
	}
	
	static class OrderItemHolder {
		TextView titleView;
		TextView contentView;
		TextView dateView;
	}
	
	@Override
	public int getListViewId() {
		return ViewResourceIds.listViewId;
	}
	
	@Override
	public int getContentLayout() {
		return LayoutResourceIds.order_list;
	}

	@Override
	public void bindItem(View rootView, HashMap item, int position) {

		// A recycled row keeps its holder in the tag, which saves the findViewById lookups; a
		// fresh row gets a new holder, stored at the end of this method.
		OrderItemHolder holder = (OrderItemHolder) rootView.getTag();
		
		if (holder == null) {
			holder = new OrderItemHolder();
			holder.titleView = (TextView) rootView.findViewById(ViewResourceIds.titleView);
			holder.contentView = (TextView) rootView.findViewById(ViewResourceIds.contentView);
			holder.dateView = (TextView) rootView.findViewById(ViewResourceIds.dateView);
		}
		
		// unboxing fails for items without an id
		@SuppressWarnings("unused")
		int id = (Integer) item.get("id");
		String name = (String) item.get("name");
		if (name == null) {
			name = "";
		}
		holder.titleView.setText(name);
		
		// The sign of coin picks the label. -30 shows the spent prefix, then 30, then the coin
		// suffix; 0 and above use the earned prefix. An item without coin fails on unboxing.
		Integer coin = (Integer) item.get("coin");
		if (coin < 0) {
			holder.contentView.setText(getString(StringResourceIds.spentPrefix) + -coin + getString(StringResourceIds.coinSuffix));
		} else {
			holder.contentView.setText(getString(StringResourceIds.earnedPrefix) + coin + getString(StringResourceIds.coinSuffix));
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// create_date must be a Long of epoch milliseconds, shown in the device's default time
		// zone.
		holder.dateView.setText(sdf.format(new Date((Long)item.get("create_date"))));

		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		rootView.setTag(holder);
	}
	
	@Override
	public void onItemClick(View view, Activity context, int position, HashMap item) {
	}
	

	@Override
	public int getItemLayout() {
		return LayoutResourceIds.order_item;
	}

	@Override
	public void onBackPressed() {
		
		MainApplication mainApp = (MainApplication) getApplication();
		mainApp.setCurrentActivity(null);
		
		super.onBackPressed();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate, so they are already in place while the base
		// onCreate runs.
		setConfig(this);
    	setItemBinder(this);
    	setItemClickListener(this);
		
		super.onCreate(savedInstanceState);
		
		MainApplication mainApp = (MainApplication) getApplication();
		mainApp.setCurrentActivity(this);
		
		try {
            // A null member or a missing id is caught, which leaves userId at -1 until
            // getServerUrl finds a member.
            currentUser = getMember();

			userId = (Integer) currentUser.get("id");

			@SuppressWarnings("unused")
			boolean verified = (Integer) currentUser.get("verified") != 0;
			
			// the admin flag is only read for a complete member record
			try {
				// A missing admin value fails alone here, keeping adminFlag at -1 while userId
				// stays set.
				adminFlag = (Integer) currentUser.get("admin");
			} catch (Exception e) {
				
			}
            
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		{
			TextView textView = (TextView) findViewById(ViewResourceIds.titleView);
			textView.setText(getString(StringResourceIds.orderTitle));
		}
		
		{
			// Fills offsets in steps of 200: offsets[0] = 0, offsets[1] = 200, up to offsets[299]
			// = 59800.
			for (int i = 0; i < offsets.length; ++i) {
				offsets[i] = i * 200;
			}
		}
		
		// The loading indicator is hidden and the content shown at once; the rows come from the
		// reload that onResume starts.
		View loadingView = findViewById(ViewResourceIds.loadingView);
		loadingView.setVisibility(View.GONE);
		
		View contentLayout = findViewById(ViewResourceIds.contentLayout);
        contentLayout.setVisibility(View.VISIBLE);
        
        View emptyView = findViewById(ViewResourceIds.emptyView);
    	
    	
        TextView tab1View = (TextView) findViewById(ViewResourceIds.tab1View);
        tab1View.setText(StringResourceIds.myOrdersTab);
        // With a member, this reopens OrderList with CLEAR_TOP, which brings back the OrderList
        // already in the task and closes the activities above it. Without a member, it opens Login
        // for request code 9999.
        tab1View.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getMember() != null) {
					
					Intent intent = new Intent(OrderList.this, OrderList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					overridePendingTransition(AnimIds.enter, AnimIds.exit);
		    		
				} else {
					Intent intent = new Intent(OrderList.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					
					overridePendingTransition(AnimIds.enter, AnimIds.exit);
				}
			}
		});
        
        TextView tab2View = (TextView) findViewById(ViewResourceIds.tab2View);
        tab2View.setText(StringResourceIds.friendsTab);
        // Same member check as the first tab, but it opens FriendList.
        tab2View.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getMember() != null) {
					
					Intent intent = new Intent(OrderList.this, FriendList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					overridePendingTransition(AnimIds.enter, AnimIds.exit);
		    		
				} else {
					Intent intent = new Intent(OrderList.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					
					overridePendingTransition(AnimIds.enter, AnimIds.exit);
				}
			}
		});
        
        TextView tab3View = (TextView) findViewById(ViewResourceIds.tab3View);
        tab3View.setText(StringResourceIds.refreshLabel);
        // Refetches from the first page with the filters saved at that moment.
        tab3View.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reloadListView();
			}
		});
        // OrderSearch saves the filters, then returns here through CLEAR_TOP, and the onResume
        // reload picks them up.
        findViewById(DrawableResourceIds.action_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(OrderList.this, OrderSearch.class));
			}
		});
        findViewById(DrawableResourceIds.statistics_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(OrderList.this, OrderStatistics.class));
			}
		});
	}

	
    
    @Override
	protected void onDestroy() {
		
		System.out.println("onDestroy 000");
		
		active = false;
		
		MainApplication main = (MainApplication) getApplication();
		main.setCurrentActivity(null);
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		System.out.println("onPause 000");
		
		super.onPause();
		
		MainApplication mainApp = (MainApplication) getApplication();
		// Cleared after super.onPause, so MainApplication does not point at this activity while it
		// is in the background; onResume sets it again.
		mainApp.setCurrentActivity(null);
		
		active = false;
	}

	int retryCount = -1;
	
	@Override
	protected void onResume() {
		System.out.println("onResume 000");

		super.onResume();
		
		MainApplication main = (MainApplication) getApplication();
		main.setCurrentActivity(this);
		
		// Because getServerUrl rereads the member and the saved filters on each call, this reload
		// reflects a login or a search made on another screen.
		reloadListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
