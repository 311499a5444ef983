/*
 * Shows a fixed menu of coin packages. Each row opens WXPayEntry with that package's map. The list
 * is never fetched from the server: reloadListView calls updateListView directly. updateListView
 * then replaces whatever it is given with five price/coin packages plus a final entry with id -1
 * and price 0. bindItem shows priced rows and blanks that last entry. onItemClick opens Login when
 * no member is signed in.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarix.wxapi.WXPayEntry;

import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.AnimIds;
import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;
import app.res.ResourceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeListActivity extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {
    private int pageNumber = 0;
    private int selectedItemId = -1;
    /**
     * Filled in onCreate with 100 * i, so index 5 holds 500.
     */
    int[] priceSteps = new int[24];

    @Override
    public String getServerUrl() {
        String url = "https://www.racing-stats.example/app/SelectRechargeServlet";

        System.out.println("url = " + url);

        return url;
    }

    @Override
    public void reloadListView() {
        startPage = 1;
        pageNumber = 0;
        imageCache.clear();
        updateListView(null);
    }

    @Override
    public void updateListView(List members) {
        // The argument is discarded, and every call rebuilds the same list. Ids 0 to 4 pair prices
        // 32, 152, 312, 1520 and 3120 with 100, 500, 1000, 5000 and 10000 coins.
        members = new ArrayList<>();
        HashMap member = new HashMap();
        member.put("id", 0);
        member.put("price", 32);
        member.put("coin", 100);
        members.add(member);
        member = new HashMap();
        member.put("id", 1);
        member.put("price", 152);
        member.put("coin", 500);
        members.add(member);
        member = new HashMap();
        member.put("id", 2);
        member.put("price", 312);
        member.put("coin", 1000);
        members.add(member);
        member = new HashMap();
        member.put("id", 3);
        member.put("price", 1520);
        member.put("coin", 5000);
        members.add(member);
        member = new HashMap();
        member.put("id", 4);
        member.put("price", 3120);
        member.put("coin", 10000);
        members.add(member);

        // Price 0 makes bindItem hide this row's views, and id -1 blocks payment.
        member = new HashMap();
        member.put("id", -1);
        member.put("price", 0);
        member.put("coin", 0);
        members.add(member);

        super.updateListView(members);
    }

    static class ViewHolder {
        TextView priceText, coinText;
        ImageView iconView;
    }

    /**
     * A recycled row may last have shown either a priced row or the blank row. Each branch
     * therefore sets visibility, text and the click listener explicitly.
     */
    @Override
    public void bindItem(View row, HashMap map, int position) {
        ViewHolder viewHolder = (ViewHolder)row.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.priceText = row.findViewById(DrawableResourceIds.K5);
            viewHolder.coinText = row.findViewById(DrawableResourceIds.w0);
            viewHolder.iconView = row.findViewById(DrawableResourceIds.v0);
        }

        // Captured for the click listener. The cast unboxes the Integer stored in the map.
        int id = (int)map.get("id");
        if (((int)map.get("price")) > 0) {
            viewHolder.priceText.setVisibility(View.VISIBLE);
            viewHolder.coinText.setVisibility(View.VISIBLE);
            viewHolder.iconView.setVisibility(View.VISIBLE);

            // The price, for example 152, is formatted with ONE_DECIMAL_FORMAT_2 between the m0
            // and n0 strings. The coin count, for example 500, is formatted with INTEGER_FORMAT
            // and followed by the k0 string.
            viewHolder.priceText.setText(getString(LayoutResourceIds.m0) + CoinBaseActivity.ONE_DECIMAL_FORMAT_2.format(map.get("price")) + getString(LayoutResourceIds.n0));
            viewHolder.coinText.setText(CoinBaseActivity.INTEGER_FORMAT.format((Integer)map.get("coin")) + getString(LayoutResourceIds.k0));

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (id != -1) {
                        Intent intent = new Intent(RechargeListActivity.this, WXPayEntry.class);
                        ResourceHolder holder = new ResourceHolder();
                        List params = new ArrayList();
                        params.add(map);
                        // The row map travels as the only element of the holder's list, under the
                        // same "another" extra that PopularLostList reads with get(0).
                        holder.value = params;
                        intent.putExtra("another", holder);
                        startActivity(intent);
                        overridePendingTransition(AnimIds.k, AnimIds.j);
                    }
                }
            });

        } else {
            viewHolder.priceText.setVisibility(View.GONE);
            viewHolder.coinText.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.GONE);

            viewHolder.priceText.setText("");
            viewHolder.coinText.setText("");

            // The empty listener replaces any payment listener left on a recycled row.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        row.setTag(viewHolder);
    }

    @Override
    public int getListViewId() {
        return DrawableResourceIds.Q2;
    }

    @Override
    public int getItemLayout() {
        return ViewResourceIds.l0;
    }

    @Override
    public void onItemClick(View row, Activity listBaseActivity, int position, HashMap controlMap) {
        // Runs only when no member is signed in. It opens Login for result code 9999 with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (getMember() == null) {
            Intent intent = new Intent(RechargeListActivity.this, Login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 9999);
            overridePendingTransition(AnimIds.k, AnimIds.j);
        }
    }

    @Override
    public int getContentLayout() {
        return ViewResourceIds.m0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        System.out.println("onCreate 000");
        setConfig(this);
        setItemClickListener(this);
        setItemBinder(this);

        super.onCreate(savedInstanceState);

        for (int i = 0; i<24; i++) {
            priceSteps[i] = 100 * i;
        }

        System.out.println("onCreate 001");

        // The return button is optional in the layout, so the listener is attached only when the
        // view exists.
        View btnReturn = findViewById(DrawableResourceIds.v);
        if (btnReturn != null) {
            btnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(AnimIds.k, AnimIds.j);
                }
            });
        }

        // Fills the list with the fixed packages as soon as the screen is created.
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
}
