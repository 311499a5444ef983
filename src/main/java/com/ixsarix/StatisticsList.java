/*
 * Statistics screen that registers itself as list config and row binder. It builds its request URL
 * from the expired, region and date extras and shows each row's name and value as text. The title
 * combines region and date, and the list is loaded once in onCreate rather than on each resume.
 */
package com.ixsarix;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.res.BetActionListener;
import app.res.ItemViewBinder;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Race statistics (wins per jockey) for the region and date AnalystList's statistics button passes.
 */
public class StatisticsList extends ListBaseActivity implements BetActionListener, ItemViewBinder {

	@Override
	public String getServerUrl() {
		// expired defaults to 0. region is URL-encoded, so Sha Tin becomes Sha+Tin, and a missing
		// region is sent as null; date is appended as is.
		return "https://www.racing-app.example/racing/SelectStatisticsServlet?device_type=0&expired=" + getIntent().getIntExtra("expired", 0)
				+ "&region=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("region")), StandardCharsets.UTF_8)
				+ "&date=" + getIntent().getStringExtra("date");
	}

	public int getContentLayout() {
		return R.layout.statistics_list;
	}

	public int getItemLayout() {
		return R.layout.statistics_list_item;
	}

	public int getListViewId() {
		return R.id.statistics_list;
	}

	/**
	 * String.valueOf keeps a missing key from throwing and shows null instead.
	 */
	public void bindItem(View view, HashMap item, int position) {
		((TextView) view.findViewById(R.id.statistics_name)).setText(String.valueOf(item.get("name")));
		((TextView) view.findViewById(R.id.statistics_value)).setText(String.valueOf(item.get("value")));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setConfig(this);
		setItemBinder(this);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.statistics_title)).setText(getString(R.string.statistics_title, getIntent().getStringExtra("region"), getIntent().getStringExtra("date")));
		reloadListView();
	}
}
