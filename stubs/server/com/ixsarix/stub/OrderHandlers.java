// Stands in for the order servlets (a member's coin order list, order statistics; merchant payments are AccountHandlers') and the
// store's billing (InsertOrderServlet, the PayPal/Stripe pages, SelectOrderServlet). Billing stand-in: an order
// stays unpaid (status 0) until a test calls markPaid, which credits the coins to the member.
package com.ixsarix.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderHandlers {
    public static void register() {
        BackendStub.register("SelectOrderListServlet", OrderHandlers::orderList);
        BackendStub.register("SelectCustomerStatisticsServlet", OrderHandlers::statistics);
        BackendStub.register("InsertOrderServlet", OrderHandlers::insertOrder);
        BackendStub.register("www.store.example/SelectOrderServlet", r -> one(Store.find("store_orders", r.param("id"))));
        BackendStub.register("PaypalServer", r -> page("PayPal", r));
        BackendStub.register("StripeServer", r -> page("Card", r));
    }

    /** The test's own call: marks the store order paid and credits its coins to the member, once. */
    public static void markPaid(Object orderId) {
        synchronized (Store.class) {
            Map<String, Object> o = Store.find("store_orders", orderId);
            if (o == null || Integer.valueOf(1).equals(o.get("status"))) return;
            o.put("status", 1);
            Map<String, Object> m = Store.find("members", o.get("user_id"));
            int coin = num(o.get("coin")).intValue();
            m.put("coin", num(m.get("coin")).intValue() + coin);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", m.get("id"));
            row.put("name", o.get("name"));
            row.put("coin", coin);
            row.put("create_date", System.currentTimeMillis());
            Store.insert("order_list", row);
        }
    }

    static Number num(Object o) {
        return o instanceof Number ? (Number) o : o == null ? 0 : Double.valueOf(String.valueOf(o));
    }

    static boolean inRange(Request r, Object time) {
        long t = num(time).longValue();
        String s = r.param("search_start_date"), e = r.param("search_end_date");
        return (s == null || t >= Long.parseLong(s)) && (e == null || t <= Long.parseLong(e));
    }

    /** The member's orders in the date range whose name holds the key, newest first. */
    static Object orderList(Request r) {
        String key = r.param("search_key");
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (Store.class) {
            for (Map<String, Object> o : Store.where("order_list", "user_id", r.param("search_user_id"))) {
                if (inRange(r, o.get("create_date")) && (key == null || String.valueOf(o.get("name")).contains(key))) out.add(o);
            }
        }
        out.sort((a, b) -> Long.compare(num(b.get("create_date")).longValue(), num(a.get("create_date")).longValue()));
        return BackendStub.data(out);
    }

    /** Count and sums (as strings, as the app reads them) of the merchant's customer orders in the range. */
    static Object statistics(Request r) {
        int count = 0;
        double price = 0, profit = 0, distance = 0;
        synchronized (Store.class) {
            for (Map<String, Object> o : Store.where("merchant_orders", "merchant_id", r.param("search_merchant_id"))) {
                if (!inRange(r, o.get("create_date"))) continue;
                count++;
                price += num(o.get("price")).doubleValue();
                profit += num(o.get("merchant_profit")).doubleValue();
                distance += num(o.get("road_distance")).doubleValue();
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_order", String.valueOf(count));
        m.put("total_price", String.valueOf(price));
        m.put("total_merchant_profit", String.valueOf(profit));
        m.put("total_road_distance", String.valueOf(distance));
        return one(m);
    }

    /** A new unpaid store order for an existing member; the price must be one the app sells for that coin count. */
    static Object insertOrder(Request r) {
        synchronized (Store.class) {
            Map<String, Object> pack = null;
            for (Map<String, Object> p : Store.where("coin_packages", "coin", r.param("coin"))) {
                if (String.valueOf(p.get("price")).equals(r.param("price"))) pack = p;
            }
            if (pack == null || Store.find("members", r.param("user_id")) == null) return BackendStub.data(Collections.emptyList());
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("user_id", r.intParam("user_id", -1));
            o.put("name", r.param("name"));
            o.put("price", pack.get("price"));
            o.put("coin", pack.get("coin"));
            o.put("status", 0);
            return one(Store.insert("store_orders", o));
        }
    }

    static Object page(String method, Request r) {
        Map<String, Object> o = Store.find("store_orders", r.param("customer_id"));
        return new Reply(200, "text/html; charset=utf-8", "<html><body><h3>" + method + " (billing stand-in)</h3><p>"
                + (o == null ? "No such order" : "Order " + o.get("id") + ": " + o.get("price") + " for " + o.get("coin") + " coins")
                + "</p></body></html>");
    }

    static Object one(Map<String, Object> m) {
        return BackendStub.data(m == null ? Collections.emptyList() : Collections.singletonList(m));
    }
}
