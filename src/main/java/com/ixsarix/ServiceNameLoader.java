/*
 * Copies each price list entry's name into the activity's serviceNames map under service_type, an
 * underscore and option_type. Type 2 with option 1 is stored as 2_1, and a later entry with the
 * same pair replaces an earlier one. Both types must be Integers.
 */
package com.ixsarix;

import java.util.HashMap;
import java.util.List;

class ServiceNameLoader implements Runnable {
    
    PriceQueryHandler priceQueryHandler;
    List services;
    
    ServiceNameLoader(PriceQueryHandler priceQueryHandler, List services) {
        this.priceQueryHandler = priceQueryHandler;
        this.services = services;
    }
    
    @Override
    public void run() {
        
        for (int i = 0; i < services.size(); i++) {
            HashMap serviceItem = (HashMap) services.get(i);
            
            int serviceType = (Integer) serviceItem.get("service_type");
            int optionType = (Integer) serviceItem.get("option_type");
            String serviceName = (String) serviceItem.get("name");
            
            priceQueryHandler.customerOrder.serviceNames.put(serviceType + "_" + optionType, serviceName);
        }
    }
    
}
