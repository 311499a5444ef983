/*
 * Extends the base screen with a list or grid whose rows come from the "data" array of a JSON
 * reply. onCreate reads request data from the intent extra "Object" and lets the config pick the
 * content layout and list view, then binds the base buttons. refreshList empties the rows,
 * requests getRequestUrl and passes the reply to loadListData, which refills the items list and
 * hands it to updateListView. updateListView builds a SimpleAdapter once, with rows filled by the
 * ItemViewBinder. A row click records selectedPosition and goes to the ItemClickListener. Bitmaps
 * in bitmapCache are recycled when the activity is destroyed.
 */
package app.res;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.media.AppUtils;
import app.media.MediaHelper;
import app.media.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RootListActivity extends RootActivity {
	/**
	 * The adapter is built on this list object, so loadListData refills it in place rather than
	 * replacing it.
	 */
	protected List items = new ArrayList();
	/**
	 * Only values that are Bitmaps are recycled by recycleBitmaps; other values are skipped.
	 */
	public HashMap bitmapCache = new HashMap();

	public abstract String getRequestUrl();

	/**
	 * Supplies the row layout and the content layout and list view ids; -1 for either id means
	 * none is used. It must be set before onCreate runs.
	 */
	protected BetActionListener config = null;
	protected ItemClickListener itemClickListener = null;
	protected ItemViewBinder itemBinder = null;
	protected View listView = null;
	protected SimpleAdapter adapter = null;
	protected HashMap requestData = null;

	/**
	 * A quarter of the screen width in pixels, e.g. a 1080 px wide display gives 270.0.
	 */
	protected double columnWidth;
	protected double itemSizePx;
	protected int itemLayout = 0;
	protected boolean loading = false;

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * On the first call with non-null items it creates the adapter. For a ListView or GridView it
	 * then sets the click handler, attaches the adapter and registers the view for context menus.
	 * Later calls only set the click handler again and call notifyDataSetChanged. The list passed
	 * first stays the adapter's data, so a different list passed later changes nothing on screen.
	 * Null items do nothing, and a view of neither type gets no adapter.
	 */
	public void updateListView(final List items) {
		System.out.println("RootListView:loadListView 000 baseActivity = "
				+ config);

		if (items != null) {
			if (config != null) {
				// Read on every call, but used only when the adapter is first created.
				itemLayout = config.getItemLayout();
			}
			if (adapter == null) {
				// itemLayout is the row layout resource; the empty from/to arrays mean
				// SimpleAdapter binds nothing and itemBinder fills the row.
				adapter = new SimpleAdapter(this, items, itemLayout,
						new String[] {}, new int[] {}) {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						System.out
								.println("RootListView:updateListView getView");
						View view = super.getView(position, convertView, parent);
						if (itemBinder != null) {
							// Binds from the list captured when the adapter was created, at the
							// same position the adapter shows.
							itemBinder.bindItem(view,
									(HashMap) items.get(position), position);
						}
						return view;
					}
				};
				System.out.println("RootListView:updateListView 000 view="
						+ this.listView);
			}

			else {
				if (listView instanceof ListView) {
					ListView listView = ((ListView) this.listView);
					listView.setFocusable(true);
					listView.setClickable(true);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Recorded before the listener runs, so the listener can read the
							// clicked position from this activity.
							selectedPosition = position;
							if (itemClickListener != null) {
								itemClickListener.onItemClick(view,
										RootListActivity.this, position,
										(HashMap) adapter.getItem(position));
							}
						}
					});
					adapter.notifyDataSetChanged();
				} else if (listView instanceof GridView) {
					GridView listView = ((GridView) this.listView);
					listView.setFocusable(true);
					listView.setClickable(true);
					System.out
							.println("RootListView:updateListView 001 view="
									+ this.listView);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							selectedPosition = position;
							if (itemClickListener != null) {
								itemClickListener.onItemClick(view,
										RootListActivity.this, position,
										(HashMap) adapter.getItem(position));
							}
						}
					});

					System.out
							.println("RootListView:updateListView 002 view="
									+ this.listView);
					adapter.notifyDataSetChanged();
				}
				return;
			}

			if (listView instanceof ListView) {

				ListView listView = ((ListView) this.listView);
				listView.setFocusable(true);
				listView.setClickable(true);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedPosition = position;
						if (itemClickListener != null) {
							itemClickListener.onItemClick(view,
									RootListActivity.this, position,
									(HashMap) adapter.getItem(position));
						}
					}
				});

				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				registerForContextMenu(listView);
			} else if (listView instanceof GridView) {
				GridView listView = ((GridView) this.listView);
				listView.setFocusable(true);
				listView.setClickable(true);
				System.out.println("RootListView:updateListView 001 view="
						+ this.listView);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedPosition = position;
						if (itemClickListener != null) {
							itemClickListener.onItemClick(view,
									RootListActivity.this, position,
									(HashMap) adapter.getItem(position));
						}
					}
				});
				System.out.println("RootListView:updateListView 002 view="
						+ this.listView);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				registerForContextMenu(listView);
			}
		}

	}

	public void bindClickListeners() {
	}

	int selectedPosition = 0;

	int startPage = 1;

	/**
	 * requestData is read before super.onCreate, so it is ready when the base setup runs. The
	 * content view is set only after super.onCreate, which is why the base button binding is done
	 * at the end.
	 */
	public void onCreate(Bundle savedInstanceState) {

		requestData = (HashMap) getIntent().getSerializableExtra("Object");
		setLoading(false);
		getPageName();
		super.onCreate(savedInstanceState);

		columnWidth = getWindowManager().getDefaultDisplay().getWidth() / 4.0;
		// 79 dp converted to pixels for the current display density.
		itemSizePx = AppUtils.dpToPx(79, this);

		if (config != null) {
			if (config.getContentLayout() != -1) {
				setContentView(config.getContentLayout());
			}
		}
		if (config != null) {
			if (config.getListViewId() != -1) {
				listView = findViewById(config.getListViewId());
			}
		}

		// the base click bindings run only after the content view is set
		super.bindClickListeners();

	}

	public String getPageName() {
		return this.getClass().getSimpleName();
	}

	public void setView(View view) {
		listView = view;
	}

	/**
	 * Fills items from the "data" entries of json and redraws. An existing list is cleared and
	 * refilled, so the adapter built on it sees the new rows.
	 */
	public void loadListData(JSONObject json) throws JSONException {

		System.out.println("RootListView:loadListView jSONObject = "
				+ json.toString());
		if (items == null) {
			items = MediaHelper.parseJsonList(json, "data");
		} else {
			items.clear();
			items.addAll(MediaHelper.parseJsonList(json, "data"));
		}

		updateListView(items);

	}

	/**
	 * Each Bitmap value is recycled in its own try, so one failure does not stop the rest. The map
	 * is then cleared and a garbage collection is requested.
	 */
	public void recycleBitmaps() {
		Iterator itbitmaps = bitmapCache.keySet().iterator();
		while (itbitmaps.hasNext()) {
			try {

				Object bitmapInHashMap = bitmapCache.get(itbitmaps.next());
				if (bitmapInHashMap instanceof Bitmap) {
					((Bitmap) bitmapInHashMap).recycle();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		bitmapCache.clear();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, once the screen is being torn down.
		recycleBitmaps();
	}

	/**
	 * Clearing is posted to the UI thread before the request is sent. Exceptions from loadListData
	 * in the reply are printed and dropped, which leaves the list empty.
	 */
	public void refreshList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				items.clear();
				updateListView(items);
			}
		});

		MediaHelper.sendRequest(getRequestUrl(),
				new JsonResponseHandler("data") {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject o) {
						try {
							loadListData(o);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	public void setConfig(BetActionListener config) {
		this.config = config;
	}

	public void setItemBinder(ItemViewBinder itemBinder) {
		this.itemBinder = itemBinder;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
