/*
 * Runs the first loadOrder with polling on, passing a null id when the callback has a customer
 * holder and customerId otherwise.
 */
package com.ixsarix;

class PriceLoadFinisher implements Runnable {
    final PriceLoadCallback callback;

    PriceLoadFinisher(PriceLoadCallback callback) {
        this.callback = callback;
    }

    public void run() {
        if(callback.holder!=null) {
            callback.orderActivity.loadOrder(null, true);
        } else {
            callback.orderActivity.loadOrder(callback.orderActivity.customerId, true);
        }
    }
}
