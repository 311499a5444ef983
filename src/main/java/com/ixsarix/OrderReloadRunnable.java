/*
 * Makes the first loadOrder call for PriceQueryHandler with the notification service start
 * enabled. With a customer holder, loadOrder derives the id itself; otherwise customerId is
 * passed.
 */
package com.ixsarix;

class OrderReloadRunnable implements Runnable {
    
    PriceQueryHandler priceQueryHandler;
    
    OrderReloadRunnable(PriceQueryHandler priceQueryHandler) {
        this.priceQueryHandler = priceQueryHandler;
    }
    
    @Override
    public void run() {
        
        if (priceQueryHandler.customerHolder != null) {
            priceQueryHandler.customerOrder.loadOrder(null, true);
        } else {
            // 重新取得訂單資料
            priceQueryHandler.customerOrder.loadOrder(priceQueryHandler.customerOrder.customerId, true);
        }
        
    }
    
}
