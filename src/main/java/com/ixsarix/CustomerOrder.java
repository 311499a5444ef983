/*
 * Shows one customer order and lets the signed-in member act on it. The order record comes either
 * from a ResourceHolder passed in the intent or from a customer id, and loadOrder then fetches it
 * from the server and fills the screen. The orderData map is the shared state: each successful
 * load replaces it, and the click listeners, the alarm helper and the confirm dialogs all read it.
 * On the first load a notification service is started and bound, and its binder polls the same
 * order id. While the activity is resumed, a RefreshThread reloads the order every 20 seconds, and
 * confirming pickup or cancel sends a status update and then reloads.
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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.res.AnimIds;
import app.res.ColorRes;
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

import app.media.AppUtils;
import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import dialog.ActionDialog;
import dialog.DialogBase;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on getMember() from CoinBaseActivity for the signed-in member's fields. Input arrives as
 * either the serialized extra "another" or the string extra "customer_id", and onCreate picks the
 * load path from which one is present.
 */
public class CustomerOrder extends CoinBaseActivity {

    /**
     * Holds the binder cast from onServiceConnected. It stays null until loadOrder(…, true) has
     * bound the service and the system has delivered the connection.
     */
    private CustomerOrderNotificationService.CustomerOrderNotificationBinder orderService;

    /**
     * Bound only from loadOrder when start is true. When it connects, it starts polling with the
     * current order id so that the service follows the same order this screen shows.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // The cast assumes the service's onBind returns this binder type. Any other binder
            // type would throw ClassCastException here, before the try block.
            orderService = (CustomerOrderNotificationService.CustomerOrderNotificationBinder) iBinder;
            try {
                // Prefers the Integer id of the loaded order and falls back to parsing customerId,
                // so "123" polls order 123. A non-numeric id, or an id that is not an Integer,
                // throws inside the try, and polling then never starts.
                if (orderData != null) {
                    orderService.startPolling((Integer) orderData.get("id"));
                } else if (customerId != null) {
                    orderService.startPolling(Integer.parseInt(customerId));
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

    };

    /**
     * Set to true by the pickup and cancel confirm dialogs before their update request, and set
     * back to false when that request fails or its reply has been handled.
     */
    boolean requestInProgress = false;
    /**
     * Both stay "-1" until a successful load copies the server's latitude and longitude strings
     * over them.
     */
    String latitude = "-1";
    String longitude = "-1";

    /**
     * Filled by every successful load and read by the two call buttons. A call tapped before the
     * first load therefore dereferences null.
     */
    String userTelNo = null;
    String merchantTelNo = null;

    /**
     * The raw first element of the response's "data" list, or the first element of the incoming
     * holder's list. Keys read from it include id, user_id, merchant_id, status, department_type,
     * share_id, third_party_id, booking_time and return_time.
     */
    HashMap orderData = null;
    /**
     * Stays -1 if the member lookup in onCreate fails. Status updates send it as merchant_id.
     */
    int memberId = -1;
    String nickname = null;
    String telNo = null;
    String license = null;

    /**
     * At most one instance is kept here at a time. onPause stops it and onResume replaces it.
     */
    RefreshThread refreshThread = null;

    boolean loaded = false;
    int pendingStatus = -1;
    /**
     * Sent as last_merchant_status on every load and overwritten from each response, so each
     * request reports the value seen on the previous one. It is -1 for the first request.
     */
    int merchantStatus = -1;

    /**
     * Comes from the "customer_id" extra, and after each successful load it is reset to the loaded
     * order's id as a string. The loadOrder fallback and service polling use it when orderData is
     * missing.
     */
    String customerId = null;

    Thread worker = null;

