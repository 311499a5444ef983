// Stands in for the backend servlets behind the Q&A and article screens: customer entries (asks/articles) by
// customer, insert/enable; forum posts (select, create, update, delete, image upload, uploaded image served back);
// order lookup by member and product; coin transfer from a member to a merchant, signed like the app signs it.
package com.ixsarix.stub;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostHandlers {
    public static void register() {
        BackendStub.register("SelectCustomerListServlet2", PostHandlers::entries);
        BackendStub.register("SelectCustomerServlet2", PostHandlers::entry);
        BackendStub.register("InsertCustomerServlet2", PostHandlers::saveEntry);
        BackendStub.register("UpdateCustomerEnableServlet2", PostHandlers::toggleEnable);
        BackendStub.register("SelectPostServlet", PostHandlers::posts);
        BackendStub.register("CreatePostServlet", PostHandlers::createPost);
        BackendStub.register("UpdatePostServlet", PostHandlers::updatePost);
        BackendStub.register("DeletePostServlet", PostHandlers::deletePost);
        BackendStub.register("CreatePostImageServlet", PostHandlers::uploadImage);
        BackendStub.register("0.jpg", PostHandlers::image);
        BackendStub.register("SelectOrderServlet", PostHandlers::order);
        BackendStub.register("TransferMemberCoinServlet", PostHandlers::transfer);
    }

    static String result(int success, Object id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        if (id != null) m.put("id", id);
        return BackendStub.data(Collections.singletonList(m));
    }

    static boolean matches(Map<String, Object> row, Request r, String param, String field) {
        return r.param(param) == null || r.param(param).equals(String.valueOf(row.get(field)));
    }

    /** Entries of one customer, filtered by task type, merchant and name key; rows start..end. */
    static Object entries(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (Store.class) {
            for (Map<String, Object> row : Store.table("customers")) {
                if (matches(row, r, "search_customer_id", "customer_id") && matches(row, r, "search_task_type", "task_type")
                        && matches(row, r, "search_merchant_id", "merchant_id")
                        && (r.param("filter_key") == null || String.valueOf(row.get("name")).contains(r.param("filter_key")))) {
                    out.add(row);
                }
            }
        }
        int start = Math.min(r.intParam("start", 0), out.size());
        return BackendStub.data(out.subList(start, Math.min(Math.max(start, r.intParam("end", out.size())), out.size())));
    }

    /** One entry; its paid description is left out when paid=0. */
    static Object entry(Request r) {
        Map<String, Object> row = Store.find("customers", r.param("id"));
        if (row == null) return BackendStub.data(Collections.emptyList());
        row = new LinkedHashMap<>(row);
        if ("0".equals(r.param("paid"))) row.put("description", "");
        return BackendStub.data(Collections.singletonList(row));
    }

    static Object saveEntry(Request r) {
        synchronized (Store.class) {
            Map<String, Object> row = r.param("id") == null ? null : Store.find("customers", r.param("id"));
            if (row == null) {
                row = new LinkedHashMap<>();
                row.put("type", 0);
                row.put("task_type", 0);
                row.put("merchant_status", 0);
                row.put("enable", 1);
                row.put("create_date", System.currentTimeMillis());
                row = Store.insert("customers", row);
            }
            for (String k : new String[] {"department_type", "customer_id", "merchant_id"}) row.put(k, r.intParam(k, 0));
            for (String k : new String[] {"merchant_name", "merchant_tel_no", "name", "description", "remark"}) row.put(k, r.param(k));
            return result(1, row.get("id"));
        }
    }

    static Object toggleEnable(Request r) {
        synchronized (Store.class) {
            Map<String, Object> row = Store.find("customers", r.param("id"));
            if (row == null) return result(0, null);
            row.put("enable", Integer.valueOf(1).equals(row.get("enable")) ? 0 : 1);
            return result(1, row.get("id"));
        }
    }

    /** Posts of one entry (customer_id), or one post (id). */
    static Object posts(Request r) {
        synchronized (Store.class) {
            return BackendStub.data(r.param("id") != null ? Store.where("posts", "id", r.param("id"))
                    : Store.where("posts", "customer_id", r.param("customer_id")));
        }
    }

    static Object createPost(Request r) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("customer_id", r.intParam("customer_id", -1));
        row.put("type_id", r.intParam("type_id", 0));
        if (r.param("user_id") != null) row.put("user_id", r.intParam("user_id", -1));
        if (r.param("user_name") != null) row.put("user_name", r.param("user_name"));
        if (r.param("merchant_id") != null) row.put("merchant_id", r.intParam("merchant_id", -1));
        if (r.param("merchant_name") != null) row.put("merchant_name", r.param("merchant_name"));
        row.put("title", r.param("title"));
        row.put("content", r.param("content"));
        row.put("create_date", System.currentTimeMillis());
        return result(1, Store.insert("posts", row).get("id"));
    }

    static Object updatePost(Request r) {
        synchronized (Store.class) {
            Map<String, Object> row = Store.find("posts", r.param("id"));
            if (row == null || r.param("content") == null) return result(0, null);
            row.put("content", r.param("content"));
            return result(1, row.get("id"));
        }
    }

    static Object deletePost(Request r) {
        synchronized (Store.class) {
            boolean removed = Store.table("posts").removeIf(p -> String.valueOf(p.get("id")).equals(r.param("id")));
            return result(removed ? 1 : 0, null);
        }
    }

    /** Stores the posted JPEG as image row of the post. */
    static Object uploadImage(Request r) {
        synchronized (Store.class) {
            Map<String, Object> post = Store.find("posts", r.param("post_id"));
            if (post == null || r.body.length == 0) return result(0, null);
            Store.table("post_images").removeIf(i -> i.get("post_id").equals(r.param("post_id")) && i.get("row").equals(r.param("row")));
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("post_id", r.param("post_id"));
            img.put("row", r.param("row"));
            img.put("bytes", r.body);
            Store.insert("post_images", img);
            return result(1, post.get("id"));
        }
    }

    /** .../image/forum/<post id>/<row>/0.jpg: the uploaded image, else as any other .jpg. */
    static Object image(Request r) throws Exception {
        String[] p = r.path.split("/");
        if (p.length > 4 && "forum".equals(p[p.length - 4])) {
            synchronized (Store.class) {
                for (Map<String, Object> i : Store.where("post_images", "post_id", p[p.length - 3])) {
                    if (i.get("row").equals(p[p.length - 2])) return new Reply(200, "image/jpeg", (byte[]) i.get("bytes"));
                }
            }
        }
        return CustomerHandlers.file(r);
    }

    /** success 1 (with the order) when the member has bought the product. */
    static Object order(Request r) {
        synchronized (Store.class) {
            for (Map<String, Object> o : Store.where("orders", "user_id", r.param("user_id"))) {
                if (String.valueOf(o.get("product_id")).equals(r.param("product_id")) && matches(o, r, "service_type", "service_type")) {
                    Map<String, Object> m = new LinkedHashMap<>(o);
                    m.put("success", 1);
                    return BackendStub.data(Collections.singletonList(m));
                }
            }
            return result(0, null);
        }
    }

    /** Moves -coin from the member to the merchant and records the order; refused on a short balance or bad key. */
    static Object transfer(Request r) throws Exception {
        synchronized (Store.class) {
            Map<String, Object> member = Store.find("members", r.param("id"));
            int coin = r.intParam("coin", 0);
            String key = app.res.RequestSigner.sign(r.param("id") + r.param("name") + r.param("match_id")
                    + URLEncoder.encode(String.valueOf(r.param("match_name")), "UTF-8") + r.param("coin"));
            if (member == null || coin >= 0 || !key.equals(r.param("key")) || !String.valueOf(member.get("name")).equals(r.param("name"))
                    || ((Number) member.get("coin")).intValue() + coin < 0) {
                return result(0, null);
            }
            member.put("coin", ((Number) member.get("coin")).intValue() + coin);
            Map<String, Object> merchant = Store.find("merchants", r.param("merchant_id"));
            if (merchant != null && merchant.get("coin") instanceof Number) merchant.put("coin", ((Number) merchant.get("coin")).intValue() - coin);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("user_id", r.intParam("id", -1));
            o.put("product_id", r.intParam("match_id", -1));
            o.put("service_type", r.intParam("service_type", 0));
            o.put("department_type", r.intParam("department_type", 0));
            o.put("merchant_id", r.intParam("merchant_id", -1));
            o.put("match_name", r.param("match_name"));
            o.put("coin", coin);
            return result(1, Store.insert("orders", o).get("id"));
        }
    }
}
