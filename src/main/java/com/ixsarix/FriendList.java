/*
 * Lists the friends of the signed-in member on ListBaseActivity, supplying the list URL through
 * getServerUrl and binding rows through bindItem. onCreate registers this activity as config,
 * click listener and item binder before the base onCreate, reads the member's id and name, and
 * wires the three footer menu entries. Each row shows a combined name and the creation time;
 * tapping a row opens FriendPaymentList with that row wrapped in a one-element list. The activity
 * marks itself current in MainApplication while resumed and reloads the list on every resume.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.res.AnimIds;
import app.res.BetActionListener;
import app.res.DrawableResourceIds;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.LayoutResourceIds;
import app.res.ResourceHolder;
import app.res.ViewResourceIds;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendList extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {

	private int userId = -1;
	private String parentName = null;

	/**
	 * For example, parentName "a b" encodes to "a+b", giving
	 * "?member_type=1&device_type=0&parent=a+b&"; the trailing & stays in the URL.
	 */
	@Override
	public String getServerUrl() {
		
		String parentStr = "";
		// parentName is URL-encoded. If the user lookup failed it stays null, and the request
		// carries "parent=null&".
		try {
			parentStr += "parent=" + URLEncoder.encode(String.valueOf(parentName), "UTF-8") + "&";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
    	String url = "https://www.ride-service.example/service/SelectFriendServlet?member_type=" + 1 + "&device_type=" + 0 + 
    			"&" + parentStr;
    	System.out.println("url = " + url);
    	return url;
	}
	
	@Override
	public void loadListView(JSONObject obj) throws JSONException {
		super.loadListView(obj);
	}
	
	/**
	 * Resets paging to page 1 and offset 0 and empties imageCache before the base reload, so a
	 * reload starts again from the first page.
	 */
	@Override
	public void reloadListView() {
		startPage = 1;
		offset = 0;
		imageCache.clear();
		super.reloadListView();
	}

	@Override
	public void updateListView(List data) {		
		super.updateListView(data);
	}
	
	@Override
	public int getListViewId() {
		return DrawableResourceIds.Q2;
	}
	
    /**
     * Keeps a row's two text views in the row's tag, so rebinding a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        TextView nameView;
        TextView timeView;
    }
	@Override
	public void bindItem(View view, HashMap item, int position) {
		
		ViewHolder holder = (ViewHolder) view.getTag();

        // view caching optimization
        if (holder == null) {
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(DrawableResourceIds.b3);
            holder.timeView = (TextView) view.findViewById(DrawableResourceIds.d1);
        }
		
		int id = (Integer) item.get("id");
		
		// With no nickname, the name is shown alone, and a nickname equal to the name is shown
		// once. Otherwise both are shown, so nickname "ab" and name "cd" give "ab cd".
		String name = (String) item.get("nickname");
		if (name == null) {
			name = (String) item.get("name");
		} else if (!name.equals((String) item.get("name"))) {
			name += " " + (String) item.get("name");
		}
		holder.nameView.setText(name);

		// create_date is read as epoch milliseconds and formatted in the default time zone.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long date = (Long) item.get("create_date");
        holder.timeView.setText(formatter.format(new Date(date)));
        
        // The listener is set on every bind, so a recycled row opens the item now at its position;
        // that item travels inside a ResourceHolder under the "another" extra.
        view.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) { 
        		Intent intent = new Intent(FriendList.this, FriendPaymentList.class);
                ResourceHolder holder = new ResourceHolder();
                List temp = new ArrayList();
                temp.add(item);
                holder.value = temp;
                intent.putExtra("another", holder);
        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
        		overridePendingTransition(AnimIds.k, AnimIds.j);
        	} 
        });
        
        view.setTag(holder);
	}

	@Override
	public int getContentLayout() {
		return ViewResourceIds.D;
	}

	@Override
	public void onItemClick(View view, Activity activity, int position, HashMap item) {

	}

	@Override
	public int getItemLayout() {
		return ViewResourceIds.E;
	}

	boolean active = true;
	
	/**
	 * Clears this as the current activity before the base back handling runs.
	 */
	@Override
	public void onBackPressed() {
		((MainApplication) getApplication()).setCurrentActivity(null);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so they are in place when the base class sets up.
		setConfig(this);
		setItemClickListener(this);
		setItemBinder(this);
		super.onCreate(savedInstanceState);
		((MainApplication) getApplication()).setCurrentActivity(this);
		
		// A missing member record is caught here, leaving userId at -1 and parentName null.
		try {
			userId = (Integer) getMember().get("id");
			parentName = (String) getMember().get("name");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		((TextView) findViewById(DrawableResourceIds.K5)).setText(getString(LayoutResourceIds.d2));

    	// Entry i holds i * 200, so pageOffsets[3] is 600.
    	for (int i=0; i<300; i++) {
    		pageOffsets[i] = i * 200;
    	}
    	
    	// footer
    	findViewById(DrawableResourceIds.d).setVisibility(View.GONE);
    	findViewById(DrawableResourceIds.G5).setVisibility(View.VISIBLE);
    	findViewById(DrawableResourceIds.r4);
    	
    	TextView menu1 = (TextView) findViewById(DrawableResourceIds.Q1);
    	menu1.setText(LayoutResourceIds.S0);
    	menu1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Signed-out users are sent to Login with request code 9999 instead. menu2 follows
				// the same rule and relaunches FriendList with CLEAR_TOP.
				if (getMember() != null) {
					Intent intent = new Intent(FriendList.this, OrderList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(AnimIds.k, AnimIds.j);
				} else {
					Intent intent = new Intent(FriendList.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					overridePendingTransition(AnimIds.k, AnimIds.j);
				}
			}
		});
    	

    	TextView menu2 = (TextView) findViewById(DrawableResourceIds.R1);
    	menu2.setText(LayoutResourceIds.w0);
    	menu2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getMember() != null) {
					Intent intent = new Intent(FriendList.this, FriendList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(AnimIds.k, AnimIds.j);
				} else {
					Intent intent = new Intent(FriendList.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					overridePendingTransition(AnimIds.k, AnimIds.j);
				}
			}
		});
    	
    	TextView menu3 = (TextView) findViewById(DrawableResourceIds.S1);
    	menu3.setText(LayoutResourceIds.E1);
    	menu3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// menu3 reloads the list from the first page.
				reloadListView();
			}
		});
    	
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy 000");
		active = false;
		((MainApplication) getApplication()).setCurrentActivity(null);
		super.onDestroy();
	}

	int[] pageOffsets = new int[300];
	private int offset = 0;

	@Override
	protected void onPause() {
		
		// onPause and onDestroy both clear the current activity in MainApplication and set active
		// to false; onResume sets the current activity again and reloads the list.
		System.out.println("onPause 000");

		super.onPause();
		((MainApplication) getApplication()).setCurrentActivity(null);
		active = false;
	}

	@Override
	protected void onResume() {
		
		System.out.println("onResume 000");
		
		super.onResume();
		((MainApplication) getApplication()).setCurrentActivity(this);
    	
		reloadListView();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
	}

	int selectedIndex = -1;

}
