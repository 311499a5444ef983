/*
 * Shows one race's header and its runner list, and lets a member unlock paid views of that race.
 * The match arrives in the 'another' extra. onCreate fills the header and wires the buttons.
 * onStart asks the order service which departments the member already owns, and the bet and dinner
 * buttons then either open AnalystList3 or charge coins through updateCoin. Fields carry state
 * across these paths: pendingAction remembers which button started a flow so that a login result
 * can resume it, ghostMode chooses department 2 over 0, and the ownership flags decide between
 * charging and navigating. Runner photos load on staggered background threads through
 * HorseImageLoader and are cached in imageCache by item id.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.JsonResponseHandler;
import app.media.MediaHelper;
import app.res.AnimIds;
import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.LayoutResourceIds;
import app.res.ListViewProvider;
import app.res.RequestSigner;
import app.res.ResourceHolder;
import app.res.StringResourceIds;
import app.res.ViewResourceIds;

import imaging.ImageLoaderRequest;

import dialog.DialogBase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalystList2 extends ListBaseActivity implements ListViewProvider,
        BetActionListener, ItemClickListener, ItemViewBinder {

    private int page = 0;
    /**
     * Per-position start delays in milliseconds for runner photo downloads. onCreate fills them
     * with i*200 (0 to 4600), and they are indexed by list position modulo 24.
     */
    int[] loadDelays = new int[24];
    /**
     * Optional filter sent as filter_key; null or empty leaves it out of the query entirely.
     */
    String filterKey = "";
    /**
     * The race shown, taken from the first element of the list in the 'another' extra. Most
     * methods read it without a null check, so onCreate must set it.
     */
    HashMap match = null;
    /**
     * 1 while the dinner flow is active, 0 for the bet flow. It selects the ghost subject prefix
     * and department 2 in updateCoin and is passed to AnalystList3 as ghost_mode.
     */
    int ghostMode = 0;
    /**
     * Which button began the current flow: 0 bet, 1 prediction, 2 dinner, -1 none.
     * checkOrderAndNavigate reads it to resume after a login.
     */
    int pendingAction = -1;
    /**
     * 0 when the top-up tab started the login, -1 otherwise. onActivityResult uses it to choose
     * between the recharge list and resuming a purchase.
     */
    int resultRequestCode = -1;
    /**
     * Time of the last accepted bet, prediction or dinner click. It is shared, so any two of those
     * clicks within 1500 ms count as one.
     */
    long lastClickTime = -1;
    /**
     * Ownership of department 0 (bet) and department 2 (dinner) for this match. True means a click
     * navigates instead of charging, and expired matches set both to true.
     */
    boolean department0Owned = false;
    boolean department1Owned = false;
    boolean department2Owned = false;

    /**
     * Builds the history query from the match id and the filter, each followed by '&', and always
     * ends with order_code=0&. Example: match id 5 and an empty filter give
     * device_type=0&match_id=5&order_code=0&.
     */
    @Override
    public String getServerUrl()
    {

        String params = "";
        if (this.match != null) {
            params += "match_id=" + (int) this.match.get("id") + "&";
        }
        if (this.filterKey != null && !"".equals(this.filterKey)) {
            params += "filter_key=" + this.filterKey + "&";
        }
        params += "order_code=0&";
        String url = "https://www.ixsarix.com/horse888/SelectMatchHistoryServlet?device_type=0&" + params;
        System.out.println("url = " + url);
        return url;
    }

    @Override
    public void loadListView(JSONObject response) throws JSONException
    {
        super.loadListView(response);
    }

    /**
     * Starts again from the first page and clears imageCache, so photos are fetched again rather
     * than taken from bitmaps cached before the reload.
     */
    @Override
    public void reloadListView()
    {
        this.startPage = 1;
        page = 0;
        imageCache.clear();
        super.reloadListView();
    }

    @Override
    public void updateListView(List list)
    {
        super.updateListView(list);
    }

    /**
     * Asks the server to apply coin to the member's balance for this match; a negative string such
     * as -10 is a charge. Success shows a confirm dialog and anything else shows a recharge
     * prompt. Does nothing when no member is logged in.
     */
    public void updateCoin(final String coin) {
        HashMap member = getMember();
        if (member != null) {
            int memberId = (int)member.get("id");
            String name = (String)member.get("name");
            int n1 = 0;
            String url = null;
            try {
                // ghostMode is read at call time. The dinner button sets it to 1 before calling
                // and the bet button sets it to 0, so they charge departments 2 and 0
                // respectively.
                if (this.ghostMode == 1) {
                    // ghost mode is charged as department 2
                    n1 = 2;
                    String subject = getString(StringResourceIds.ghost_order_prefix) + " " + match.get("date") + " " + match.get("time") + " " + match.get("region") + " " + match.get("name");
                    // The encoded subject is sent as match_name and is also part of the signed
                    // content, so both must come from this same string.
                    url = URLEncoder.encode(subject);
                }
                else {
                    String subject = getString(StringResourceIds.order_prefix) + " " + match.get("date") + " " + match.get("time") + " " + match.get("region") + " " + match.get("name");
                    url = URLEncoder.encode(subject);
                }
            }
            catch (Exception e) {

            }
            // The signed content is memberId, name, match id, encoded subject and coin joined with
            // no separators; for example 7, ann, 12, S and -10 give 7ann12S-10. The request below
            // carries the same values, so any change to these URL fields must also change this
            // string. If encoding threw, url stays null and the literal text null is both signed
            // and sent.
            String content = "" + memberId + name + match.get("id") + url + "" + coin;
            System.out.println("key = " + content);
            String k = "";
            try {
                // If signing throws, k stays empty and the request is still sent with an empty
                // key.
                k = RequestSigner.sign(content);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("key = " + k);
            // Copied to a final local so that the anonymous handler can pass it to
            // ActionConfirmDialog.
            final int departmentType = n1;
            String s6 = "https://www.ixsarix.com/horse888/UpdateMemberCoinServlet?member_type=0&device_type=0&service_type=0&department_type=" + departmentType + "&id=" + memberId + "&name=" + name + "&match_id=" + match.get("id") + "&match_name=" + url + "&coin=" + coin + "&key=" + k;
            System.out.println("url = " + s6);
            MediaHelper.sendRequest(s6, new JsonResponseHandler("data") {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        List list = MediaHelper.parseJsonList(response, "data");
                        // Only the first row decides: success 1 confirms the charge and any other
                        // value prompts a recharge. An empty list or a parse error shows nothing.
                        if (!list.isEmpty()) {
                            HashMap data = (HashMap) list.get(0);
                            if (1 == (int) data.get("success")) {
                                new ActionConfirmDialog(departmentType).show();
                            }
                            else {
                                new RechargePromptDialog().show();
                            }
                        }
                    }
                    catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Clears the three ownership flags and asks the order service which departments this member
     * holds for the match. Each successful row of type 0 or 2 sets its flag and relabels the bet
     * or dinner text as purchased. With no member the flags stay false and no request is sent.
     */
    public void loadOrderStatus() {
        // Cleared before the request, so until the response arrives a bet or dinner click sees
        // nothing owned and charges.
        this.department0Owned = false;
        this.department1Owned = false;
        this.department2Owned = false;
        HashMap member = getMember();
        if (member != null) {
            int memberId = (int)member.get("id");
            String username = (String)member.get("name");
            String params = "member_type=0&device_type=0&service_type=0&user_id=" + memberId + "&product_id=" + match.get("id");
            String url = "https://www.ixsarix.com/horse888/SelectOrderServlet?" + params;
            System.out.println("url = " + url);
            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        List list = MediaHelper.parseJsonList(response, "data");
                        for (int i=0;i<list.size();i++) {
                            HashMap data = (HashMap)list.get(i);
                            // Rows without success 1 are skipped, and department types other than
                            // 0 and 2 set no flag here.
                            if (1 == (int)data.get("success")) {
                                int dt = (int)data.get("department_type");
                                if (dt == 0) {
                                    department0Owned = true;
                                    // View changes go through runOnUiThread so that they reach the
                                    // main thread whichever thread delivers the response.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView tv = (TextView)findViewById(ViewResourceIds.bet_tv);
                                            tv.setText(getString(StringResourceIds.purchased));
                                        }
                                    });
                                }
                                if (dt == 2) {
                                    department2Owned = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView tv = (TextView)findViewById(ViewResourceIds.dinner_tv);
                                            tv.setText(getString(StringResourceIds.purchased));
                                        }
                                    });
                                }
                            }
                        }
                    }
                    catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Reloads the owned departments, then continues the pending action (0 or 2):
     * opens AnalystList3 when the department is owned, otherwise charges coins.
     */
    public void checkOrderAndNavigate() {
        this.department0Owned = false;
        this.department1Owned = false;
        this.department2Owned = false;
        HashMap member = getMember();
        if (member != null) {
            int memberId = (int)member.get("id");
            String username = (String)member.get("name");
            String params = "member_type=0&device_type=0&service_type=0&user_id=" + memberId + "&product_id=" + match.get("id");
            String url = "https://www.ixsarix.com/horse888/SelectOrderServlet?" + params;
            System.out.println("url = " + url);
            // Same query and flag handling as loadOrderStatus; only the finally block below
            // differs.
            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        List list = MediaHelper.parseJsonList(response, "data");
                        for (int i=0;i<list.size();i++) {
                            HashMap data = (HashMap)list.get(i);
                            if (1 == (int)data.get("success")) {
                                int dt = (int)data.get("department_type");
                                if (dt == 0) {
                                    department0Owned = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView tv = (TextView)findViewById(ViewResourceIds.bet_tv);
                                            tv.setText(getString(StringResourceIds.purchased));
                                        }
                                    });
                                }
                                if (dt == 2) {
                                    department2Owned = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView tv = (TextView)findViewById(ViewResourceIds.dinner_tv);
                                            tv.setText(getString(StringResourceIds.purchased));
                                        }
                                    });
                                }
                            }
                        }
                    }
                    catch (Exception e) {

                    }
                    finally {
                        // After checking departments, navigate based on pendingAction
                        if (pendingAction == 0) {
                            // Because this runs in finally, a parse error still resumes the flow
                            // with whatever flags were set before the error. A failed request
                            // reaches onFailure and resumes nothing. pendingAction 1 (prediction)
                            // or -1 (top-up) matches neither branch, so only the flags are
                            // refreshed.
                            HashMap m = getMember();
                            if (m != null) {
                                int memberId = (int)m.get("id");
                                String username = (String)m.get("name");
                                String url = null;
                                try {
                                    if (ghostMode == 1) {
                                        url = URLEncoder.encode(getString(StringResourceIds.ghost_order_prefix) + " " + match.get("date") + " " + match.get("time") + " " + match.get("region") + " " + match.get("name"));
                                    }
                                    else {
                                        url = URLEncoder.encode(getString(StringResourceIds.order_prefix) + " " + match.get("date") + " " + match.get("time") + " " + match.get("region") + " " + match.get("name"));
                                    }
                                }
                                catch (Exception e) {

                                }
                                String content = "" + memberId + username + match.get("id") + url + "-10";
                                System.out.println("key = " + content);
                                String k = "";
                                try {
                                    k = RequestSigner.sign(content);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.out.println("key = " + k);
                                // Reset to 0 before either path, so AnalystList3 gets ghost_mode 0
                                // and updateCoin charges department 0.
                                ghostMode = 0;
                                if (department0Owned) {
                                    Intent intent = new Intent(AnalystList2.this, AnalystList3.class);
                                    ResourceHolder rh = new ResourceHolder();
                                    List data = new ArrayList();
                                    data.add(match);
                                    rh.value = data;
                                    intent.putExtra("another", rh);
                                    intent.putExtra("ghost_mode", ghostMode);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                                }
                                else {
                                    // Charges 10 coins for department 0; success leads to
                                    // ActionConfirmDialog(0).
                                    updateCoin("-10");
                                }
                            }
                            else {
                                // The member was gone by the time of the check, so login is
                                // requested again under code 9999, which brings control back to
                                // onActivityResult.
                                Intent loginIntent = new Intent(AnalystList2.this, Login.class);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(loginIntent, 9999);
                                overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                            }
                        }
                        else if (pendingAction == 2) {
                            HashMap m = getMember();
                            if (m != null) {
                                // Set before charging so that updateCoin picks department 2 and
                                // the ghost subject prefix.
                                ghostMode = 1;
                                if (department2Owned) {
                                    Intent intent = new Intent(AnalystList2.this, AnalystList3.class);
                                    ResourceHolder rh = new ResourceHolder();
                                    List data = new ArrayList();
                                    data.add(match);
                                    rh.value = data;
                                    intent.putExtra("another", rh);
                                    intent.putExtra("ghost_mode", ghostMode);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                                }
                                else {
                                    // Charges 20 coins for department 2.
                                    updateCoin("-20");
                                }
                            }
                            else {
                                Intent loginIntent = new Intent(AnalystList2.this, Login.class);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(loginIntent, 9999);
                                overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens AnalystList3 for this match once either department is owned, passing the current
     * ghostMode; with neither owned it does nothing. Example: after a dinner purchase ghostMode is
     * 1 and department2Owned is true, so AnalystList3 opens with ghost_mode 1. For an expired
     * match both flags are true, so it always navigates.
     */
    @Override
    public void onMemberRefreshed()
    {
        if (!this.department0Owned && !this.department2Owned) {
            return;
        }
        Intent intent = new Intent(AnalystList2.this, AnalystList3.class);
        ResourceHolder rh = new ResourceHolder();
        List data = new ArrayList();
        data.add(match);
        rh.value = data;
        intent.putExtra("another", rh);
        intent.putExtra("ghost_mode", ghostMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
    }

    /**
     * Fills one runner row from item, reusing the ViewHolder kept in the view's tag. The first
     * bind of a view looks up every child, and the holder is stored at the end.
     */
    @Override
    public void bindItem(View view, final HashMap item, int position) {
        ViewHolder v = (ViewHolder)view.getTag();
        if (v == null) {
            v = new ViewHolder();
            v.horseImage = (CircleImageView)view.findViewById(ViewResourceIds.horse_image);
            v.colorImage = (ImageView) view.findViewById(ViewResourceIds.color_image);
            v.codeText = (TextView) view.findViewById(ViewResourceIds.code_text);
            v.rankText = (TextView) view.findViewById(ViewResourceIds.rank_text);
            v.rankContainer = view.findViewById(ViewResourceIds.rank_ll);
            v.horseNameText = (TextView) view.findViewById(ViewResourceIds.horse_name_text);
            v.horseCodeText = (TextView) view.findViewById(ViewResourceIds.horse_code_text);
            v.poundWeightText = (TextView) view.findViewById(ViewResourceIds.pound_weight_text);
            v.racerText = (TextView) view.findViewById(ViewResourceIds.racer_text);
            v.positionText = (TextView) view.findViewById(ViewResourceIds.position_text);
            v.ageText = (TextView) view.findViewById(ViewResourceIds.age_text);
            v.sexText = (TextView) view.findViewById(ViewResourceIds.sex_text);
            v.oddsText = (TextView) view.findViewById(ViewResourceIds.odds_text);
            v.positionOddsText = (TextView) view.findViewById(ViewResourceIds.position_odds_text);
        }
        int id = (int)item.get("id");
        // A missing code or the value -1 shows blank. Any other value is parsed from a string and
        // shown as a number.
        if (item.get("code") == null) {
            v.codeText.setText("");
        }
        else {
            int code = Integer.parseInt((String)item.get("code"));
            if (code != -1) {
                v.codeText.setText(String.valueOf(code));
            }
            else {
                v.codeText.setText("");
            }
        }
        // The code colour cycles with row position: 0 red, 1 yellow, 2 cyan, 3 green. For example,
        // position 6 gives 6 % 4 = 2, which is cyan.
        int colorIndex = position % 4;
        if (colorIndex == 0) {
            v.codeText.setTextColor(0xffff0000);
        }
        else if (colorIndex == 1) {
            v.codeText.setTextColor(0xffffff00);
        }
        else if (colorIndex == 2) {
            v.codeText.setTextColor(0xff00ffff);
        }
        else if (colorIndex == 3) {
            v.codeText.setTextColor(0xff00ff00);
        }
        // A rank of -1 shows the no_rank resource instead of a number. Both branches keep the rank
        // box and separator visible.
        int rank = (int)item.get("rank");
        if (rank != -1) {
            v.rankText.setText(String.valueOf(rank));
            v.rankContainer.setVisibility(View.VISIBLE);
            View separator = view.findViewById(ViewResourceIds.info_sep_view);
            separator.setVisibility(View.VISIBLE);
        }
        else {
            v.rankText.setText(StringResourceIds.no_rank);
            v.rankContainer.setVisibility(View.VISIBLE);
            View separator = view.findViewById(ViewResourceIds.info_sep_view);
            separator.setVisibility(View.VISIBLE);
        }
        String horseCode = (String)item.get("horse_code");
        String horseName = (String)item.get("horse_name");
        // The whole name is underlined, and tapping it opens HorseList with this item as the first
        // element of the 'another' extra.
        SpannableString content = new SpannableString(horseName);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        v.horseNameText.setText(content);
        v.horseNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AnalystList2.this, HorseList.class);
                ResourceHolder rh = new ResourceHolder();
                List data = new ArrayList();
                data.add(item);
                rh.value = data;
                intent.putExtra("another", rh);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
            }
        });
        v.horseCodeText.setText(horseCode);
        // Shown as pound+weight; for example pound 133 and weight 1050 give 133+1050.
        String poundWeight = item.get("pound")+"+"+item.get("weight");
        v.poundWeightText.setText(poundWeight);
        String racer = (String)item.get("racer");
        v.racerText.setText(racer);
        int p = (int)item.get("position");
        v.positionText.setText(String.valueOf(p));
        String odds = (String)item.get("odds");
        int age = (int)item.get("horse_age");
        v.ageText.setText(String.valueOf(age));
        String sexCode = (String)item.get("horse_sex");
        v.sexText.setText(String.valueOf(sexCode));
        v.oddsText.setText(odds);
        String posOdds = (String)item.get("position_odds");
        v.positionOddsText.setText(posOdds);
        // The photo step runs only when this view is switching to a different item, so rebinding
        // the same item keeps its current image and its pending download. HorseImageLoader and its
        // callbacks compare against the same boundId to drop results for rows that have been
        // reused.
        if (v.horseImage.boundId != id) {
            v.horseImage.boundId = id;
            String idStr = String.valueOf(id);
            Object cached = imageCache.get(idStr);
            if (cached != null) {
                Bitmap bitmap = (Bitmap)cached;
                v.horseImage.setImageBitmap(bitmap);
                v.horseImage.setVisibility(View.VISIBLE);
                // A cached bitmap gets an empty click listener, which replaces any listener left
                // from an earlier item. Only a freshly downloaded photo gets the browser listener,
                // and only after its fade-in ends.
                v.horseImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            else {
                v.horseImage.setVisibility(View.VISIBLE);
                String imageUrl = "https://racing.hkjc.com/racing/content/images/Horse/" + horseCode + "_l.jpg";
                System.out.println("url = " + imageUrl);
                // Each cache miss starts a new thread, which waits loadDelays[position % 24] ms
                // before fetching.
                new Thread(new HorseImageLoader(AnalystList2.this, id, position, v, imageUrl, horseCode)).start();
            }
        }
        try {
            // Unlike the photo, the colour image is requested on every bind. A failure is ignored
            // and leaves the view as it was.
            String colorUrl = "https://racing.hkjc.com/racing/content/Images/RaceColor/" + horseCode + ".gif";
            System.out.println("url = " + colorUrl);
            ImageLoaderRequest.with(AnalystList2.this).load(colorUrl).prepare().into(v.colorImage);
        }
        catch (Exception e) {

        }
        // Stored after binding so that the next bind of this view reuses the holder.
        view.setTag(v);
    }

    /**
     * Child views of one list row, looked up once. horseImage also carries the boundId and
     * shownIds that image loading checks.
     */
    static class ViewHolder {
        CircleImageView horseImage;
        ImageView colorImage;
        TextView codeText;
        TextView rankText;
        View rankContainer;
        TextView horseNameText;
        TextView horseCodeText;
        TextView poundWeightText;
        TextView racerText;
        TextView positionText;
        TextView ageText;
        TextView sexText;
        TextView oddsText;
        TextView positionOddsText;
    }

    @Override
    public int getListViewId() {
        return ViewResourceIds.list_view;
    }

    @Override
    public int getItemLayout() {
        return LayoutResourceIds.horse_data_list_item;
    }

    /**
     * Row taps do nothing; only the horse name and the photo inside a row respond.
     */
    @Override
    public void onItemClick(View view, Activity context, int position, HashMap data)
    {
    }

    @Override
    public int getContentLayout()
    {
        return LayoutResourceIds.horse_data_header_row;
    }

    /**
     * Handles only request 9999, the login screen. The result code is not checked, so the login
     * state is read again through getMember. A top-up flow (resultRequestCode 0) opens the
     * recharge list or asks for login again. Any other flow resumes the pending button through
     * checkOrderAndNavigate, or, for an expired match, marks both departments owned and labels
     * them expired.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 9999) {
            if (this.resultRequestCode == 0) {
                if (getMember() != null) {
                    Intent intent2 = new Intent(AnalystList2.this, RechargeListActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                }
                else {
                    Intent intentLogin = new Intent(AnalystList2.this, Login.class);
                    intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intentLogin, 9999);
                    overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                }
            }
            else {
                // A non-zero expired value skips the server check entirely.
                if (((int)this.match.get("expired")) == 0) {
                    checkOrderAndNavigate();
                }
                else {
                    this.department0Owned = true;
                    this.department2Owned = true;
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            TextView betTv = (TextView)findViewById(ViewResourceIds.bet_tv);
                            betTv.setText(getString(StringResourceIds.expired_label));
                            TextView dinnerTv = (TextView)findViewById(ViewResourceIds.dinner_tv);
                            dinnerTv.setText(getString(StringResourceIds.expired_label));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setConfig(this);
        setItemClickListener(this);
        setItemBinder(this);
        super.onCreate(savedInstanceState);
        // The match comes from the first element of the list held in the 'another' extra. Without
        // that extra, match stays null and the header reads below throw.
        ResourceHolder rh = (ResourceHolder)this.getIntent().getSerializableExtra("another");
        if (rh != null) {
            this.match = (HashMap) ((List)rh.value).get(0);
        }
        ((MainApplication) getApplication()).setCurrentActivity(this);
        this.setListener(this);
        TextView regionDateText = (TextView) findViewById(ViewResourceIds.region_date_text);

        // In the header layout these ids hold the race time, level, distance and ground. The same
        // ids are also used by list rows.
        TextView timeText = (TextView) findViewById(ViewResourceIds.rank_text);
        TextView matchNameText = (TextView) findViewById(ViewResourceIds.match_name_text);
        TextView levelText = (TextView) findViewById(ViewResourceIds.racer_text);
        TextView lengthText = (TextView) findViewById(ViewResourceIds.position_text);
        TextView groundZoneText = (TextView) findViewById(ViewResourceIds.odds_text);
        int matchId = (int)this.match.get("id");
        final String region = (String)this.match.get("region");
        final String date = (String)this.match.get("date");
        String regionDate = region + "  " + date;
        regionDateText.setText(regionDate);
        String time = (String)this.match.get("time");
        timeText.setText(time);
        final String name = (String)this.match.get("name");
        matchNameText.setText(name);
        String level = (String)this.match.get("level");
        levelText.setText(level);
        int groundLength = (int)this.match.get("ground_length");
        // The distance is the integer ground_length followed by the length_unit string.
        String lengthStr = String.valueOf(groundLength) + this.getString(StringResourceIds.length_unit);
        lengthText.setText(lengthStr);
        String ground = (String)this.match.get("ground");
        String groundZone = (String)this.match.get("ground_zone");
        if (groundZone == null) {
            groundZone = "";
        }
        // Spaces in the zone become '+', and a missing zone counts as empty; for example ground G
        // and zone C 3 show GC+3.
        String groundZoneStr = ground + groundZone.replaceAll(" ", "+");
        groundZoneText.setText(groundZoneStr);
        regionDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String prefix = "";
                // Two fixed region strings map to course codes HV and ST. Any other region sends
                // an empty Racecourse.
                if ("\u8dd1\u99ac\u5730".equals(region)) {
                    prefix = "HV";
                }
                else if ("\u6c99\u7530".equals(region)) {
                    prefix = "ST";
                }
                // The race number is the name with two fixed characters removed. The date gets a
                // 20 prefix for the year, so 23/05/01 becomes 2023/05/01.
                String no = name.replace("\u7b2c", "").replace("\u5834", "");
                String url2 = "https://racing.hkjc.com/racing/information/Chinese/Racing/LocalResults.aspx?RaceDate=20" + date + "&Racecourse=" + prefix + "&RaceNo=" + no;
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setData(Uri.parse(url2));
                startActivity(intent2);
            }
        });
        ((TextView)this.findViewById(ViewResourceIds.lasted_video_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date is read as yy/MM/dd: 23/05/01 sets the calendar to 2023-05-01 at local
                // midnight.
                String[] dateParts = date.split("/");
                String year = dateParts[0];
                String month = dateParts[1];
                String day = dateParts[2];
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(year) + 2000);
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long millis = calendar.getTimeInMillis();
                long now = System.currentTimeMillis();
                // races older than one day have a replay, otherwise search for the live stream
                if (now - millis > 86400000) {
                    String[] dateParts2 = date.split("/");
                    // The replay date is yyyyMMdd, so 23/05/01 gives 20230501. A name that is not
                    // a number leaves no at -1, and that value is still formatted into the URL.
                    String raceDate = String.valueOf(Integer.parseInt(dateParts2[0]) + 2000) + dateParts2[1] + dateParts2[2];
                    int no = -1;
                    try {
                        String raceNumber = name.replace("\u7b2c", "").replace("\u5834", "");
                        no = Integer.parseInt(raceNumber);
                    }
                    catch (Exception e) {
                    }
                    String url2 = "https://racing.hkjc.com/racing/video/play.asp?type=replay-full&date=" + raceDate + "&no=" + CoinBaseActivity.TWO_DIGIT_FORMAT.format(no) + "&lang=chi";
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse(url2));
                    startActivity(intent2);
                }
                else {
                    String[] dateParts2 = date.split("/");
                    // The search date is yyyy-MM-dd, and the whole query is UTF-8 encoded. If
                    // encoding fails, the raw query is used.
                    String raceDate = String.valueOf(Integer.parseInt(dateParts2[0]) + 2000) + "-" + dateParts2[1] + "-" + dateParts2[2];
                    String searchQuery = "\u8cfd\u99ac\u65e5\u5728\u7dda LIVE\u76f4\u64ad " + raceDate;
                    try {
                        searchQuery = URLEncoder.encode(searchQuery, "utf-8");
                    }
                    catch (Exception e) {
                    }
                    String url2 = "https://m.youtube.com/results?search_query=" + searchQuery;
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse(url2));
                    startActivity(intent2);
                }
            }
        });
        ((TextView)this.findViewById(ViewResourceIds.race_card_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url2 = "https://racing.hkjc.com/racing/information/Chinese/racing/RaceCard.aspx";
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setData(Uri.parse(url2));
                startActivity(intent2);
            }
        });
        ((TextView)this.findViewById(ViewResourceIds.live_odds_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url2 = "https://bet.hkjc.com/racing/pages/odds_wp.aspx?lang=ch&dv=local";
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setData(Uri.parse(url2));
                startActivity(intent2);
            }
        });
        // The three link labels keep their layout text and are only underlined.
        TextView videoTv = (TextView)findViewById(ViewResourceIds.lasted_video_text);
        SpannableString spannableString1 = new SpannableString(videoTv.getText());
        spannableString1.setSpan(new UnderlineSpan(), 0, spannableString1.length(), 0);
        videoTv.setText(spannableString1);
        TextView raceCardTv = (TextView)findViewById(ViewResourceIds.race_card_text);
        SpannableString spannableString2 = new SpannableString(raceCardTv.getText());
        spannableString2.setSpan(new UnderlineSpan(), 0, spannableString2.length(), 0);
        raceCardTv.setText(spannableString2);
        TextView oddsTv = (TextView)findViewById(ViewResourceIds.live_odds_text);
        SpannableString spannableString3 = new SpannableString(oddsTv.getText());
        spannableString3.setSpan(new UnderlineSpan(), 0, spannableString3.length(), 0);
        oddsTv.setText(spannableString3);
        // Produces 0, 200, ..., 4600 ms. Position 25 uses index 1 and waits 200 ms, so 24
        // neighbouring photo downloads start at distinct times.
        for (int i = 0; i < 24; ++i) {
            loadDelays[i] = i * 200;
        }
        // Unlike the other login prompts, this one uses startActivity, so returning from login
        // does not reach onActivityResult.
        View accountButton = findViewById(ViewResourceIds.account_btn);
        if (accountButton != null)
        {
            accountButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (getMember() != null)
                    {
                        Intent intent = new Intent(AnalystList2.this, Account.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                    }
                    else
                    {
                        Intent intentLogin = new Intent(AnalystList2.this, Login.class);
                        intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentLogin);
                        overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                    }
                }
            });
        }
        View betButton = findViewById(ViewResourceIds.bet_btn);
        if (betButton != null)
        {
            betButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Ignored if any bet, prediction or dinner click was accepted in the last 1500
                    // ms, which keeps a double tap from starting two charges.
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 1500) {
                        return;
                    }
                    lastClickTime = now;
                    // resultRequestCode -1 and pendingAction 0 make a later login result resume
                    // the bet through checkOrderAndNavigate.
                    resultRequestCode = -1;
                    pendingAction = 0;
                    HashMap member = getMember();
                    if (member == null) {
                        Intent intent = new Intent(AnalystList2.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 9999);
                        overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                    } else {
                        int memberId = (int)member.get("id");
                        String username = (String)member.get("name");
                        String url = null;
                        try {
                            if (ghostMode == 1) {
                                url = URLEncoder.encode(getString(StringResourceIds.ghost_order_prefix) + " " + match.get("date") + " " + match.get("time") + " " + match.get("region") + " " + match.get("name"));
                            } else {
                                url = URLEncoder.encode(getString(StringResourceIds.order_prefix) + " " + match.get("date") + " " + match.get("time") + " " + match.get("region") + " " + match.get("name"));
                            }
                        }
                        catch (Exception e) {
                        }
                        String content = "" + memberId + username + match.get("id") + url + "-10";
                        System.out.println("key = " + content);
                        String k = "";
                        try {
                            k = RequestSigner.sign(content);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println("key = " + k);
                        // Same steps as pendingAction 0 in checkOrderAndNavigate: if owned, open
                        // AnalystList3 with ghost_mode 0; otherwise charge 10 coins to department
                        // 0.
                        ghostMode = 0;
                        if (department0Owned) {
                            Intent intent = new Intent(AnalystList2.this, AnalystList3.class);
                            ResourceHolder rh2 = new ResourceHolder();
                            List data = new ArrayList();
                            data.add(match);
                            rh2.value = data;
                            intent.putExtra("another", rh2);
                            intent.putExtra("ghost_mode", ghostMode);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                        } else {
                            updateCoin("-10");
                        }
                    }
                }
            });
        }
        View predictionButton = findViewById(ViewResourceIds.prediction_btn);
        if (predictionButton != null)
        {
            predictionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 1500) {
                        return;
                    }
                    lastClickTime = now;
                    resultRequestCode = -1;
                    // Prediction needs only a login, not a purchase. After a login result,
                    // pendingAction 1 makes checkOrderAndNavigate refresh the flags without
                    // navigating.
                    pendingAction = 1;
                    if (getMember() != null) {
                        Intent intent = new Intent(AnalystList2.this, PredictList1.class);
                        ResourceHolder rh2 = new ResourceHolder();
                        List data = new ArrayList();
                        data.add(match);
                        rh2.value = data;
                        intent.putExtra("another", rh2);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                    } else {
                        Intent intent = new Intent(AnalystList2.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 9999);
                        overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                    }
                }
            });
        }
        View dinnerButton = findViewById(ViewResourceIds.dinner_btn);
        if (dinnerButton != null)
        {
            dinnerButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 1500) {
                        return;
                    }
                    lastClickTime = now;
                    resultRequestCode = -1;
                    pendingAction = 2;
                    if (getMember() != null) {
                        // ghostMode must be 1 before updateCoin runs so that it charges 20 coins
                        // to department 2 with the ghost prefix.
                        ghostMode = 1;
                        if (department2Owned) {
                            Intent intent = new Intent(AnalystList2.this, AnalystList3.class);
                            ResourceHolder rh2 = new ResourceHolder();
                            List data = new ArrayList();
                            data.add(match);
                            rh2.value = data;
                            intent.putExtra("another", rh2);
                            intent.putExtra("ghost_mode", ghostMode);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                        } else {
                            updateCoin("-20");
                        }
                    } else {
                        Intent intent = new Intent(AnalystList2.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 9999);
                        overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                    }
                }
            });
        }

        // The order, account, news and top-up tabs have no debounce. A guest tapping the order tab
        // logs in under 9999, and the result then resumes whatever pendingAction was last set;
        // with -1, only the flags are refreshed.
        View orderTabView = findViewById(ViewResourceIds.order_btn);
        if (orderTabView != null) {
            orderTabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (AnalystList2.this.getMember() != null) {
                        Intent intent2 = new Intent(AnalystList2.this, OrderList.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AnalystList2.this.startActivity(intent2);
                        AnalystList2.this.overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                    }
                    else {
                        Intent intentLogin2 = new Intent(AnalystList2.this, Login.class);
                        intentLogin2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AnalystList2.this.startActivityForResult(intentLogin2, 9999);
                        AnalystList2.this.overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                    }
                }
            });
        }
        TextView accountBtn = (TextView)this.findViewById(ViewResourceIds.account_tab);
        accountBtn.setText(StringResourceIds.account);
        accountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (AnalystList2.this.getMember() != null) {
                    Intent intent2 = new Intent(AnalystList2.this, Account.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AnalystList2.this.startActivity(intent2);
                    AnalystList2.this.overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                }
                else {
                    Intent intentLogin2 = new Intent(AnalystList2.this, Login.class);
                    intentLogin2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AnalystList2.this.startActivityForResult(intentLogin2, 9999);
                    AnalystList2.this.overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                }
            }
        });
        TextView newsBtn = (TextView)this.findViewById(ViewResourceIds.news_btn);
        newsBtn.setText(StringResourceIds.news);
        newsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent2 = new Intent(AnalystList2.this, NewsList.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AnalystList2.this.startActivity(intent2);
                AnalystList2.this.overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
            }
        });
        TextView topupBtn = (TextView)this.findViewById(ViewResourceIds.topup_btn);
        topupBtn.setText(StringResourceIds.recharge);
        topupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // pendingAction -1 and resultRequestCode 0 make a login result open the recharge
                // list instead of resuming a purchase.
                pendingAction = -1;
                resultRequestCode = 0;
                if (getMember() != null) {
                    Intent intent2 = new Intent(AnalystList2.this, RechargeListActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AnalystList2.this.startActivity(intent2);
                    AnalystList2.this.overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                }
                else {
                    Intent intent2 = new Intent(AnalystList2.this, Login.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AnalystList2.this.startActivityForResult(intent2, 9999);
                    AnalystList2.this.overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
                }
            }
        });
        // Loads the first page using the server URL built from match.
        this.reloadListView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Runs on every return to this screen, so ownership flags and labels are refreshed after
     * purchases made elsewhere. An expired match is never queried, and both of its departments
     * count as owned.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if (((int)this.match.get("expired")) == 0) {
            this.loadOrderStatus();
        }
        else {
            this.department0Owned = true;
            this.department2Owned = true;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    TextView betTv = (TextView)findViewById(ViewResourceIds.bet_tv);
                    betTv.setText(getString(StringResourceIds.expired_label));
                    TextView dinnerTv = (TextView)findViewById(ViewResourceIds.dinner_tv);
                    dinnerTv.setText(getString(StringResourceIds.expired_label));
                }
            });
        }
    }

    /**
     * Shown when a charge is refused. Confirming dismisses it and opens the recharge list.
     */
    class RechargePromptDialog extends DialogBase
    {
        public RechargePromptDialog()
        {
            super(AnalystList2.this);
        }

        @Override
        public String getTitle()
        {
            return AnalystList2.this.getString(StringResourceIds.recharge_prompt);
        }

        @Override
        public String getMessage()
        {
            return "";
        }

        @Override
        public void onConfirm()
        {
            this.dismiss();
            Intent intent = new Intent(AnalystList2.this, RechargeListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
        }
    }

    /**
     * Shown after a successful charge for departmentType. Confirming marks that department owned
     * in the activity, calls refreshMemberInfo, and then closes the dialog.
     */
    class ActionConfirmDialog extends DialogBase
    {
        int departmentType;

        public ActionConfirmDialog(int departmentType)
        {
            super(AnalystList2.this);
            this.departmentType = departmentType;
        }

        @Override
        public String getTitle()
        {
            return AnalystList2.this.getString(StringResourceIds.purchase_success);
        }

        @Override
        public String getMessage()
        {
            return "";
        }

        @Override
        public void onConfirm()
        {
            // Types 0, 1 and 2 each set their own flag; any other value only refreshes.
            int departmentType = this.departmentType;
            if (departmentType == 0) {
                AnalystList2.this.department0Owned = true;
            }
            if (departmentType == 1) {
                AnalystList2.this.department1Owned = true;
            }
            if (departmentType == 2) {
                AnalystList2.this.department2Owned = true;
            }
            refreshMemberInfo();
            this.dismiss();
        }
    }
}
