// Stands in for the backend servlets behind the account, merchant profile, news, friends and payments screens: member
// update/logout, merchant update and image uploads, news, friends, a member's payments, info pages.
package com.ixsarix.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountHandlers {
    /** Upload servlet -> the merchant field naming the stored picture. */
    static final String[][] IMAGES = {{"InsertMerchantImageServlet", "icon_path"},
            {"InsertMerchantCarTypeImageServlet", "car_type_icon_path"}, {"InsertMerchantHKLicenseImageServlet", "hk_license_icon_path"},
            {"InsertMerchantCNLicenseImageServlet", "cn_license_icon_path"}, {"InsertMerchantIdcardImageServlet", "idcard_icon_path"},
            {"InsertMerchantHrpImageServlet", "hrp_icon_path"}};

    public static void register() {
        BackendStub.register("UpdateMemberServlet", r -> update(r, "members", "name", "country_code", "tel_no", "nickname", "email"));
        BackendStub.register("UpdateMerchantServlet", r -> update(r, "merchants", "name", "email", "tel_no2", "tel_no3", "wechat", "nickname", "description"));
        BackendStub.register("LogoutMemberServlet", AccountHandlers::logout);
        for (String[] im : IMAGES) BackendStub.register(im[0], r -> image(r, im[1]));
        BackendStub.register("SelectNewsServlet", r -> page(r, Store.table("news"), "create_date"));
        BackendStub.register("SelectFriendServlet", AccountHandlers::friends);
        BackendStub.register("SelectMerchantPaymentServlet", r -> page(r, Store.where("merchant_payments", "user_id", r.param("user_id")), "purchase_time"));
        for (String p : new String[] {"about_us.jsp", "contact_us.jsp"}) BackendStub.register(p, AccountHandlers::webPage);
    }

    static Object result(int success, Object id) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", success);
        out.put("id", id);
        return BackendStub.data(Collections.singletonList(out));
    }

    /** Sets the sent fields on the row with the sent id; refused (success 0) for an unknown id. */
    static Object update(Request r, String table, String... fields) {
        synchronized (Store.class) {
            Map<String, Object> m = Store.find(table, r.param("id"));
            if (m == null) return result(0, -1);
            for (String f : fields) if (r.param(f) != null) m.put(f, r.param(f));
            return result(1, m.get("id"));
        }
    }

    /** Logs the validated member out (new token) when the phone sent is theirs. */
    static Object logout(Request r) {
        synchronized (Store.class) {
            Map<String, Object> m = CommonHandlers.byPhone("members", r.param("country_code"), r.param("tel_no"));
            if (m == null || !m.get("name").equals(r.param("validate_name")) || !String.valueOf(m.get("token")).equals(r.param("validate_token"))) {
                return result(0, -1);
            }
            m.put("token", Long.toHexString(CommonHandlers.random.nextLong() & Long.MAX_VALUE));
            return result(1, m.get("id"));
        }
    }

    /** Keeps the posted picture for the merchant and points its path field at it. */
    static Object image(Request r, String field) {
        synchronized (Store.class) {
            Map<String, Object> m = Store.find("merchants", r.param("member_id"));
            if (m == null || r.body.length == 0) return result(0, -1);
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("member_id", m.get("id"));
            img.put("field", field);
            img.put("row", r.intParam("row", 0));
            img.put("size", r.body.length);
            img = Store.insert("merchant_images", img);
            m.put(field, "/images/merchant/" + img.get("id") + "_0.png");
            return result(1, img.get("id"));
        }
    }

    /** Rows newest first; start is an offset and end the page size. */
    static Object page(Request r, List<Map<String, Object>> rows, String dateField) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b.get(dateField))), Long.parseLong(String.valueOf(a.get(dateField)))));
        int start = Math.max(0, Math.min(r.intParam("start", 0), sorted.size()));
        return BackendStub.data(sorted.subList(start, Math.min(sorted.size(), start + r.intParam("end", 24))));
    }

    /** The members whose parent is the sent name; a member stored without a join date gets it now. */
    static Object friends(Request r) {
        synchronized (Store.class) {
            List<Map<String, Object>> out = new ArrayList<>();
            String parent = r.param("parent");
            for (Map<String, Object> m : parent == null || parent.isEmpty() ? out : Store.where("members", "parent", parent)) {
                m.putIfAbsent("create_date", System.currentTimeMillis());
                Map<String, Object> f = new LinkedHashMap<>();
                for (String k : new String[] {"id", "name", "nickname", "create_date"}) f.put(k, m.get(k));
                out.add(f);
            }
            return BackendStub.data(out);
        }
    }

    static Object webPage(Request r) {
        List<Map<String, Object>> p = Store.where("pages", "name", r.name);
        return p.isEmpty() ? null : new Reply(200, "text/html; charset=utf-8", "<html><body>" + p.get(0).get("html") + "</body></html>");
    }
}
