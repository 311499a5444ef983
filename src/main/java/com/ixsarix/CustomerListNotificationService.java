/*
 * Polls a customer list over the network on a background thread and, when the id of the first
 * returned entry changes, shows a notification and starts FloatingViewService. Binding to the
 * service through connection calls restartPolling, which replaces any running PollingThread with a
 * new one. Each pass loads the stored user record, builds port filters and sends a request whose
 * callback compares the entry's id with lastId. lastId is shared across passes, and the first id
 * seen is only recorded. On destroy the thread is stopped and a receiver is registered that starts
 * and binds the service again.
 */
package com.ixsarix;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;
import app.res.LayoutResourceIds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CustomerListNotificationService extends Service {

    private ServiceBinder binder = new ServiceBinder();
    /**
     * Set when connection connects, so the binder that restarts polling is the one this service
     * returned from onBind.
     */
    private ServiceBinder connectedBinder;

    /**
     * The current poller. restartPolling replaces it and onDestroy clears it.
     */
    PollingThread refreshThread = null;
    /**
     * Reloaded from preferences by loadUserData on every pass, so it holds the latest stored
     * record.
     */
    private HashMap userData = null;
    /**
     * Id of the newest entry seen. It is -1 until the first successful response and is read and
     * written only inside the request callback.
     */
    int lastId = -1;

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    /**
     * Used by the restart receiver's bindService call. Each connect starts a fresh polling thread.
     */
    private ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            connectedBinder = (ServiceBinder) service;
            connectedBinder.restartPolling();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    class ServiceBinder extends Binder {

        /**
         * The old thread is stopped by clearing its flag and interrupting its sleep. It may still
         * finish the refresh it is running, but its loop then exits.
         */
        public void restartPolling() {
            System.out.println("CustomerListNotificationService service bind");
            if (refreshThread != null) {
                refreshThread.running = false;
                refreshThread.interrupt();
                refreshThread = null;
            }
            refreshThread = new PollingThread();
            refreshThread .start();
        }
    }

    class PollingThread extends Thread {
        public int pollCount = 0;
        public boolean running = true;

        /**
         * Each pass runs a refresh, then sleeps, then counts the pass. Exceptions from the refresh
         * are swallowed so one failed poll does not end the loop. An interrupt during the sleep is
         * caught, and the loop then rechecks running.
         */
        public void run() {
            while (running) {
                try {

                    refreshCustomerList();

                } catch (Exception e) {

                }


                // After more than 60 passes the delay is 20000 ms, otherwise 10000 ms. For
                // example, when pollCount is 61 the thread sleeps 20 s.
                try {
                    if (pollCount > 60) {
                        Thread.sleep(20000);
                    } else if (pollCount > 30) {
                        Thread.sleep(10000);
                    } else {
                        Thread.sleep(10000);
                    }
                } catch (Exception e) {
                }

                pollCount = pollCount + 1;

            }
        }
    }

    @Override
    public void onCreate() {


    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. Polling itself
     * starts only when the service is bound.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        System.out.println("CustomerListNotificationService onDestroy");

        // The polling thread ends with the service.
        if (refreshThread != null) {
            refreshThread.running = false;
            refreshThread.interrupt();
            refreshThread = null;
        }

        // The receiver from an earlier destroy is removed before a new one replaces it.
        if (receiver != null){
            unregisterReceiver(receiver);
        }
        // Receiver that starts and binds the service again
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("CustomerListNotificationService BroadcastReceiver onReceive");
                context.startService(new Intent(context, CustomerListNotificationService.class));
                context.bindService(new Intent(context, CustomerListNotificationService.class), connection , Context.BIND_AUTO_CREATE);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        registerReceiver(receiver, intentFilter);

    }

    /**
     * Kept so the next onDestroy can unregister it.
     */
    BroadcastReceiver receiver = null;

    /**
     * Reads the "me" preference as a HashMap and converts Double values to int. Values that are
     * not Double fail the cast, and the exception is ignored, so they keep their type. If the load
     * yields null, null is returned, and the caller's lookup then throws and skips the poll.
     */
    public HashMap loadUserData() {
        HashMap defaultMap = new HashMap();

        userData = (HashMap) MediaHelper.loadObjectPreference(this, "me", "me", defaultMap.getClass());
        if (userData != null) {
            // Stored numbers come back as Double; turn them into int
            Iterator it = userData.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();

                Object obj = null;

                try {
                    obj = userData.get(key);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                try {
                    Double d = (Double) obj;
                    // The value is truncated toward zero, so 12.0 becomes 12 and 3.7 becomes 3.
                    int value = (int) d.doubleValue();
                    // Replacing the value of an existing key is not a structural change to a
                    // HashMap, so the key iterator stays valid.
                    userData.put(key, value);
                } catch (Exception ex) {

                }

            }
        }
        return userData;

    }

    public void refreshCustomerList() {



        String filterParams = "";
        int userId = -1;
        // A null map, a missing key or a non-Integer value throws during unboxing or casting, and
        // the whole poll is skipped.
        try {
            HashMap me = loadUserData();
            userId = (int) me.get("id");
            int filterPort = (int) me.get("port");
            int filterPort2 = (int) me.get("port2");

            // For example, port 3 and port2 5 give "&filter_port=3&filter_port2=5".
            filterParams += "&filter_port=" + filterPort;
            filterParams += "&filter_port2=" + filterPort2;

        } catch (Exception ex) {
            return;
        }

        String url = "https://www.dispatch-service.example/app/SelectCustomerListServlet?member_type=" + 1 + "&device_type=" + 0 + "&start=" + 0 + "&end=" + 1 + filterParams;

        System.out.println("CustomerListNotificationService refresh url = " + url);

        // The anonymous handler can only capture a final or effectively final local.
        final int finalUserId = userId;
        MediaHelper.sendLongRequest(url, new JsonResponseHandler("data") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

                try {
                    // Only the first entry of the data list is examined.
                    List<HashMap> hmList = MediaHelper.parseJsonList(json, "data");
                    if (!hmList.isEmpty()) {
                        HashMap hm = hmList.get(0);
                        int id = (int) hm.get("id");
                        int merchantStatus = (int) hm.get("merchant_status");
                        int thirdPartyId = (int) hm.get("third_party_id");
                        int merchantId = (int) hm.get("merchant_id");
                        if (lastId != id) {

                            System.out.println("CustomerListNotificationService refresh id = " + lastId + ",id2 = " + id);

                            // The first id seen becomes the baseline and produces no notification.
                            if (lastId == -1) {
                                lastId = id;
                                return;
                            }

                            lastId = id;

                            // When merchant_status is not -1, a notification is shown only if
                            // merchant_id matches the stored user's id. An entry whose status is
                            // -1 notifies any user.
                            if (merchantStatus != -1) {
                                if (merchantStatus == -1) {
                                    return;
                                }

                                if (finalUserId != -1 && merchantId == finalUserId) {

                                } else {
                                    return;
                                }
                            }

                            // For example, the text reads "<fromLabel>:<from_region><from_address>
                            // <toLabel>:<to_region><to_address>".
                            String fromToMessage = getString(LayoutResourceIds.fromLabel) + ":" + hm.get("from_region") + hm.get("from_address") + " " + getString(LayoutResourceIds.toLabel) + ":" + hm.get("to_region") + hm.get("to_address");
                            // The title uses user_name when third_party_id is -1 and
                            // third_party_name otherwise. lastId, as a string, is passed as the
                            // fourth argument.
                            if (thirdPartyId == -1) {
                                AppUtils.showNotification(CustomerListNotificationService.this, getString(LayoutResourceIds.customerLabel) + ":" + hm.get("user_name"), fromToMessage, lastId + "", false);
                            } else {
                                AppUtils.showNotification(CustomerListNotificationService.this, getString(LayoutResourceIds.thirdPartyLabel) + ":" + hm.get("third_party_name"), fromToMessage, lastId + "", false);
                            }
                            // The floating card offers the same entry.
                            MediaHelper.saveObjectPreference(CustomerListNotificationService.this, "floating_service_customer_id", "floating_service_customer_id", String.valueOf(lastId));
                            // Started only after the id has been saved under
                            // floating_service_customer_id.
                            startService(new Intent(CustomerListNotificationService.this, FloatingViewService.class));

                        }
                    }

                } catch (Exception ex) {

                }


            }

        });



    }

}
