/*
 * List screen of one friend's payments. onCreate takes the friend row from the intent, registers
 * the screen as list config, row binder and click handler, and sets the title to the friend's
 * name. getServerUrl is built from the friend's id, each row shows its purchase time as a date,
 * and the list reloads on every resume.
 */
package com.ixsarix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.ResourceHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The payments of the friend FriendList hands in "another" (its row), from SelectMerchantPaymentServlet.
 */
public class FriendPaymentList extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {

	HashMap friend;

	@Override
	public String getServerUrl() {
		// Always asks for rows 0 to 24 only.
		return "https://www.service.example/app/SelectMerchantPaymentServlet?member_type=1&device_type=0&user_id=" + friend.get("id") + "&start=0&end=24";
	}

	public int getContentLayout() {
		return R.layout.friend_payment_list;
	}

	public int getItemLayout() {
		return R.layout.friend_payment_item;
	}

	public int getListViewId() {
		return R.id.list_view;
	}

	public void bindItem(View view, HashMap item, int position) {
		// purchase_time is epoch milliseconds held as a string and shown in the device's time
		// zone; for example, 0 gives 1970-01-01 00:00:00 in UTC.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong((String) item.get("purchase_time"))));
		((TextView) view.findViewById(R.id.date_text)).setText(time);
	}

	/**
	 * Taps on a row do nothing.
	 */
	public void onItemClick(View view, Activity activity, int position, HashMap item) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because getServerUrl depends on friend. The extra's value
		// list must hold the friend as its first element.
		friend = (HashMap) ((List) ((ResourceHolder) getIntent().getSerializableExtra("another")).value).get(0);
		setConfig(this);
		setItemBinder(this);
		setItemClickListener(this);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_text)).setText((String) friend.get("name"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back to the screen fetches the list again.
		reloadListView();
	}
}
