/*
 * Shows, edits and saves a list of 26 weighted items for one selected match, and charges or checks
 * member coins before opening a follow-up screen. On creation the screen calls loadWeights, which
 * takes the first match returned by the weight service and passes its id to refreshMatch;
 * refreshMatch stores matchId and matchRegion and reloads the list, and updateListView turns the
 * single server record into 26 rows that bindItem draws. The menu button toggles editMode: the
 * first press opens region editing, the second sends all row weights to the insert service, but
 * only when they sum to 1. The back button either deducts coins through deductCoin or, once
 * ConfirmDialog has set hasConfirmed, opens the next screen with matchInfo. The inner dialog
 * classes close these flows by reloading weights, refreshing the member, or starting other
 * activities.
 */
package com.ixsarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.BetActionListener;
import app.res.DrawableResourceIds;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.LayoutResourceIds;
import app.res.ListViewProvider;
import app.res.RequestSigner;
import app.res.ResourceHolder;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;
import dialog.DialogBase;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PredictList1 extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder, ListViewProvider {

	/**
	 * Row selection index; reloadListView sets it back to 0 before every server reload.
	 */
	private int selectedIndex = 0;

	int[] scrollOffsets = new int[24];

	/**
	 * Match whose weights are listed, or -1 until loadWeights, loadMatches or refreshMatch stores
	 * a server id; getServerUrl puts the current value into the list request.
	 */
	int matchId = -1;
	/**
	 * Region text of the current match; the region buttons overwrite it with their own label, and
	 * the save request sends it as match_region.
	 */
	String matchRegion = null;
	/**
	 * Two-state flag for the menu button: 0 means the next press enters region editing, 1 means
	 * the next press saves; loadWeights sets it back to 0.
	 */
	int editMode = 0;

	/**
	 * Set to true only by ConfirmDialog after a successful coin deduction, so that later
	 * back-button presses open GhostModeDialog instead of charging again.
	 */
	boolean hasConfirmed = false;

	/**
	 * First map of the "another" extra from the launching intent; deductCoin reads its date, time,
	 * region, name and id, and GhostModeDialog forwards it unchanged.
	 */
	HashMap matchInfo = null;

	@Override
	public int getContentLayout() {
		return LayoutResourceIds.j0;
	}

	@Override
	public int getListViewId() {
		return ViewResourceIds.Q2;
	}

	@Override
	public int getItemLayout() {
		return R.layout.i0;
	}

	@Override
	public void onItemClick(View view, Activity activity, int position, HashMap data) {
	}

	/**
	 * 从服务重新获取列表
	 */
	@Override
	public void reloadListView() {
		// Paging and selection are cleared first, so that a reload for a newly chosen match starts
		// at page 1 and not at the previous match's position.
		startPage = 1;
		selectedIndex = 0;
		super.reloadListView();
	}

	@Override
	public void updateListView(List items) {
		// Label resource for each of the 26 rows; position i labels the server field "data" + i,
		// so the order here must match the server's field order.
		int[] itemNameIds = new int[]{
				StringResourceIds.X0,
				StringResourceIds.Y0,
				StringResourceIds.j1,
				StringResourceIds.q1,
				StringResourceIds.r1,
				StringResourceIds.s1,
				StringResourceIds.t1,
				StringResourceIds.u1,
				StringResourceIds.v1,
				StringResourceIds.w1,
				StringResourceIds.Z0,
				StringResourceIds.a1,
				StringResourceIds.b1,
				StringResourceIds.c1,
				StringResourceIds.d1,
				StringResourceIds.e1,
				StringResourceIds.f1,
				StringResourceIds.g1,
				StringResourceIds.h1,
				StringResourceIds.i1,
				StringResourceIds.k1,
				StringResourceIds.l1,
				StringResourceIds.m1,
				StringResourceIds.n1,
				StringResourceIds.o1,
				StringResourceIds.p1
		};
		if (!items.isEmpty()) {
			// Only the first record is used; it carries all 26 weights as the fields data0 to
			// data25.
			HashMap keyValue = (HashMap) items.get(0);
			List weightItems = new ArrayList();
			// The bound 26 must equal itemNameIds.length, or getString reads outside the array.
			for (int i = 0; i < 26; i++) {
				HashMap keyValue0 = new HashMap();
				// Every new row starts with sign "2", so bindItem shows only the Y2 icon until the
				// user picks another operation.
				keyValue0.put("sign", "2");
				keyValue0.put("id", i);
				keyValue0.put("item", getString(itemNameIds[i]));
				// Weight stays the raw server string, as a fraction (e.g. "0.25"); if the field is
				// missing the value is null and bindItem leaves the weight text unchanged.
				keyValue0.put("weight", (String) keyValue.get("data" + i));
				weightItems.add(keyValue0);

				System.out.println("updateListView i = " + i + "," + getString(itemNameIds[i]) + " = " + keyValue0.get("sign") + "," + keyValue0.get("id") + "," + keyValue0.get("item") + "," + keyValue0.get("weight"));
			}
			// The row maps are stored in this.items before the base update, because the save
			// handler later reads the edited "weight" values back from this.items.
			this.items = weightItems;
			super.updateListView(weightItems);
		} else {
			// An empty response clears the list, so the save loop then sends no data fields and
			// the sum check fails.
			this.items = new ArrayList();
			super.updateListView(this.items);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("GridListActivity:onActivityResult request = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		handleActivityResult(this, pendingHolder, requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	ListItemHolder pendingHolder = null;

	/**
	 * Caches the row's child views on the row tag, so that recycled rows skip the findViewById
	 * lookups in bindItem.
	 */
	static class ListItemHolder {

		TextView indexView;
		TextView signView;
		View clickArea;

		ImageView zeroIcon;
		ImageView oneIcon;
		ImageView twoIcon;
		ImageView threeIcon;

		TextView itemText;
		TextView weightText;
		View rowView;
		View rowBackground;

	}

	public static void handleActivityResult(final Activity activity, final ListItemHolder pendingHolder, int requestCode, int resultCode, Intent data) {
	}


	/**
	 * Opens a four-choice dialog for one row; the chosen index (0 to 3) is written into the row's
	 * sign view, and the icon that bindItem uses for the same sign value is shown.
	 */
	private void showOperationPicker(View rowView) {
		final String[] operations = new String[]{
				"+",
				"-",
				"X",
				"÷"
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(StringResourceIds.j0));
		final View row = rowView;
		final DialogInterface.OnClickListener operationListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				((TextView) row.findViewById(ViewResourceIds.h5)).setText(String.valueOf(index));

				// Same mapping as bindItem: index 0 shows H3, 1 shows W2, 2 shows Y2, 3 shows y1,
				// and the other three icons are hidden.
				if (index == 0) {
					row.findViewById(ViewResourceIds.H3).setVisibility(View.VISIBLE);
					row.findViewById(ViewResourceIds.W2).setVisibility(View.GONE);
					row.findViewById(ViewResourceIds.Y2).setVisibility(View.GONE);
					row.findViewById(ViewResourceIds.y1).setVisibility(View.GONE);
				} else if (index == 1) {
					row.findViewById(ViewResourceIds.H3).setVisibility(View.GONE);
					row.findViewById(ViewResourceIds.W2).setVisibility(View.VISIBLE);
					row.findViewById(ViewResourceIds.Y2).setVisibility(View.GONE);
					row.findViewById(ViewResourceIds.y1).setVisibility(View.GONE);
				} else if (index == 2) {
					row.findViewById(ViewResourceIds.H3).setVisibility(View.GONE);
					row.findViewById(ViewResourceIds.W2).setVisibility(View.GONE);
					row.findViewById(ViewResourceIds.Y2).setVisibility(View.VISIBLE);
					row.findViewById(ViewResourceIds.y1).setVisibility(View.GONE);
				} else if (index == 3) {
					row.findViewById(ViewResourceIds.H3).setVisibility(View.GONE);
					row.findViewById(ViewResourceIds.W2).setVisibility(View.GONE);
					row.findViewById(ViewResourceIds.Y2).setVisibility(View.GONE);
					row.findViewById(ViewResourceIds.y1).setVisibility(View.VISIBLE);
				}

			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {

			}
		};
		builder.setItems(operations, operationListener);
		// The neutral button's listener does nothing, so that button only closes the dialog.
		builder.setNeutralButton(getString(StringResourceIds.i0), cancelListener);

		builder.show();
	}


	@Override
	public String getServerUrl() {
		// List request URL for the current matchId; while matchId is still -1 the request asks for
		// id -1.
		String url = "https://www.service.example/app/SelectWeightServlet";
		url += "?member_type=1&device_type=0";
		url += "&id=" + matchId;

		System.out.println("getURL = " + url);
		return url;
	}

	@Override
	public void bindItem(View row, final HashMap data, int position) {
		// A null tag means this row view has not been bound before, so its child views are looked
		// up once here and the holder is attached at the end of the method.
		ListItemHolder holder = (ListItemHolder) row.getTag();
		if (holder == null) {
			holder = new ListItemHolder();
			holder.indexView = (TextView) row.findViewById(ViewResourceIds.s2);
			holder.signView = (TextView) row.findViewById(ViewResourceIds.h5);
			holder.clickArea = row.findViewById(ViewResourceIds.g5);
			holder.zeroIcon = (ImageView) row.findViewById(ViewResourceIds.H3);
			holder.oneIcon = (ImageView) row.findViewById(ViewResourceIds.W2);
			holder.twoIcon = (ImageView) row.findViewById(ViewResourceIds.Y2);
			holder.threeIcon = (ImageView) row.findViewById(ViewResourceIds.y1);
			holder.itemText = (TextView) row.findViewById(ViewResourceIds.A2);
			holder.weightText = (TextView) row.findViewById(ViewResourceIds.o6);
			holder.rowView = row.findViewById(ViewResourceIds.i);
			holder.rowBackground = row.findViewById(ViewResourceIds.r1);
		}

		System.out.println("setListItemView position = " + position);

		// Row numbers shown to the user start at 1, so position 0 shows "1".
		holder.indexView.setText(String.valueOf(position + 1));

		String sign = (String) data.get("sign");
		// A row without a sign is treated as "2", the same default updateListView gives every row.
		if(sign == null) sign = "2";

		System.out.println("setListItemView sign = " + sign);
		// Exactly one of the four icons stays visible, e.g. sign "1" shows W2 and hides H3, Y2 and
		// y1; a value outside "0" to "3" leaves the icons as the recycled row last had them.
		if ("0".equals(sign)) {
			row.findViewById(ViewResourceIds.H3).setVisibility(View.VISIBLE);
			row.findViewById(ViewResourceIds.W2).setVisibility(View.GONE);
			row.findViewById(ViewResourceIds.Y2).setVisibility(View.GONE);
			row.findViewById(ViewResourceIds.y1).setVisibility(View.GONE);
		} else if ("1".equals(sign)) {
			row.findViewById(ViewResourceIds.H3).setVisibility(View.GONE);
			row.findViewById(ViewResourceIds.W2).setVisibility(View.VISIBLE);
			row.findViewById(ViewResourceIds.Y2).setVisibility(View.GONE);
			row.findViewById(ViewResourceIds.y1).setVisibility(View.GONE);
		} else if ("2".equals(sign)) {
			row.findViewById(ViewResourceIds.H3).setVisibility(View.GONE);
			row.findViewById(ViewResourceIds.W2).setVisibility(View.GONE);
			row.findViewById(ViewResourceIds.Y2).setVisibility(View.VISIBLE);
			row.findViewById(ViewResourceIds.y1).setVisibility(View.GONE);
		} else if ("3".equals(sign)) {
			row.findViewById(ViewResourceIds.H3).setVisibility(View.GONE);
			row.findViewById(ViewResourceIds.W2).setVisibility(View.GONE);
			row.findViewById(ViewResourceIds.Y2).setVisibility(View.GONE);
			row.findViewById(ViewResourceIds.y1).setVisibility(View.VISIBLE);
		}
		try {
			holder.signView.setText(sign);
		} catch (Exception e) {

		}
		try {
			String item = (String) data.get("item");
			System.out.println("setListItemView item = " + item);

			holder.itemText.setText(item);
		} catch (Exception e) {

		}
		try {
			// Stored fractions are shown as percentages: "0.25" becomes 25.0 and is formatted with
			// ONE_DECIMAL_FORMAT; a missing or non-numeric weight throws, is caught, and leaves
			// the previous text.
			double weight = Double.parseDouble((String) data.get("weight")) * 100;
			System.out.println("setListItemView weight = " + weight);
			holder.weightText.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(weight));
		} catch (Exception e) {
		}


		// The listener is replaced on every bind, not only when the holder is created, because a
		// recycled row must write into the map of the row it now shows and not into an earlier
		// one.
		holder.weightText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				try {
					// Reverses the display scaling: typing 30 stores 0.3, formatted with
					// FOUR_DECIMAL_FORMAT into the row map that the save handler sums; text that
					// is not a number leaves the map unchanged.
					double weight = Double.parseDouble(textView.getText().toString()) / 100;
					System.out.println("onEditorAction weight = " + weight);
					data.put("weight", CoinBaseActivity.FOUR_DECIMAL_FORMAT.format(weight));
				} catch (NumberFormatException e) {
				}
				// Returning false lets the editor's default action run after the value is stored.
				return false;
			}
		});

		// Also rebound on every bind, so the picker always changes the row view that is currently
		// shown.
		holder.clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOperationPicker(row);
			}
		});
		row.setTag(holder);
	}

	/**
	 * Charges the logged-in member 10 coins for the match in matchInfo, then shows ConfirmDialog
	 * when the server reports success == 1 and RechargePromptDialog otherwise. It needs matchInfo
	 * to be set from the launching intent, and does nothing when no member is logged in.
	 */
	public void deductCoin() {
		if (getMember() != null) {
			int id = (Integer) getMember().get("id");
			final String name = (String) getMember().get("name");

			String matchName = null;
			try {
				// Label, date, time, region and name joined by spaces and URL-encoded as one
				// value; if encoding throws, matchName stays null and the text "null" is signed
				// and sent.
				matchName = URLEncoder.encode(getString(StringResourceIds.W0) + " " +
						matchInfo.get("date") + " " +
						matchInfo.get("time") + " " +
						matchInfo.get("region") + " " +
						matchInfo.get("name"));
			} catch (Exception e) {

			}

			String key = null;
			// The signed string is the plain concatenation of member id, name, match id, encoded
			// match name and "-10", in the same order the values appear in the query.
			String args = id + name + matchInfo.get("id") + matchName + "-10";
			try {
				key = RequestSigner.sign(args);
			} catch (Exception e) {
				e.printStackTrace();
				// A signing failure is logged and the request is still sent, with an empty key.
				key = "";
			}
			String url = "https://www.service.example/app/UpdateMemberCoinServlet";
			url += "?member_type=0&device_type=0";
			url += "&id=" + id;
			try {
				url += "&name=" + URLEncoder.encode(name, "utf-8");
			} catch (Exception e) {
			}
			url += "&match_id=" + matchInfo.get("id");
			url += "&match_name=" + matchName;
			// The negative literal is appended directly, giving "coin=-10".
			url += "&coin=" + -10;
			url += "&key=" + key;

			System.out.println("url = " + url);

			MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
					super.onFailure(statusCode, headers, throwable, response);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						List items = MediaHelper.parseJsonList(response, "data");
						if (!items.isEmpty()) {
							HashMap itemMap = (HashMap) items.get(0);
							// Only the first item of the "data" array is checked; a missing or
							// non-integer "success" throws and is swallowed, so no dialog appears.
							// An empty array also shows no dialog.
							int success = (Integer) itemMap.get("success");
							if (success == 1) {
								new ConfirmDialog().show();
							} else {
								new RechargePromptDialog().show();
							}
						}
					} catch (Exception e) {
					}
				}
			});

		}
	}

	/**
	 * Leaves edit mode and reselects a match: it resets the toolbar to the non-editing state,
	 * fetches all matches without an id, keeps the first match's id and region, and hands that id
	 * to refreshMatch, which reloads the list.
	 */
	public void loadWeights() {
		editMode = 0;
		// Hides the region bar, shows the footer button and relabels the menu button, mirroring
		// what the menu handler does when it enters edit mode.
		findViewById(ViewResourceIds.u4).setVisibility(View.GONE);
		findViewById(ViewResourceIds.R2).setVisibility(View.VISIBLE);
		((TextView) findViewById(ViewResourceIds.S1)).setText(StringResourceIds.b);

		String url = "https://www.service.example/app/SelectWeightServlet";
		url += "?member_type=1&device_type=0";

		System.out.println("url = " + url);

		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							List items = MediaHelper.parseJsonList(response, "data");
							final List options = new ArrayList();
							final List idList = new ArrayList();

							if (!items.isEmpty()) {
								if (items.size() > 0) {

									// Only the first match is used here; loadMatches is the path
									// that lets the user choose another one.
									HashMap item = (HashMap) items.get(0);

									String merchantName = (String) item.get("merchant_name");
									String id = String.valueOf((Integer) item.get("id"));
									String matchRegion = (String) item.get("match_region");
									PredictList1.this.matchId = (Integer) item.get("id");
									PredictList1.this.matchRegion = matchRegion;

									idList.add(id);

									options.add(
											getString(StringResourceIds.X) +
													":" + id +
													" " + getString(StringResourceIds.F1) + ":" + matchRegion +
													" " + getString(StringResourceIds.u0) + ":" + merchantName
									);


									((TextView) findViewById(ViewResourceIds.m)).setText(
											getString(StringResourceIds.X) + id +
													" " + getString(StringResourceIds.F1) + ":" + matchRegion +
													" " + getString(StringResourceIds.u0) + ":" + merchantName
									);
									// Whichever region button's label equals the match region gets
									// the selected background and the other the plain one; if
									// neither matches, both backgrounds stay as they were.
									if (matchRegion.equals(((TextView) findViewById(ViewResourceIds.w4)).getText())) {
										((TextView) findViewById(ViewResourceIds.w4)).setBackgroundResource(R.drawable.g);
										((TextView) findViewById(ViewResourceIds.x4)).setBackgroundResource(DrawableResourceIds.c);
									}
									if (matchRegion.equals(((TextView) findViewById(ViewResourceIds.x4)).getText())) {
										((TextView) findViewById(ViewResourceIds.w4)).setBackgroundResource(DrawableResourceIds.c);
										((TextView) findViewById(ViewResourceIds.x4)).setBackgroundResource(R.drawable.g);
									}
								}

								// refreshMatch fetches this id again and only then reloads the
								// list; any exception in this block, such as a missing
								// match_region, is swallowed and nothing is reloaded.
								refreshMatch(matchId);
							}

						} catch (Exception e) {
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches all matches and lists them in a dialog; picking one shows its text in the header
	 * view, updates matchId and, when its region equals a button label, matchRegion, then
	 * refreshes that match.
	 */
	private void loadMatches() {
		String url = "https://www.service.example/app/SelectWeightServlet";
		url += "?member_type=1&device_type=0";

		System.out.println("url = " + url);

		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							List items = MediaHelper.parseJsonList(response, "data");
							final List options = new ArrayList();
							final List idList = new ArrayList();
							final List regionList = new ArrayList();

							if (!items.isEmpty()) {
								for (int i = 0; i < items.size(); i++) {
									HashMap item = (HashMap) items.get(i);
									Integer id = (Integer) item.get("id");
									int idValue = id;
									String merchantName = (String) item.get("merchant_name");
									String matchRegion = (String) item.get("match_region");
									regionList.add(matchRegion);
									idList.add(id);

									options.add(
											getString(StringResourceIds.X) + idValue +
													" " + getString(StringResourceIds.F1) + ":" + matchRegion +
													" " + getString(StringResourceIds.u0) + ":" + merchantName
									);
								}
							}

							// options, idList and regionList are filled in the same loop, so a
							// dialog index picks the same entry in all three.
							final String[] items0 = (String[]) options.toArray(new String[options.size()]);
							AlertDialog.Builder builder = new AlertDialog.Builder(PredictList1.this);
							builder.setTitle(getString(StringResourceIds.X));
							DialogInterface.OnClickListener chooseListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int index) {
									((TextView) findViewById(ViewResourceIds.m)).setText(items0[index]);
									PredictList1.this.matchId = (Integer) idList.get(index);
									// matchRegion changes only when the chosen region equals one
									// of the two button labels; otherwise the previous region is
									// kept while matchId already points to the new match.
									if (((String) regionList.get(index)).equals(((TextView) findViewById(ViewResourceIds.w4)).getText())) {
										PredictList1.this.matchRegion = (String) regionList.get(index);
										((TextView) findViewById(ViewResourceIds.w4)).setBackgroundResource(R.drawable.g);
										((TextView) findViewById(ViewResourceIds.x4)).setBackgroundResource(DrawableResourceIds.c);
									}
									if (((String) regionList.get(index)).equals(((TextView) findViewById(ViewResourceIds.x4)).getText())) {
										PredictList1.this.matchRegion = (String) regionList.get(index);
										((TextView) findViewById(ViewResourceIds.w4)).setBackgroundResource(DrawableResourceIds.c);
										((TextView) findViewById(ViewResourceIds.x4)).setBackgroundResource(R.drawable.g);
									}

									refreshMatch(matchId);
								}
							};
							DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int index) {

								}
							};
							builder.setItems(items0, chooseListener);
							builder.setNeutralButton(getString(StringResourceIds.i0), cancelListener);

							builder.show();
						} catch (Exception e) {
						}
					}
				});
			}
		});
	}

	/**
	 * Asks the service for one match id and, from the first returned record, stores matchId and
	 * matchRegion and reloads the list; an empty response changes nothing.
	 */
	public void refreshMatch(int id) {
		String url = "https://www.service.example/app/SelectWeightServlet";
		url += "?member_type=1&device_type=0";
		url += "&id=" + id;
		System.out.println("url = " + url);
		MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				System.out.println("refresh success 000");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							List items = MediaHelper.parseJsonList(response, "data");

							// The loop always stops at index 0, so only the first record is ever
							// read.
							for (int i = 0; i < items.size(); i++) {
								if (i == 0) {
									HashMap map = (HashMap) items.get(i);
									PredictList1.this.matchId = (Integer) map.get("id");
									PredictList1.this.matchRegion = (String) map.get("match_region");

									// Runs on the UI thread after matchId is updated, so
									// getServerUrl builds the list request for the fetched match.
									PredictList1.this.reloadListView();

									break;
								}
							}

						} catch (Exception e) {
						}
					}
				});
			}
		});
	}

	@Override
	public void onCreate(final Bundle state) {
		System.out.println("onCreate 000");
		setConfig(this);
		setItemClickListener(this);
		setItemBinder(this);
		super.onCreate(state);

		Intent intent = getIntent();
		// The launching screen passes a ResourceHolder whose value is a list; only its first
		// element is kept as matchInfo.
		ResourceHolder holder = (ResourceHolder) intent.getSerializableExtra("another");
		if (holder != null) {
			List data = (List) holder.value;
			matchInfo = (HashMap) data.get(0);
		}

		setListener(this);

		// Offsets rise in steps of 200, e.g. index 3 holds 600 and index 23 holds 4600.
		for (int i = 0; i < 24; i++) {
			scrollOffsets[i] = i * 200;
		}

		System.out.println("onCreate 001");

		// Reloads the list for the current matchId without fetching the match again.
		final View refresh_button = findViewById(ViewResourceIds.r4);
		if (refresh_button != null) {
			refresh_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reloadListView();
						}
					});
				}
			});
		}

		((TextView) findViewById(ViewResourceIds.Q1)).setText(StringResourceIds.p0);

		// Logged-in members are charged through deductCoin until hasConfirmed is set; after that
		// the button opens GhostModeDialog. Without a member the login screen opens instead.
		TextView header3_back_button 	= (TextView) findViewById(ViewResourceIds.R1);
		header3_back_button.setText(StringResourceIds.Z);
		header3_back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getMember() != null) {
					if (hasConfirmed) {
						new GhostModeDialog(0).show();
					} else {
						deductCoin();
					}
				} else {
					Intent intent = new Intent(PredictList1.this, Login.class);
					// 這個動作是會透過旗標的型態設定；如果已經存在於堆疊裡面的話就會跳到那一個Activity，而不產生新的實體
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					overridePendingTransition(DrawableResourceIds.k, DrawableResourceIds.j);
				}
			}
		});
		// Two-step button driven by editMode: the first press enters region editing, and the
		// second validates and sends the weights.
		final TextView header3_menu_button 	= (TextView) findViewById(ViewResourceIds.S1);
		header3_menu_button.setVisibility(View.VISIBLE);
		header3_menu_button.setText(StringResourceIds.b);
		header3_menu_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getMember() != null) {
					int id = (Integer) getMember().get("id");
					final String name = (String) getMember().get("name");

					if (editMode == 0) {
						findViewById(ViewResourceIds.u4).setVisibility(View.VISIBLE);
						findViewById(ViewResourceIds.R2).setVisibility(View.GONE);
						((TextView) findViewById(ViewResourceIds.S1)).setText(StringResourceIds.z2);

						// Entering edit mode selects the w4 region by default, so matchRegion
						// always holds a button label before the save request is built.
						matchRegion = ((TextView) findViewById(ViewResourceIds.w4)).getText().toString();
						((TextView) findViewById(ViewResourceIds.w4)).setBackgroundResource(R.drawable.g);
						((TextView) findViewById(ViewResourceIds.x4)).setBackgroundResource(DrawableResourceIds.c);
						editMode = 1;
					} else {
						// Builds the save query with merchant_id set to the member id; every
						// parameter is followed by "&", so the URL ends with a trailing "&".
						String url = "https://www.service.example/app/InsertWeightServlet";
						url += "?member_type=1&device_type=0";
						url += "&merchant_id=" + id;
						url += "&";

						// The name parameter is a random integer from 0 to 9999 on each save.
						int randomName = (int) (Math.random() * 10000);
						url += "name=" + randomName;
						url += "&";

						try {
							// If encoding fails, the match_region parameter is left out and the
							// rest of the query is still built.
							url += "match_region=" + URLEncoder.encode(matchRegion, "utf-8");
							url += "&";
						} catch (Exception e) {

						}

						double weight = 0;
						// Sums the stored fractions while appending them as data0, data1, and so
						// on; a row whose weight is null or not a number throws
						// NumberFormatException, and this handler does not catch it.
						for (int i = 0; i < items.size(); i++) {
							weight += Double.parseDouble((String) ((HashMap) items.get(i)).get("weight"));
							url += "data" + i + "=" + ((HashMap) items.get(i)).get("weight");
							url += "&";
						}

						System.out.println("footer_button0 weight = " + weight);
						System.out.println("footer_button0 url = " + url);

						// the weights must add up to 1
						if (Math.abs(weight - 1) > 0.000001) {
							// Reached when the sum differs from 1 by more than 0.000001; for
							// example 0.6000 and 0.3000 sum to 0.9, so nothing is sent and the
							// message dialog is shown.
							new InvalidInputDialog().show();
						} else {

							// On success ReloadDialog is shown, and its confirm calls loadWeights,
							// which also sets editMode back to 0.
							MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									new ReloadDialog().show();
								}
							});
						}
					}

				} else {
					Intent intent = new Intent(PredictList1.this, Login.class);
					// 這個動作是會透過旗標的型態設定；如果已經存在於堆疊裡面的話就會跳到那一個Activity，而不產生新的實體
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					overridePendingTransition(DrawableResourceIds.k, DrawableResourceIds.j);
				}
			}
		});
		// Both bottom buttons start hidden; bottom_button1 still gets a click handler and works if
		// some other code makes it visible.
		View bottom_button0 	= findViewById(ViewResourceIds.N1);
		bottom_button0.setVisibility(View.GONE);
		View bottom_button1 	= findViewById(ViewResourceIds.O1);
		bottom_button1.setVisibility(View.GONE);
		// Sends a fixed -10 coin update with service and department types and no signature key,
		// then shows RetryDialog on success.
		bottom_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getMember() != null) {
					int id = (Integer) getMember().get("id");
					final String name = (String) getMember().get("name");
					String url = "https://www.service.example/app/UpdateMemberCoinServlet";
					url += "?member_type=0&device_type=0&";
					url += "service_type=0&";
					url += "department_type=1&";
					url += "id=" + id + "&";
					url += "coin=" + -10;
					System.out.println("url = " + url);
					MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							new RetryDialog().show();
						}
					});
				} else {
					Intent intent = new Intent(PredictList1.this, Login.class);
					// 這個動作是會透過旗標的型態設定；如果已經存在於堆疊裡面的話就會跳到那一個Activity，而不產生新的實體
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					overridePendingTransition(DrawableResourceIds.k, DrawableResourceIds.j);
				}
			}
		});
		// The footer button opens the match chooser from loadMatches.
		final View footer_button0 = findViewById(ViewResourceIds.R2);
		if (footer_button0 != null) {
			footer_button0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					loadMatches();
				}
			});
		}
		// The two region buttons act as a pair: clicking one stores its label in matchRegion and
		// swaps the selected background onto it.
		final View middle_button0 = findViewById(ViewResourceIds.w4);
		if (middle_button0 != null) {
			middle_button0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					matchRegion = ((TextView) findViewById(ViewResourceIds.w4)).getText().toString();
					((TextView) findViewById(ViewResourceIds.w4)).setBackgroundResource(R.drawable.g);
					((TextView) findViewById(ViewResourceIds.x4)).setBackgroundResource(DrawableResourceIds.c);
				}
			});
		}
		final View middle_button1 = findViewById(ViewResourceIds.x4);
		if (middle_button1 != null) {
			middle_button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					matchRegion = ((TextView) findViewById(ViewResourceIds.x4)).getText().toString();
					((TextView) findViewById(ViewResourceIds.w4)).setBackgroundResource(DrawableResourceIds.c);
					((TextView) findViewById(ViewResourceIds.x4)).setBackgroundResource(R.drawable.g);
				}
			});
		}
		// Starts the first load, which needs the toolbar views looked up above to already exist.
		loadWeights();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.out.println("GridListActivity:onDestroy 000");
	}

	/**
	 * Reloads the list with the unchanged matchId whenever the member data is refreshed.
	 */
	@Override
	public void onMemberRefreshed() {
		reloadListView();
	}

	int initialSign = 1;

	String placeholder = "";

	/**
	 * Message dialog shown after the bottom-button coin update; confirming refreshes the member
	 * info and closes it.
	 */
	class RetryDialog extends DialogBase {

		public RetryDialog() {
			super(PredictList1.this);
		}

		@Override
		public String getMessage() {
			return getString(StringResourceIds.K);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			refreshMemberInfo();
			dismiss();
		}
	}

	/**
	 * Shown after a successful deduction; confirming marks the match as paid through hasConfirmed,
	 * so the back button stops charging.
	 */
	class ConfirmDialog extends DialogBase {

		public ConfirmDialog() {
			super(PredictList1.this);
		}

		@Override
		public String getMessage() {
			return getString(StringResourceIds.K);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			hasConfirmed = true;

			refreshMemberInfo();
			dismiss();
		}
	}

	/**
	 * Confirming opens the next list screen with matchInfo wrapped in a ResourceHolder in the same
	 * shape onCreate reads, plus the ghost_mode value given to the constructor.
	 */
	class GhostModeDialog extends DialogBase {

		int ghostMode = 0;

		public GhostModeDialog(int ghostMode) {
			super(PredictList1.this);
			this.ghostMode = ghostMode;
		}

		@Override
		public String getMessage() {
			return getString(StringResourceIds.l);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {

			Intent intent2 = new Intent(PredictList1.this, AnalystList3.class);
			ResourceHolder holder2 = new ResourceHolder();
			List data2 = new ArrayList();
			data2.add(matchInfo);
			holder2.value = data2;
			intent2.putExtra("another", holder2);
			intent2.putExtra("ghost_mode", ghostMode);

			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			overridePendingTransition(DrawableResourceIds.k, DrawableResourceIds.j);

			dismiss();
		}
	}

	/**
	 * Shown when the deduction is refused; it closes first and then opens the recharge screen.
	 */
	class RechargePromptDialog extends DialogBase {

		public RechargePromptDialog() {
			super(PredictList1.this);
		}

		@Override
		public String getMessage() {
			return getString(StringResourceIds.F);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			dismiss();

			Intent intent = new Intent(PredictList1.this, RechargeListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(DrawableResourceIds.k, DrawableResourceIds.j);
		}
	}

	/**
	 * Shown when the row weights do not sum to 1; it only closes.
	 */
	class InvalidInputDialog extends DialogBase {

		public InvalidInputDialog() {
			super(PredictList1.this);
		}

		@Override
		public String getMessage() {
			return getString(StringResourceIds.W);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			dismiss();
		}
	}

	/**
	 * Shown after a successful save; confirming reloads the weights through loadWeights, which
	 * leaves edit mode and reloads the list.
	 */
	class ReloadDialog extends DialogBase {

		public ReloadDialog() {
			super(PredictList1.this);
		}

		@Override
		public String getMessage() {
			return getString(StringResourceIds.h);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public void onConfirm() {
			loadWeights();

			dismiss();
		}
	}
}
