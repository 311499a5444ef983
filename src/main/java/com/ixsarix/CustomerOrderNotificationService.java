/*
 * Polls the backend for one member's order state on a background thread and posts a local
 * notification when the merchant status changes to 0. A bound client calls startPolling on the
 * binder; that stops any earlier PollingThread and starts a new one, which calls
 * loadCustomerStatus about every ten seconds. Each response's merchant_status is compared with the
 * value kept in preferences under a key built from the member id, so each change notifies at most
 * once. onDestroy stops the thread, and it is not restarted until a client calls startPolling
 * again.
 */
package com.ixsarix;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.res.LayoutResourceIds;

import java.util.HashMap;
import java.util.List;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class CustomerOrderNotificationService extends Service {

    /**
     * One polling loop for one member id, created only by startPolling.
     */
    class PollingThread extends Thread {

        int memberId;

        /**
         * Set to false by startPolling or onDestroy. The loop checks it only between cycles, so a
         * cycle already under way still issues its request.
         */
        public boolean running = true;

        public PollingThread(int _memberId) {
            memberId = _memberId;
        }

        @Override
        public void run() {
            while (running) {
                loadCustomerStatus(memberId);
                // An interrupt from startPolling or onDestroy ends the sleep early. The exception is
                // swallowed and the loop re-checks running.
                try {
                    // 1000 * 10 = 10,000 ms, so one request is issued roughly every ten seconds,
                    // plus the time spent in loadCustomerStatus.
                    Thread.sleep(1000 * 10);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Holds the single current loop. It is replaced in startPolling and cleared in onDestroy.
     */
    PollingThread pollingThread = null;

    //保留当前的连接，供调用者使用
    private CustomerOrderNotificationBinder binder = new CustomerOrderNotificationBinder();

    /**
     * Clients get this through onBind and must call startPolling before any polling happens.
     */
    class CustomerOrderNotificationBinder extends Binder {
        public void startPolling(int customerId) {
            System.out.println("CustomerOrderNotificationService binder start");
            // Stops the previous loop before starting the new one, so switching customers leaves
            // only the new loop polling after the old one wakes and sees running == false.
            if (pollingThread != null) {
                pollingThread.running = false;
                pollingThread.interrupt();
                pollingThread = null;
            }
            pollingThread = new PollingThread(customerId);
            pollingThread.start();
        }
    }

    public void loadCustomerStatus(final int memberId) {
        final String requestURL = "https://www.delivery-service.example/backend/SelectCustomerServlet?member_type=1&device_type=0&id=" + memberId;
        System.out.println("CustomerOrderNotificationService url = " + requestURL);
        MediaHelper.sendLongRequest(requestURL, new JsonResponseHandler("data") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    List data = MediaHelper.parseJsonList(response, "data");
                    // An empty result changes nothing: no preference is written and no
                    // notification is shown.
                    if (data.isEmpty())
                        return;
                    HashMap info = (HashMap) data.get(0);
                    // A missing or non-Integer merchant_status throws here, and the outer catch
                    // silently drops this response.
                    int mechantStatus = (Integer) info.get("merchant_status");
                    String lastDriverStatus = (String) MediaHelper.loadObjectPreference(CustomerOrderNotificationService.this, "last_driver_status_" + memberId, "last_driver_status_" + memberId, String.class);
                    System.out.println("requestURL last_driver_status = " + lastDriverStatus + ",driver_status = " + mechantStatus);
                    String userName = (String) info.get("user_name");
                    // Drops the last four characters, e.g. "abcdefgh" becomes "abcd". Names of
                    // four characters or fewer are kept as they are.
                    if (userName != null && userName.length() > 4) {
                        userName = userName.substring(0, userName.length() - 4);
                    }
                    String thirdName = (String) info.get("third_party_name");
                    if (thirdName != null && thirdName.length() > 4) {
                        thirdName = thirdName.substring(0, thirdName.length() - 4);
                    }
                    // The status is stored as a string. If the stored value is "1" and the new one
                    // is 0, "0" differs, so "0" is saved and a notification fires. The next poll
                    // returning 0 matches and stays silent. With nothing stored yet, the value is
                    // saved and notifies only if it is 0.
                    if (lastDriverStatus == null || !lastDriverStatus.equals(String.valueOf(mechantStatus))) {
                        MediaHelper.removePreference(CustomerOrderNotificationService.this, "last_driver_status_" + memberId, "last_driver_status_" + memberId);
                        MediaHelper.saveObjectPreference(CustomerOrderNotificationService.this, "last_driver_status_" + memberId, "last_driver_status_" + memberId, String.valueOf(mechantStatus));
                        if (mechantStatus == 0) {
                            // The text prefers third_party_name and falls back to user_name when
                            // it is null or empty. The member id is passed as a string.
                            AppUtils.showNotification(CustomerOrderNotificationService.this, getString(LayoutResourceIds.CustomerOrderNotificationService_order), thirdName == null || thirdName.isEmpty() ? userName : thirdName, memberId + "", false);
                        }
                    }
                    // Stays -1 when status is missing or not an Integer. This value and
                    // lastCustomerStatus are only logged.
                    int customerStatus = -1;
                    try {
                        customerStatus = (Integer) info.get("status");
                    } catch (Exception e) {
                    }
                    String lastCustomerStatus = (String) MediaHelper.loadObjectPreference(CustomerOrderNotificationService.this, "last_customer_status_" + memberId, "last_customer_status_" + memberId, String.class);
                    System.out.println("requestURL last_customer_status = " + lastCustomerStatus + ",customer_status = " + customerStatus);
                } catch (Exception e) {

                }

            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed. onCreate starts
        // nothing, so polling resumes only after a new startPolling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        System.out.println("CustomerOrderNotificationService onDestroy");
        // Same stop sequence as startPolling: the interrupt cuts the sleep short so the loop exits
        // promptly.
        if (pollingThread != null) {
            pollingThread.running = false;
            pollingThread.interrupt();
            pollingThread = null;
        }
    }
}
