/*
 * Handles incoming push messages and token changes for the member app. onMessageReceived turns the
 * title, body and customer_id fields of a message's data into a local notification. onNewToken
 * sends a new token to the backend, using the member id taken from getMemberInfo. getMemberInfo
 * lazily loads the "me" preference map and converts its Double values to ints.
 */
package com.ixsarix;

import app.push.PushMessage;
import app.push.PushMessagingService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

public class FcmMessageService extends PushMessagingService {

    private HashMap memberInfo = null;

    public HashMap getMemberInfo() {
        if (memberInfo == null) {
            memberInfo = (HashMap) MediaHelper.loadObjectPreference(this, "me", "me", new HashMap<>().getClass());
            if (memberInfo == null)
                return memberInfo;
            Iterator it = memberInfo.keySet().iterator();
            while (it.hasNext()) {
                String k = (String) it.next();
                // A value that is missing or not a Double makes the cast throw, and continue
                // leaves that entry untouched. A Double is truncated to an int, e.g. 7.0 becomes
                // 7.
                double data = -1;
                try {
                    data = (Double) memberInfo.get(k);
                } catch (Exception e) {
                    continue;
                }
                try {
                    int intData = (int) data;
                    memberInfo.put(k, intData);
                } catch (Exception e) {
                }
            }
        }
        return memberInfo;
    }

    @Override
    public void onMessageReceived(PushMessage remoteMessage) {
        // A missing field gives null here rather than throwing. Any exception from the data
        // lookups or from showing the notification is swallowed, so a malformed message is
        // dropped.
        try {
            System.out.println("onMessageReceived from = " + remoteMessage.getFrom());
            String title = remoteMessage.getData().get("title");
            System.out.println("onMessageReceived title = " + title);
            String body = remoteMessage.getData().get("body");
            System.out.println("onMessageReceived body = " + body);
            String orderId = remoteMessage.getData().get("customer_id");
            System.out.println("onMessageReceived customer_id = " + orderId);
            // Unlike the polling service, the last argument is true here, and customer_id is
            // passed where the polling service passes the member id.
            AppUtils.showNotification(this.getApplicationContext(), title, body, orderId, true);
        } catch (Exception e) {

        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        System.out.println("onNewToken token = " + token);
        if (token == null)
            return;

        // Stays -1 when no member map is stored or its id is not an Integer, and the upload is
        // then skipped. A null token returns even earlier.
        int mid = -1;
        try {
            mid = (Integer) getMemberInfo().get("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("onTokenRefresh mid = " + mid);
        if (mid == -1)
            return;
        // Unlike FcmInstancelIDService, the servlet path is fixed and member_type is 0.
        final String requestURL = "https://www.delivery-service.example/backend/UpdateMemberRegistrationIdServlet?member_type=0&device_type=0&id=" + mid + "&registration_id=" + token;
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