    /**
     * Asks the clock app for an alarm one hour before the given time, with no clock UI shown. Only
     * hour, minute and weekday are sent. For "…13:15" the alarm is set for 12:15, and for "…00:30"
     * the hour subtraction rolls back to 23:30 on the previous day, which also moves the weekday
     * back by one.
     */
    private void setAlarm(String date) {
        try {
            // date is expected as "yyyy/MM/dd HH:mm"

            final String[] args = date.split(" ");
            final String dateString = args[0];
            final String timeString = args[1];

            final String[] dateTokens = dateString.split("/");
            final String[] timeTokens = timeString.split(":");

            final int year = Integer.parseInt(dateTokens[0]);
            final int month = Integer.parseInt(dateTokens[1]);
            final int day = Integer.parseInt(dateTokens[2]);

            final int hour = Integer.parseInt(timeTokens[0]);
            final int minute = Integer.parseInt(timeTokens[1]);

            // Starting from the current time leaves seconds and milliseconds at their current
            // values. Only the five parsed fields are overwritten.
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.YEAR, year);
            // Calendar months are zero-based, so a parsed "03" becomes 2, which is March.
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DATE, day);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            // add() rolls over into day, month and year as needed. That is why the weekday and
            // hour are read only after this line.
            c.add(Calendar.HOUR_OF_DAY, -1);

            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. This is the same numbering
            // that AlarmClock.EXTRA_DAYS takes, so the chain below copies the value one-to-one
            // into a single-element list.
            final int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            final int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            final int minuteOfHour = c.get(Calendar.MINUTE);

            // If no installed app handles ACTION_SET_ALARM, startActivity throws and the catch
            // block shows the general error dialog.
            Intent i = new Intent(android.provider.AlarmClock.ACTION_SET_ALARM);
            i.putExtra(android.provider.AlarmClock.EXTRA_MESSAGE, getString(StringResourceIds.alarm_message));
            final ArrayList<Integer> days = new ArrayList<Integer>();

            if (dayOfWeek == 1) {
                days.add(1);
            } else if (dayOfWeek == 2) {
                days.add(2);
            } else if (dayOfWeek == 3) {
                days.add(3);
            } else if (dayOfWeek == 4) {
                days.add(4);
            } else if (dayOfWeek == 5) {
                days.add(5);
            } else if (dayOfWeek == 6) {
                days.add(6);
            } else if (dayOfWeek == 7) {
                days.add(7);
            }

