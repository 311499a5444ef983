/*
 * Receives the price list that onCreate requests before any order is loaded. When the parsed list
 * arrives, it queues two jobs on the activity's UI thread in this order: ServiceNameLoader fills
 * serviceNames, then OrderReloadRunnable makes the first loadOrder call. The other overrides add
 * nothing but a printed line in onSuccess.
 */
package com.ixsarix;

import app.media.JsonResponseHandler;
import app.res.ResourceHolder;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class PriceQueryHandler extends JsonResponseHandler {
    
    /**
     * The customer extra from onCreate, possibly null; OrderReloadRunnable checks it to choose the
     * id.
     */
    ResourceHolder customerHolder;
    CustomerOrder2 customerOrder;
    
    PriceQueryHandler(CustomerOrder2 customerOrder, String name, ResourceHolder holder) {
        super(name);
        this.customerOrder = customerOrder;
        this.customerHolder = holder;
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers,
                  Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        
        super.onSuccess(statusCode, headers, json);
        
        System.out.println("success 000");
        
    }
    
    @Override
    public void onItemParsed(HashMap hashMap) {
        super.onItemParsed(hashMap);
    }
    
    @Override
    public void onListParsed(List data) {
        super.onListParsed(data);
        
        customerOrder.runOnUiThread(new ServiceNameLoader(this, data));
        customerOrder.runOnUiThread(new OrderReloadRunnable(this));
    }
    
}
