/*
 * Receives the price list for UpdateCustomerOrder2 and, on the activity's UI thread, first fills
 * its serviceNames map through ServiceNameUpdater and then runs the first order load through
 * PriceLoadFinisher.
 */
package com.ixsarix;

import app.media.JsonResponseHandler;
import app.res.ResourceHolder;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class PriceLoadCallback extends JsonResponseHandler {

    final UpdateCustomerOrder2 orderActivity;
    /**
     * The "customer" holder from the activity's intent, which may be null; PriceLoadFinisher only
     * checks it for null to choose the id it loads by.
     */
    final ResourceHolder holder;

    PriceLoadCallback(UpdateCustomerOrder2 orderActivity, String key, ResourceHolder holder) {
        super(key);
        this.orderActivity = orderActivity;
        this.holder = holder;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONArray obj) {
        super.onFailure(statusCode, headers, ex, obj);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
        super.onSuccess(statusCode, headers, obj);

        System.out.println("success 000");
    }

    @Override
    public void onItemParsed(HashMap item) {
        super.onItemParsed(item);
    }

    @Override
    public void onListParsed(final List list) {
        super.onListParsed(list);

        // Both Runnables are posted in this order, so serviceNames is filled before the first
        // loadOrder request goes out.
        orderActivity.runOnUiThread(new ServiceNameUpdater(this, list));

        orderActivity.runOnUiThread(new PriceLoadFinisher(this));
    }
}
