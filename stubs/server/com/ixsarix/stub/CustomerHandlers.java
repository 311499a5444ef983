// Stands in for the customer/order servlets: the customer list (rows of "customers" with customer_id 0; their
// entries, the orders, are listed by PostHandlers), order detail, merchant and task status changes,
// the price list, and customer file uploads (kept in the store and served back by path).
package com.ixsarix.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomerHandlers {
    public static void register() {
        BackendStub.register("SelectCustomerListServlet", CustomerHandlers::customers);
        BackendStub.register("SelectCustomerServlet", CustomerHandlers::order);
        BackendStub.register("UpdateCustomerMerchantStatusServlet", CustomerHandlers::merchantStatus);
        BackendStub.register("UpdateCustomerMerchantStatusServlet2", CustomerHandlers::merchantStatus);
        BackendStub.register("UpdateCustomerTaskStatusServlet2", CustomerHandlers::taskStatus);
        BackendStub.register("SelectPriceServlet", r -> BackendStub.data(Store.table("prices")));
        BackendStub.register("InsertCustomerFileServlet", CustomerHandlers::upload);
        BackendStub.register("InsertCustomerFileServlet2", CustomerHandlers::upload);
        for (String ext : new String[] {".pdf", ".xls", ".doc", ".xlsx", ".docx", ".jpg"}) {
            BackendStub.register(ext, CustomerHandlers::file);
        }
    }

    static String code(String c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", c);
        return BackendStub.data(Collections.singletonList(m));
    }

    /** Customers by id or name key; the dispatch host (list notifications) gives the newest entries instead. */
    static Object customers(Request r) {
        synchronized (Store.class) {
            if ("www.dispatch-service.example".equals(r.host)) {
                List<Map<String, Object>> rows = new ArrayList<>(Store.table("customers"));
                rows.removeIf(c -> Integer.valueOf(0).equals(c.get("customer_id")));
                Collections.reverse(rows);
                return BackendStub.data(page(rows, r));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : Store.table("customers")) {
                if (!Integer.valueOf(0).equals(c.get("customer_id"))) continue;
                if (r.param("id") != null && !r.param("id").equals(String.valueOf(c.get("id")))) continue;
                if (!matches(c, r.param("filter_key"))) continue;
                out.add(c);
            }
            return BackendStub.data(out);
        }
    }

    static boolean matches(Map<String, Object> row, String key) {
        return key == null || key.isEmpty() || String.valueOf(row.get("name")).contains(key);
    }

    static List<Map<String, Object>> page(List<Map<String, Object>> rows, Request r) {
        int start = Math.min(rows.size(), r.intParam("start", 0));
        return rows.subList(start, Math.min(rows.size(), Math.max(start, r.intParam("end", rows.size()))));
    }

    static Object order(Request r) {
        synchronized (Store.class) {
            Map<String, Object> o = Store.find("customers", r.param("id"));
            return BackendStub.data(o == null ? Collections.emptyList() : Collections.singletonList(o));
        }
    }

    /**
     * 004 unknown order or not this merchant's, 005 taken by a third party, 006 accepted (0) by another merchant;
     * otherwise the order takes the status (and, on accept, the merchant).
     */
    static Object merchantStatus(Request r) {
        synchronized (Store.class) {
            Map<String, Object> o = Store.find("customers", r.param("id"));
            int status = r.intParam("status", -1), merchant = r.intParam("merchant_id", -1);
            if (o == null || status == -1 || !String.valueOf(o.get("user_id")).equals(r.param("user_id"))) return code("004");
            if (!"-1".equals(String.valueOf(o.get("third_party_id")))) return code("005");
            int owner = (Integer) o.get("merchant_id");
            if (status == 0 && owner != -1 && owner != merchant) return code("006");
            if (status != 0 && owner != merchant) return code("004");
            if (status == 0) {
                o.put("merchant_id", merchant);
                o.put("merchant_name", r.param("merchant_name"));
                o.put("merchant_tel_no", r.param("merchant_tel_no"));
            }
            o.put("merchant_status", status);
            return code("000");
        }
    }

    /** Task status 0..3 of a known order; anything else is refused with 004. */
    static Object taskStatus(Request r) {
        synchronized (Store.class) {
            Map<String, Object> o = Store.find("customers", r.param("id"));
            int status = r.intParam("status", -1);
            if (o == null || status < 0 || status > 3) return code("004");
            o.put("merchant_status", status);
            return code("000");
        }
    }

    /** Keeps the posted file under its customer, page (row) and type; a later upload replaces it. */
    static Object upload(Request r) {
        synchronized (Store.class) {
            String dir = r.name.endsWith("2") ? "customer2" : "customer";
            String path = "/file/" + dir + "/" + r.param("member_id") + "/" + r.param("row") + "/0." + r.param("type");
            Store.table("customer_files").removeIf(f -> path.equals(f.get("path")));
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("path", path);
            f.put("bytes", r.body);
            return BackendStub.data(Collections.singletonList(Store.insert("customer_files", f)));
        }
    }

    static Object file(Request r) throws Exception {
        synchronized (Store.class) {
            for (Map<String, Object> f : Store.table("customer_files")) {
                if (r.path.endsWith((String) f.get("path"))) return new Reply(200, "application/octet-stream", (byte[]) f.get("bytes"));
            }
        }
        return r.path.contains("/file/") ? null : CommonHandlers.png(16, 16, r.path.hashCode() & 0xffffff);
    }
}
