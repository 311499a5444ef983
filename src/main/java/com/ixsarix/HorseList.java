/*
 * Shows the race history of one horse handed in through the "another" extra, fills a header with
 * that horse's profile and images, shows a banner ad, and gates access to the analyst pages behind
 * order checks and coin charges. The base list activity fetches rows from getServerUrl and calls
 * bindItem for each row, and bindItem compares every row with the one after it in items to show
 * signed changes. A login result (request 9999) leads either to the recharge list or to
 * checkOrderStatus, whose callback opens AnalystList3 or calls submitCoinUpdate; that call's
 * dialog sets the unlock flags and refreshes the member. horseInfo is filled in onCreate from the
 * launching intent, and almost every method reads it.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import dialog.DialogBase;
import app.media.ImageResponseHandler;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import imaging.ImageLoaderRequest;

/**
 * Acts as its own list provider, row binder and item click listener; onCreate registers it with
 * the base class under each of those roles.
 */
public class HorseList extends ListBaseActivity implements ListViewProvider, BetActionListener, ItemClickListener,
        ItemViewBinder {
    /**
     * Only reloadListView touches this private field in this class, setting it back to 0.
     */
    private int pendingStage = 0;

    private AdView adView;

    /**
     * Filled in onCreate with multiples of 200 for its 24 slots, so slot 3 holds 600.
     */
    int[] scrollOffsets = new int[24];
    String keyword = "";
    /**
     * The single map passed in by the launching activity; this class reads horse_name, horse_code,
     * horse_year_code, id, date, time, region, name and expired from it.
     */
    HashMap horseInfo = null;

    /**
     * 1 makes submitCoinUpdate use the ghost match prefix and department type 2; the value is also
     * sent to AnalystList3 as "ghost_mode".
     */
    int ghostMode = 0;
    /**
     * Read in the checkOrderStatus callback: 0 runs the 10-coin analyst path, 2 runs the 20-coin
     * premium path, and any other value makes that callback do nothing further.
     */
    int stage = -1;
    /**
     * When 0, a login result opens the recharge list instead of checking orders for this race.
     */
    int rechargeStage = -1;
    long lastUpdateTime = -1;

    /**
     * Cleared at the start of checkOrderStatus, then set by order lookups, by CoinGrantDialog, or
     * by onActivityResult for expired races; onMemberRefreshed opens the analyst page only if the
     * analyst or premium flag is true.
     */
    boolean analystUnlocked = false;
    boolean ghostUnlocked = false;
    boolean premiumAnalystUnlocked = false;

    @Override
    public String getServerUrl() {
        // Stays empty when no horse is known, so the URL then carries no horse filter.
        String extra = "";
        if (horseInfo != null) {
            String horseName = (String) horseInfo.get("horse_name");
            // URL-encodes the name, so a space becomes '+'; if encoding throws, the raw name is
            // used instead.
            try {
                horseName = URLEncoder.encode(horseName, "utf-8");
            } catch (Exception e) {
            }

            // The trailing ampersand stays, so the returned URL always ends with '&'.
            extra = "horse_name=" + horseName + "&";
        }

        String url = "https://www.racing-stats.example/service/SelectMatchHistoryByHorseServlet?device_type=0&" + extra;
        System.out.println("url = " + url);
        return url;
    }

    @Override
    public void loadListView(JSONObject response) throws JSONException {
        // Parsing is left entirely to the base class; this override adds nothing.
        super.loadListView(response);

    }

    @Override
    public void reloadListView() {
        // Paging goes back to the first page and cached images are dropped before the base reload,
        // so a refresh starts over instead of adding to the old rows.
        this.startPage = 1;
        pendingStage = 0;
        imageCache.clear();

        super.reloadListView();
    }

    @Override
    public void updateListView(List list) {
        super.updateListView(list);
    }

    /**
     * Charges the logged-in member the given coin amount (a negative string such as "-10") for
     * this race. It builds a match name, signs a key from the request fields and sends the update.
     * A success record opens CoinGrantDialog and anything else opens RechargePromptDialog. With no
     * member it returns without a request.
     */
    public void submitCoinUpdate(String amount) {
        HashMap member = getMember();
        if (member != null) {
            int id = (Integer) member.get("id");
            String name = (String) member.get("name");

            String matchName = null;
            int departmentType = 0;

            try {
                // Ghost mode sends department_type 2, which CoinGrantDialog later turns into
                // premiumAnalystUnlocked; every other mode sends 0, which unlocks the plain
                // analyst page.
                if (this.ghostMode == 1) {
                    departmentType = 2;
                    // The one-argument URLEncoder.encode uses the platform default charset; any
                    // exception here is swallowed and the request still goes out.
                    matchName = URLEncoder.encode(getString(StringResourceIds.ghost_match_prefix) + " " + horseInfo.get("date") + " "
                            + horseInfo.get("time") + " " + horseInfo.get("region") + " "
                            + horseInfo.get("name"));
                } else {
                    matchName = URLEncoder.encode(getString(StringResourceIds.match_prefix) + " " + horseInfo.get("date") +
                            " " + horseInfo.get("time") + " " + horseInfo.get("region") + " "
                            + horseInfo.get("name"));
                }
            } catch (Exception e) {
            }

            // The signed input joins member id, member name, race id, encoded match name and
            // amount with no separators, for example 7, "amy", 42, the name and "-10" in that
            // order; changing the order changes the key.
            String key = id + name + horseInfo.get("id") + matchName + amount;
            System.out.println("key = " + key);
            try {
                key = RequestSigner.sign(key);
            } catch (Exception e) {
                e.printStackTrace();
                // If signing fails, the request is still sent, with an empty key.
                key = "";
            }

            System.out.println("key = " + key);

            // The member name goes into the query as is, while match_name is the encoded form
            // built above.
            String url = "https://www.racing-stats.example/service/UpdateMemberCoinServlet?member_type=0&device_type=0&service_type=0&department_type=" + departmentType + "&id=" + id + "&name=" + name + "&match_id=" + horseInfo.get("id") + "&match_name=" + matchName + "&coin=" + amount + "&key=" + key;
            System.out.println("url = " + url);

            // Copied into a final local so the anonymous handler can capture the department type.
            final int status = departmentType;
            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray res) {
                    // A failure goes only to the default handler; no dialog is shown and no flag
                    // changes.
                    super.onFailure(statusCode, headers, error, res);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    try {
                        // Only the first record is checked: success 1 leads to the grant dialog
                        // and any other value to the recharge prompt. An empty list shows nothing,
                        // and parse errors are swallowed.
                        List list = MediaHelper.parseJsonList(res, "data");
                        if (!list.isEmpty()) {
                            HashMap map = (HashMap) list.get(0);
                            Integer successObj = (Integer) map.get("success");
                            if (successObj == 1) {
                                CoinGrantDialog dialog = new CoinGrantDialog(status);
                                dialog.show();
                            } else {

                                RechargePromptDialog dialog = new RechargePromptDialog();
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {

                    }
                }

            });
        }
    }

    /**
     * Returns the whole days from d1 to d2, with both given as year/month/day split on '/'. A
     * four-digit year is used as is and a two-digit year has 2000 added; any other length keeps
     * the current year. Both calendars start from the current time, so their time-of-day fields
     * match and cancel. For example, day 1 to day 15 of the same month gives 14, and a d2 before
     * d1 gives a negative count. Fewer than three parts, or non-numeric parts, throw; bindItem
     * catches this.
     */
    public int daysBetween(String d1, String d2) {
        String from[] = d1.split("/");
        String y1 = from[0];
        String m1 = from[1];
        String d1_str = from[2];
        Calendar cal1 = Calendar.getInstance();
        if (y1.length() == 4) {
            cal1.set(Calendar.YEAR, Integer.parseInt(y1));
        } else if (y1.length() == 2) {
            cal1.set(Calendar.YEAR, Integer.parseInt(y1) + 2000);
        }

        // Calendar months run from 0, so the parsed month is lowered by one.
        cal1.set(Calendar.MONTH, Integer.parseInt(m1) - 1);
        cal1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d1_str));

        long t1 = cal1.getTimeInMillis();

        String to[] = d2.split("/");
        String y2 = to[0];
        String m2 = to[1];
        String d2_str = to[2];
        Calendar cal2 = Calendar.getInstance();
        if (y2.length() == 4) {
            cal2.set(Calendar.YEAR, Integer.parseInt(y2));
        } else if (y2.length() == 2) {
            cal2.set(Calendar.YEAR, Integer.parseInt(y2) + 2000);
        }

        cal2.set(Calendar.MONTH, Integer.parseInt(m2) - 1);
        cal2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d2_str));

        long t2 = cal2.getTimeInMillis();
        // Divides the millisecond gap by the milliseconds in a day; integer division drops any
        // partial day.
        return (int) ((t2 - t1) / (24 * 60 * 60 * 1000));
    }

    /**
     * Called only from the MobileAds initialization callback in onCreate, so the ad view is loaded
     * after the SDK is ready.
     */
    public void loadAd() {
        adView = (AdView) findViewById(ViewResourceIds.adView);
        final AdRequest adRequest
                = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Clears all unlock flags, then asks the server for this member's orders on this race. Each
     * record with success 1 unlocks the analyst page (department_type 0) or the premium page
     * (department_type 2) and marks its label as purchased. The finally block then acts on stage
     * even if parsing failed. Without a member, no request is sent and the flags stay cleared.
     */
    public void checkOrderStatus() {
        analystUnlocked = false;
        ghostUnlocked = false;
        premiumAnalystUnlocked = false;

        HashMap member = getMember();
        if (member != null) {
            int id = (Integer) member.get("id");
            String name = (String) member.get("name");

            String url = "https://www.racing-stats.example/service/SelectOrderServlet?member_type=0&device_type=0&service_type=0&user_id=" + id + "&product_id=" + horseInfo.get("id");
            System.out.println("url = " + url);
            MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray res) {
                    super.onFailure(statusCode, headers, error, res);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    try {
                        List list = MediaHelper.parseJsonList(res, "data");

                        for (int i = 0; i < list.size(); i++) {
                            HashMap map = (HashMap) list.get(i);
                            Integer successObj = (Integer) map.get("success");
                            if (successObj == 1) {
                                Integer departmentType = (Integer) map.get("department_type");

                                if (departmentType == 0) {
                                    analystUnlocked = true;

                                    // Label updates go through runOnUiThread so they run on the
                                    // main thread whichever thread delivers the response.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView paidText0 = (TextView) findViewById(ViewResourceIds.paidText0);
                                            paidText0.setText(getString(StringResourceIds.purchased));
                                        }
                                    });
                                }

                                if (departmentType == 2) {
                                    premiumAnalystUnlocked = true;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView paidTextX = (TextView) findViewById(ViewResourceIds.paidTextX);
                                            paidTextX.setText(getString(StringResourceIds.purchased));
                                        }
                                    });
                                }
                            }
                        }

                    } catch (Exception e) {
                    } finally {
                        // Open the analyst list if already paid, otherwise charge coins (or ask to log in)
                        if (stage == 0) {
                            // The member is read again here; if it is now absent, Login is opened
                            // with request code 9999, and its result comes back through
                            // onActivityResult.
                            HashMap member = getMember();
                            if (member != null) {
                                int id = (Integer) member.get("id");
                                String name = (String) member.get("name");

                                String matchName = null;
                                try {
                                    if (ghostMode == 1) {
                                        matchName = URLEncoder.encode(getString(StringResourceIds.ghost_match_prefix) + " " + horseInfo.get("date") + " "
                                                + horseInfo.get("time") + " " + horseInfo.get("region") + " "
                                                + horseInfo.get("name"));
                                    } else {
                                        matchName = URLEncoder.encode(getString(StringResourceIds.match_prefix) + " " + horseInfo.get("date") +
                                                " " + horseInfo.get("time") + " " + horseInfo.get("region") + " "
                                                + horseInfo.get("name"));
                                    }
                                } catch (Exception e1) {
                                }

                                String key = id + name + horseInfo.get("id") + matchName + "-10";
                                System.out.println("key = " + key);
                                try {
                                    key = RequestSigner.sign(key);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    key = "";
                                }
                                System.out.println("key = " + key);

                                // Stage 0 is the plain analyst path, so ghost mode is reset before
                                // the page is opened or the charge is made; submitCoinUpdate then
                                // sends department type 0.
                                ghostMode = 0;
                                // An existing order skips the charge: horseInfo is wrapped as a
                                // one-item list in a ResourceHolder under "another", the same
                                // shape onCreate reads.
                                if (analystUnlocked) {
                                    Intent intent = new Intent(HorseList.this, AnalystList3.class);
                                    ResourceHolder anotherInfo = new ResourceHolder();
                                    List list = new ArrayList();
                                    list.add(horseInfo);
                                    anotherInfo.value = list;
                                    intent.putExtra("another", anotherInfo);
                                    intent.putExtra("ghost_mode", ghostMode);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(intent);

                                    overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
                                } else {
                                    // Charges 10 coins; access is granted later, when
                                    // CoinGrantDialog is confirmed.
                                    submitCoinUpdate("-10");

                                }
                            } else {
                                Intent intent = new Intent(HorseList.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // 9999 is the only request code onActivityResult acts on.
                                startActivityForResult(intent, 9999);

                                overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
                            }
                        } else if (stage == 2) {
                            HashMap member = getMember();
                            if (member != null) {
                                // Ghost mode is set before the charge, so submitCoinUpdate sends
                                // department type 2, the type that sets premiumAnalystUnlocked.
                                ghostMode = 1;
                                if (premiumAnalystUnlocked) {
                                    Intent intent = new Intent(HorseList.this, AnalystList3.class);
                                    ResourceHolder anotherInfo = new ResourceHolder();
                                    List list = new ArrayList();
                                    list.add(horseInfo);
                                    anotherInfo.value = list;
                                    intent.putExtra("another", anotherInfo);
                                    intent.putExtra("ghost_mode", ghostMode);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(intent);

                                    overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
                                } else {
                                    // Charges 20 coins for the premium path; as above, the flag is
                                    // set only when the grant dialog is confirmed.
                                    submitCoinUpdate("-20");
                                }
                            } else {
                                Intent intent = new Intent(HorseList.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, 9999);

                                overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
                            }
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onMemberRefreshed() {
        // Opens the analyst page only when the analyst or premium flag is set; ghostUnlocked alone
        // does not open it.
        if (!analystUnlocked && !premiumAnalystUnlocked) {
            return;
        }

        Intent intent = new Intent(HorseList.this, AnalystList3.class);
        ResourceHolder anotherInfo = new ResourceHolder();
        List list = new ArrayList();
        list.add(horseInfo);
        anotherInfo.value = list;


        intent.putExtra("another", anotherInfo);
        // Passes the current ghostMode so AnalystList3 receives the same mode used for the charge.
        intent.putExtra("ghost_mode", ghostMode);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
    }

    /**
     * Caches the row's cells in the row view's tag, so findViewById runs only the first time a
     * view is bound.
     */
    static class HorseRowHolder {
        TextView country;
        TextView dayDiff;
        TextView region;
        TextView ground;
        TextView groundLength;
        TextView groundLengthDiff;
        TextView groundQuality;
        TextView matchLevel;
        TextView matchLevelDiff;
        TextView rank;
        TextView position;
        TextView score;
        TextView scoreDiff;
        TextView racer;
        TextView trainer;
        TextView distance;
        TextView pound;
        TextView poundDiff;
        TextView weight;
        TextView weightDiff;
        TextView process;
        TextView trend;
        TextView partFinishTime;
        TextView finishTime;
        TextView equipment;
        TextView odds;
    }

    @Override
    public void bindItem(View rowView, HashMap map, int position) {
        // A recycled row view already carries its holder in the tag; only a new view runs the
        // lookups below.
        HorseRowHolder holder = (HorseRowHolder) rowView.getTag();
        if (holder == null) {
            holder = new HorseRowHolder();

            holder.country = (TextView) rowView.findViewById(ViewResourceIds.ho_country);
            holder.dayDiff = (TextView) rowView.findViewById(ViewResourceIds.ho_day_diff);
            holder.region = (TextView) rowView.findViewById(ViewResourceIds.ho_region);
            holder.ground = (TextView) rowView.findViewById(ViewResourceIds.ho_ground);
            holder.groundLength = (TextView) rowView.findViewById(ViewResourceIds.ho_ground_length);
            holder.groundLengthDiff = (TextView) rowView.findViewById(ViewResourceIds.ho_ground_length_diff);
            holder.groundQuality = (TextView) rowView.findViewById(ViewResourceIds.ho_ground_quality);
            holder.matchLevel = (TextView) rowView.findViewById(ViewResourceIds.ho_match_level);
            holder.matchLevelDiff = (TextView) rowView.findViewById(ViewResourceIds.ho_match_level_diff);
            holder.rank = (TextView) rowView.findViewById(ViewResourceIds.ho_rank);
            holder.position = (TextView) rowView.findViewById(ViewResourceIds.ho_position);
            holder.score = (TextView) rowView.findViewById(ViewResourceIds.ho_score);
            holder.scoreDiff = (TextView) rowView.findViewById(ViewResourceIds.ho_score_diff);
            holder.racer = (TextView) rowView.findViewById(ViewResourceIds.ho_racer);
            holder.trainer = (TextView) rowView.findViewById(ViewResourceIds.ho_trainer);
            holder.distance = (TextView) rowView.findViewById(ViewResourceIds.ho_distance);
            holder.pound = (TextView) rowView.findViewById(ViewResourceIds.ho_pound);
            holder.poundDiff = (TextView) rowView.findViewById(ViewResourceIds.ho_pound_diff);
            holder.weight = (TextView) rowView.findViewById(ViewResourceIds.ho_weight);
            holder.weightDiff = (TextView) rowView.findViewById(ViewResourceIds.ho_weight_diff);
            holder.process = (TextView) rowView.findViewById(ViewResourceIds.ho_process);
            holder.trend = (TextView) rowView.findViewById(ViewResourceIds.ho_trend);
            holder.partFinishTime = (TextView) rowView.findViewById(ViewResourceIds.ho_part_finish_time);
            holder.finishTime = (TextView) rowView.findViewById(ViewResourceIds.ho_finish_time);
            holder.equipment = (TextView) rowView.findViewById(ViewResourceIds.ho_equipment);
            holder.odds = (TextView) rowView.findViewById(ViewResourceIds.ho_odds);
        }

        // Values of the following row, used to show the change against this row
        String prevDate = null;
        // -1 and null mean "no following row"; any matching diff cell is then left blank.
        int prevGroundLength = -1;
        int prevMatchLevel = -1;
        int prevScore = -1;
        int prevPound = -1;
        int prevWeight = -1;
        try {
            // The next item in the list is the comparison row. On the last row, or when a field is
            // missing or malformed, the exception stops the reads, and fields read before the
            // failure keep their values.
            HashMap prevRow = (HashMap) items.get(position + 1);
            prevDate = (String) prevRow.get("match_date");
            prevGroundLength = Integer.parseInt((String) prevRow.get("match_ground_length"));
            // Only the character at index 1 of the level is parsed, so a level written "C3"
            // compares as 3.
            prevMatchLevel = Integer.parseInt(((String) prevRow.get("match_level")).substring(1, 2));
            prevScore = (Integer) prevRow.get("score");
            prevPound = (Integer) prevRow.get("pound");
            prevWeight = (Integer) prevRow.get("weight");
        } catch (Exception e) {
        }

        int id = (Integer) map.get("id");
        String matchDate = (String) map.get("match_date");
        holder.country.setText(matchDate);
        try {
            if (prevDate != null) {
                // The gap runs from the following row's date to this row's date, so a 14-day gap
                // shows "+14" in opaque yellow.
                int thisDayDiff = daysBetween(prevDate, matchDate);
                {
                    holder.dayDiff.setText("+" + thisDayDiff);
                    holder.dayDiff.setTextColor(0xFFFFFF00);
                }
            } else {
                // Cleared on every path, so a recycled view never shows a gap from an earlier row.
                holder.dayDiff.setText("");
            }

        } catch (Exception ex) {
            holder.dayDiff.setText("");
        }

        String ground = (String) map.get("match_ground");
        String groundZone = (String) map.get("match_ground_zone");
        // A missing zone becomes empty, and spaces in it become '+', so ground "X" with zone "A 2"
        // shows "XA+2".
        String groundFullText = (groundZone == null) ? "" : groundZone;
        groundFullText = groundFullText.replaceAll(" ", "+");
        holder.ground.setText(ground + groundFullText);
        // Ground text containing that character gets the parsed hex colour; all other ground text
        // is white.
        if (ground.contains("全")) {
            holder.ground.setTextColor(Color.parseColor("#964B00"));
        } else {
            holder.ground.setTextColor(0xFFFFFFFF);
        }

        String region = (String) map.get("match_region");
        holder.region.setText(region);

        String groundLength = (String) map.get("match_ground_length");
        holder.groundLength.setText(groundLength);
        try {
            // Positive changes show "+n" in green, negative ones show their own minus sign in red,
            // and no change leaves the cell blank; for example, 1400 after 1200 shows "+200".
            if (prevGroundLength != -1) {
                int diff = Integer.parseInt(groundLength) - prevGroundLength;
                if (diff > 0) {
                    holder.groundLengthDiff.setText("+" + diff);
                    holder.groundLengthDiff.setTextColor(0xFF00FF00);
                } else if (diff < 0) {
                    holder.groundLengthDiff.setText("" + diff);
                    holder.groundLengthDiff.setTextColor(0xFFFF0000);
                } else {
                    holder.groundLengthDiff.setText("");
                }
            } else {
                holder.groundLengthDiff.setText("");
            }

        } catch (Exception ex) {
            holder.groundLengthDiff.setText("");
        }

        String groundQuality = (String) map.get("match_ground_quality");
        holder.groundQuality.setText(groundQuality);

        String matchLevel = (String) map.get("match_level");
        holder.matchLevel.setText(matchLevel);
        try {
            if (prevMatchLevel != -1) {
                // The level comparison is inverted, so a lower number counts as a rise: "C2" after
                // "C4" gives diff -2 and shows "+2" in green.
                int diff = Integer.parseInt(matchLevel.substring(1, 2)) - prevMatchLevel;
                if (diff < 0) {
                    holder.matchLevelDiff.setText("+" + (-diff));
                    holder.matchLevelDiff.setTextColor(0xFF00FF00);
                } else if (diff > 0) {
                    holder.matchLevelDiff.setText("-" + diff);
                    holder.matchLevelDiff.setTextColor(0xFFFF0000);
                } else {
                    holder.matchLevelDiff.setText("");
                }
            } else {
                holder.matchLevelDiff.setText("");
            }

        } catch (Exception ex) {
            holder.matchLevelDiff.setText("");
        }

        int rank = (Integer) map.get("rank");
        // A rank of -1 shows the not_available string instead of a number.
        if (rank == -1) {
            holder.rank.setText(StringResourceIds.not_available);
        } else {
            holder.rank.setText(String.valueOf(rank));
        }

        int position_o = (Integer) map.get("position");
        // A position of -1 shows the no_position string instead of a number.
        if (position_o == -1) {
            holder.position.setText(StringResourceIds.no_position);
        } else {
            holder.position.setText(String.valueOf(position_o));
        }
        int score = (Integer) map.get("score");
        // A score of -1 is shown as "N/A"; the change cell below depends only on whether the
        // following row's score was found.
        if (score == -1) {
            holder.score.setText("N/A");
        } else {
            holder.score.setText(String.valueOf(score));
        }
        try {
            // Same coloured signed change as ground length: for example, 85 after 80 shows "+5" in
            // green.
            if (prevScore != -1) {
                int diff = score - prevScore;
                if (diff > 0) {
                    holder.scoreDiff.setText("+" + diff);
                    holder.scoreDiff.setTextColor(0xFF00FF00);
                } else if (diff < 0) {
                    holder.scoreDiff.setText("" + diff);
                    holder.scoreDiff.setTextColor(0xFFFF0000);
                } else {
                    holder.scoreDiff.setText("");
                }
            } else {
                holder.scoreDiff.setText("");
            }

        } catch (Exception ex) {
            holder.scoreDiff.setText("");
        }

        String racer = (String) map.get("racer");
        holder.racer.setText(racer);

        String trainer = (String) map.get("trainer");
        holder.trainer.setText(trainer);

        String distance = (String) map.get("distance");
        holder.distance.setText(distance);

        // Pound has no -1 display case and is always shown as a number; its change cell follows
        // the same green/red rule.
        int pound = (Integer) map.get("pound");
        holder.pound.setText(String.valueOf(pound));
        try {
            if (prevPound != -1) {
                int diff = pound - prevPound;
                if (diff > 0) {
                    holder.poundDiff.setText("+" + diff);
                    holder.poundDiff.setTextColor(0xFF00FF00);
                } else if (diff < 0) {
                    holder.poundDiff.setText("" + diff);
                    holder.poundDiff.setTextColor(0xFFFF0000);
                } else {
                    holder.poundDiff.setText("");
                }
            } else {
                holder.poundDiff.setText("");
            }

        } catch (Exception ex) {
            holder.poundDiff.setText("");
        }

        // Weight is handled like pound: the raw number, then a signed, coloured change from the
        // following row.
        int weight = (Integer) map.get("weight");
        holder.weight.setText(String.valueOf(weight));
        try {
            if (prevWeight != -1) {
                int diff = weight - prevWeight;
                if (diff > 0) {
                    holder.weightDiff.setText("+" + diff);
                    holder.weightDiff.setTextColor(0xFF00FF00);
                } else if (diff < 0) {
                    holder.weightDiff.setText("" + diff);
                    holder.weightDiff.setTextColor(0xFFFF0000);
                } else {
                    holder.weightDiff.setText("");
                }
            } else {
                holder.weightDiff.setText("");
            }
        } catch (Exception ex) {
            holder.weightDiff.setText("");
        }

        String process = (String) map.get("process");
        holder.process.setText(process);

        String partFinishTime = (String) map.get("part_finish_time");

        int trend = (Integer) map.get("trend");
        // Trend codes 0 to 4 and -1 map to string resources; any other code leaves the cell's text
        // as it was.
        if (trend == 0) {
            holder.trend.setText(StringResourceIds.trend_0);
        } else if (trend == 1) {
            holder.trend.setText(StringResourceIds.trend_1);
        } else if (trend == 2) {
            holder.trend.setText(StringResourceIds.trend_2);
        } else if (trend == 3) {
            holder.trend.setText(StringResourceIds.trend_3);
        } else if (trend == 4) {
            holder.trend.setText(StringResourceIds.trend_4);
        } else if (trend == -1) {
            holder.trend.setText(StringResourceIds.trend_unknown);
        }

        holder.partFinishTime.setText(partFinishTime);

        String finishTime = (String) map.get("finish_time");
        holder.finishTime.setText(finishTime);

        String equipment = (String) map.get("equipment");
        holder.equipment.setText(equipment);

        String odds = (String) map.get("odds");
        holder.odds.setText(odds);

        // Storing the holder in the tag here lets later binds of this view skip the lookups.
        rowView.setTag(holder);
    }

    @Override
    public int getListViewId() {
        // Hooks the base class uses to find the list view, the header content layout and the row
        // layout.
        return ViewResourceIds.listView;
    }

    @Override
    public int getItemLayout() {
        return LayoutResourceIds.horse_list_row;
    }

    @Override
    public int getContentLayout() {
        return LayoutResourceIds.horse_list_header;
    }

    /**
     * Row taps do nothing on this screen.
     */
    @Override
    public void onItemClick(View viewholder, Activity activity, int i, HashMap map) {
    }

    /**
     * Acts only on the login result (request code 9999) and ignores resultCode. When rechargeStage
     * is 0, a logged-in member goes to the recharge list and anyone else is sent back to Login.
     * Otherwise a race whose expired value is 0 has its orders checked, and any other value
     * unlocks both pages for free with no server call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9999) {
            if (rechargeStage == 0) {
                HashMap member = getMember();
                if (member != null) {
                    Intent intent = new Intent(HorseList.this, RechargeListActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    HorseList.this.startActivity(intent);

                    overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
                } else {
                    Intent intent = new Intent(HorseList.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HorseList.this.startActivityForResult(intent, 9999);

                    overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
                }
            } else {
                int expired = (Integer) horseInfo.get("expired");
                if (expired == 0) {
                    checkOrderStatus();
                } else {
                    analystUnlocked = true;
                    premiumAnalystUnlocked = true;

                    // onActivityResult already runs on the main thread, and runOnUiThread runs the
                    // block at once in that case.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView paidText0 = (TextView) findViewById(ViewResourceIds.paidText0);
                            paidText0.setText(getString(StringResourceIds.unlocked_free));

                            TextView paidTextX = (TextView) findViewById(ViewResourceIds.paidTextX);
                            paidTextX.setText(getString(StringResourceIds.unlocked_free));
                        }
                    });
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config, binder and click listener are set before super.onCreate runs.
        setConfig(this);
        setItemBinder(this);
        setItemClickListener(this);

        super.onCreate(savedInstanceState);
        // The launching activity must supply "another" holding a list whose first map is the
        // horse; the lines below read horseInfo directly.
        ResourceHolder anotherInfo = (ResourceHolder) getIntent().getSerializableExtra("another");
        if (anotherInfo != null) {
            horseInfo = ((List<HashMap>) anotherInfo.value).get(0);
        }

        ((MainApplication) getApplication()).setCurrentActivity(this);

        setListener(this);

        TextView horseName = (TextView) findViewById(ViewResourceIds.horseNameView);
        horseName.setText((String) horseInfo.get("horse_name"));

        TextView photoUrl = (TextView) findViewById(ViewResourceIds.ho_photoUrl);
        // Tapping the link label opens an external browser page built from horse_year_code and
        // horse_code; nothing happens while horseInfo is null.
        photoUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (horseInfo != null) {
                    String id = (String) horseInfo.get("horse_code");
                    String url = "https://racing.hkjc.com/racing/information/Chinese/Horse/Horse.aspx?HorseId=HK_"
                            + ((String) horseInfo.get("horse_year_code")) + "_" + id;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });

        // Each slot i holds i * 200, so slot 23 holds 4600.
        for (int i = 0; i < 24; i++) {
            scrollOffsets[i] = i * 200;
        }

        // The listed devices are registered as ad test devices before MobileAds.initialize, so
        // they receive test ads.
        List<String> testDeviceIds = new ArrayList<String>();

        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("2D9DF293A23BDA58C53B826C5F044174");
        testDeviceIds.add("063285507442BDE0589C52752F04E89E");
        testDeviceIds.add("11EA3EACFA1E4FD6F7387EFEDF982DCD");
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // loadAd waits for SDK initialization to finish instead of running in line.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadAd();
            }
        });

        // Starts the history list fetch; the profile request below runs alongside it.
        reloadListView();

        String name = (String) horseInfo.get("horse_name");
        try {
            name = URLEncoder.encode(name, "utf-8");
        } catch (Exception e) {
        }
        // Looks the horse up by its encoded name; if encoding fails, the raw name is sent.
        String url = "https://www.racing-stats.example/service/SelectHorseServlet?member_type=00&" + "name=" + name;
        System.out.println("url = " + url);
        MediaHelper.sendRequest(url, new JsonResponseHandler("data") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                System.out.println("success 000");
                try {
                    List list = MediaHelper.parseJsonList(res, "data");
                    // The header is filled only when the first record reports success 1; any other
                    // result, or an exception, leaves it unchanged.
                    if (!list.isEmpty()) {
                        HashMap horse = (HashMap) list.get(0);
                        Integer successObj = (Integer) horse.get("success");
                        if (successObj == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Fills header labels whose ids are also used by row cells:
                                    // age goes into the region view, colour into the ground-length
                                    // view, sex into the ground-quality view, owner into the
                                    // match-level view and father into the rank view.
                                    TextView country = (TextView) findViewById(ViewResourceIds.ho_country);
                                    country.setText((String) horse.get("country"));

                                    TextView region = (TextView) findViewById(ViewResourceIds.ho_region);
                                    region.setText(String.valueOf(((Integer) horse.get("age"))));

                                    TextView ground = (TextView) findViewById(ViewResourceIds.ho_ground_length);
                                    ground.setText((String) horse.get("color"));

                                    TextView groundQuality = (TextView) findViewById(ViewResourceIds.ho_ground_quality);
                                    groundQuality.setText((String) horse.get("sex"));

                                    TextView matchLevel = (TextView) findViewById(ViewResourceIds.ho_match_level);
                                    matchLevel.setText((String) horse.get("owner"));

                                    TextView rank = (TextView) findViewById(ViewResourceIds.ho_rank);
                                    String father = (String) horse.get("father");
                                    // A null or empty father shows the not_available string.
                                    if (father == null || "".equals(father)) {
                                        rank.setText(StringResourceIds.not_available);
                                    } else {
                                        rank.setText((String) horse.get("father"));
                                    }

                                    String url = "https://racing.hkjc.com/racing/content/images/Horse/" + horse.get("code") + "_l.jpg";
                                    System.out.println("url = " + url);
                                    // Posting to rootView starts the photo request after the
                                    // current UI pass; the photo view is made visible only once a
                                    // bitmap has been decoded.
                                    rootView.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            MediaHelper.sendSharedRequest(url, new ImageResponseHandler() {
                                                @Override
                                                public void onImageDecoded(Bitmap bitmap) {
                                                    ImageView imageView = (ImageView) findViewById(ViewResourceIds.horsePhoto);
                                                    imageView.setImageBitmap(bitmap);
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    });

                                    // The colour image loads through ImageLoaderRequest straight
                                    // into horseColor; failures are swallowed and leave that view
                                    // as it was.
                                    try {
                                        String colorUrl = "https://racing.hkjc.com/racing/content/Images/RaceColor/" + horse.get("code") + ".gif";
                                        System.out.println("url = " + colorUrl);
                                        ImageLoaderRequest.with(HorseList.this)
                                                .load(colorUrl)
                                                .prepare()
                                                .into((ImageView) findViewById(ViewResourceIds.horseColor));
                                    } catch (Exception e1) {
                                    }
                                }

                            });

                        }
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class; this screen keeps no resources that need releasing.
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shown after a successful charge. status holds the department type from submitCoinUpdate: on
     * confirm, 0 sets the analyst flag, 1 sets the ghost flag and 2 sets the premium flag.
     */
    class CoinGrantDialog extends DialogBase {
        int status;

        public CoinGrantDialog(int s) {
            super(HorseList.this);

            status = s;
        }

        @Override
        public String getTitle() {
            return getString(StringResourceIds.purchase_success);
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {

            if (status == 0) {
                analystUnlocked = true;
            }

            if (status == 1) {
                ghostUnlocked = true;
            }

            if (status == 2) {
                premiumAnalystUnlocked = true;
            }

            // The member info is refreshed before the dialog closes, so it reflects the new flags
            // and coin balance.
            HorseList.this.refreshMemberInfo();


            dismiss();
        }

    }

    /**
     * Shown when the coin update reports no success; confirming closes it and opens the recharge
     * list.
     */
    class RechargePromptDialog extends DialogBase {
        public RechargePromptDialog() {
            super(HorseList.this);
        }

        @Override
        public String getTitle() {
            return getString(StringResourceIds.recharge_prompt);
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public void onConfirm() {

            // The dialog is dismissed first, so it is closed before the recharge screen opens.
            dismiss();

            Intent intent = new Intent(HorseList.this, RechargeListActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
        }
    }
}
