/*
 * Shows a list of map rows in a ListView or GridView and fills it from JSON returned by a server.
 * reloadListView empties the rows, then requests getServerUrl(); the response goes through
 * loadListView, which refills the shared items list, and then updateListView, which builds a new
 * SimpleAdapter over that list and attaches it to rootView. fetchListFromUrl fetches more rows on
 * a background thread and passes them to appendListView, which adds to the same list and notifies
 * the existing adapter, so a first updateListView must already have run. config must be set by the
 * time onCreate runs, because it supplies the content layout, the list view id and the row layout;
 * itemBinder fills each row and itemClickListener receives taps.
 */
package com.ixsarix;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.res.BetActionListener;
import app.res.ItemViewBinder;
import app.res.ItemClickListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.media.AppUtils;
import app.media.MediaHelper;
import app.media.JsonResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListBaseActivity extends CoinBaseActivity {

	/**
	 * A quarter of the default display width in pixels, set in onCreate; for example, a 1080 px
	 * wide display gives 270.0.
	 */
	protected double quarterWidth;

	/**
	 * 79 dp converted to pixels by AppUtils.dpToPx for the current display density.
	 */
	protected double headerHeight;

	/**
	 * Row maps for the list. The adapter holds this same list object, which is why loadListView
	 * and appendListView change its contents in place rather than assigning a new list.
	 */
	protected List items = new ArrayList();

    /**
     * Cached images. recycleBitmaps recycles the values that are Bitmaps; other values are simply
     * dropped when the map is cleared.
     */
    public HashMap imageCache = new HashMap();

    public HashMap extras = new HashMap();

    protected BetActionListener config = null;

    protected ItemClickListener itemClickListener = null;

    protected ItemViewBinder itemBinder = null;

    protected View rootView = null;

    protected SimpleAdapter adapter = null;

    /**
     * The map passed in the "Object" intent extra, read at the start of onCreate; it is null when
     * the extra is absent.
     */
    protected HashMap intentExtras = null;

    /**
     * Layout resource inflated for each row. updateListView reloads it from config on every call,
     * and it stays 0 while config is null.
     */
    protected int itemLayout = 0;

    protected boolean autoLoad = false;

    public String getPageName() {

        return getClass().getSimpleName();
    }

    /**
     * Empty here. onCreate calls super.setupClickListeners() directly, so the CoinBaseActivity
     * version still runs from there.
     */
    @Override
    public void setupClickListeners() {
    }

    /**
     * Index of the row tapped most recently, written by the item click listeners.
     */
    int selectedPosition = 0;

    int startPage = 1;

    /**
     * Address that reloadListView requests; each subclass supplies its own.
     */
    public abstract String getServerUrl();

    /**
     * Replaces every row with the "data" array of the response, then rebuilds the adapter through
     * updateListView. If items was null, the parsed list itself becomes items.
     */
    public void loadListView(JSONObject jSONObject) throws JSONException {

        System.out.println("RootListView:loadListView jSONObject = " + jSONObject.toString());
        if (items == null) {

            items = MediaHelper.parseJsonList(jSONObject, "data");
        } else {

            items.clear();
            items.addAll(MediaHelper.parseJsonList(jSONObject, "data"));
        }

        updateListView(items);
    }

    /**
     * Sends the request on a new thread so the network call stays off the UI thread. Only a 200
     * response with a body is parsed, and only its first line is read, so the JSON must arrive on
     * a single line. A null response, any other status or a parse error leaves the list unchanged.
     */
    public void fetchListFromUrl(final String url) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                final HttpResponse response = AppUtils.fetchUrl(url,ListBaseActivity.this);
                if (response != null) {

                    if (response.getStatusLine().getStatusCode() == 200) {
                        try {
                            if (response.getEntity() != null) {

                                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                                String s = in.readLine();
                                final JSONObject jSONObject = new JSONObject(s);
                                // the list may only change on the UI thread
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            appendListView(jSONObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Adds the response's "data" rows after the current ones and notifies the adapter already
     * attached to the view. It requires updateListView to have created adapter first. An empty
     * array changes nothing and skips the notify.
     */
    public void appendListView(JSONObject jSONObject) throws JSONException {

        System.out.println("RootListView:loadListView jSONObject = " + jSONObject.toString());
        List list = MediaHelper.parseJsonList(jSONObject, "data");

        if (!list.isEmpty()) {

            items.addAll(MediaHelper.parseJsonList(jSONObject, "data"));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each entry is handled inside its own try, so one failing recycle does not stop the others.
     * The map is cleared only after the whole loop.
     */
    public void recycleBitmaps() {

        // recycle bitmaps
        Iterator it = imageCache.keySet().iterator();
        while (it.hasNext()) {
            try {

                Object key = it.next();
                Object bitmapObj = imageCache.get(key);
                if (bitmapObj instanceof Bitmap) {

                    Bitmap bm = (Bitmap) bitmapObj;
                    bm.recycle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imageCache.clear();
        System.gc();
    }

    /**
     * The clear is posted to the UI thread while the request goes out at once. loadListView clears
     * items again when the response arrives, so the final contents are exactly the response rows.
     * On a parse error, the error is printed and the list stays empty.
     */
    public void reloadListView() {

        // clear old data
        runOnUiThread(new Runnable() {

            public void run() {

                items.clear();
                updateListView(items);
            }
        });

        MediaHelper.sendRequest(getServerUrl(), new JsonResponseHandler("data") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

                try {

                    loadListView(json);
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

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * Builds a fresh adapter on every call. The empty from/to arrays mean SimpleAdapter binds no
     * fields itself: getView inflates itemLayout, and itemBinder fills the row from its map. If
     * rootView is neither a ListView nor a GridView, the adapter is built but never attached. A
     * null data argument does nothing.
     */
    public void updateListView(final List data) {

        System.out.println("RootListView:updateListView 000 baseActivity = " + config);
        if (data != null) {

            if (config != null) {

                itemLayout = config.getItemLayout();
            }

            System.out.println("RootListView:updateListView 000 baseActivity adapter = " + adapter);
            adapter = new SimpleAdapter(this, data, itemLayout, new String[0], new int[0]) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    System.out.println("RootListView:updateListView getView");
                    View view = super.getView(position, convertView, parent);

                    if (itemBinder != null) {

                        // Rows are read from the list passed in and cast to HashMap, so every row
                        // must be a HashMap.
                        itemBinder.bindItem(view, (HashMap) data.get(position), position);
                    }

                    return view;
                }
            };

            System.out.println("RootListView:updateListView 000 view = " + rootView);
            if (rootView instanceof ListView) {

                ListView listView = (ListView) rootView;
                listView.setFocusable(true);
                listView.setClickable(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        selectedPosition = position;
                        if (itemClickListener != null) {

                            // The row is read through the adapter field rather than a captured
                            // value, so after a later updateListView it comes from the newest
                            // adapter.
                            itemClickListener.onItemClick(view, ListBaseActivity.this, position, (HashMap) adapter.getItem(position));
                        }
                    }
                });

                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                // Long-pressing a row then opens this activity's context menu.
                registerForContextMenu(listView);
            } else if (rootView instanceof GridView) {

                GridView gridView = (GridView) rootView;
                gridView.setFocusable(true);
                gridView.setClickable(true);
                System.out.println("RootListView:updateListView 001 view=" + rootView);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        selectedPosition = position;
                        if (itemClickListener != null) {

                            itemClickListener.onItemClick(view, ListBaseActivity.this, position, (HashMap) adapter.getItem(position));
                        }
                    }

                });

                System.out.println("RootListView:updateListView 002 view=" + rootView);
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
                registerForContextMenu(gridView);
            }
        }
    }

    /**
     * intentExtras is read before super.onCreate. The layout steps run after it; a config value of
     * -1 for the layout or the list id skips that step, and a null config skips both, leaving
     * rootView null until setView is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        intentExtras = (HashMap) getIntent().getSerializableExtra("Object");

        setAutoLoad(false);
        getPageName();

        super.onCreate(savedInstanceState);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // For example, a display 1080 px wide gives 1080 / 4.0 = 270.0. Dividing by 4.0 keeps the
        // fraction, where dividing by 4 would not.
        quarterWidth = display.getWidth() / 4.0;

        headerHeight = AppUtils.dpToPx(79, ListBaseActivity.this);

        if (config != null && config.getContentLayout() != -1) {

            setContentView(config.getContentLayout());
        }

        if (config != null && config.getListViewId() != -1) {

            rootView = findViewById(config.getListViewId());
        }

        super.setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled only after the base class has finished its own teardown.
        recycleBitmaps();
    }

    /**
     * Supplies rootView directly, for layouts that config does not describe. It must be called
     * before updateListView for the adapter to be attached.
     */
    public void setView(View view) {

        rootView = view;
    }
}
