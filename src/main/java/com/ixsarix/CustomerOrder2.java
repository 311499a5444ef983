/*
 * Shows one customer order and keeps it current. onCreate reads the signed-in member, takes a full
 * order map or just an order id from the intent, wires the click handlers and requests the price
 * list. That request's handler fills serviceNames and makes the first loadOrder call, which also
 * starts and binds the notification service. loadOrder fetches the order, then either shows a
 * dialog chosen by its error code or fills the views, and keeps the merchant status that the next
 * request sends back. While resumed, OrderRefreshThread reloads every 20 seconds, and the buttons
 * open related pages, set alarms and place calls.
 */
package com.ixsarix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.AlarmClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dialog.DialogBase;

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import app.res.AnimIds;
import app.res.LayoutResourceIds;
import app.res.ResourceHolder;
import app.res.ShareDetailActivity;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public
class CustomerOrder2 extends CoinBaseActivity {
    
    // 通知相關
    private CustomerOrderNotificationService.CustomerOrderNotificationBinder notificationBinder;
    /**
     * Used only by the bindService call in loadOrder. On connection it keeps the binder and starts
     * polling for the current order, taking the id from orderData when an order map is held and
     * otherwise from customerId.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            notificationBinder = (CustomerOrderNotificationService.CustomerOrderNotificationBinder) service;
            try {
                // 開始輪詢檢查新訂單狀態
                if (orderData != null) {
                    // The id is cast straight to Integer, and customerId must parse as a number. A
                    // failed cast or a non-numeric customerId lands in the empty catch, so the
                    // binder is kept but polling never starts.
                    notificationBinder.startPolling((Integer) orderData.get("id"));
                } else if (customerId != null) {
                    notificationBinder.startPolling(Integer.parseInt(customerId));
                }
            } catch (Exception e) {
            }
        }
        
        // notificationBinder keeps holding the last binder here; nothing in this class clears it.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    
    boolean pendingFlag = false;
    
    // 電話
    String primaryPhone = null;
    String secondaryPhone = null;
    
    // 訂單
    HashMap orderData = null;
    /**
     * Filled only from the customer extra in onCreate and passed on unchanged by the share-detail
     * button. orderData above starts from the merchant extra and is replaced by the first item of
     * every successful loadOrder response.
     */
    HashMap customerData = null;
    
    // 會員
    int memberId = -1;
    /**
     * Like memberId, these come from the member map in onCreate. When license2 is non-empty,
     * license becomes license and license2 joined by a comma, so A and B give A,B.
     */
    String nickname = null;
    String phoneNumber = null;
    String license = null;
    
    /**
     * Holds the one running refresh thread: onResume replaces any earlier thread, and onPause
     * stops it and sets this back to null.
     */
    OrderRefreshThread refreshThread = null;
    
    /**
     * Background loop that reloads the order every 20 seconds while running is true; it never
     * touches views itself but hands each reload to the UI thread.
     */
    class OrderRefreshThread extends Thread {
        boolean running = true;
        
        public OrderRefreshThread() {
        }
        
