/*
 * Lists a user's merchant payments page by page on top of ListBaseActivity. It supplies the
 * layouts, list view id, server URL and row binder, and the base class fetches and shows the
 * records. Paging state lives in pageOffset, with a page size of 24: reloadListView resets it to
 * 0, and the more button moves it on by 24 before fetching the next page. Each row shows its
 * record's purchase_time as local year/month/day hour:minute:second.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.res.BetActionListener;
import app.res.DrawableResourceIds;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PaymentList extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {

    public HashMap records = new HashMap();
    private int pageOffset = 0;
    private int userId = -1;
    /**
     * Filled in onCreate with i*200, so index 1 holds 200 and index 23 holds 4600.
     */
    int[] rowOffsets = new int[24];

    protected List items3 = new ArrayList();
    protected View headerView = null;

    /**
     * Starts one hour (3,600,000 ms) before the moment the activity object is built.
     */
    long lastLoadTime = System.currentTimeMillis() - 3600000;

    @Override
    public int getContentLayout() {
        return ViewResourceIds.payment_list;
    }

    @Override
    public int getItemLayout() {
        return ViewResourceIds.payment_list_item;
    }

    @Override
    public int getListViewId() {
        return DrawableResourceIds.list_view;
    }

    @Override
    public void onItemClick(View rowView, final Activity activity, final int index, final HashMap record) {

    }

    @Override
    public String getServerUrl() {

        // start is the current pageOffset and end is always the page size 24, e.g. start=0&end=24
        // right after reloadListView.
        return "https://www.service.example/app/SelectMerchantPaymentServlet?member_type=1&device_type=0&user_id=" + userId + "&start=" + pageOffset + "&end=" + 24;
    }

    @Override
    public void reloadListView() {
        // Resetting the paging state and emptying records and imageCache before the base reload
        // makes the next fetch begin again at offset 0.
        startPage = 1;
        pageOffset = 0;
        records.clear();
        imageCache.clear();

        super.reloadListView();
    }

    @Override
    public void bindItem(View rowView, HashMap record, int index) {


        // The holder is cached in the row's tag so a recycled row skips the findViewById lookup;
        // it is stored at the end even when the time could not be parsed.
        ItemHolder holder = (ItemHolder) rowView.getTag();
        if (holder == null) {
            holder = new ItemHolder();
            holder.timeView = (TextView) rowView.findViewById(DrawableResourceIds.date_text);
        }
        try {
            // A missing or non-numeric purchase_time is swallowed by the catch, and the text view
            // keeps what it showed before, such as a recycled row's earlier time.
            String purchaseTime = (String) record.get("purchase_time");
            long pt = Long.parseLong(purchaseTime);
            Calendar purchaseCal = Calendar.getInstance();
            purchaseCal.setTimeInMillis(pt);

            int pYear = purchaseCal.get(Calendar.YEAR);
            int pMonth = purchaseCal.get(Calendar.MONTH);
            int pDayOfMonth = purchaseCal.get(Calendar.DAY_OF_MONTH);
            int pHour = purchaseCal.get(Calendar.HOUR_OF_DAY);
            int pMinute = purchaseCal.get(Calendar.MINUTE);
            int pSecond = purchaseCal.get(Calendar.SECOND);

            String monthStr = TWO_DIGIT_PAD_FORMAT.format(pMonth + 1);
            String dayOfMonthStr = TWO_DIGIT_PAD_FORMAT.format(pDayOfMonth);
            String hourStr = TWO_DIGIT_PAD_FORMAT.format(pHour);
            String minuteStr = TWO_DIGIT_PAD_FORMAT.format(pMinute);
            String secondStr = TWO_DIGIT_PAD_FORMAT.format(pSecond);

            // Worked: a zero-based MONTH of 0, day 5 and time 9:03:07 give "yyyy/01/05 09:03:07",
            // with every field after the year padded to two digits.
            String timeString = pYear + "/" + monthStr + "/" + dayOfMonthStr + " " + hourStr + ":" + minuteStr + ":" + secondStr;
            holder.timeView.setText(timeString);

        } catch (Exception e) {
        }

        rowView.setTag(holder);

    }

    @Override
    protected void onActivityResult(int request, int result, Intent data)
    {
        System.out.println("onActivityResult request = " + request);


        super.onActivityResult(request, result, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("onCreate 000");

        try {
            // If the member record can't be read, Login opens with request code 9999 and userId
            // stays -1, which then goes into every request URL.
            userId = (Integer) getMember().get("id");
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(PaymentList.this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 9999);
        }

        // The activity registers itself as config, click listener and item binder before the base
        // onCreate runs.
        setConfig(this);
        setItemClickListener(this);
        setItemBinder(this);


        super.onCreate(savedInstanceState);

        headerView = findViewById(DrawableResourceIds.header_view);

        ((TextView) this.findViewById(DrawableResourceIds.title_text)).setText(LayoutResourceIds.payment_list_title);

        for (int i = 0; i < 24; i++)
            rowOffsets[i] = i * 200;

        View moreResultBottom = findViewById(DrawableResourceIds.more_button);
        moreResultBottom.setClickable(true);
        moreResultBottom.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View moreResultView, MotionEvent moreResultAction) {
                // load the next page of 24 records
                if (moreResultAction.getAction() == MotionEvent.ACTION_DOWN) {
                    pageOffset = pageOffset + 24;
                    String earningRecordsUrl = "https://www.service.example/app/SelectMerchantPaymentServlet?member_type=1&device_type=0&user_id=" + userId + "&start=" + pageOffset + "&end=" + 24;
                    fetchListFromUrl(earningRecordsUrl);
                }
                return true;
            }
        });

        // Refresh goes through reloadListView, so paging starts again from the first page.
        View refreshBottom = findViewById(DrawableResourceIds.refresh_button);
        if (refreshBottom != null) {
            refreshBottom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadListView();
                        }
                    });
                }
            });
        }

        // The first page is loaded through the same reset path that refresh uses.
        reloadListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.out.println("onDestroy 000");

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Per-row cache of the one view that bindItem updates.
     */
    static class ItemHolder {
        TextView timeView;
    }
}
