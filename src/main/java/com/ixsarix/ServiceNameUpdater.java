/*
 * Copies each price-list row's name into the activity's serviceNames map, keyed by service and
 * option type, for loadOrder to show.
 */
package com.ixsarix;

import java.util.HashMap;
import java.util.List;

class ServiceNameUpdater implements Runnable {
    final PriceLoadCallback callback;
    final List list;

    ServiceNameUpdater(PriceLoadCallback callback, List list) {
        this.callback = callback;
        this.list = list;
    }

    public void run() {
        for(int i=0;i<list.size();i++) {
            HashMap item = (HashMap)list.get(i);
            int service_type = (Integer)item.get("service_type");
            int option_type = (Integer)item.get("option_type");
            String service_name = (String)item.get("name");

            // The key joins the two types with an underscore, e.g. service_type 1 and option_type
            // 2 give "1_2"; a later row with the same pair replaces the earlier name.
            callback.orderActivity.serviceNames.put(service_type + "_" + option_type, service_name);
        }
    }
}
