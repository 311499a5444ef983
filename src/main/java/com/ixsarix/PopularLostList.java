/*
 * Shows one racer's popular-lost statistics in a list and lets the user switch the payout type
 * between "Q" and "W" with two underlined tabs. The racer arrives in the "another" intent extra as
 * the first map in a ResourceHolder list. getServerUrl builds the query from that map and from
 * payoutType. ListBaseActivity loads the rows and hands each one to bindItem. A banner ad loads
 * once Mobile Ads initialization finishes in onCreate. A rewarded interstitial is loaded and shown
 * the first time the horizontal table scrolls 200 pixels or more.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.res.BetActionListener;
import app.res.ItemViewBinder;
import app.res.ItemClickListener;
import app.res.DrawableResourceIds;
import app.res.ViewResourceIds;
import app.res.ResourceHolder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularLostList extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {
    private RewardedInterstitialAd rewardedAd;

    private AdView adView;

    /**
     * Reset to 0 together with startPage on every reloadListView, so each payout switch starts
     * again from the first page.
     */
    private int pageNumber = 0;
    private int memberId = -1;
    private String memberName = null;
    private int adminLevel = -1;
    /**
     * Filled in onCreate with 200 * i, so index 3 holds 600 and index 23 holds 4600.
     */
    int[] scrollOffsets = new int[24];
    /**
     * Sent as the payout query parameter. It starts as "Q", and each tab handler sets it to "Q" or
     * "W" before reloading.
     */
    String payoutType = "Q";

    String racerName = null;

    /**
     * Sent unchanged as the type query parameter.
     */
    int type = 1;
    HashMap unusedParams = new HashMap();
    HashMap userInfo = null;
    /**
     * The first map of the intent's ResourceHolder list. Its "racer" entry supplies both the title
     * text and the name parameter.
     */
    HashMap racerInfo = null;
    boolean unusedFlag = false;

    @Override
    public String getServerUrl() {
        // Stays empty when no racer map was passed, and then the URL ends at "device_type=0&". For
        // racer "A B" with payout W, params becomes "name=A+B&type=1&payout=W&", because
        // URLEncoder turns a space into "+".
        String params = "";
        if (this.racerInfo!=null) {
            String name = null;
            try {
                // If encoding throws, name stays null and string concatenation writes the text
                // "null" into the query.
                name = URLEncoder.encode((String)this.racerInfo.get("racer"), "utf-8");
            } catch (Exception e) {
            }

            params += "name=" + name + "&";
            params += "type=" + type + "&";
            params += "payout=" + payoutType + "&";
        }

        String url = "https://www.racing-stats.example/app/SelectPopularLostStatisticsServlet?device_type=0&" + params;

        System.out.println("url = " + url);

        return url;
    }

    @Override
    public void loadListView(JSONObject result) throws JSONException {
        super.loadListView(result);
    }

    /**
     * Goes back to the first page and clears imageCache before the base class fetches again. The
     * tab handlers and onCreate rely on this to show data for the new payoutType.
     */
    @Override
    public void reloadListView() {
        startPage = 1;
        pageNumber = 0;
        imageCache.clear();
        super.reloadListView();
    }

    @Override
    public void updateListView(List members) {
        super.updateListView(members);
        findViewById(DrawableResourceIds.Y3).setVisibility(View.GONE);
    }

    /**
     * Read on the background thread after a rewarded ad loads. When false, the ad is kept in
     * rewardedAd but not shown.
     */
    boolean autoShowEnabled=true;

    /**
     * Set on the first scroll of 200 pixels or more. Because only the scroll listener checks and
     * sets it, the second Mobile Ads initialization and the rewarded load run at most once per
     * activity instance.
     */
    boolean adTriggered = false;
    // 加载激励广告
    public void loadRewardedAd() {
        String adUnitId = "ca-app-pub-0000000000000000/0000000000"; // 替换为你的激励广告单元ID
        RewardedInterstitialAd.load(
            this,
            adUnitId,
            new AdManagerAdRequest.Builder().build(),
            new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // 广告加载失败
                    System.out.println("RewardedInterstitialAd onAdFailedToLoad " + adError.getMessage());
                    // Cleared on failure so that a previously stored ad is not kept after a failed
                    // reload.
                    rewardedAd = null;
                }

                @Override
                public void onAdLoaded(RewardedInterstitialAd ad) {
                    // 广告加载成功
                    System.out.println("RewardedInterstitialAd onAdLoaded");
                    // Stored before the delayed show thread starts, because that thread reads the
                    // field rather than the callback argument.
                    rewardedAd = ad;

                    // The one-second wait happens on a separate thread so the main thread is not
                    // blocked. The show call is then posted back with runOnUiThread, because
                    // presenting the ad is UI work.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (autoShowEnabled) {
                                try {
                                    Thread.sleep(1000L);
                                } catch (Exception e) {
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reward callback is empty, so watching the ad grants
                                        // nothing in this class.
                                        rewardedAd.show(PopularLostList.this, new OnUserEarnedRewardListener() {
                                            @Override
                                            public void onUserEarnedReward(RewardItem rewardItem) {
                                                // 用户完成广告观看
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        );
    }

    public void loadBannerAd() {
        // Called only from the initialization callback in onCreate, so the banner request is made
        // after Mobile Ads is ready.
        adView = findViewById(DrawableResourceIds.g);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Caches a row's TextViews in the row's tag, so a recycled row skips its findViewById lookups.
     */
    static class RowHolder {
        TextView dateText, matchNameText, nameText, horseNameText, oddsText, rankText, rankTextExtra;
    }

    @Override
    public void bindItem(View row, HashMap map, int position) {
        // Reuses the tag holder when present and builds it only for a new row. It then fills the
        // text from the map keys date, match_name, name, horse_name, odds and rank, each of which
        // is cast to String.
        RowHolder rowHolder = (RowHolder)row.getTag();
        if (rowHolder == null) {
            rowHolder = new RowHolder();
            rowHolder.dateText = (TextView) row.findViewById(DrawableResourceIds.B0);
            rowHolder.matchNameText = (TextView) row.findViewById(DrawableResourceIds.N0);
            rowHolder.nameText = (TextView) row.findViewById(DrawableResourceIds.R0);
            rowHolder.horseNameText = (TextView) row.findViewById(DrawableResourceIds.V0);
            rowHolder.oddsText = (TextView) row.findViewById(DrawableResourceIds.W0);
            rowHolder.rankText = (TextView) row.findViewById(DrawableResourceIds.X0);
            rowHolder.rankTextExtra = (TextView) row.findViewById(DrawableResourceIds.X0);
        }

        rowHolder.dateText.setText((String)map.get("date"));
        rowHolder.matchNameText.setText((String) map.get("match_name"));
        rowHolder.nameText.setText((String) map.get("name"));
        rowHolder.horseNameText.setText((String) map.get("horse_name"));

        rowHolder.oddsText.setText((String) map.get("odds"));
        rowHolder.rankText.setText((String) map.get("rank"));

        // Stored after binding so the next bind of this recycled row finds the holder.
        row.setTag(rowHolder);
    }

    @Override
    public int getListViewId() {
        return DrawableResourceIds.Q2;
    }

    @Override
    public int getItemLayout() {
        return ViewResourceIds.e0;
    }

    /**
     * Left empty, so tapping a statistics row does nothing.
     */
    @Override
    public void onItemClick(View row, Activity listBaseActivity, int position, HashMap controlMap) {
    }

    @Override
    public int getContentLayout() {
        return ViewResourceIds.f0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setConfig(this);
        setItemClickListener(this);
        setItemBinder(this);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The holder's value must be a List whose first element is the racer map. Without the
        // extra, racerInfo stays null and the query carries no racer parameters.
        ResourceHolder holder = (ResourceHolder)intent.getSerializableExtra("another");
        if (holder!=null) {
            this.racerInfo = (HashMap)((List)holder.value).get(0);
        }
        ((MainApplication) getApplication()).setCurrentActivity(this);

        // adminLevel is read inside its own try block. A missing "admin" entry fails to unbox to
        // int, and the caught exception leaves adminLevel at -1.
        userInfo=getMember();
        memberId = (Integer)userInfo.get("id");
        memberName = (String)userInfo.get("name");
        try {
            adminLevel = (Integer)userInfo.get("admin");
        } catch (Exception e) {
        }

        ((TextView)findViewById(DrawableResourceIds.b3)).setText((String)racerInfo.get("racer"));

        // The underline marks the active tab. Z3, the "Q" tab, starts underlined.
        TextView payoutX2 = (TextView)findViewById(DrawableResourceIds.Z3);
        SpannableString content = new SpannableString(payoutX2.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        payoutX2.setText(content);
        ((TextView)findViewById(DrawableResourceIds.Z3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Underlines Z3 and resets k6 to a plain String, which drops k6's underline span.
                // It then selects payout "Q" and reloads.
                TextView payoutX2 = (TextView)findViewById(DrawableResourceIds.Z3);
                SpannableString content = new SpannableString(payoutX2.getText());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                payoutX2.setText(content);

                TextView payoutW = (TextView)findViewById(DrawableResourceIds.k6);
                payoutW.setText(payoutW.getText().toString());

                payoutType = "Q";

                reloadListView();
            }
        });

        ((TextView)findViewById(DrawableResourceIds.k6)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the Z3 handler: underlines k6, strips the span from Z3 by resetting it
                // to plain text, then selects payout "W" and reloads.
                TextView payoutW = (TextView)findViewById(DrawableResourceIds.k6);
                SpannableString content = new SpannableString(payoutW.getText());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                payoutW.setText(content);

                TextView payoutX2 = (TextView)findViewById(DrawableResourceIds.Z3);
                payoutX2.setText(payoutX2.getText().toString());

                payoutType = "W";

                reloadListView();
            }
        });

        for (int i = 0; i<24; i++) {
            scrollOffsets[i] = 200 * i;
        }

        HorizontalScrollView scrollView = findViewById(DrawableResourceIds.a5);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scroll positions below 200 are ignored. After the flag is set, later scrolls do
                // nothing. The rewarded load waits for initialization to complete.
                if (scrollX >= 200 && !adTriggered) {
                    adTriggered = true;
                    MobileAds.initialize(PopularLostList.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            loadRewardedAd();
                        }
                    });
                }
            }
        });
        // The test device list is applied with MobileAds.setRequestConfiguration before the initialization and ad
        // requests below.
        List testDeviceIds = new ArrayList();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("2D9DF293A23BDA58C53B826C5F044174");
        testDeviceIds.add("063285507442BDE0589C52752F04E89E");
        testDeviceIds.add("11EA3EACFA1E4FD6F7387EFEDF982DCD");
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // Its completion callback loads the banner, so loadBannerAd runs after the SDK reports it
        // is ready.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadBannerAd();
            }
        });

        // Running the Z3 click handler applies the "Q" tab state and reloads the list. Together
        // with the reload at the end of onCreate, startup therefore triggers two reloads, both
        // with payoutType "Q".
        View initView = findViewById(DrawableResourceIds.Z3);
        if (initView != null) {
            initView.callOnClick();
        }

        reloadListView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
