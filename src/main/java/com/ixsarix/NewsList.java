/*
 * Shows a list of news items that the ListBaseActivity base class fetches from getServerUrl and
 * fills row by row through bindItem. The activity registers itself as config, binder and click
 * listener before the base onCreate runs. Every onResume calls reloadListView, which resets
 * paging, clears the image cache and refetches, so returning to the screen always starts from the
 * first item. The activity marks itself as MainApplication's current activity in onCreate and
 * onResume, and clears that mark in onPause, onDestroy and onBackPressed.
 */
package com.ixsarix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;
import app.res.LayoutResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsList extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {

	/**
	 * Set to false by onPause and onDestroy; nothing in this class sets it back to true.
	 */
	boolean active = true;
	private int offset = 0;
	private int userId = -1;
	private int adminFlag = -1;
	int[] offsets = new int[24];
	
	String titleFilter = "";
	String contentFilter = "";
	
	int lastStart = -1, lastEnd = -1;
	
	HashMap currentUser = null;
	
	@Override
	public String getServerUrl() {
		
		// reloadListView resets offset to 0 and nothing here advances it, so the query asks for
		// start=0&end=24.
		String url = "https://www.service.example/app/SelectNewsServlet?member_type=1&device_type=0&" + "start=" + offset + "&end=24";

		System.out.println("url = " + url);
		
		return url;
	}
	
	@Override
	public void loadListView(JSONObject json) throws JSONException {
		super.loadListView(json);
		
	}
	
	@Override
	public void reloadListView() {
		
		// Both paging values go back to the first page before the base reload, so a reload never
		// continues from an earlier position.
		startPage = 1;
		offset = 0;
		
		imageCache.clear();
		
		super.reloadListView();
	}

	@Override
	public void updateListView(List items) {
		super.updateListView(items);
	}
	
	static class NewsItemHolder {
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
		return LayoutResourceIds.news_list;
	}

	@Override
	public void bindItem(View rootView, HashMap item, int position) {

		// Rows are recycled, and the holder stored in the tag by an earlier bind saves the three
		// findViewById lookups; a fresh row has no tag, so it gets a new holder that is stored at
		// the end of this method.
		NewsItemHolder holder = (NewsItemHolder) rootView.getTag();
		
		if (holder == null) {
			holder = new NewsItemHolder();
			holder.titleView = (TextView) rootView.findViewById(ViewResourceIds.titleView);
			holder.contentView = (TextView) rootView.findViewById(ViewResourceIds.contentView);
			holder.dateView = (TextView) rootView.findViewById(ViewResourceIds.dateView);
		}
		
		// unboxing fails for items without an id
		@SuppressWarnings("unused")
		int id = (Integer) item.get("id");
		String title = (String) item.get("title");
		// A missing title shows as empty text instead of failing.
		if (title == null) {
			title = "";
		}
		holder.titleView.setText(title);
		
		String content = (String) item.get("content");
		if (content == null) {
			content = "";
		}
		holder.contentView.setText(content);
		
		// create_date must be a Long of epoch milliseconds, shown in the device's default time
		// zone; an item without it fails on unboxing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
		return LayoutResourceIds.news_item;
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
            // A null member, or a missing id or verified value, throws into the outer catch and
            // leaves userId and adminFlag at -1.
            currentUser = getMember();

			userId = (Integer) currentUser.get("id");

			@SuppressWarnings("unused")
			boolean verified = (Integer) currentUser.get("verified") != 0;
			
			// the admin flag is only read for a complete member record
			try {
				adminFlag = (Integer) currentUser.get("admin");
			} catch (Exception e) {
				
			}
            
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		{
			TextView textView = (TextView) findViewById(ViewResourceIds.titleView);
			textView.setText(getString(StringResourceIds.newsTitle));
		}
		
		{
			// Fills offsets in steps of 200: offsets[0] = 0, offsets[1] = 200, up to offsets[23] =
			// 4600.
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
		
		// Runs right after onCreate and on every return to the foreground, so the list is
		// refetched each time.
		reloadListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
