// Stands in for the backend servlets behind start-up and login: the update manifest (app.xml), member/merchant
// lookup, SMS login codes, push registration ids, and placeholder images.
package com.ixsarix.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CommonHandlers {
    static final SecureRandom random = new SecureRandom();
    /** Code Login sends when the server answered error_code "005" (member exempt from SMS). */
    static final String EXEMPT_CODE = "99999999";

    public static void register() {
        BackendStub.register("app.xml", CommonHandlers::appXml);
        BackendStub.register("SelectMemberServlet", r -> select(r, "members"));
        BackendStub.register("SelectMerchantServlet", r -> select(r, "merchants"));
        BackendStub.register("LoginMemberOutboundSmsServlet", CommonHandlers::sendCode);
        BackendStub.register("ValidateMemberOutboundSmsServlet", CommonHandlers::checkCode);
        BackendStub.register("UpdateMemberRegistrationIdServlet", r -> registrationId(r, "members"));
        BackendStub.register("UpdateMerchantRegistrationIdServlet", r -> registrationId(r, "merchants"));
        for (String ext : new String[] {".png", ".jpg", ".jpeg", ".gif"}) {
            // A name ending .png, .jpeg or .gif gets a generated 16x16 single-colour PNG instead
            // of a stored picture. The colour is the low 24 bits of the path's hash, so the same
            // path always gives the same colour. A .jpeg or .gif name still comes back as
            // image/png. The .jpg handler is replaced by CustomerHandlers.register, which runs
            // after this one.
            BackendStub.register(ext, r -> png(16, 16, r.path.hashCode() & 0xffffff));
        }
    }

    /** The last SMS code issued for this phone number (any country code), or null. */
    public static String lastCode(String telNo) {
        synchronized (Store.class) {
            List<Map<String, Object>> rows = Store.where("sms_codes", "tel_no", telNo);
            return rows.isEmpty() ? null : (String) rows.get(rows.size() - 1).get("code");
        }
    }

    static Object appXml(Request r) {
        List<Map<String, Object>> rows = Store.table("app_version");
        if (rows.isEmpty()) return null;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
        for (String k : new String[] {"version", "name", "market", "local"}) {
            Object v = rows.get(0).get(k);
            if (v != null && !"".equals(String.valueOf(v))) { // the app's parser fails on an empty element
                sb.append("  <").append(k).append('>').append(xml(String.valueOf(v))).append("</").append(k).append(">\n");
            }
        }
        return sb.append("</update>\n").toString();
    }

    /** By id, or by country_code + tel_no (Login after verification); validate_name/_token must match if sent. */
    static Object select(Request r, String table) {
        synchronized (Store.class) {
            Map<String, Object> m = r.param("id") != null ? Store.find(table, r.param("id"))
                    : byPhone(table, r.param("country_code"), r.param("tel_no"));
            if (m == null) return BackendStub.data(Collections.emptyList());
            String vName = r.param("validate_name"), vToken = r.param("validate_token");
            if ((vName != null && !vName.equals(m.get("name")))
                    || (vToken != null && !vToken.equals(String.valueOf(m.get("token"))))) {
                return BackendStub.data(Collections.emptyList());
            }
            return BackendStub.data(Collections.singletonList(m));
        }
    }

    /** Issues a fresh 6-digit code for the phone; "005" (no SMS needed) for a member marked sms_exempt. */
    static Object sendCode(Request r) {
        String cc = r.param("country_code"), tel = r.param("tel_no");
        Map<String, Object> out = new LinkedHashMap<>();
        if (cc == null || tel == null || !cc.matches("\\d{1,4}") || !tel.matches("\\d{4,15}")) {
            out.put("success", 0);
            out.put("error_code", "001");
            return BackendStub.data(Collections.singletonList(out));
        }
        synchronized (Store.class) {
            Map<String, Object> m = byPhone("members", cc, tel);
            out.put("success", 1);
            out.put("id", m == null ? -1 : m.get("id"));
            if (m != null && Integer.valueOf(1).equals(m.get("sms_exempt"))) {
                out.put("error_code", "005");
            } else {
                Map<String, Object> code = new LinkedHashMap<>();
                code.put("country_code", cc);
                code.put("tel_no", tel);
                // No SMS is sent. The code is only stored in sms_codes, where checkCode matches it
                // and lastCode reads it back.
                code.put("code", String.format("%06d", random.nextInt(1000000)));
                code.put("registration_id", r.param("registration_id") == null ? "" : r.param("registration_id"));
                code.put("used", 0);
                Store.insert("sms_codes", code);
                out.put("error_code", "000");
            }
        }
        return BackendStub.data(Collections.singletonList(out));
    }

    /** Checks the latest unused code for the phone; on success creates the member if the phone is new. */
    static Object checkCode(Request r) {
        String cc = r.param("country_code"), tel = r.param("tel_no"), given = r.param("verification_code");
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (Store.class) {
            Map<String, Object> m = byPhone("members", cc, tel);
            Map<String, Object> issued = null;
            for (Map<String, Object> c : Store.where("sms_codes", "tel_no", tel)) {
                if (String.valueOf(cc).equals(c.get("country_code")) && Integer.valueOf(0).equals(c.get("used"))) issued = c;
            }
            boolean ok = given != null && (issued != null ? given.equals(issued.get("code"))
                    : m != null && Integer.valueOf(1).equals(m.get("sms_exempt")) && EXEMPT_CODE.equals(given));
            if (!ok) {
                out.put("success", 0);
                out.put("error_code", "002");
                return BackendStub.data(Collections.singletonList(out));
            }
            if (issued != null) issued.put("used", 1);
            if (m == null) m = Store.insert("members", newMember(cc, tel, r.param("parent"),
                    issued == null ? "" : (String) issued.get("registration_id")));
            out.put("success", 1);
            out.put("id", m.get("id"));
            out.put("error_code", "000");
        }
        return BackendStub.data(Collections.singletonList(out));
    }

    static Object registrationId(Request r, String table) {
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (Store.class) {
            Map<String, Object> m = r.param("id") == null ? null : Store.find(table, r.param("id"));
            if (m != null && r.param("registration_id") != null) m.put("registration_id", r.param("registration_id"));
            out.put("success", m != null && r.param("registration_id") != null ? 1 : 0);
        }
        return BackendStub.data(Collections.singletonList(out));
    }

    static Map<String, Object> byPhone(String table, String cc, String tel) {
        for (Map<String, Object> m : Store.where(table, "tel_no", tel)) {
            if (String.valueOf(cc).equals(String.valueOf(m.get("country_code")))) return m;
        }
        return null;
    }

    static Map<String, Object> newMember(String cc, String tel, String parent, String registrationId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", cc + tel); // as Login composes it
        m.put("nickname", tel);
        m.put("email", "");
        m.put("coin", 0);
        m.put("token", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        m.put("member_type", 0);
        m.put("country_code", cc);
        m.put("tel_no", tel);
        m.put("verified", 0);
        m.put("admin", 0);
        m.put("port", 0);
        m.put("port2", 0);
        m.put("service_type", 0);
        m.put("license", "");
        m.put("license2", "");
        m.put("parent", parent == null ? "" : parent);
        m.put("sms_exempt", 0);
        m.put("registration_id", registrationId == null ? "" : registrationId);
        return m;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A w x h PNG of one RGB colour, built by hand (no java.awt). */
    static byte[] png(int w, int h, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
