/*
 * Uploads a refreshed push registration token to the backend for the logged-in member.
 * getMemberInfo lazily loads the member map stored in preferences under "me" and turns its Double
 * values into ints. onTokenRefresh then reads the id from that map and sends the token in a
 * request whose servlet path includes AppUtils.getMemberType.
 */
package com.ixsarix;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

public class FcmInstancelIDService extends FirebaseInstanceIdService {

    private HashMap memberInfo = null;

    /**
     * Returns null when nothing is stored. The converted map is cached in memberInfo, so the
     * conversion runs once per service instance.
     */
    public HashMap getMemberInfo() {
        if (memberInfo == null) {
            memberInfo = (HashMap) MediaHelper.loadObjectPreference(this, "me", "me", new HashMap<>().getClass());
            if (memberInfo == null)
                return memberInfo;
            // put replaces a value for an existing key, which is not a structural change, so
            // iterating keySet while calling put does not throw.
            Iterator it = memberInfo.keySet().iterator();
            while (it.hasNext()) {
                String k = (String) it.next();
                Object data;
                try {
                    data = memberInfo.get(k);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    // Non-Double values throw ClassCastException and are left unchanged. Doubles
                    // are truncated, e.g. 42.0 becomes 42 and 3.7 becomes 3.
                    int intData = (int) ((Double) data).doubleValue();
                    memberInfo.put(k, intData);
                } catch (Exception e) {

                }
            }
        }
        return memberInfo;
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        System.out.println("onTokenRefresh token = " + refreshedToken);
        if (refreshedToken == null)
            return;

        // -1 marks "no member". A null map or a missing or non-Integer id leaves it at -1, and the
        // upload is skipped.
        int mid = -1;
        try {
            mid = (Integer) getMemberInfo().get("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("onTokenRefresh mid = " + mid);
        if (mid == -1)
            return;
        final String requestURL = "https://www.delivery-service.example/backend/Update" + AppUtils.getMemberType(getApplicationContext()) + "RegistrationIdServlet?member_type=1&device_type=0&id=" + mid + "&registration_id=" + refreshedToken;
        System.out.println("onTokenRefresh url = " + requestURL);
        MediaHelper.sendLongRequest(requestURL, new JsonResponseHandler("data") {

            @Override
            public void onListParsed(List list) {
                System.out.println("Login: data = " + list);
                if (!list.isEmpty()) {
                    HashMap info = (HashMap) list.get(0);
                    int success = (Integer) info.get("success");
                }
            }

        });
    }
}