        @Override
        public void run() {
            while (running) {
                try {
                    // 20 * 1000 milliseconds gives the 20-second period. When onPause interrupts
                    // this sleep, the trace is printed and one more reload is still posted before
                    // the loop sees that running is false.
                    Thread.sleep(20 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posting keeps loadOrder, which reads orderData, customerId and merchantStatus,
                // on the same thread where the response handler writes them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null id makes loadOrder reuse the id of the order already shown.
                        // Passing false keeps it from starting and binding the notification
                        // service again.
                        loadOrder(null, false);
                    }
                });
            }
        }
    }
    
    boolean initialized = false;
    int pendingStatus = -1;
    /**
     * Merchant status from the last order shown, -1 until the first response arrives. loadOrder
     * sends it as last_merchant_status and overwrites it from each order it displays.
     */
    int merchantStatus = -1;
    /**
     * Order id used when no order map is held. It is set from the customer_id extra in onCreate
     * and replaced by the id of every order loadOrder receives.
     */
    String customerId = null;
    
    /**
     * Service names from the price list, keyed as service_type, an underscore and option_type.
     * ServiceNameLoader fills it before the first order load.
     */
    HashMap serviceNames = new HashMap();
    
    /**
     * Expects text of the form year/month/day hour:minute and asks the system alarm app to ring
     * one hour earlier without showing its UI. For 14:30, the alarm is set for 13:30 on the same
     * weekday.
     */
    private void setAlarm(final String datetime) {
        
        try {
            
            // The text is split on a space, then on slashes and colons. Fewer parts than expected
            // throws ArrayIndexOutOfBoundsException, so an empty return_time, which splits into
            // one empty part, ends in the catch below.
            final String[] dateTimes = datetime.split(" ");
            final String dateString = dateTimes[0];
            final String timeString = dateTimes[1];
            final String[] dates = dateString.split("/");
            final String[] times = timeString.split(":");
            
            // get year
            final int year = Integer.parseInt(dates[0]);
            
            // get month
            final int month = Integer.parseInt(dates[1]);
            
            // get day
            final int day = Integer.parseInt(dates[2]);
            
            // get hour
            final int hour = Integer.parseInt(times[0]);
            
            // get minute
            final int minute = Integer.parseInt(times[1]);
            
            // 正式用，一個小時前
            Calendar calendar = Calendar.getInstance();
            // Starting from the current time means seconds and milliseconds come from now; only
            // year, month, day, hour and minute are replaced.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.YEAR, year);
            // Calendar months run from 0, so month 3 in the text becomes 2 here.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Subtracting through the Calendar carries across days: 00:20 becomes 23:20 of the
            // previous day, and the weekday read next moves back with it.
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            
            // Only weekday, hour and minute reach the alarm; year, month and day affect the result
            // only through the weekday they produce.
            int pickedDow = calendar.get(Calendar.DAY_OF_WEEK);
            int pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
            int pickedMin = calendar.get(Calendar.MINUTE);
            
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);;
            
            intent.putExtra(AlarmClock.EXTRA_MESSAGE, getString(StringResourceIds.alarm_message));
            
            // Each branch adds the same Calendar constant it tested, so the list always holds
            // exactly pickedDow. EXTRA_DAYS turns the request into an alarm that repeats on that
            // weekday.
            ArrayList daysOfWeek = new ArrayList();
            if (pickedDow == Calendar.SUNDAY) {
                
                daysOfWeek.add(Calendar.SUNDAY);
                
            } else if (pickedDow == Calendar.MONDAY) {
                
                daysOfWeek.add(Calendar.MONDAY);
                
            } else if (pickedDow == Calendar.TUESDAY) {
                
                daysOfWeek.add(Calendar.TUESDAY);
                
            } else if (pickedDow == Calendar.WEDNESDAY) {
                
                daysOfWeek.add(Calendar.WEDNESDAY);
                
            } else if (pickedDow == Calendar.THURSDAY) {
                
                daysOfWeek.add(Calendar.THURSDAY);
                
            } else if (pickedDow == Calendar.FRIDAY) {
                
                daysOfWeek.add(Calendar.FRIDAY);
                
            } else if (pickedDow == Calendar.SATURDAY) {
                
                daysOfWeek.add(Calendar.SATURDAY);
            }
            
            intent.putExtra(AlarmClock.EXTRA_DAYS, daysOfWeek);
            
            intent.putExtra(AlarmClock.EXTRA_HOUR, pickedHour);
            intent.putExtra(AlarmClock.EXTRA_MINUTES, pickedMin);
            
            // 不跳出視窗
            intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
            
            // 開始鬧鐘
            startActivity(intent);
            
            
        } catch (Exception e) {
            
            // Any failure lands here: a null time string, non-numeric parts, missing parts or no
            // app that handles ACTION_SET_ALARM. The user then sees NoticeDialog with the alarm
            // error text.
            e.printStackTrace();
            
            NoticeDialog noticeDialog = new NoticeDialog(this);
            noticeDialog.show();
            
        }
        
    }
    
    /**
     * Requests the order from the server and applies the result on the UI thread. _customerId
     * picks the order; null means use the id of orderData, or customerId if that fails. With
     * startNotificationService true, the service is started and bound after the response, even
     * when the list is empty or an error dialog is shown.
     */
    public void loadOrder(final String _customerId, final boolean startNotificationService) {
        String customerId2 = _customerId;
        
        if (customerId2 == null) {
            try {
                // A null orderData throws and falls back to customerId; an orderData without an id
                // gives the text null through String.valueOf.
                customerId2 = String.valueOf(orderData.get("id"));
            } catch (Exception e2) {
                customerId2 = customerId;
            }
        }
        
        // 帶入customerId取得訂單
        String url;
        // member_type and device_type are fixed at 1 and 0. merchantStatus is -1 on the first call
        // and afterwards the status from the previous response.
        url = "https://www.booking-service.example/app/SelectCustomerServlet2?member_type=1&device_type=0&id=" + customerId2 + "&last_merchant_status=" + merchantStatus;
        
        System.out.println("url = " + url);
        // The handler is given the key data, the same key the response list is read from below.
        MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                
                // Field writes and view updates go through runOnUiThread, which runs them at once
                // when already on the UI thread and posts them otherwise.
                runOnUiThread(
                        new Runnable() {
                            
                            @Override
                            public void run() {
                                
                                try {
                                    
                                    List orderList = MediaHelper.parseJsonList(response, "data");
                                    
                                    // An empty list leaves fields and views as they were; the
                                    // service start below still runs.
                                    if (!orderList.isEmpty()) {
                                        
                                        // 取出訂單
                                        orderData = (HashMap) orderList.get(0);
                                        
                                        // customerId follows the order just received, so later
                                        // fallbacks in loadOrder and serviceConnection use it.
                                        customerId = String.valueOf(orderData.get("id"));
                                        
                                        String errorCode = (String) orderData.get("error_code");
                                        
                                        // Only codes 004, 006 and 005 show a dialog, and each of
                                        // them skips filling the views. A null or any other code
                                        // goes to the else branch.
                                        if ("004".equals(errorCode)) {
                                            
                                            OrderErrorDialog orderErrorDialog = new OrderErrorDialog(CustomerOrder2.this);
                                            orderErrorDialog.show();
                                            
                                        }
                                        else if ("006".equals(errorCode)) {
                                            
                                            CustomerListRedirectDialog customerListRedirectDialog = new CustomerListRedirectDialog(CustomerOrder2.this);
                                            customerListRedirectDialog.show();
                                            
                                        }
                                        else if ("005".equals(errorCode)) {
                                            
                                            // -1 selects the order_status_error text in
                                            // OrderDialog.
                                            OrderDialog orderDialog = new OrderDialog(CustomerOrder2.this, -1);
                                            orderDialog.show();
                                            
                                        }
                                        
                                        else {
                                            
                                            // These casts expect Integer merchant_id, id,
                                            // merchant_status and department_type and a Long
                                            // create_date. A missing numeric key or another type
                                            // throws into the empty catch at the end, leaving the
                                            // views partly filled and skipping the service start.
                                            int merchantId = (Integer) orderData.get("merchant_id");
                                            
                                            // 帶入資料
                                            String merchantName = (String) orderData.get("merchant_name");
                                            String customerName = (String) orderData.get("name");
                                            // The two call buttons dial these numbers.
                                            primaryPhone = (String) orderData.get("user_tel_no");
                                            secondaryPhone = (String) orderData.get("merchant_tel_no");
                                            int departmentType = (Integer) orderData.get("department_type");
                                            String description = (String) orderData.get("description");
                                            String bookingTime = (String) orderData.get("booking_time");
                                            // Only the text shown changes; orderData keeps the raw
                                            // booking_time, which is what the alarm button reads.
                                            if (bookingTime == null || "".equals(bookingTime)) {
                                                bookingTime = getString(StringResourceIds.booking_time_unset);
                                            }
                                            String returnTime = (String) orderData.get("return_time");
                                            // A missing return_time shows as blank. The alarm
                                            // button still reads the raw value, and a null or
                                            // empty one ends in setAlarm's catch.
                                            if (returnTime == null || "".equals(returnTime)) {
                                                returnTime = "";
                                            }
                                            String remark = (String) orderData.get("remark");
                                            String price = (String) orderData.get("price");
                                            String merchantProfit = (String) orderData.get("merchant_profit");
                                            
                                            int orderId = (Integer) orderData.get("id");
                                            
                                            // Stored before display so that the next request
                                            // reports this status as the last one seen.
                                            merchantStatus = (Integer) orderData.get("merchant_status");
                                            
                                            long createDate = (Long) orderData.get("create_date");
                                            // create_date is taken as milliseconds since the epoch
                                            // and formatted in the device's default time zone.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                            String createDateString = sdf.format(new Date(createDate));
                                            
                                            // 帶入資料至View
                                            TextView orderNoTextView = (TextView) findViewById(ViewResourceIds.order_no);
                                            orderNoTextView.setText(String.valueOf(orderId));
                                            
                                            TextView orderTimeTextView = (TextView) findViewById(ViewResourceIds.order_time_2);
                                            orderTimeTextView.setText(createDateString);
                                            
                                            TextView merchantStatusTextView = (TextView) findViewById(ViewResourceIds.merchant_status);
                                            // Statuses 0 to 3 each have their own text; any other
                                            // value, including negative ones, shows the text for
                                            // 0.
                                            if (merchantStatus == 0) {
                                                merchantStatusTextView.setText(getString(StringResourceIds.merchant_status_0));
                                            } else if (merchantStatus == 1) {
                                                merchantStatusTextView.setText(getString(StringResourceIds.merchant_status_1));
                                            } else if (merchantStatus == 2) {
                                                merchantStatusTextView.setText(getString(StringResourceIds.merchant_status_2));
                                            } else if (merchantStatus == 3) {
                                                merchantStatusTextView.setText(getString(StringResourceIds.merchant_status_3));
                                            } else {
                                                merchantStatusTextView.setText(getString(StringResourceIds.merchant_status_0));
                                            }
                                            
                                            TextView merchantNameTextView = (TextView) findViewById(ViewResourceIds.merchant_name);
                                            merchantNameTextView.setText(merchantName);
                                            // Only types 0 and 1 set the department text; any
                                            // other type leaves whatever department_name showed
                                            // before.
                                            if (departmentType == 0) {
                                                ((TextView) findViewById(ViewResourceIds.department_name)).setText(getString(StringResourceIds.department_type_0));
                                            } else if (departmentType == 1) {
                                                ((TextView) findViewById(ViewResourceIds.department_name)).setText(getString(StringResourceIds.department_type_1));
                                            }
                                            TextView customerNameTextView = (TextView) findViewById(ViewResourceIds.customer_name);
                                            customerNameTextView.setText(customerName);
                                            TextView merchantName2TextView = (TextView) findViewById(ViewResourceIds.merchant_name);
                                            merchantName2TextView.setText(merchantName);
                                            TextView descriptionTextView = (TextView) findViewById(ViewResourceIds.service_name);
                                            descriptionTextView.setText(description);
                                            TextView bookingTimeTextView = (TextView) findViewById(ViewResourceIds.order_booking_time);
                                            bookingTimeTextView.setText(bookingTime);
                                            TextView returnTimeTextView = (TextView) findViewById(ViewResourceIds.order_finish_time);
                                            returnTimeTextView.setText(returnTime);
                                            TextView remarktextView = (TextView) findViewById(ViewResourceIds.order_remark);
                                            remarktextView.setText(remark);
                                            TextView priceTextView = (TextView) findViewById(ViewResourceIds.price);
                                            priceTextView.setText(price);
                                            TextView merchantProfitTextView = (TextView) findViewById(ViewResourceIds.profit);
                                            merchantProfitTextView.setText(merchantProfit);
                                            
                                            // Each successful load shows send_server and hides the
                                            // other five panels, whatever the status.
                                            findViewById(ViewResourceIds.make_an_order).setVisibility(View.GONE);
                                            findViewById(ViewResourceIds.send_server).setVisibility(View.VISIBLE);
                                            findViewById(ViewResourceIds.server_it_buying).setVisibility(View.GONE);
                                            findViewById(ViewResourceIds.server_buying).setVisibility(View.GONE);
                                            findViewById(ViewResourceIds.come_and_go).setVisibility(View.GONE);
                                            findViewById(ViewResourceIds.server_done).setVisibility(View.GONE);
                                            
                                        }
                                        
                                    }
                                    
                                    // OrderReloadRunnable passes true for the first load, while
                                    // the refresh thread and onActivityResult pass false, so
                                    // repeated reloads do not start or bind the service again.
                                    if (startNotificationService) {
                                        
                                        // 啟動通知service
                                        Intent startedService = new Intent(CustomerOrder2.this, CustomerOrderNotificationService.class);
                                        // Starting the service before binding keeps it running
                                        // after the binding ends, as Android does for started
                                        // services.
                                        startService(startedService);
                                        
                                        // 綁定通知service
                                        Intent bindService = new Intent(CustomerOrder2.this, CustomerOrderNotificationService.class);
                                        // BIND_AUTO_CREATE creates the service if needed;
                                        // serviceConnection then receives the binder and starts
                                        // polling.
                                        bindService(bindService, serviceConnection, BIND_AUTO_CREATE);
                                        
                                    }
                                    
                                } catch (Exception e) {
                                }
                                
                            }
                            
                        });
                
            }
            
        });
        
    }
    
    /**
     * Only request code 2122 triggers a reload, and it leaves the notification service alone.
     * Other codes, including the 9999 used for Login in onCreate, are ignored.
     */
    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        
        System.out.println("TransactionActivity:onActivityResult request = " + request);
        
        switch (request) {
            case 2122:
                try {
                    loadOrder(null, false);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        
    }
    
    /**
     * Member fields are read before super.onCreate. Then the intent extras, layout and click
     * handlers are set up, and the price list request at the end leads to the first order load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        initialized = false;
        
        try {
            // getMember() must return a map with these keys. Any exception, such as one from a
            // missing id, opens Login for result 9999 while onCreate continues with the fields
            // read so far.
            memberId = (Integer) getMember().get("id");
            
            nickname = (String) getMember().get("nickname");
            
            // The country code and number are joined with no separator, so 1 and 234 give 1234.
            phoneNumber = (String) getMember().get("country_code") + (String) getMember().get("tel_no");
            
            license = (String) getMember().get("license");
            
            String license2 = (String) getMember().get("license2");
            
            if (license2 != null && !"".equals(license2)) {
                license = license + "," + license2;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            
            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 9999);
        }
        
        super.onCreate(savedInstanceState);
        
        // for call phone
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            
            // Asks for CALL_PHONE up front with request code 1000; the call buttons check it again
            // on every tap.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    1000);
            
        }
        
        // 被點選的商家
        ResourceHolder merchantHolder = (ResourceHolder) getIntent().getSerializableExtra("merchant");
        // A merchant extra supplies a whole order map, and customerId stays null. Without it, only
        // the customer_id extra is kept, and the order map comes from the first load.
        if (merchantHolder != null) {
            // The holder's value must be a List whose first item is the order map.
            orderData = (HashMap) ((List) merchantHolder.value).get(0);
        } else {
            customerId = getIntent().getStringExtra("customer_id");
        }
        
        // Besides filling customerData, this holder goes to PriceQueryHandler, where its presence
        // decides whether the first load passes null or customerId.
        ResourceHolder holder = (ResourceHolder) getIntent().getSerializableExtra("customer");
        
        if (holder != null) {
            
            customerData = (HashMap) ((List) holder.value).get(0);
            
        }
        
        // The layout is set here, ahead of every findViewById below.
        setContentView(LayoutResourceIds.activity_customer_order_2);
        
        ((TextView) this.findViewById(ViewResourceIds.title_txt)).setText(StringResourceIds.customer_order_title);
        
        setupClickListeners();
        
        // When only an id arrived, the order panel is shown and the send-order button hidden.
        if (customerId != null) {
            View orderInfoView = findViewById(ViewResourceIds.order_info);
            if (orderInfoView != null) {
                orderInfoView.setVisibility(View.VISIBLE);
            }
            View sendButtonView = findViewById(ViewResourceIds.send_order_button);
            if (sendButtonView != null) {
                sendButtonView.setVisibility(View.GONE);
            }
        }
        
        
        // Member type code 0 hides the share-detail row; every other code shows it.
        if (AppUtils.getMemberTypeCode(this) == 0) {
            findViewById(ViewResourceIds.ll_share_detail).setVisibility(View.GONE);
        } else {
            findViewById(ViewResourceIds.ll_share_detail).setVisibility(View.VISIBLE);
        }
        
        View shareDetail = findViewById(ViewResourceIds.share_detail);
        if (shareDetail != null) {
            // Each map is wrapped in a one-item list in a ResourceHolder, the same shape onCreate
            // reads from its own extras. The order goes under another and the customer under
            // customer.
            shareDetail.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    Intent nextIntent = new Intent(CustomerOrder2.this, AskPostList.class);
                    ResourceHolder holder = new ResourceHolder();
                    List	list = new ArrayList<>();
                    list.add(orderData);
                    holder.value = list;
                    nextIntent.putExtra("another", holder);
                    
                    ResourceHolder holder2 = new ResourceHolder();
                    list = new ArrayList();
                    list.add(customerData);
                    holder2.value = list;
                    nextIntent.putExtra("customer", holder2);
                    
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextIntent);
                    overridePendingTransition(AnimIds.transition_enter, AnimIds.transition_exit);
                    
                }
                
            });
        }
        
        
        // 進商家頁面
        View merchantName = findViewById(ViewResourceIds.merchant_name);
        if (merchantName != null) {
            // Only members whose admin value is 1 open the merchant page. A missing or non-Integer
            // admin leaves type at -1, and the tap does nothing.
            merchantName.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    int type = -1;
                    try {
                        type = (Integer) getMember().get("admin");
                    } catch (Exception e) {
                    }
                    
                    if (type == 1) {
                        
                        Intent nextIntent = new Intent(CustomerOrder2.this, Merchant.class);
                        // merchant_id comes from the order currently held, so this needs an order
                        // map that was loaded or passed in.
                        nextIntent.putExtra("merchant_id", (Integer) orderData.get("merchant_id"));
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(nextIntent);
                        overridePendingTransition(AnimIds.transition_enter, AnimIds.transition_exit);
                        
                    }
                    
                    
                }
                
            });
        }
        
        // 進會員頁面
        View serverName = findViewById(ViewResourceIds.server_name);
        if (serverName != null) {
            // Department type 3 opens the share detail page for share_id. Every other type opens
            // the member page for user_id, with the same extras whether or not admin is 1.
            serverName.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    try {
                        int status = (Integer) orderData.get("status");
                    } catch (Exception e) {
        
                    }
                    
                    // orderData is used without a null check, so the tap relies on an order map
                    // already being held.
                    int departmentType = (Integer) orderData.get("department_type");
                    
                    // 後台人員
                    int admin = -1;
                    try {
                        admin = (Integer) getMember().get("admin");
                    } catch (Exception e) {
                        
                    }
                    
                    if (departmentType == 3) {
                        
                        // 進入分享詳細頁
                        Intent nextIntent = new Intent(CustomerOrder2.this, ShareDetailActivity.class);
                        nextIntent.putExtra("share_id", (Integer) orderData.get("share_id"));
                        startActivity(nextIntent);
                        overridePendingTransition(AnimIds.transition_enter, AnimIds.transition_exit);
            
                    } else if (admin == 1) {
            
                        Intent nextIntent2 = new Intent(CustomerOrder2.this, Member.class);
                        nextIntent2.putExtra("member_id", (Integer) orderData.get("user_id"));
                        startActivity(nextIntent2);
                        overridePendingTransition(AnimIds.transition_enter, AnimIds.transition_exit);
            
                    } else {
            
                        Intent nextIntent = new Intent(CustomerOrder2.this, Member.class);
                        nextIntent.putExtra("member_id", (Integer) orderData.get("user_id"));
                        startActivity(nextIntent);
                        overridePendingTransition(AnimIds.transition_enter, AnimIds.transition_exit);
            
                    }
    
                }
                
            });
        }
        
        
        // 接單人員頁
        View orderName = findViewById(ViewResourceIds.order_name);
        if (orderName != null) {
            // Opens the member page for the order's user_id for any admin value and department
            // type.
            orderName.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    try {
                        int status = (Integer) orderData.get("status");
                    } catch (Exception e) {
        
                    }
                    
                    int departmentType = (Integer) orderData.get("department_type");
                    
                    // 後台人員
                    int admin = -1;
                    try {
                        admin = (Integer) getMember().get("admin");
                    } catch (Exception e) {
                        
                    }
                    
                    if (admin == 1) {
                        
                        Intent nextIntent2 = new Intent(CustomerOrder2.this, Member.class);
                        nextIntent2.putExtra("member_id", (Integer) orderData.get("user_id"));
                        startActivity(nextIntent2);
                        overridePendingTransition(AnimIds.transition_enter, AnimIds.transition_exit);
                        
                    } else {
                        
                        Intent nextIntent = new Intent(CustomerOrder2.this, Member.class);
                        nextIntent.putExtra("member_id", (Integer) orderData.get("user_id"));
                        startActivity(nextIntent);
                        overridePendingTransition(AnimIds.transition_enter, AnimIds.transition_exit);
                        
                    }
                    
                }
                
            });
        }
        
        View bookingTime = findViewById(ViewResourceIds.booking_time_button);
        if (bookingTime != null) {
            // Sets an alarm one hour before the raw booking_time held in orderData, not the
            // placeholder text shown when it is empty.
            bookingTime.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    String datetime = (String) orderData.get("booking_time");
                    
                    setAlarm(datetime);
                    
                }
                
            });
        }
        
        
        View orderFinishTime = findViewById(ViewResourceIds.finish_time_button);
        if (orderFinishTime != null) {
            // Works like the booking button but for return_time; an empty or missing value ends in
            // the NoticeDialog.
            orderFinishTime.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    String datetime = (String) orderData.get("return_time");
                    
                    setAlarm(datetime);
                    
                }
                
            });
        }
        
        // 呼叫
        View callButton = findViewById(ViewResourceIds.call_button);
        if (callButton != null) {
            // CALL_PHONE is checked on each tap. If it is missing, the request is made and the tap
            // ends, so the user taps again after granting it.
            callButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // The number is trimmed and encoded into a tel URI; primaryPhone stays null
                    // until an order has been shown.
                    intent.setData(Uri.parse("tel:" + Uri.encode(primaryPhone.trim())));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ContextCompat.checkSelfPermission(CustomerOrder2.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CustomerOrder2.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1000);
                        return;
                    }
                    startActivity(intent);
                    
                }
                
            });
        }
        
        // 呼叫
        View callButton2 = findViewById(ViewResourceIds.call_button2);
        if (callButton2 != null) {
            // Dials secondaryPhone with the same permission handling as the first call button.
            callButton2.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
        
                    System.out.println("call_button6");
                    
                    try {
                        int status = (Integer) orderData.get("status");
                    } catch (Exception e) {
        
                    }
                    
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + Uri.encode(secondaryPhone.trim())));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ContextCompat.checkSelfPermission(CustomerOrder2.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CustomerOrder2.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1000);
                        return;
                    }
                    
                    startActivity(intent);
                    
                }
                
            });
        }
        
        // The first order load waits for this: PriceQueryHandler fills serviceNames and then calls
        // loadOrder with startNotificationService true.
        String url = "https://www.booking-service.example/app/SelectPriceServlet";
        System.out.println("url = " + url);
        // The holder from the customer extra is passed along so the handler can choose how the
        // first load picks its id.
        MediaHelper.sendRequest(url, new PriceQueryHandler(CustomerOrder2.this, "data", holder));
        
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        
        // The refresh runs only while resumed: onResume starts a new thread.
        if (refreshThread != null) {
            refreshThread.running = false;
            refreshThread.interrupt();
            refreshThread = null;
        }
        
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        // 重新啟動定時刷新訂單的執行緒
        if (refreshThread != null) {
            // A thread left from before is stopped first, so at most one loop keeps running.
            refreshThread.running = false;
            refreshThread.interrupt();
            refreshThread = null;
        }
        
        refreshThread = new OrderRefreshThread();
        refreshThread.start();
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        
        super.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * Shown by setAlarm when the alarm cannot be set; it has an empty title and an empty
     * onConfirm.
     */
    class NoticeDialog extends DialogBase {
        
        public NoticeDialog(Context context) {
            super(context);
        }
        
        @Override
        public String getMessage() {
            return getString(StringResourceIds.alarm_error);
        }
        
        @Override
        public String getTitle() {
            return "";
        }
        
        @Override
        public void onConfirm() {
            
        }
        
    }
    
    /**
     * Shown for error code 006; confirming opens CustomerList with FLAG_ACTIVITY_CLEAR_TOP.
     */
    class CustomerListRedirectDialog extends DialogBase {
        
        public CustomerListRedirectDialog(Context context) {
            super(context);
        }
        
        @Override
        public String getMessage() {
            return getString(StringResourceIds.customer_list_redirect);
        }
        
        @Override
        public String getTitle() {
            return "";
        }
        
        @Override
        public void onConfirm() {
            
            Intent intent = new Intent(CustomerOrder2.this, CustomerList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(AnimIds.transition_enter, AnimIds.transition_exit);
            
        }
        
        
    }
    
    /**
     * Shown for error code 004 with the order_error text; confirming takes no action of its own.
     */
    class OrderErrorDialog extends DialogBase {
        
        public OrderErrorDialog(Context context) {
            super(context);
        }
        
        @Override
        public String getMessage() {
            return getString(StringResourceIds.order_error);
        }
        
        @Override
        public String getTitle() {
            return "";
        }
        
        @Override
        public void onConfirm() {

        }
        
        
    }
    
    /**
     * dialogType -1 gives the order_status_error text, and any other value gives
     * order_status_message. loadOrder creates it with -1 for error code 005.
     */
    class OrderDialog extends DialogBase {
        
        int dialogType;
        
        public OrderDialog(Context context, int dialogType) {
            super(context);
            this.dialogType = dialogType;
        }
        
        @Override
        public String getMessage() {
            
            if (dialogType == -1) {
                
                return getString(StringResourceIds.order_status_error);
                
            } else {
                
                return getString(StringResourceIds.order_status_message);
                
            }
            
        }
        
        @Override
        public String getTitle() {
            return "";
        }
        
        @Override
        public void onConfirm() {
            
        }
        
    }
    
    
    
}