            // A days list makes the clock app create a weekly repeating alarm on that one weekday.
            i.putExtra(android.provider.AlarmClock.EXTRA_DAYS, days);
            i.putExtra(android.provider.AlarmClock.EXTRA_HOUR, hourOfDay);
            i.putExtra(android.provider.AlarmClock.EXTRA_MINUTES, minuteOfHour);
            i.putExtra(android.provider.AlarmClock.EXTRA_SKIP_UI, true);
            startActivity(i);

        } catch (Exception ex) {
            ex.printStackTrace();
            new GeneralErrorDialog(this).show();
        }
    }

    /**
     * Fetches the order from the select endpoint and, on the UI thread, copies its fields into the
     * views. When start is true, the service is also started and bound. onCreate passes true,
     * while the refresh loop and the confirm dialogs pass false, so the service is started only
     * once per creation.
     */
    public void loadOrder(String jobId, final boolean start) {

        // With no explicit id, the id of the loaded order is used. A null orderData throws
        // NullPointerException and falls back to customerId. An orderData without an "id" key
        // gives the string "null" instead.
        if (jobId == null) {
            try {
                jobId = String.valueOf(orderData.get("id"));
            } catch (Exception ex) {
                jobId = customerId;
            }
        }

        // The id and the last merchant status are concatenated into the query as they are, with no
        // encoding.
        final String url = "https://api.orders.example/app/SelectCustomerServlet?member_type=1&device_type=0&id=" + jobId + "&last_merchant_status=" + merchantStatus;
        System.out.println("url = " + url);

        MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The response callback may arrive off the main thread. All view and field updates
                // are therefore posted to the UI thread.
                CustomerOrder.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Only the first element of the list is used. An empty list skips
                            // every view update, but the start block below still runs.
                            final List<HashMap> data = MediaHelper.parseJsonList(response, "data");

                            if (!data.isEmpty()) {

                                orderData = data.get(0);
                                // Refreshes customerId so that later fallbacks and polling use the
                                // id the server returned.
                                customerId = String.valueOf(orderData.get("id"));

                                final String jobNumberString = (String) orderData.get("po");
                                String errorCode = (String) orderData.get("error_code");

                                // Each of the codes "004", "006" and "005" shows its own dialog
                                // and leaves the order views as they were. "005" passes -1, which
                                // makes RetryErrorDialog use its retry message.
                                if ("004".equals(errorCode)) {

                                    new CustomerBlockedDialog(CustomerOrder.this).show();

                                } else if ("006".equals(errorCode)) {

                                    new CustomerListRedirectDialog(CustomerOrder.this).show();

                                } else if ("005".equals(errorCode)) {

                                    new RetryErrorDialog(CustomerOrder.this, -1).show();

                                } else {

                                    // These unboxing casts throw if a key is missing or has
                                    // another type. The outer catch then drops the rest of this
                                    // update, and on the first load it also skips starting the
                                    // service.
                                    final int userId = (Integer) orderData.get("user_id");
                                    final String userName = (String) orderData.get("user_name");
                                    userTelNo = (String) orderData.get("user_tel_no");

                                    final int merchantId = (Integer) orderData.get("merchant_id");

                                    merchantTelNo = (String) orderData.get("merchant_tel_no");

                                    final String regionString = (String) orderData.get("to_region");
                                    final String locationString = (String) orderData.get("to_address");

                                    latitude = (String) orderData.get("latitude");
                                    longitude = (String) orderData.get("longitude");

                                    final String descriptionString = (String) orderData.get("description");
                                    final String pickupTimeString1 = (String) orderData.get("booking_time");
                                    // A missing or empty booking time shows a default resource
                                    // string. A missing or empty return time shows nothing.
                                    final String pickupTimeString = pickupTimeString1 == null || "".equals(pickupTimeString1) ? getString(StringResourceIds.booking_time_default) : pickupTimeString1;
                                    final String returnTimeString1 = (String) orderData.get("return_time");
                                    final String returnTimeString = returnTimeString1 == null || "".equals(returnTimeString1) ? "" : returnTimeString1;
                                    final String remarkString = (String) orderData.get("remark");
                                    final String priceString = (String) orderData.get("price");
                                    final String merchantProfitString = (String) orderData.get("merchant_profit");

                                    final int jobId = (Integer) orderData.get("id");
                                    // Stored right away so that the next request, including the
                                    // next 20-second refresh, reports this merchant status.
                                    merchantStatus = (Integer) orderData.get("merchant_status");

                                    int status = -1;

                                    // A missing or non-Integer status is tolerated and leaves -1.
                                    try {
                                        status = (Integer) orderData.get("status");
                                    } catch (Exception ex) {
                                    }

                                    // create_date is treated as epoch milliseconds. It is
                                    // formatted in the device's default time zone.
                                    final long createDateValue = (Long) orderData.get("create_date");

                                    final SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    final String createDateString = sf.format(new Date(createDateValue));

                                    ((TextView) findViewById(ViewResourceIds.job_number_text)).setText(jobNumberString);
                                    ((TextView) findViewById(ViewResourceIds.create_date_text)).setText(createDateString);
                                    ((TextView) findViewById(ViewResourceIds.label_text)).setText(getString(StringResourceIds.order_label));
                                    ((TextView) findViewById(ViewResourceIds.user_name_text)).setText(userName);

                                    // The user name is styled like a link: it gets the link color
                                    // and an underline across its full length.
                                    TextView tv_name = ((TextView) findViewById(ViewResourceIds.user_name_text));//Custom color
                                    tv_name.setTextColor(getResources().getColor(ColorRes.link_text_color));

                                    SpannableString spanString = new SpannableString(tv_name.getText().toString());
                                    spanString.setSpan(new UnderlineSpan(), 0, tv_name.getText().toString().length(), 0);
                                    tv_name.setText(spanString);

                                    // Measures the pixel width of the name as drawn with the
                                    // view's own Paint.
                                    Rect bounds = new Rect();
                                    Paint textPaint = tv_name.getPaint();
                                    textPaint.getTextBounds(tv_name.getText().toString(), 0, tv_name.getText().toString().length(), bounds);
                                    int width = bounds.width();

                                    ((TextView) findViewById(ViewResourceIds.address_text)).setText(regionString + " " + locationString);
                                    ((TextView) findViewById(ViewResourceIds.description_text)).setText(descriptionString);
                                    ((TextView) findViewById(ViewResourceIds.booking_time_text)).setText(pickupTimeString);
                                    ((TextView) findViewById(ViewResourceIds.return_time_text)).setText(returnTimeString);
                                    ((TextView) findViewById(ViewResourceIds.remark_text)).setText(remarkString);
                                    ((TextView) findViewById(ViewResourceIds.price_text)).setText(priceString);
                                    ((TextView) findViewById(ViewResourceIds.merchant_profit_text)).setText(merchantProfitString);
                                    // Each load replaces the loading indicator with the order
                                    // layout and hides all three action layouts and the pickup
                                    // button.
                                    findViewById(ViewResourceIds.loading_layout).setVisibility(View.GONE);
                                    findViewById(ViewResourceIds.order_layout).setVisibility(View.VISIBLE);

                                    findViewById(ViewResourceIds.action_layout).setVisibility(View.GONE);
                                    findViewById(ViewResourceIds.action_layout2).setVisibility(View.GONE);
                                    findViewById(ViewResourceIds.action_layout3).setVisibility(View.GONE);
                                    findViewById(ViewResourceIds.pickup_button).setVisibility(View.GONE);

                                }
                            }

                            // startService keeps the service running on its own, and bindService
                            // delivers its binder to serviceConnection, which starts polling. Both
                            // calls happen only after the first reply has been processed.
                            if (start) {

                                Intent serviceIntent = new Intent(CustomerOrder.this, CustomerOrderNotificationService.class);
                                startService(serviceIntent);

                                Intent intent = new Intent(CustomerOrder.this, CustomerOrderNotificationService.class);
                                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        });
    }

    /**
     * Member fields are read before super.onCreate. If any lookup or cast fails, Login is launched
     * for result 9999, but the rest of onCreate still runs with the default member values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        loaded = false;

        try {
            memberId = (Integer) getMember().get("id");
            nickname = (String) getMember().get("nickname");
            // Country code and number are concatenated. A null part becomes the text "null" in the
            // result.
            telNo = (String) getMember().get("country_code") + (String) getMember().get("tel_no");
            license = (String) getMember().get("license");
            String license2 = (String) getMember().get("license2");

            // A non-empty second license is appended with a comma, so "A" and "B" give "A,B".
            if (license2 != null && !"".equals(license2)) {
                license = license + "," + license2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 9999);

        }
        super.onCreate(savedInstanceState);

        // Asks for CALL_PHONE up front with request code 1000. The call buttons use the same
        // request code.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1000);
        }

        // When a holder is present, its first list element becomes orderData directly. Otherwise
        // the customer id extra is used and the push token is registered under memberId.
        final ResourceHolder holder = (ResourceHolder) getIntent().getSerializableExtra("another");

        if (holder != null) {
            orderData = ((List<HashMap>) holder.value).get(0);
        } else {

            customerId = getIntent().getStringExtra("customer_id");
            AppUtils.registerPushToken(this, String.valueOf(memberId));
        }

        // The layout has to be set before any findViewById below, or those lookups return null.
        setContentView(LayoutResourceIds.customer_order);
        ((TextView) findViewById(ViewResourceIds.title_text)).setText(StringResourceIds.customer_order_title);

        setupClickListeners();

        // Opening by customer id shows the back button and hides the customer list button.
        if (customerId != null) {
            View backView = findViewById(ViewResourceIds.back_button);
            if (backView != null) {
                backView.setVisibility(View.VISIBLE);
            }

            View customerListView = findViewById(ViewResourceIds.customer_list_button);
            if (customerListView != null) {
                customerListView.setVisibility(View.GONE);
            }
        }

        try {
            final int memberType = (Integer) getMember().get("member_type");

        } catch (Exception ex) {

        }

        // Member type code 0 gets one collect title and every other code gets the alternate title.
        if (AppUtils.getMemberTypeCode(this) == 0) {
            final TextView collectTitleView = (TextView) findViewById(ViewResourceIds.collect_title_text);
            collectTitleView.setText(StringResourceIds.collect_title);
        } else {
            final TextView collectTitleView = (TextView) findViewById(ViewResourceIds.collect_title_text);
            collectTitleView.setText(StringResourceIds.collect_title_other);
        }

        // Passes the current orderData on in the same single-element ResourceHolder shape this
        // activity accepts as "another".
        final View customerList2View = findViewById(ViewResourceIds.customer_list2_button);
        if (customerList2View != null) {
            customerList2View.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    CustomerOrder.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CustomerOrder.this, CustomerList2.class);

                            ResourceHolder holder = new ResourceHolder();
                            List<HashMap> o = new ArrayList<HashMap>();
                            o.add(orderData);
                            holder.value = o;

                            intent.putExtra("another", holder);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            CustomerOrder.this.overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
                        }
                    });
                }
            });
        }

        // All three cancel buttons open the same confirmation dialog. Each one is wired only if it
        // exists in the layout.
        final View cancelView = findViewById(ViewResourceIds.cancel_button);
        if (cancelView != null) {
            cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CancelOrderDialog(CustomerOrder.this).show();
                }
            });
        }

        final View cancelView2 = findViewById(ViewResourceIds.cancel_button2);
        if (cancelView2 != null) {
            cancelView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CancelOrderDialog(CustomerOrder.this).show();
                }
            });
        }

        final View cancelView3 = findViewById(ViewResourceIds.cancel_button3);
        if (cancelView3 != null) {
            cancelView3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CancelOrderDialog(CustomerOrder.this).show();
                }
            });
        }

        // The pickup button is hidden after every load and only opens the pickup confirmation when
        // tapped.
        final View collectView = findViewById(ViewResourceIds.pickup_button);
        if (collectView != null) {
            collectView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new PickupConfirmDialog(CustomerOrder.this).show();
                }
            });
        }

        // Forwards the current order to AskPostList, wrapped the same way as for CustomerList2.
        final View postListView = findViewById(ViewResourceIds.post_list_button);
        if (postListView != null) {
            postListView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent2 = new Intent(CustomerOrder.this, AskPostList.class);

                    final ResourceHolder holder = new ResourceHolder();
                    final List<HashMap> o = new ArrayList<HashMap>();
                    o.add(orderData);
                    holder.value = o;

                    intent2.putExtra("another", holder);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    CustomerOrder.this.overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
                }
            });
        }

        // Opens the merchant screen only when the member's admin value is 1. A missing admin value
        // leaves -1, and the tap then does nothing.
        final View merchantView = findViewById(ViewResourceIds.merchant_button);
        if (merchantView != null) {
            merchantView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    int admin = -1;

                    try {
                        admin = (Integer) getMember().get("admin");
                    } catch (Exception ex) {
                    }

                    if (admin == 1) {
                        Intent intent = new Intent(CustomerOrder.this, Merchant.class);
                        intent.putExtra("merchant_id", (Integer) orderData.get("merchant_id"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        CustomerOrder.this.overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
                    }

                }
            });
        }

        // Orders with department_type 3 open the share detail for share_id, and all others open
        // the Member screen for user_id. department_type is unboxed outside any try, so it has to
        // be present in the loaded order.
        final View memberView = findViewById(ViewResourceIds.member_button);
        if (memberView != null) {
            memberView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    int status = -1;
                    try {
                        status = (Integer) orderData.get("status");
                    } catch (Exception ex) {

                    }

                    final int departmentType = (Integer) orderData.get("department_type");

                    int admin = -1;

                    try {
                        admin = (Integer) getMember().get("admin");
                    } catch (Exception ex) {
                    }

                    if (departmentType == 3) {

                        final Intent intent = new Intent(CustomerOrder.this, ShareDetailActivity.class);
                        intent.putExtra("share_id", (Integer) orderData.get("share_id"));
                        startActivity(intent);
                        CustomerOrder.this.overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);

                    } else if (admin == 1) {

                        final Intent intent = new Intent(CustomerOrder.this, Member.class);
                        intent.putExtra("member_id", (Integer) orderData.get("user_id"));
                        startActivity(intent);
                        CustomerOrder.this.overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
                    } else {

                        final Intent intent = new Intent(CustomerOrder.this, Member.class);
                        intent.putExtra("member_id", (Integer) orderData.get("user_id"));
                        startActivity(intent);
                        CustomerOrder.this.overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
                    }

                }
            });
        }

        // Opens the Member screen for the order's user_id whatever the admin value is.
        final View memberView2 = findViewById(ViewResourceIds.member_button2);
        if (memberView2 != null) {
            memberView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    int status = -1;
                    try {
                        status = (Integer) orderData.get("status");
                    } catch (Exception ex) {

                    }

                    final int departmentType = (Integer) orderData.get("department_type");

                    int admin = -1;

                    try {
                        admin = (Integer) getMember().get("admin");
                    } catch (Exception ex) {
                    }

                    if (admin == 1) {

                        final Intent intent = new Intent(CustomerOrder.this, Member.class);
                        intent.putExtra("member_id", (Integer) orderData.get("user_id"));
                        startActivity(intent);
                        CustomerOrder.this.overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
                    } else {

                        final Intent intent = new Intent(CustomerOrder.this, Member.class);
                        intent.putExtra("member_id", (Integer) orderData.get("user_id"));
                        startActivity(intent);
                        CustomerOrder.this.overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
                    }

                }
            });
        }

        // Passes the raw booking_time to setAlarm. An empty or malformed value ends in the general
        // error dialog.
        final View setAlarmView = findViewById(ViewResourceIds.booking_alarm_button);
        if (setAlarmView != null) {
            setAlarmView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    final String dateString = (String) orderData.get("booking_time");
                    setAlarm(dateString);
                }
            });
        }

        // Same as the booking alarm, but uses return_time, which can be empty for orders without a
        // return.
        final View setAlarmView2 = findViewById(ViewResourceIds.return_alarm_button);
        if (setAlarmView2 != null) {
            setAlarmView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    final String dateString = (String) orderData.get("return_time");
                    setAlarm(dateString);
                }
            });
        }

        // Dials the trimmed and URI-encoded user number directly with ACTION_CALL. Without
        // permission it only asks for it and returns, so the user has to tap again after granting
        // it.
        final View call = findViewById(ViewResourceIds.call_user_button);
        if (call != null) {
            call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Intent call_intent = new Intent(Intent.ACTION_CALL);
                    call_intent.setData(Uri.parse("tel:" + Uri.encode(userTelNo.trim())));
                    call_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (ContextCompat.checkSelfPermission(CustomerOrder.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CustomerOrder.this, new String[]{Manifest.permission.CALL_PHONE}, 1000);
                        return;
                    }
                    startActivity(call_intent);
                }
            });
        }

        // Calls the merchant number. If permission is missing it asks for it, and otherwise it
        // starts the call at once.
        final View call2 = findViewById(ViewResourceIds.call_merchant_button);
        if (call2 != null) {
            call2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("call_button6");

                    int status = -1;
                    try {
                        status = (Integer) orderData.get("status");
                    } catch (Exception ex) {

                    }

                    final Intent call_intent = new Intent(Intent.ACTION_CALL);
                    call_intent.setData(Uri.parse("tel:" + Uri.encode(merchantTelNo.trim())));
                    call_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ContextCompat.checkSelfPermission(CustomerOrder.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CustomerOrder.this, new String[]{Manifest.permission.CALL_PHONE}, 1000);
                    } else {

                        startActivity(call_intent);
                    }
                }
            });
        }

        // An order taken from the holder reloads by its own id, and otherwise by the customer id
        // from the intent. Both loads start the notification service.
        if (holder != null) {
            loadOrder(null, true);
        } else {
            loadOrder(customerId, true);
        }

    }

    /**
     * Stops the worker thread if one was set, then releases the service binding.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (worker != null) {
            worker.interrupt();
        }

        // Throws while loadOrder has not bound the service yet.
        try {
            unbindService(serviceConnection);
        } catch (Exception ex) {
        }

    }

    /**
     * Interrupting the thread cuts its 20-second sleep short, so the thread does not wait out a
     * full cycle.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The refresh loop runs only while resumed; onResume starts a new one.
        if (refreshThread != null) {
            refreshThread.running = false;
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    /**
     * Any leftover refresh thread is stopped first, so each resume leaves exactly one loop
     * running.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (refreshThread != null) {

            refreshThread.running = false;
            refreshThread.interrupt();
            refreshThread = null;
        }

        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each pass sleeps 20 seconds and then posts a non-starting loadOrder to the UI thread. The
     * running flag is checked only at the top of the loop. An interrupt during sleep is caught,
     * and one more reload is still posted before the loop ends.
     */
    class RefreshThread extends Thread {

        /**
         * Cleared by onPause and onResume, which end the loop after its current pass.
         */
        boolean running = true;

        @Override
        public void run() {
            while (running) {

                try {
                    Thread.sleep(20000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                CustomerOrder.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadOrder(null, false);
                    }
                });
            }
        }
    }

    /**
     * Shows a title-only error with no message. Confirming does nothing further in this class.
     */
    class GeneralErrorDialog extends DialogBase {

        public GeneralErrorDialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            return CustomerOrder.this.getString(StringResourceIds.general_error_message);
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {

        }

    }

    /**
     * A dialogType of -1 shows the retry message, and any other value shows the third-party
     * message. loadOrder passes -1, while the confirm dialogs pass the order's third_party_id, so
     * a third_party_id of 7 selects the third-party text.
     */
    class RetryErrorDialog extends DialogBase {

        int dialogType = -1;

        public RetryErrorDialog(Context context, int dialogType) {
            super(context);
            this.dialogType = dialogType;
        }

        @Override
        public String getTitle() {

            if (dialogType == -1) {
                return CustomerOrder.this.getString(StringResourceIds.retry_error_message);
            } else {
                return CustomerOrder.this.getString(StringResourceIds.third_party_error_message);
            }

        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {

        }

    }

    /**
     * Shown for error code "004" from both the load and the status updates. It is title only.
     */
    class CustomerBlockedDialog extends DialogBase {

        public CustomerBlockedDialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            return CustomerOrder.this.getString(StringResourceIds.customer_blocked_message);
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {

        }

    }

    /**
     * Shown for error code "006" on load. Confirming moves to CustomerList with CLEAR_TOP and the
     * shared transition animation.
     */
    class CustomerListRedirectDialog extends DialogBase {

        public CustomerListRedirectDialog(Context context) {
            super(context);
        }

        @Override
        public String getTitle() {
            return CustomerOrder.this.getString(StringResourceIds.enquire_done_message);
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {

            final Intent intent = new Intent(CustomerOrder.this, CustomerList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            CustomerOrder.this.overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
        }

    }

    /**
     * Confirms pickup by sending status 30 for this order, with memberId as merchant_id. The label
     * is read from resources when the dialog is constructed.
     */
    class PickupConfirmDialog extends ActionDialog {

        String label = CustomerOrder.this.getString(StringResourceIds.pickup_confirm_message);

        public PickupConfirmDialog(Context context) {
            super(context);
        }

        @Override
        public String getMessage() {
            return label;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {

            requestInProgress = true;

            // third_party_id is unboxed outside any try, so a missing value throws before the
            // request is sent.
            final int thirdPartyId = (Integer) orderData.get("third_party_id");

            final String url = "https://api.orders.example/app/UpdateCustomerMerchantStatusServlet2?member_type=1&device_type=0&id=" + orderData.get("id") + "&user_id=" + orderData.get("user_id") + "&merchant_id=" + memberId + "&status=30";
            System.out.println("url = " + url);

            // A failure only clears the busy flag. A parsed reply shows the blocked or third-party
            // dialog for "004" or "005", and otherwise reloads the order without restarting the
            // service.
            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    requestInProgress = false;
                }

                @Override
                public void onItemParsed(HashMap obj) {
                    try {

                        String error_code = (String) obj.get("error_code");

                        if ("004".equals(error_code)) {

                            new CustomerBlockedDialog(CustomerOrder.this).show();

                        } else if ("005".equals(error_code)) {

                            new RetryErrorDialog(CustomerOrder.this, thirdPartyId).show();
                        } else {

                            loadOrder(null, false);
                        }

                    } catch (Exception ex) {
                    }
                    // Runs even when handling the reply threw, so the flag cannot stay set after a
                    // reply.
                    requestInProgress = false;
                }
            });
        }
    }

    /**
     * Behaves exactly like the pickup confirmation, but sends status 90 instead of 30, with the
     * same error handling and reload.
     */
    class CancelOrderDialog extends ActionDialog {

        String label = CustomerOrder.this.getString(StringResourceIds.cancel_confirm_message);

        public CancelOrderDialog(Context context) {
            super(context);
        }

        @Override
        public String getMessage() {
            return label;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {

            requestInProgress = true;

            // Read before the request is built, for the same reason as in the pickup dialog. The
            // value is used only to select the RetryErrorDialog text.
            final int thirdPartyId = (Integer) orderData.get("third_party_id");

            final String url = "https://api.orders.example/app/UpdateCustomerMerchantStatusServlet2?member_type=1&device_type=0&id=" + orderData.get("id") + "&user_id=" + orderData.get("user_id") + "&merchant_id=" + memberId + "&status=90";
            System.out.println("url = " + url);

            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    requestInProgress = false;
                }

                @Override
                public void onItemParsed(HashMap obj) {
                    try {

                        String error_code = (String) obj.get("error_code");

                        if ("004".equals(error_code)) {

                            new CustomerBlockedDialog(CustomerOrder.this).show();

                        } else if ("005".equals(error_code)) {

                            new RetryErrorDialog(CustomerOrder.this, thirdPartyId).show();
                        } else {

                            loadOrder(null, false);
                        }

                    } catch (Exception ex) {
                    }
                    // Cleared after the reply is handled, whatever the outcome, as in the pickup
                    // dialog.
                    requestInProgress = false;
                }
            });
        }
    }

}
