/*
 * Shows one customer order and lets the member change its status, call either party, set alarms
 * from its times and open related screens. onCreate reads the member and the order or order id
 * from the intent, wires the click handlers, and requests the price list, whose callback makes the
 * first loadOrder call with polling enabled. loadOrder fetches the order, replaces the order map
 * and customerId, redraws the views and, when asked, starts and binds
 * CustomerOrderNotificationService. While the screen is resumed, OrderRefreshThread calls
 * loadOrder every 20 seconds, and most status replies trigger a reload too.
 */
package com.ixsarix;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.AlarmClock;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import dialog.ActionDialog;
import dialog.DialogBase;
import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;
import app.res.ResourceHolder;
import app.res.ShareDetailActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCustomerOrder2 extends CoinBaseActivity {

    /**
     * Set once the notification service is bound; used to start polling for this order.
     */
    private CustomerOrderNotificationService.CustomerOrderNotificationBinder binder;
    /**
     * Bound from loadOrder when update_poll is true. On connect, polling starts with the loaded
     * order's id, or with customerId parsed as an int when no order is loaded; a non-numeric
     * customerId or a non-Integer id throws inside the try and no polling starts.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            binder = (CustomerOrderNotificationService.CustomerOrderNotificationBinder) service;

            try {
                if(UpdateCustomerOrder2.this.order != null) {
                    binder.startPolling((Integer) order.get("id"));
                } else if(customerId != null) {
                    binder.startPolling(Integer.parseInt(customerId));
                }
            } catch (Exception e) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };



    /**
     * Raised while a merchant-status dialog's request is pending, and cleared by the reply and
     * failure handlers of all six status requests on this screen.
     */
    boolean busy = false;

    /**
     * Stay "-1" until a successful load copies the order's latitude and longitude strings in.
     */
    String latitude = "-1";
    String longitude = "-1";

    /**
     * Filled by loadOrder from user_tel_no and merchant_tel_no; the call buttons trim these
     * values, so they need at least one load to have completed.
     */
    String customerTel = null;
    String merchantTel = null;

    /**
     * order is the current order row, replaced by each non-empty load; customer is the first row
     * of the optional "customer" extra and stays null without it.
     */
    HashMap order = null;
    HashMap customer = null;

    /**
     * Read from the member in onCreate and sent as merchant_id by the merchant-status dialogs;
     * stays -1 if reading the member fails.
     */
    int merchantId = -1;

    String nickname = null;
    String phoneNumber = null;
    String license = null;

    /**
     * At most one refresher is kept: onResume stops any previous one before starting a new one,
     * and onPause stops and clears it.
     */
    OrderRefreshThread statusRefreshThread = null;

    boolean loading = false;

    int pendingStatus = -1;
    /**
     * -1 until the first load, then mirrors the order's merchant_status; loadOrder sends it back
     * as last_merchant_status and uses it to pick the status text.
     */
    int merchantStatus = -1;

    /**
     * The order id as a string. It comes from the "customer_id" extra when there is no "merchant"
     * extra, and is overwritten with the order's id after each non-empty load, so later requests
     * use the same id either way.
     */
    String customerId = null;



    /**
     * Service name per "<service_type>_<option_type>" key. ServiceNameUpdater fills it from the
     * price list, and loadOrder reads it with department_type + "_" + task_type.
     */
    HashMap serviceNames = new HashMap();

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        loading = false;

        // The member details are read before super.onCreate. Any failure here, such as a missing
        // member map or a non-Integer id, is printed and the Login screen is opened with request
        // code 9999, while the rest of onCreate still runs.
        try {
            merchantId = (Integer) this.getMember().get("id");
            nickname = (String) this.getMember().get("nickname");
            // The country code and tel_no are concatenated with no separator.
            phoneNumber = (String) this.getMember().get("country_code") + (String) this.getMember().get("tel_no");
            license = (String) this.getMember().get("license");
            String license2 = (String) this.getMember().get("license2");
            // A non-empty second license is appended after a comma, e.g. "A" and "B" give "A,B"; a
            // null or empty one leaves license unchanged.
            if(license2!=null && !"".equals(license2)) {
                license += "," + license2;
            }
        } catch (Exception e) {
            e.printStackTrace();

            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivityForResult(intent, 9999);
        }

        super.onCreate(savedInstanceState);

        // Asks for CALL_PHONE up front with request code 1000; the call buttons check the
        // permission again before dialing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, 1000);
        }

        // The "merchant" extra carries the order itself as the first element of its list. The
        // "customer_id" extra is read only when that extra is absent.
        ResourceHolder rh = (ResourceHolder) getIntent().getSerializableExtra("merchant");
        if(rh!=null) {
            order = (HashMap) ((List) rh.value).get(0);
        } else {
            customerId = getIntent().getStringExtra("customer_id");
        }

        // rh is reused for the optional "customer" extra, and this value is the one handed to
        // PriceLoadCallback at the end of onCreate.
        rh = (ResourceHolder) getIntent().getSerializableExtra("customer");
        if(rh!=null) {
            customer = (HashMap) ((List) rh.value).get(0);
        }

        setContentView(R.layout.update_customer_order);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.order_content);

        setupClickListeners();

        // A screen opened by id alone shows linearLayout27 and hides linearLayout28; the null
        // checks allow layouts that lack either view.
        if(customerId!=null) {
            View linearLayout27 = findViewById(R.id.linearLayout27);
            if(linearLayout27 != null)
                linearLayout27.setVisibility(View.VISIBLE);
            View linearLayout28 = findViewById(R.id.linearLayout28);
            if(linearLayout28 != null)
                linearLayout28.setVisibility(View.GONE);
        }

        // Member type code 0 hides relativeLayout9 and labels both customer3_3 and customer3_2
        // with the _a string; any other code shows the layout and uses the _b string. These three
        // views are used without null checks, so the layout must contain them.
        if(AppUtils.getMemberTypeCode(this)==0) {
            View relativeLayout9 = findViewById(R.id.relativeLayout9);
            relativeLayout9.setVisibility(View.GONE);

            TextView customer3_3 = (TextView) findViewById(R.id.customer3_3);
            customer3_3.setText(R.string.customer3_3_a);

            TextView customer3_2 = (TextView) findViewById(R.id.customer3_2);
            customer3_2.setText(R.string.customer3_3_a);
        } else {
            View relativeLayout9 = findViewById(R.id.relativeLayout9);
            relativeLayout9.setVisibility(View.VISIBLE);

            TextView customer3_3 = (TextView) findViewById(R.id.customer3_3);
            customer3_3.setText(R.string.customer3_3_b);

            TextView customer3_2 = (TextView) findViewById(R.id.customer3_2);
            customer3_2.setText(R.string.customer3_3_b);
        }

        // The four status buttons differ only in the status value sent. Each sends the loaded
        // order's id, or customerId while the first load is still under way.
        View status_0_button = findViewById(R.id.status_0_button);
        if(status_0_button!=null) {
            status_0_button.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    // The id is concatenated as it is, so before any load the raw customer_id
                    // extra is sent.
                    String url = "https://www.orders.example/app/UpdateCustomerTaskStatusServlet2?member_type=1&device_type=0&id=" + (order != null ? order.get("id") : customerId) + "&status=0";
                    System.out.println("url = " + url);

                    // An item whose error_code is "004" leaves the screen as it is. Any other
                    // item, including one with no error_code, reloads the order without restarting
                    // polling.
                    MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                        @Override
                        public void onItemParsed(HashMap item) {
                            // A non-String error_code throws here, which skips the reload but
                            // still reaches the busy reset below.
                            try {
                                String error_code = (String)item.get("error_code");
                                if("004".equals(error_code)) {;
                                } else {
                                    loadOrder(null, false);
                                }
                            } catch (Exception e) {}

                            UpdateCustomerOrder2.this.busy = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONArray obj) {
                            super.onFailure(statusCode, headers, ex, obj);

                            UpdateCustomerOrder2.this.busy = false;
                        }
                    });

                }
            }));
        }

        View status_1_button = findViewById(R.id.status_1_button);
        if(status_1_button!=null) {
            status_1_button.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                        // Same request and reply handling as the status 0 button, with status=1.
                        String url = "https://www.orders.example/app/UpdateCustomerTaskStatusServlet2?member_type=1&device_type=0&id=" + (order != null ? order.get("id") : customerId) + "&status=1";
                        System.out.println("url = " + url);

                        MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                            @Override
                            public void onItemParsed(HashMap item) {
                                try {
                                    String error_code = (String)item.get("error_code");
                                    if("004".equals(error_code)) {;
                                    } else {
                                        loadOrder(null, false);
                                    }
                                } catch (Exception e) {}

                                    UpdateCustomerOrder2.this.busy = false;
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONArray obj) {
                                super.onFailure(statusCode, headers, ex, obj);

                                UpdateCustomerOrder2.this.busy = false;
                            }
                        });

                }
            }));
        }

        View status_2_button = findViewById(R.id.status_2_button);
        if(status_2_button!=null) {
            status_2_button.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    // Same request and reply handling as the other status buttons, with status=2.
                    String url = "https://www.orders.example/app/UpdateCustomerTaskStatusServlet2?member_type=1&device_type=0&id=" + (order != null ? order.get("id") : customerId) + "&status=2";
                    System.out.println("url = " + url);

                    MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                        @Override
                        public void onItemParsed(HashMap item) {
                            try {
                                String error_code = (String)item.get("error_code");
                                if("004".equals(error_code)) {;
                                } else {
                                    loadOrder(null, false);
                                }
                            } catch (Exception e) {}

                            UpdateCustomerOrder2.this.busy = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONArray obj) {
                            super.onFailure(statusCode, headers, ex, obj);

                            UpdateCustomerOrder2.this.busy = false;
                        }
                    });

                }
            }));
        }

        View status_3_button = findViewById(R.id.status_3_button);
        if(status_3_button!=null) {
            status_3_button.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    // Same request and reply handling as the other status buttons, with status=3.
                    String url = "https://www.orders.example/app/UpdateCustomerTaskStatusServlet2?member_type=1&device_type=0&id=" + (order != null ? order.get("id") : customerId) + "&status=3";
                    System.out.println("url = " + url);

                    MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                        @Override
                        public void onItemParsed(HashMap item) {
                            try {
                                String error_code = (String)item.get("error_code");
                                if("004".equals(error_code)) {;
                                } else {
                                    loadOrder(null, false);
                                }
                            } catch (Exception e) {}

                            UpdateCustomerOrder2.this.busy = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONArray obj) {
                            super.onFailure(statusCode, headers, ex, obj);

                            UpdateCustomerOrder2.this.busy = false;
                        }
                    });

                }
            }));
        }

        // This view and the three picture views below all open CustomerFile2 with the current
        // order wrapped in a one-element list under "another". They differ only in the "type"
        // extra: e3_button sends 0, picture_button1 sends 1, picture_space sends 2 and
        // picture_button2 sends 3.
        View e3_button = findViewById(R.id.e3_button);
        if(e3_button!=null) {
            e3_button.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    // The click already arrives on the UI thread, so runOnUiThread runs this
                    // Runnable at once.
                    UpdateCustomerOrder2.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(UpdateCustomerOrder2.this, CustomerFile2.class);

                            ResourceHolder rh = new ResourceHolder();
                            List list = new ArrayList();
                            // order is added even if no load has completed yet, in which case the
                            // list holds a single null.
                            list.add(UpdateCustomerOrder2.this.order);
                            rh.value = list;

                            intent.putExtra("another", rh);


                            intent.putExtra("type", 0);
                            // If CustomerFile2 is already in the task, CLEAR_TOP closes the
                            // activities above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UpdateCustomerOrder2.this.startActivity(intent);
                            // The right_in and left_out pair is the slide used by the
                            // screen-to-screen navigations here.
                            UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        }
                    });
                }
            }));
        }

        View picture_space = findViewById(R.id.picture_space);
        if(picture_space!=null) {
            picture_space.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    UpdateCustomerOrder2.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(UpdateCustomerOrder2.this, CustomerFile2.class);

                            ResourceHolder rh = new ResourceHolder();
                            List list = new ArrayList();
                            list.add(UpdateCustomerOrder2.this.order);
                            rh.value = list;

                            intent.putExtra("another", rh);


                            intent.putExtra("type", 2);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UpdateCustomerOrder2.this.startActivity(intent);
                            UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        }
                    });
                }
            }));
        }

        View picture_button1 = findViewById(R.id.picture_button1);
        if(picture_button1!=null) {
            picture_button1.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    UpdateCustomerOrder2.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(UpdateCustomerOrder2.this, CustomerFile2.class);

                            ResourceHolder rh = new ResourceHolder();
                            List list = new ArrayList();
                            list.add(UpdateCustomerOrder2.this.order);
                            rh.value = list;

                            intent.putExtra("another", rh);


                            intent.putExtra("type", 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UpdateCustomerOrder2.this.startActivity(intent);
                            UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        }
                    });
                }
            }));
        }

        View picture_button2 = findViewById(R.id.picture_button2);
        if(picture_button2!=null) {
            picture_button2.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    UpdateCustomerOrder2.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(UpdateCustomerOrder2.this, CustomerFile2.class);

                            ResourceHolder rh = new ResourceHolder();
                            List list = new ArrayList();
                            list.add(UpdateCustomerOrder2.this.order);
                            rh.value = list;

                            intent.putExtra("another", rh);


                            intent.putExtra("type", 3);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UpdateCustomerOrder2.this.startActivity(intent);
                            UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        }
                    });
                }
            }));
        }



        // Three separate buttons all open the status-90 confirmation; the request goes out only
        // when that dialog is confirmed.
        View merchant_status_90_button = findViewById(R.id.merchant_status_90_button);
        if(merchant_status_90_button!=null) {
            merchant_status_90_button.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    UpdateCustomerOrder2.this.new MerchantStatus90Dialog(UpdateCustomerOrder2.this).show();
                }
            }));
        }

        View merchant_status_90_button2 = findViewById(R.id.merchant_status_90_button2);
        if(merchant_status_90_button2!=null) {
            merchant_status_90_button2.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    UpdateCustomerOrder2.this.new MerchantStatus90Dialog(UpdateCustomerOrder2.this).show();
                }
            }));
        }

        View merchant_status_90_button3 = findViewById(R.id.merchant_status_90_button3);
        if(merchant_status_90_button3!=null) {
            merchant_status_90_button3.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    UpdateCustomerOrder2.this.new MerchantStatus90Dialog(UpdateCustomerOrder2.this).show();
                }
            }));
        }

        // Opens the status-30 confirmation. A load with no error code hides this view, so it can
        // be tapped only before such a load completes.
        View layout1_linear = findViewById(R.id.layout1_linear);
        if(layout1_linear!=null) {
            layout1_linear.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    UpdateCustomerOrder2.this.new MerchantStatus30Dialog(UpdateCustomerOrder2.this).show();
                }
            }));
        }

        // Opens AskPostList with the order under "another" and the customer under "customer", each
        // as a one-element list; without a "customer" extra the second list holds null.
        View layout12_linear = findViewById(R.id.layout12_linear);
        if(layout12_linear!=null) {
            layout12_linear.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(UpdateCustomerOrder2.this, AskPostList.class);

                    ResourceHolder rh = new ResourceHolder();
                    List list = new ArrayList();
                    list.add(UpdateCustomerOrder2.this.order);
                    rh.value = list;

                    intent.putExtra("another", rh);

                    rh = new ResourceHolder();
                    list = new ArrayList();
                    list.add(UpdateCustomerOrder2.this.customer);
                    rh.value = list;

                    intent.putExtra("customer", rh);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    UpdateCustomerOrder2.this.startActivity(intent);
                    UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }));
        }

        View merchant_name2 = findViewById(R.id.merchant_name2);
        if(merchant_name2!=null) {
            merchant_name2.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    // admin stays -1 when the member map is missing or its value is not an
                    // Integer, and then the tap does nothing.
                    int admin = -1;
                    try {
                        admin = (Integer) UpdateCustomerOrder2.this.getMember().get("admin");
                    } catch (Exception e) {}

                    if(admin == 1) {
                        Intent intent = new Intent(UpdateCustomerOrder2.this, Merchant.class);
                        // The merchant_id cast runs outside any try, so it needs a loaded order.
                        intent.putExtra("merchant_id", (Integer) UpdateCustomerOrder2.this.order.get("merchant_id"));

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UpdateCustomerOrder2.this.startActivity(intent);
                        UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }


                }
            }));
        }

        View customer3 = findViewById(R.id.customer3);
        if(customer3!=null) {
            customer3.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    Object status = null;
                    try {
                        status = UpdateCustomerOrder2.this.order.get("status");
                        status.getClass();
                    } catch (Exception e) {}

                    // The unboxing needs a loaded order whose department_type is set.
                    int department_type = (Integer) UpdateCustomerOrder2.this.order.get("department_type");

                    int admin = -1;
                    try {
                        admin = (Integer) UpdateCustomerOrder2.this.getMember().get("admin");
                    } catch (Exception e) {}

                    // department type 3 opens the share details instead of the member
                    if(department_type==3) {
                        Intent intent = new Intent(UpdateCustomerOrder2.this, ShareDetailActivity.class);
                        intent.putExtra("share_id", (Integer) UpdateCustomerOrder2.this.order.get("share_id"));
                        UpdateCustomerOrder2.this.startActivity(intent);
                        UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else if(admin == 1) {
                        Intent intent = new Intent(UpdateCustomerOrder2.this, com.ixsarix.Member.class);
                        intent.putExtra("member_id", (Integer) UpdateCustomerOrder2.this.order.get("user_id"));
                        UpdateCustomerOrder2.this.startActivity(intent);
                        UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Intent intent = new Intent(UpdateCustomerOrder2.this, com.ixsarix.Member.class);
                        intent.putExtra("member_id", (Integer) UpdateCustomerOrder2.this.order.get("user_id"));
                        UpdateCustomerOrder2.this.startActivity(intent);
                        UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }



                }
            }));
        }

        View customer2 = findViewById(R.id.customer2);
        if(customer2!=null) {
            // Opens the member screen for the order's user_id. The department_type read must
            // succeed first, or the click ends before it navigates.
            customer2.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    Object status = null;
                    try {
                        status = UpdateCustomerOrder2.this.order.get("status");
                        status.getClass();
                    } catch (Exception e) {}

                    Integer department_type = (Integer) UpdateCustomerOrder2.this.order.get("department_type");
                    department_type.getClass();

                    int admin = -1;
                    try {
                        admin = (Integer) UpdateCustomerOrder2.this.getMember().get("admin");
                    } catch (Exception e) {}

                    if(admin == 1) {
                        Intent intent = new Intent(UpdateCustomerOrder2.this, com.ixsarix.Member.class);
                        intent.putExtra("member_id", (Integer) UpdateCustomerOrder2.this.order.get("user_id"));
                        UpdateCustomerOrder2.this.startActivity(intent);
                        UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Intent intent = new Intent(UpdateCustomerOrder2.this, com.ixsarix.Member.class);
                        intent.putExtra("member_id", (Integer) UpdateCustomerOrder2.this.order.get("user_id"));
                        UpdateCustomerOrder2.this.startActivity(intent);
                        UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }



                }
            }));
        }

        // Sets an alarm from the raw booking_time. When the order lacks it, setAlarmFromTime fails
        // and shows AlarmErrorDialog, because loadOrder's display placeholder is not stored back
        // into the order.
        View customer3_2 = findViewById(R.id.booking_alarm);
        if(customer3_2!=null) {
            customer3_2.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    String time = (String)UpdateCustomerOrder2.this.order.get("booking_time");
                    UpdateCustomerOrder2.this.setAlarmFromTime(time);
                }
            }));
        }


        // Same for return_time, which loadOrder displays as an empty string when it is missing.
        View customer3_3 = findViewById(R.id.return_alarm);
        if(customer3_3!=null) {
            customer3_3.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    String time = (String)UpdateCustomerOrder2.this.order.get("return_time");
                    UpdateCustomerOrder2.this.setAlarmFromTime(time);

                }
            }));
        }


        // Dials customerTel directly with ACTION_CALL. The number is trimmed and URI-encoded so
        // characters such as '#' or '+' survive in the tel: URI.
        View call_button1 = findViewById(R.id.call_button1);
        if(call_button1!=null) {
            call_button1.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + Uri.encode(UpdateCustomerOrder2.this.customerTel.trim())));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Without CALL_PHONE the tap only requests it again with code 1000. The call
                    // is not retried after the request, so the user must tap again after granting.
                    if (ContextCompat.checkSelfPermission(UpdateCustomerOrder2.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(UpdateCustomerOrder2.this, new String[] { Manifest.permission.CALL_PHONE }, 1000);
                    } else {
                        UpdateCustomerOrder2.this.startActivity(intent);
                    }


                }
            }));
        }

        // Same dialing flow as call_button1, using merchantTel from the last load.
        View call_button6 = findViewById(R.id.call_button6);
        if(call_button6!=null) {
            call_button6.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    System.out.println("call_button6");

                    Object status = null;
                    try {
                        status = UpdateCustomerOrder2.this.order.get("status");
                        status.getClass();
                    } catch (Exception e) {}




                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + Uri.encode(UpdateCustomerOrder2.this.merchantTel.trim())));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ContextCompat.checkSelfPermission(UpdateCustomerOrder2.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(UpdateCustomerOrder2.this, new String[] { Manifest.permission.CALL_PHONE }, 1000);
                    } else {
                        UpdateCustomerOrder2.this.startActivity(intent);
                    }



                }
            }));
        }




        // The price list is requested last. Its callback fills serviceNames and then makes the
        // first loadOrder call with polling on, so the order first appears only after this reply.
        // If the request fails, the first load comes from OrderRefreshThread 20 seconds after
        // resume, and the notification service is not started.
        String url = "https://www.orders.example/app/SelectPriceServlet";
        System.out.println("url = " + url);
        // rh here holds the "customer" extra, not the order; PriceLoadFinisher only tests it for
        // null.
        MediaHelper.sendRequest(url, new PriceLoadCallback(this, "data", rh));
    }


    public void onPause() {
        super.onPause();

        // The refresher runs only while resumed; onResume starts a new one.
        if(statusRefreshThread != null) {
            // Clearing running ends the loop, and interrupt wakes the thread from its 20 second
            // sleep.
            statusRefreshThread.running = false;
            statusRefreshThread.interrupt();

            statusRefreshThread = null;
        }
    }


    public void onDestroy() {
        super.onDestroy();
    }


    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    protected void onResume() {
        super.onResume();

        // Any leftover refresher is stopped first, so at most one thread polls at a time.
        if(statusRefreshThread != null) {
            statusRefreshThread.running = false;
            statusRefreshThread.interrupt();

            statusRefreshThread = null;
        }

        // The first refresh fires 20 seconds after resume, not immediately.
        statusRefreshThread = new OrderRefreshThread();
        statusRefreshThread.start();
    }


    /**
     * Only request code 2122 is acted on: it reloads the order without touching polling. The
     * result code and the data are ignored.
     */
    protected void onActivityResult(int request, int result, Intent data) {
        System.out.println("TransactionActivity:onActivityResult request = " + request);

        switch(request) {
            case 2122: {
                try {
                    loadOrder(null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
        }
    }


    /**
     * Loads the order and redraws the screen. A null id means the current order's id, or
     * customerId when no order is loaded yet, since order.get on null throws into the catch. With
     * update_poll true it also starts and binds CustomerOrderNotificationService once the reply
     * has been handled.
     */
    public void loadOrder(String id, boolean update_poll) {

        if(id==null) {
            try {
                id = String.valueOf(order.get("id"));
            } catch (Exception e) {
                id = customerId;
            }
        }

        // last_merchant_status carries the status from the previous load, or -1 before the first
        // one.
        String url = "https://www.orders.example/app/SelectCustomerServlet2?member_type=1&device_type=0&id=" + id + "&last_merchant_status=" + merchantStatus;
        System.out.println("url = " + url);



        MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject obj) {
                UpdateCustomerOrder2.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            List rows = MediaHelper.parseJsonList(obj, "data");

                            // An empty list leaves order and the views as they were; polling is
                            // still started below if it was requested.
                            if(!rows.isEmpty()) {
                                UpdateCustomerOrder2.this.order = (HashMap) rows.get(0);
                                // customerId is kept in step with the loaded order, so fallback
                                // requests and the service binding use the same id.
                                UpdateCustomerOrder2.this.customerId = String.valueOf(UpdateCustomerOrder2.this.order.get("id"));

                                String error_code = (String) UpdateCustomerOrder2.this.order.get("error_code");

                                // Error codes 004, 006 and 005 each show their own dialog and skip
                                // the view update. 006's dialog leads on to CustomerList, and 005
                                // passes -1 to StatusErrorDialog, which selects
                                // order_detail_error4.
                                if("004".equals(error_code)) {
                                    UpdateCustomerOrder2.this.new CustomerBlockedDialog(UpdateCustomerOrder2.this).show();
                                } else if("006".equals(error_code)) {
                                    UpdateCustomerOrder2.this.new CustomerRedirectDialog(UpdateCustomerOrder2.this).show();
                                } else if("005".equals(error_code)) {
                                    UpdateCustomerOrder2.this.new StatusErrorDialog(UpdateCustomerOrder2.this, -1).show();
                                } else {
                                    // From here on, each cast expects its key to be present with
                                    // this exact type. A missing Integer or Long throws, the catch
                                    // at the bottom swallows it, and the remaining view updates
                                    // and the service start are skipped.
                                    int user_id = (Integer) UpdateCustomerOrder2.this.order.get("user_id");
                                    String user_name = (String) UpdateCustomerOrder2.this.order.get("user_name");
                                    UpdateCustomerOrder2.this.customerTel = (String) UpdateCustomerOrder2.this.order.get("user_tel_no");

                                    user_id = (Integer) UpdateCustomerOrder2.this.order.get("merchant_id");
                                    String merchant_name = (String) UpdateCustomerOrder2.this.order.get("merchant_name");
                                    UpdateCustomerOrder2.this.merchantTel = (String) UpdateCustomerOrder2.this.order.get("merchant_tel_no");

                                    int department_type = (Integer) UpdateCustomerOrder2.this.order.get("department_type");
                                    int task_type = (Integer) UpdateCustomerOrder2.this.order.get("task_type");

                                    String to_region = (String) UpdateCustomerOrder2.this.order.get("to_region");
                                    String to_address = (String) UpdateCustomerOrder2.this.order.get("to_address");

                                    UpdateCustomerOrder2.this.latitude = (String) UpdateCustomerOrder2.this.order.get("latitude");

                                    UpdateCustomerOrder2.this.longitude = (String) UpdateCustomerOrder2.this.order.get("longitude");

                                    String description = (String) UpdateCustomerOrder2.this.order.get("description");

                                    String booking_time = (String) UpdateCustomerOrder2.this.order.get("booking_time");
                                    // A missing booking time is displayed as the import_data1
                                    // string; the order map keeps its original value.
                                    if (booking_time == null || "".equals(booking_time))
                                        booking_time = UpdateCustomerOrder2.this.getString(R.string.import_data1);

                                    String return_time = (String)UpdateCustomerOrder2.this.order.get("return_time");
                                    if(return_time==null || "".equals(return_time))
                                        return_time = "";

                                    String remark = (String) UpdateCustomerOrder2.this.order.get("remark");
                                    String price = (String) UpdateCustomerOrder2.this.order.get("price");
                                    String merchant_profit = (String) UpdateCustomerOrder2.this.order.get("merchant_profit");

                                    int oid = (Integer) UpdateCustomerOrder2.this.order.get("id");



                                    // merchantStatus is updated before the status text is chosen,
                                    // so the text and the next request's last_merchant_status both
                                    // reflect this reply.
                                    UpdateCustomerOrder2.this.merchantStatus = (Integer) UpdateCustomerOrder2.this.order.get("merchant_status");
                                    try {
                                        int status = (Integer) UpdateCustomerOrder2.this.order.get("status");
                                    } catch(Exception e) {
                                    }

                                    // create_date is epoch milliseconds held as a Long, formatted
                                    // in the device's default time zone and locale.
                                    SimpleDateFormat sdf_day = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    long order_start_time = (Long) UpdateCustomerOrder2.this.order.get("create_date");
                                    String date = sdf_day.format(new Date(order_start_time));


                                    TextView order_number = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.order_number);
                                    order_number.setText(String.valueOf(oid));

                                    TextView date_text = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.date_text);
                                    date_text.setText(date);

                                    TextView status_text = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.status_text);

                                    // merchant_status values 0 to 3 each have their own label; any
                                    // other value, including -1, falls back to the status 0 label.
                                    if(UpdateCustomerOrder2.this.merchantStatus ==0) {
                                        status_text.setText(UpdateCustomerOrder2.this.getString(R.string.file_activity_u1_2));
                                    } else if(UpdateCustomerOrder2.this.merchantStatus ==1) {
                                        status_text.setText(UpdateCustomerOrder2.this.getString(R.string.file_activity_u1_3));
                                    } else if(UpdateCustomerOrder2.this.merchantStatus ==2) {
                                        status_text.setText(UpdateCustomerOrder2.this.getString(R.string.file_activity_u1_4));
                                    }else if(UpdateCustomerOrder2.this.merchantStatus ==3) {
                                        status_text.setText(UpdateCustomerOrder2.this.getString(R.string.file_activity_u1_5));
                                    } else {
                                        status_text.setText(UpdateCustomerOrder2.this.getString(R.string.file_activity_u1_2));
                                    }



                                    TextView merchant_name2 = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.merchant_name2);
                                    merchant_name2.setText(merchant_name);

                                    TextView merchant_text = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.merchant_text);
                                    merchant_text.setText(UpdateCustomerOrder2.this.getString(R.string.customer3_1));

                                    // merchar3 shows the order's user_name in blue and underlined.
                                    TextView merchant3 = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.merchant3);
                                    merchant3.setText(user_name);

                                    merchant3 = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.merchant3);
                                    merchant3.setTextColor(getResources().getColor(R.color.blue1));

                                    // The underline span runs from index 0 to the text length,
                                    // covering every character of the name.
                                    SpannableString mSpannableText = new SpannableString(merchant3.getText().toString());
                                    UnderlineSpan item = new UnderlineSpan();
                                    mSpannableText.setSpan(item, 0, merchant3.getText().toString().length(), 0);
                                    merchant3.setText(mSpannableText);

                                    Rect rect = new Rect();
                                    int baseline = 0;

                                    Paint paint  = merchant3.getPaint();
                                    paint.getTextBounds(merchant3.getText().toString(), baseline, merchant3.getText().toString().length(), rect);
                                    rect.width();


                                    TextView service_text = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.service_text);
                                    // Only department types 0 and 1 set service_text; other types
                                    // leave whatever text it had before.
                                    if(department_type==0) {
                                        service_text.setText(UpdateCustomerOrder2.this.getString(R.string.order_type1));
                                    } else if(department_type==1) {
                                        service_text.setText(UpdateCustomerOrder2.this.getString(R.string.order_type2));
                                    }


                                    // Looks up the price-list name for this order, e.g.
                                    // department_type 1 and task_type 2 read key "1_2". The result
                                    // is null when the price list lacked that pair.
                                    String service_name = (String)UpdateCustomerOrder2.this.serviceNames.get(department_type + "_" + task_type);

                                    TextView merchant_name3 = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.merchant_name3);
                                    merchant_name3.setText(service_name);

                                    TextView customer2_2 = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.customer2_2);
                                    // Region and address are joined by a single space; a null part
                                    // prints as "null".
                                    customer2_2.setText(to_region + " " + to_address);

                                    TextView status_text3 = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.status_text3);
                                    status_text3.setText(description);

                                    TextView price_4 = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.price_4);
                                    price_4.setText(booking_time);

                                    TextView price_8 = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.price_8);
                                    price_8.setText(return_time);

                                    TextView status_text4 = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.status_text4);
                                    status_text4.setText(remark);

                                    TextView total_price = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.total_price);
                                    total_price.setText(price);

                                    TextView need_price = (TextView) UpdateCustomerOrder2.this.findViewById(R.id.need_price);
                                    need_price.setText(merchant_profit);

                                    // After a normal load the merchant_info2_linear block is
                                    // shown, and the icon container, merchant_status00_linear,
                                    // layout6_linear, merchant_status30_linear and the
                                    // layout1_linear button are hidden. Nothing in this class
                                    // shows them again.
                                    UpdateCustomerOrder2.this.findViewById(R.id.merchant_ico_container).setVisibility(View.GONE);
                                    UpdateCustomerOrder2.this.findViewById(R.id.merchant_info2_linear).setVisibility(View.VISIBLE);

                                    UpdateCustomerOrder2.this.findViewById(R.id.merchant_status00_linear).setVisibility(View.GONE);
                                    UpdateCustomerOrder2.this.findViewById(R.id.layout6_linear).setVisibility(View.GONE);

                                    UpdateCustomerOrder2.this.findViewById(R.id.merchant_status30_linear).setVisibility(View.GONE);

                                    UpdateCustomerOrder2.this.findViewById(R.id.layout1_linear).setVisibility(View.GONE);
                                }
                            }

                            // Runs for any parsed reply, including an empty list or an error code,
                            // as long as nothing above threw. startService keeps the service
                            // running apart from the binding, and bindService hands the binder to
                            // connection.
                            if(update_poll) {
                                Intent intent = new Intent(UpdateCustomerOrder2.this, CustomerOrderNotificationService.class);
                                startService(intent);

                                intent = new Intent(UpdateCustomerOrder2.this, CustomerOrderNotificationService.class);
                                bindService(intent, connection, Context.BIND_AUTO_CREATE);
                            }

                        } catch (Exception e) {

                        }
                    }
                });


            }
        });

    }

    /**
     * Sets a system alarm one hour before a time written as "year/month/day hour:minute", split on
     * a space, slashes and colons; any seconds part is ignored. A null or malformed time, or no
     * app that accepts the alarm intent, ends in AlarmErrorDialog.
     */
    private void setAlarmFromTime(String time) {

        try {
            String[] a = time.split(" ");

            String date = a[0];
            String t = a[1];

            String[] d = date.split("/");
            String[] td = t.split(":");

            int year = Integer.parseInt(d[0]);
            int month = Integer.parseInt(d[1]);
            int day = Integer.parseInt(d[2]);

            int hour = Integer.parseInt(td[0]);
            int minute = Integer.parseInt(td[1]);

            java.util.Calendar calendar = java.util.Calendar.getInstance();
            // The calendar starts from now, so fields not set below, such as seconds and
            // milliseconds, keep their current values.
            calendar.setTimeInMillis(System.currentTimeMillis());

            calendar.set(Calendar.YEAR, year); // YEAR
            // Calendar months are zero-based, so month 3 in the text becomes index 2.
            calendar.set(Calendar.MONTH, (month - 1)); // MONTH
            calendar.set(Calendar.DAY_OF_MONTH, day);// DAY_OF_MONTH
            calendar.set(Calendar.HOUR_OF_DAY, hour);// HOUR_OF_DAY
            calendar.set(Calendar.MINUTE, minute);

            // Going back one hour lets Calendar roll the date, e.g. 00:30 becomes 23:30 on the
            // previous day; the weekday is read after this shift.
            calendar.add(Calendar.HOUR_OF_DAY, -1);

            int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
            int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
            int minute_of_hour = calendar.get(Calendar.MINUTE);

            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);

            intent.putExtra(AlarmClock.EXTRA_MESSAGE, getString(R.string.help1));
            // Calendar's day numbers 1 (Sunday) to 7 (Saturday) pass through unchanged, the same
            // values AlarmClock.EXTRA_DAYS uses, so the alarm repeats weekly on that single
            // weekday.
            ArrayList<Integer> list = new ArrayList<Integer>();
            if(day_of_week==1) {
                list.add(1);
            } else if(day_of_week==2) {
                list.add(2);
            } else if(day_of_week==3) {
                list.add(3);
            } else if(day_of_week==4) {
                list.add(4);
            } else if(day_of_week==5) {
                list.add(5);
            } else if(day_of_week==6) {
                list.add(6);
            } else if(day_of_week==7) {
                list.add(7);
            }

            // 设置闹钟时间
            intent.putExtra(AlarmClock.EXTRA_DAYS, list);
            intent.putExtra(AlarmClock.EXTRA_HOUR, hour_of_day);
            intent.putExtra(AlarmClock.EXTRA_MINUTES, minute_of_hour);


            // EXTRA_SKIP_UI asks the clock app to set the alarm without showing its own screen.
            intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);

            startActivity(intent);



        } catch (Exception e) {
            e.printStackTrace();

            new AlarmErrorDialog(UpdateCustomerOrder2.this).show();

        }
    }



    /**
     * Reloads the order every 20 seconds while running is true. An interrupt cuts the sleep short,
     * but the loop still posts one more loadOrder before it checks running again.
     */
    class OrderRefreshThread extends Thread {
        boolean running = true;

        public OrderRefreshThread() {
        }


        public void run() {

            while(running) {
                try {
                    Thread.sleep(20000);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // loadOrder is posted to the UI thread because it reads order and customerId,
                // which the UI thread writes.
                UpdateCustomerOrder2.this.runOnUiThread(new Runnable() {
                    public void run() {
                        UpdateCustomerOrder2.this.loadOrder(null, false);
                    }
                });
            }
        }
    }


    /**
     * Shown when setAlarmFromTime fails; it has no title, and confirming takes no action of its
     * own.
     */
    class AlarmErrorDialog extends DialogBase {
        public AlarmErrorDialog(Context context) {
            super(context);
        }

        @Override
        public String getMessage() {

            return UpdateCustomerOrder2.this.getString(R.string.alarm_error);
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
     * The message depends on code: -1 gives order_detail_error4 and any other value gives
     * order_detail_error3. loadOrder passes -1, while the merchant-status dialogs pass the order's
     * third_party_id, so a third_party_id of -1 also gives error4.
     */
    class StatusErrorDialog extends DialogBase {
        int code = -1;

        public StatusErrorDialog(Context context, int errorCode) {
            super(context);

            code = errorCode;
        }

        @Override
        public String getMessage() {


            if(code==-1) {
                return UpdateCustomerOrder2.this.getString(R.string.order_detail_error4);
            } else {
                return UpdateCustomerOrder2.this.getString(R.string.order_detail_error3);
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




    /**
     * Shown for error code 004 from loadOrder and from the merchant-status replies; it has no
     * title and no confirm action.
     */
    class CustomerBlockedDialog extends DialogBase {
        public CustomerBlockedDialog(Context context) {
            super(context);
        }

        @Override
        public String getMessage() {

            return UpdateCustomerOrder2.this.getString(R.string.order_detail_error1);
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
     * Shown for error code 006. Confirming opens CustomerList, and CLEAR_TOP closes the screens
     * above an existing CustomerList in the task.
     */
    class CustomerRedirectDialog extends DialogBase {
        public CustomerRedirectDialog(Context context) {
            super(context);
        }

        @Override
        public String getMessage() {

            return UpdateCustomerOrder2.this.getString(R.string.order_detail_error5);
        }
        @Override
        public String getTitle() {

            return "";
        }


        @Override
        public void onConfirm() {
            Intent intent = new Intent(UpdateCustomerOrder2.this, CustomerList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UpdateCustomerOrder2.this.startActivity(intent);
            UpdateCustomerOrder2.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Confirmation for merchant status 90, titled with order_title1, which is read when the dialog
     * is built.
     */
    class MerchantStatus90Dialog extends ActionDialog {
        String title = UpdateCustomerOrder2.this.getString(R.string.order_title1);


        public MerchantStatus90Dialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {

            return title;
        }

        @Override
        public String getMessage() {

            return "";
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {
            // busy is raised before the request and cleared in both the reply and the failure
            // handler.
            UpdateCustomerOrder2.this.busy = true;

            // third_party_id must be an Integer in the loaded order; it is captured here for
            // StatusErrorDialog in case the reply reports 005.
            final int third_party_id = (Integer) UpdateCustomerOrder2.this.order.get("third_party_id");

            // Sends the order id, the order's user_id and this member's merchantId, which is -1 if
            // the member read in onCreate failed.
            String url = "https://www.orders.example/app/UpdateCustomerMerchantStatusServlet2?member_type=1&device_type=0&id=" + UpdateCustomerOrder2.this.order.get("id") + "&user_id=" + UpdateCustomerOrder2.this.order.get("user_id") + "&merchant_id=" + merchantId + "&status=90";
            System.out.println("url = " + url);

            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                @Override
                public void onItemParsed(HashMap item) {
                    try {
                        String error_code = (String)item.get("error_code");
                        if("004".equals(error_code)) {
                            UpdateCustomerOrder2.this.new CustomerBlockedDialog(UpdateCustomerOrder2.this).show();
                        } else if("005".equals(error_code)) {
                            UpdateCustomerOrder2.this.new StatusErrorDialog(UpdateCustomerOrder2.this, third_party_id).show();
                        } else {
                            UpdateCustomerOrder2.this.loadOrder(null, false);
                        }
                    } catch (Exception e) {}

                    UpdateCustomerOrder2.this.busy = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONArray obj) {
                    super.onFailure(statusCode, headers, ex, obj);

                    UpdateCustomerOrder2.this.busy = false;
                }
            });
        }
    }


    /**
     * Same flow as MerchantStatus90Dialog, titled with order_title2 and sending status=30.
     */
    class MerchantStatus30Dialog extends ActionDialog {
        String title = UpdateCustomerOrder2.this.getString(R.string.order_title2);


        public MerchantStatus30Dialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {

            return title;
        }

        @Override
        public String getMessage() {

            return "";
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {
            UpdateCustomerOrder2.this.busy = true;

            final int third_party_id = (Integer) UpdateCustomerOrder2.this.order.get("third_party_id");

            String url = "https://www.orders.example/app/UpdateCustomerMerchantStatusServlet2?member_type=1&device_type=0&id=" + UpdateCustomerOrder2.this.order.get("id") + "&user_id=" + UpdateCustomerOrder2.this.order.get("user_id") + "&merchant_id=" + merchantId + "&status=30";
            System.out.println("url = " + url);

            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                @Override
                public void onItemParsed(HashMap item) {
                    try {
                        String error_code = (String)item.get("error_code");
                        if("004".equals(error_code)) {
                            UpdateCustomerOrder2.this.new CustomerBlockedDialog(UpdateCustomerOrder2.this).show();
                        } else if("005".equals(error_code)) {
                            UpdateCustomerOrder2.this.new StatusErrorDialog(UpdateCustomerOrder2.this, third_party_id).show();
                        } else {
                            UpdateCustomerOrder2.this.loadOrder(null, false);
                        }
                    } catch (Exception e) {}

                    UpdateCustomerOrder2.this.busy = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONArray obj) {
                    super.onFailure(statusCode, headers, ex, obj);

                    UpdateCustomerOrder2.this.busy = false;
                }
            });
        }
    }
}
