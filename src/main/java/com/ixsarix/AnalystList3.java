/*
 * Shows one race's per-horse analysis table, fetched from a server, under a header built from the
 * match map passed in the "another" extra. onCreate reads ghostMode and registers this object as
 * the list's config, item listener and binder. It then fills the header, wires the buttons and
 * clicks the "all" tab, which sets tabIndex and calls reloadMatches to start the first load.
 * getServerUrl builds the request from matchData, tabIndex and ghostMode, and updateListView trims
 * the rows by filterMode before passing them on. ghostMode also picks the row layout, which header
 * columns show, the table width and which cells bindItem fills. Banner and rewarded ads are
 * started from onCreate and from the first wide horizontal scroll.
 */
package com.ixsarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.res.BetActionListener;
import app.res.ItemClickListener;
import app.res.ItemViewBinder;
import app.res.RequestSigner;
import app.res.ResourceHolder;

import app.media.MediaHelper;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalystList3 extends ListBaseActivity implements BetActionListener, ItemClickListener, ItemViewBinder {

    /**
     * Caches each row's TextViews in the row's tag, so findViewById runs only while a row has no
     * holder. Each field is named after the data key it shows; equipment is looked up as
     * R.id.remark.
     */
    static class RowHolder {
        TextView rowNo;
        TextView rank;
        TextView code;
        TextView horseName;
        TextView horseCode;
        TextView position;
        TextView racer;
        TextView pound;
        TextView trainer;
        TextView owner;
        TextView historyCount;
        TextView predictLevel;
        TextView averageSpeed;
        TextView averageAcceleration;
        TextView hurtDesc;
        TextView equipment;
        TextView horseTrend;
        TextView predictFinishTime2;
        TextView predictAcceleration;
        TextView positionWinPercentage;
        TextView positionWinPositionPercentage;
        TextView horseWinPercentage;
        TextView horseWinPositionPercentage;
        TextView horseTotalLostPercentage;
        TextView ghostWinUnpopularPercentage;
        TextView ghostWinPositionUnpopularPercentage;
        TextView ghostLostPopularPercentage;
        TextView ghostLostPositionPopularPercentage;
        TextView racerWinPercentage;
        TextView racerWinPositionPercentage;
        TextView ghostRacerWinUnpopularPercentage;
        TextView ghostRacerWinPositionUnpopularPercentage;
        TextView ghostRacerLostPopularPercentage;
        TextView ghostRacerLostPositionPopularPercentage;
        TextView trainerWinPercentage;
        TextView trainerWinPositionPercentage;
        TextView ghostTrainerWinUnpopularPercentage;
        TextView ghostTrainerWinPositionUnpopularPercentage;
        TextView ghostTrainerLostPopularPercentage;
        TextView ghostTrainerLostPositionPopularPercentage;
        TextView racerTrainerWinPercentage;
        TextView racerTrainerWinPositionPercentage;
        TextView ghostOwnerWinUnpopularPercentage;
        TextView ghostOwnerWinPositionUnpopularPercentage;
        TextView ghostOwnerLostPopularPercentage;
        TextView ghostOwnerLostPositionPopularPercentage;
        TextView predictScore;
    }
	
    /**
     * Reset to 0 along with startPage whenever reloadListView runs.
     */
    private int pageIndex = 0;  // 用于标识当前加载的页面索引
    /**
     * memberId, memberName and adminLevel are filled from getMember() in onCreate. adminLevel
     * stays -1 when the "admin" value is missing or is not an Integer, because that cast failure
     * is caught.
     */
    private int memberId = -1;
    private String memberName = null;
    private int adminLevel = -1;
    /**
     * onCreate fills the 24 entries with steps of 200: 0, 200, 400, up to 4600 for index 23.
     */
    int[] scrollOffsets = new int[24];
    int selectedRowIndex = -1;
    /**
     * 0 for the "all" tab and 1 for the "hot" tab; getServerUrl sends it as the hot parameter.
     */
    int tabIndex = 0;
    /**
     * -1 means nothing pending. The recharge button sets 0 when it opens Login, and onActivityResult
     * reads and clears it when the 9999 login result returns.
     */
    int pendingRechargeAction=-1;
    /**
     * 0 keeps only the first five rows in updateListView and 1 keeps every row. The R.id.leiya
     * button flips it.
     */
    int filterMode = 0;
    HashMap rowCache = new HashMap();
    /**
     * Member map read once in onCreate; null when getMember() has no user. The click handlers call
     * getMember() again instead of reading this field.
     */
    HashMap userInfo;
    /**
     * The first element of the list inside the "another" extra. onCreate reads its "id" without a
     * null check, so the activity needs that extra to start.
     */
    HashMap matchData;
    boolean reloading=false;
    private AdView adView;
    /**
     * Read once from the "ghost_mode" extra. Besides the URL parameter, it picks the row layout,
     * the header columns, the table width and whether bindItem fills the ghost cells.
     */
    int ghostMode=0; // [0=只显示真实数据, 1=显示真实数据及幽灵数据]

    /**
     * Set by the load callback in loadRewardedAd and cleared to null when loading fails.
     */
    private RewardedInterstitialAd rewardedAd;
    boolean adsLoaded = false;
    /**
     * When false, a loaded rewarded ad is kept in rewardedAd but not shown.
     */
    boolean adEnabled = true; // 在这里控制广告启用或禁用

    View selectedRow = null;  // 存储当前选中的行
    /**
     * Starts as opaque white. Each row click overwrites it with the clicked row's colour, so the
     * next click can put that colour back.
     */
    int selectedRowColor = 0xFFFFFFFF;  // 存储选中行的初始颜色
    
    @Override
    public String getServerUrl(){
        // The base query always ends with '&', and every added parameter also ends with '&'. For
        // example, match id 123, tabIndex 0 and ghostMode 1 give
        // "...device_type=0&match_id=123&hot=0&ghost_mode=1&key=<signature>&".
        String url = "https://www.race-analysis.example/service/SelectMatchAnalysisServlet?device_type=0&";
        
        if(matchData!=null){
        	// The unboxing throws if "id" is missing or is not an Integer.
        	String match_id = String.valueOf((int)(Integer)matchData.get("id"));
        	url += "match_id="+match_id + "&";
        	url += "hot="+tabIndex+"&";
        	url += "ghost_mode="+ghostMode+"&";
            try {
            	// match_id has already been added to the URL, so the variable is reused to hold
            	// the signature of that id. If sign throws, the key parameter is left off and the
            	// rest of the URL stands.
            	match_id = RequestSigner.sign(match_id);
            	url += "key="+match_id + "&";
            }catch(Exception e) {
            	// 签名失败时不带 key
            }
        }
        
        System.out.println("url = "+url);
        return url;
    }

    @Override
    public void loadListView(JSONObject jsonObject) throws JSONException{
        // Passes the server's JSON to the base class unchanged.
        super.loadListView(jsonObject);
    }
    
    @Override
    public void reloadListView(){
		// Restarts paging at page 1 and empties the rows before the base reload, so a tab or
		// filter change replaces the table rather than appending to it.
		startPage = 1;
		pageIndex=0;
        items.clear();
    	super.reloadListView();
    }
    
    @Override
    public void updateListView(List list){
    	
    	// 过滤模式 0 只显示前 5 条
    	if(filterMode==0){
    		// Copies at most the first five rows. A shorter list ends the loop when list.get
    		// throws, and the break leaves the rows copied so far. For example, three rows give i
    		// = 0, 1 and 2, then the exception at i = 3. A row that isn't a HashMap also stops the
    		// copy at that point.
    		List newList = new ArrayList();
			for(int i=0;i<5;i++){
				try{
					newList.add((HashMap)list.get(i));
				}catch(Exception e){
					break;
				}
			}
			super.updateListView(newList);
		}else {
			super.updateListView(list);
		}
    	
		// Runs after either branch. It hides the progress bar that reloadMatches and the filter
		// button show.
		findViewById(R.id.progressBar).setVisibility(View.GONE);
    }
    
    /**
     * Returns without any request when memberName equals this exact value.
     */
    public void loadRewardedAd() {
        if("85200000000".equals(memberName)){
            return;
        }
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";

        // Loads asynchronously. The callback below gets either the ad or the error, and no result
        // is returned from this method.
        RewardedInterstitialAd.load(
                this,
                adUnitId,
                new AdManagerAdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        System.out.println("RewardedInterstitialAd onAdFailedToLoad "+loadAdError.getMessage());
                        // Clearing the field means no ad is kept from a failed load.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd loadedInterstitialAd) {
                        System.out.println("RewardedInterstitialAd onAdLoaded");
                        rewardedAd = loadedInterstitialAd;

                        // Waits one second on a background thread, then shows the ad on the UI
                        // thread, because Android views may only be touched there. adEnabled is
                        // checked before the wait, not after it.
                        new Thread(new Runnable(){

                            @Override
                            public void run() {
                                if(adEnabled){
                                    try {
                                        Thread.sleep(1000);
                                    }catch(Exception e){}
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            // The reward callback is empty, so earning the reward
                                            // changes nothing in this activity.
                                            rewardedAd.show(AnalystList3.this, new OnUserEarnedRewardListener() {
                                                @Override
                                                public void onUserEarnedReward(RewardItem rewardItem) {
                                                }
                                            });
                                        }
                                    });
                                }
                            }

                        }).start();
                    }
                });
    }

    /**
     * Runs from the MobileAds.initialize callback in onCreate. The layout must contain R.id.adView or the
     * call below throws.
     */
    public void loadBannerAd() {
        adView = (AdView)findViewById(R.id.adView);
        // 请求横幅广告
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void reloadMatches(){
    	// Sets the reloading flag, starts the reload, then shows the progress bar that
    	// updateListView hides when the rows arrive.
    	reloading=  true;
    	reloadListView();
    	findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }
    
	@Override
	public void bindItem(View rowView, HashMap data, int index) {

        // The holder is stored in the tag only at the end of this method. If binding throws
        // partway, the row keeps no holder and its views are looked up again on the next bind.
        RowHolder holder = (RowHolder)rowView.getTag();
        if(holder==null) {
            holder = new RowHolder();
            holder.rowNo = (TextView) rowView.findViewById(R.id.rowNo);
            holder.rank = (TextView) rowView.findViewById(R.id.rank);
            holder.code = (TextView) rowView.findViewById(R.id.code);
            holder.horseName = (TextView) rowView.findViewById(R.id.horseName);
            holder.horseCode = (TextView) rowView.findViewById(R.id.horseCode);
            holder.position = (TextView) rowView.findViewById(R.id.position);
            holder.racer = (TextView) rowView.findViewById(R.id.racer);
            holder.pound = (TextView) rowView.findViewById(R.id.pound);
            holder.trainer = (TextView) rowView.findViewById(R.id.trainer);
            holder.owner = (TextView) rowView.findViewById(R.id.owner);
            holder.historyCount = (TextView) rowView.findViewById(R.id.count);
            holder.predictLevel = (TextView) rowView.findViewById(R.id.predict_level);
            holder.averageSpeed = (TextView) rowView.findViewById(R.id.speed);
            holder.averageAcceleration = (TextView) rowView.findViewById(R.id.acceleration);
            holder.predictFinishTime2 = (TextView) rowView.findViewById(R.id.finish_time);
            holder.predictAcceleration = (TextView) rowView.findViewById(R.id.acceleration2);

            holder.positionWinPercentage = (TextView) rowView.findViewById(R.id.position_win_percentage_horse);
            holder.positionWinPositionPercentage = (TextView) rowView.findViewById(R.id.position_win_position_percentage_horse);
            holder.horseWinPercentage = (TextView) rowView.findViewById(R.id.win_percentage_horse);
            holder.horseWinPositionPercentage = (TextView) rowView.findViewById(R.id.win_position_percentage_horse);
            holder.horseTotalLostPercentage = (TextView) rowView.findViewById(R.id.total_lost_percentage_horse);


            holder.ghostWinUnpopularPercentage = (TextView) rowView.findViewById(R.id.win_percentage_unpopular_ghost);
            holder.ghostWinPositionUnpopularPercentage = (TextView) rowView.findViewById(R.id.win_position_percentage_unpopular_ghost);
            holder.ghostLostPopularPercentage = (TextView) rowView.findViewById(R.id.lost_percentage_popular_ghost);
            holder.ghostLostPositionPopularPercentage = (TextView) rowView.findViewById(R.id.lost_position_percentage_popular_ghost);

            holder.racerWinPercentage = (TextView) rowView.findViewById(R.id.win_percentage_racer);
            holder.racerWinPositionPercentage = (TextView) rowView.findViewById(R.id.win_position_percentage_racer);
            holder.ghostRacerWinUnpopularPercentage = (TextView) rowView.findViewById(R.id.win_percentage_unpopular_racer_ghost);
            holder.ghostRacerWinPositionUnpopularPercentage = (TextView) rowView.findViewById(R.id.win_position_percentage_unpopular_racer_ghost);
            holder.ghostRacerLostPopularPercentage = (TextView) rowView.findViewById(R.id.lost_percentage_popular_racer_ghost);
            holder.ghostRacerLostPositionPopularPercentage = (TextView) rowView.findViewById(R.id.lost_position_percentage_popular_racer_ghost);

            holder.trainerWinPercentage = (TextView) rowView.findViewById(R.id.win_percentage_trainer);
            holder.trainerWinPositionPercentage = (TextView) rowView.findViewById(R.id.win_position_percentage_trainer);
            holder.ghostTrainerWinUnpopularPercentage = (TextView) rowView.findViewById(R.id.win_percentage_unpopular_trainer_ghost);
            holder.ghostTrainerWinPositionUnpopularPercentage = (TextView) rowView.findViewById(R.id.win_position_percentage_unpopular_trainer_ghost);
            holder.ghostTrainerLostPopularPercentage = (TextView) rowView.findViewById(R.id.lost_percentage_popular_trainer_ghost);
            holder.ghostTrainerLostPositionPopularPercentage = (TextView) rowView.findViewById(R.id.lost_position_percentage_popular_trainer_ghost);

            holder.racerTrainerWinPercentage = (TextView) rowView.findViewById(R.id.win_percentage_racer_trainer);
            holder.racerTrainerWinPositionPercentage = (TextView) rowView.findViewById(R.id.win_position_percentage_racer_trainer);

            holder.ghostOwnerWinUnpopularPercentage = (TextView) rowView.findViewById(R.id.win_percentage_owner_ghost);
            holder.ghostOwnerWinPositionUnpopularPercentage = (TextView) rowView.findViewById(R.id.win_position_percentage_owner_ghost);
            holder.ghostOwnerLostPopularPercentage = (TextView) rowView.findViewById(R.id.lost_percentage_popular_owner_ghost);
            holder.ghostOwnerLostPositionPopularPercentage = (TextView) rowView.findViewById(R.id.lost_position_percentage_popular_owner_ghost);


            holder.hurtDesc = (TextView) rowView.findViewById(R.id.hurt_desc);
            holder.equipment = (TextView) rowView.findViewById(R.id.remark);
            holder.horseTrend = (TextView) rowView.findViewById(R.id.horse_trend);
            holder.predictScore = (TextView) rowView.findViewById(R.id.predict_score);
        }
        
        // Each bind installs a fresh listener that captures this rowView and replaces the previous
        // listener. Clicking puts the last selected row back to its saved colour, remembers this
        // row and then starts the selection animation on it.
        rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 恢复上一个选中的行的颜色
                if (AnalystList3.this.selectedRow != null) {
                	// Only the previously selected row is restored. Rows that were never clicked
                	// keep whatever background bindItem gave them.
                	AnalystList3.this.selectedRow.setBackgroundColor(AnalystList3.this.selectedRowColor);
                }

                // 更新新选中的行
                AnalystList3.this.selectedRow = rowView;
                // The colour saved for the next restore is read from the clicked row's background.
                // It stays unchanged when that background isn't a plain ColorDrawable.
                Drawable background = rowView.getBackground();
                if (background instanceof ColorDrawable) {
                	AnalystList3.this.selectedRowColor = ((ColorDrawable) background).getColor();
                }

                // 应用动画背景
                rowView.setBackgroundResource(R.anim.row_selected);
			}
		});
        
        // 设置行号
        holder.rowNo.setText(String.valueOf(index+1));
        // 设置不同颜色
        if(index%4==0) {
        	holder.rowNo.setTextColor(Color.RED);
        } else if(index%4 ==1) {
        	holder.rowNo.setTextColor(Color.YELLOW);
        } else if(index%4 == 2) {
        	holder.rowNo.setTextColor(Color.CYAN);
        } else if(index%4 == 3) {
        	holder.rowNo.setTextColor(Color.GREEN);
        }

        // 名次
        try{
        	// -1 and 99 give a blank, as does any value above 4. For example, rank 3 shows "3" and
        	// rank 7 shows "". A missing or non-Integer rank throws into the catch, which also
        	// blanks the field.
        	int rank = (Integer)data.get("rank");
        	if(rank!=-1 && rank!=99){
	        	if(rank<=4){
		            holder.rank.setText(String.valueOf(rank));
		    	}else{
			    	holder.rank.setText("");
		        }
	        }else{
		    	holder.rank.setText("");
	        }
        }catch(Exception e){
        	e.printStackTrace();
        	holder.rank.setText("");
        }
        
        
        
        try{
        	// The code arrives as a String and is parsed, so "07" shows as "7". A non-numeric
        	// value throws, and the catch only logs it, leaving the recycled row's previous text.
        	int code = Integer.parseInt((String)data.get("code"));
        	if(code!=-1){
        		holder.code.setText(String.valueOf(code));
        	}else{
        		holder.code.setText("");
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        // 点击马名跳转到马匹页面
        String horse_code = (String)data.get("horse_code");
        String horse_name = (String)data.get("horse_name");
        // The whole name is underlined so it reads as a link.
        SpannableString horse_name_un = new SpannableString(horse_name);
        horse_name_un.setSpan(new UnderlineSpan(), 0, horse_name_un.length(), 0);
        holder.horseName.setText(horse_name_un);
        // Opens HorseList with this row's map wrapped in a one-element list inside a
        // ResourceHolder under "another". This is the same shape onCreate reads for matchData.
        holder.horseName.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnalystList3.this, HorseList.class);
                ResourceHolder h = new ResourceHolder();
                List list = new ArrayList();
                list.add(data);
                h.value = list;
                intent.putExtra("another", h);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
        // 马号
        holder.horseCode.setText(horse_code);
        
        // 设置磅数
        String pound = "" + (data.get("pound"))+"+"+data.get("weight");
        holder.pound.setText(pound);
        
        // 骑师
        String racer = (String)data.get("racer");
        holder.racer.setText(racer);
        
        // 师名 
        String trainer = (String)data.get("trainer");
        holder.trainer.setText(trainer);
        
        // 马主 
        String ownerName = (String)data.get("owner");
        holder.owner.setText(ownerName);
        
        // 次数
        try{
        	// A null count becomes the text "null". A non-Integer value throws and is only logged.
        	Integer historyCount = (Integer)data.get("history_count");
            String count = String.valueOf(historyCount);
            holder.historyCount.setText(count);
        }catch(Exception e){
        	e.printStackTrace();
        }
        

        // Level
        try{
            // The label is the level plus one, so level 0 shows "1". Levels 0 to 6 shade the row
            // from black up to mid grey in steps of 0x10, and levels 7 to 10 share the level_high
            // colour. Any other level leaves the background as it was. A null level throws at the
            // addition, before any colour is set.
            Integer predict_level = (Integer)data.get("predict_level");
            holder.predictLevel.setText(String.valueOf(predict_level+1));

            if(predict_level==0){ // 0-黑色
                rowView.setBackgroundColor(Color.parseColor("#000000"));
            }else if(predict_level==1){
                rowView.setBackgroundColor(Color.parseColor("#101010"));
            }else if(predict_level==2){
                rowView.setBackgroundColor(Color.parseColor("#202020"));
            }else if(predict_level==3){
                rowView.setBackgroundColor(Color.parseColor("#303030"));
            }else if(predict_level==4){
                rowView.setBackgroundColor(Color.parseColor("#404040"));
            }else if(predict_level==5){
                rowView.setBackgroundColor(Color.parseColor("#505050"));
            }else if(predict_level==6){
                rowView.setBackgroundColor(Color.parseColor("#606060"));
            }else if(predict_level==7){
                rowView.setBackgroundColor(getResources().getColor(R.color.level_high));
            }else if(predict_level==8){
                rowView.setBackgroundColor(getResources().getColor(R.color.level_high));
            }else if(predict_level==9){
                rowView.setBackgroundColor(getResources().getColor(R.color.level_high));
            }else if(predict_level==10){
                rowView.setBackgroundColor(getResources().getColor(R.color.level_high));
            }
        }catch(Exception e){
        	e.printStackTrace();
        }

        // 排位
        String position = String.valueOf((Integer)data.get("position"));
        if(!"-1".equals(position)){
            holder.position.setText(position);
            holder.predictScore.setBackgroundColor(getResources().getColor(R.color.score_bg));
        }else{
            holder.position.setText("N/A");
            holder.predictScore.setBackgroundColor(getResources().getColor(R.color.score_bg_na));
            rowView.setBackgroundColor(Color.parseColor("#ff0000"));
        }

        // 速度
        String speed = (String)data.get("average_speed");
        // The speed string is shown as sent, followed by "m/s".
        holder.averageSpeed.setText(speed+"m/s");
        
        // 加速度
		String acceleration = (String)data.get("average_acceleration");
		holder.averageAcceleration.setText(acceleration+"m/s");
        
        // 伤患描述
        String hurt_desc = (String)data.get("hurt_desc");
        // Null and empty both fall back to the no_data string.
        if(hurt_desc!=null && !hurt_desc.isEmpty()){
        	holder.hurtDesc.setText(hurt_desc);
        }else{
        	holder.hurtDesc.setText(R.string.no_data);
        }
        
        // 装备
        try{
	        String equipment = (String)data.get("equipment");
	        // The literal "N/A" is treated the same as empty. The surrounding try also covers a
	        // value that isn't a String.
	        if(equipment!=null && !equipment.isEmpty() && !equipment.equals("N/A")){
	        	holder.equipment.setText(equipment);
	        }else{
	        	holder.equipment.setText(R.string.no_data);
	        }
        }catch(Exception e){
        	holder.equipment.setText(R.string.no_data);
        }
        
        // 走势
        Integer horse_trend = (Integer)data.get("horse_trend");
        // A missing trend throws out of bindItem, because this block is outside any try. Values
        // other than -1 to 4 keep the recycled row's text.
        if(horse_trend==0){
        	holder.horseTrend.setText(R.string.horse_trend_0);
        }else if(horse_trend==1){
        	holder.horseTrend.setText(R.string.horse_trend_1);
        }else if(horse_trend==2){
        	holder.horseTrend.setText(R.string.horse_trend_2);
        }else if(horse_trend==3){
        	holder.horseTrend.setText(R.string.horse_trend_3);
        }else if(horse_trend==4){
        	holder.horseTrend.setText(R.string.horse_trend_4);
        }else if(horse_trend==-1){
        	holder.horseTrend.setText(R.string.horse_trend_unknown);
        }

        // Predict W% (馬匹往績)
		String position_win_percentage_horse = (String)data.get("position_win_percentage");
		if(Double.parseDouble(position_win_percentage_horse)<0){
			holder.positionWinPercentage.setText(R.string.percentage_na);
		}else {
			holder.positionWinPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(position_win_percentage_horse)*100) + "%");
		}

		// Predict P% (馬匹往績)
		String position_win_position_percentage_horse = (String)data.get("position_win_position_percentage");
		if(Double.parseDouble(position_win_position_percentage_horse)<0){
			holder.positionWinPositionPercentage.setText(R.string.percentage_na);
		}else {
			holder.positionWinPositionPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(position_win_position_percentage_horse) * 100) + "%");
		}

		// Predict W% (Horse)
		String win_percentage_horse = (String)data.get("horse_win_percentage");
		if(Double.parseDouble(win_percentage_horse)<0){
			holder.horseWinPercentage.setText(R.string.percentage_na);
		}else {
			holder.horseWinPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(win_percentage_horse) * 100) + "%");
		}

		// Predict P% (Horse)
		String win_position_percentage_horse = (String)data.get("horse_win_position_percentage");
		if(Double.parseDouble(win_position_percentage_horse)<0){
			holder.horseWinPositionPercentage.setText(R.string.percentage_na);
		}else {
			holder.horseWinPositionPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(win_position_percentage_horse) * 100) + "%");
		}

		// Predict L% (Horse)
		String total_lost_percentage_horse = (String)data.get("horse_total_lost_percentage");
		if(Double.parseDouble(total_lost_percentage_horse)<0){
			holder.horseTotalLostPercentage.setText(R.string.percentage_na);
		}else {
			holder.horseTotalLostPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(total_lost_percentage_horse) * 100) + "%");
		}

		// Predict W% (騎師)
		String win_percentage_racer = (String)data.get("racer_win_percentage");
		if(Double.parseDouble(win_percentage_racer)<0){
			holder.racerWinPercentage.setText(R.string.percentage_na);
		}else {
			holder.racerWinPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(win_percentage_racer) * 100) + "%");
		}

		// Predict P% (騎師)
		String win_position_percentage_racer = (String)data.get("racer_win_position_percentage");
		if(Double.parseDouble(win_position_percentage_racer)<0){
			holder.racerWinPositionPercentage.setText(R.string.percentage_na);
		}else {
			holder.racerWinPositionPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(win_position_percentage_racer) * 100) + "%");
		}

		// Predict W% (練馬師)
		String trainer_win_percentage = (String)data.get("trainer_win_percentage");
		if(Double.parseDouble(trainer_win_percentage)<0){
			holder.trainerWinPercentage.setText(R.string.percentage_na);
		}else {
			holder.trainerWinPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(trainer_win_percentage) * 100) + "%");
		}

		// Predict P% (練馬師)
		String trainer_win_position_percentage = (String)data.get("trainer_win_position_percentage");
		if(Double.parseDouble(trainer_win_position_percentage)<0){
			holder.trainerWinPositionPercentage.setText(R.string.percentage_na);
		}else {
			holder.trainerWinPositionPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(trainer_win_position_percentage) * 100) + "%");
		}

		// Predict W% (騎師練馬師配搭)
		String racer_trainer_win_percentage = (String)data.get("racer_trainer_win_percentage");
		if(Double.parseDouble(racer_trainer_win_percentage)<0){
			holder.racerTrainerWinPercentage.setText(R.string.percentage_na);
		}else {
			holder.racerTrainerWinPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(racer_trainer_win_percentage) * 100) + "%");
		}

		// Predict P% (騎師練馬師配搭)
		String racer_trainer_win_position_percentage = (String)data.get("racer_trainer_win_position_percentage");
		if(Double.parseDouble(racer_trainer_win_position_percentage)<0){
			holder.racerTrainerWinPositionPercentage.setText(R.string.percentage_na);
		}else {
			holder.racerTrainerWinPositionPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(racer_trainer_win_position_percentage) * 100) + "%");
		}

		// 和幽靈數據有關的
		if(ghostMode==1){
			// Predict W% (Ghost (Unpopular) 馬匹)
            String ghost_win_unpopular_percentage = (String)data.get("ghost_win_unpopular_percentage");
			if(Double.parseDouble(ghost_win_unpopular_percentage)<0){
				holder.ghostWinUnpopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostWinUnpopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_win_unpopular_percentage) * 100) + "%");
			}
			holder.ghostWinUnpopularPercentage.setVisibility(View.VISIBLE);

			// Predict P% (Ghost (Unpopular) 馬匹)
			String ghost_win_position_unpopular_percentage = (String)data.get("ghost_win_position_unpopular_percentage");
			if(Double.parseDouble(ghost_win_position_unpopular_percentage)<0){
				holder.ghostWinPositionUnpopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostWinPositionUnpopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_win_position_unpopular_percentage) * 100) + "%");
			}
			holder.ghostWinPositionUnpopularPercentage.setVisibility(View.VISIBLE);

			// Predict L% (Ghost (Popular) 馬匹)
			String ghost_lost_popular_percentage = (String)data.get("ghost_lost_popular_percentage");
			if(Double.parseDouble(ghost_lost_popular_percentage)<0){
				holder.ghostLostPopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostLostPopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_lost_popular_percentage) * 100) + "%");
			}
			holder.ghostLostPopularPercentage.setVisibility(View.VISIBLE);

			// Predict P% (Ghost (Popular) 馬匹)
			String ghost_lost_position_popular_percentage = (String)data.get("ghost_lost_position_popular_percentage");
			if(Double.parseDouble(ghost_lost_position_popular_percentage)<0){
				holder.ghostLostPositionPopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostLostPositionPopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_lost_position_popular_percentage) * 100) + "%");
			}
			holder.ghostLostPositionPopularPercentage.setVisibility(View.VISIBLE);


			// Predict W% (Ghost (Unpopular) 騎師)
			String ghost_racer_win_unpopular_percentage = (String)data.get("ghost_racer_win_unpopular_percentage");
			if(Double.parseDouble(ghost_racer_win_unpopular_percentage)<0){
				holder.ghostRacerWinUnpopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostRacerWinUnpopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_racer_win_unpopular_percentage) * 100) + "%");
			}
			holder.ghostRacerWinUnpopularPercentage.setVisibility(View.VISIBLE);

			// Predict P% (Ghost (Unpopular) 騎師)
			String ghost_racer_win_position_unpopular_percentage = (String)data.get("ghost_racer_win_position_unpopular_percentage");
			if(Double.parseDouble(ghost_racer_win_position_unpopular_percentage)<0){
				holder.ghostRacerWinPositionUnpopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostRacerWinPositionUnpopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_racer_win_position_unpopular_percentage) * 100) + "%");
			}
			holder.ghostRacerWinPositionUnpopularPercentage.setVisibility(View.VISIBLE);

			// Predict L% (Ghost (Popular) 騎師)
			String ghost_racer_lost_popular_percentage = (String)data.get("ghost_racer_lost_popular_percentage");
			if(Double.parseDouble(ghost_racer_lost_popular_percentage)<0){
				holder.ghostRacerLostPopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostRacerLostPopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_racer_lost_popular_percentage) * 100) + "%");
			}
			holder.ghostRacerLostPopularPercentage.setVisibility(View.VISIBLE);
			// 设置链接
			holder.ghostRacerLostPopularPercentage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AnalystList3.this, PopularLostList.class);
					ResourceHolder h = new ResourceHolder();
					List list = new ArrayList();
					list.add(data);
					h.value = list;
					intent.putExtra("another", h);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});

			// Predict P% (Ghost (Popular) 騎師)
			String ghost_racer_lost_position_popular_percentage = (String)data.get("ghost_racer_lost_position_popular_percentage");
			if(Double.parseDouble(ghost_racer_lost_position_popular_percentage)<0){
				holder.ghostRacerLostPositionPopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostRacerLostPositionPopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_racer_lost_position_popular_percentage) * 100) + "%");
			}
			holder.ghostRacerLostPositionPopularPercentage.setVisibility(View.VISIBLE);
			holder.ghostRacerLostPositionPopularPercentage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AnalystList3.this, PopularLostList.class);
					ResourceHolder h = new ResourceHolder();
					List list = new ArrayList();
					list.add(data);
					h.value = list;
					intent.putExtra("another", h);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});

			// Predict W% (Ghost (Unpopular) 練馬師)
			String ghost_trainer_win_unpopular_percentage = (String)data.get("ghost_trainer_win_unpopular_percentage");
			if(Double.parseDouble(ghost_trainer_win_unpopular_percentage)<0){
				holder.ghostTrainerWinUnpopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostTrainerWinUnpopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_trainer_win_unpopular_percentage) * 100) + "%");
			}
			holder.ghostTrainerWinUnpopularPercentage.setVisibility(View.VISIBLE);

			// Predict P% (Ghost (Unpopular) 練馬師)
			String ghost_trainer_win_position_unpopular_percentage = (String)data.get("ghost_trainer_win_position_unpopular_percentage");
			if(Double.parseDouble(ghost_trainer_win_position_unpopular_percentage)<0){
				holder.ghostTrainerWinPositionUnpopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostTrainerWinPositionUnpopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_trainer_win_position_unpopular_percentage) * 100) + "%");
			}
			holder.ghostTrainerWinPositionUnpopularPercentage.setVisibility(View.VISIBLE);

			// Predict L% (Ghost (Popular) 練馬師)
			String ghost_trainer_lost_popular_percentage = (String)data.get("ghost_trainer_lost_popular_percentage");
			if(Double.parseDouble(ghost_trainer_lost_popular_percentage)<0){
				holder.ghostTrainerLostPopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostTrainerLostPopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_trainer_lost_popular_percentage) * 100) + "%");
			}
			holder.ghostTrainerLostPopularPercentage.setVisibility(View.VISIBLE);

			// Predict P% (Ghost (Popular) 練馬師)
			String ghost_trainer_lost_position_popular_percentage = (String)data.get("ghost_trainer_lost_position_popular_percentage");
			if(Double.parseDouble(ghost_trainer_lost_position_popular_percentage)<0){
				holder.ghostTrainerLostPositionPopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostTrainerLostPositionPopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_trainer_lost_position_popular_percentage) * 100) + "%");
			}
			holder.ghostTrainerLostPositionPopularPercentage.setVisibility(View.VISIBLE);


			// Predict W% (Ghost (Unpopular) 馬主)
			String ghost_owner_win_unpopular_percentage = (String)data.get("ghost_owner_win_unpopular_percentage");
			if(Double.parseDouble(ghost_owner_win_unpopular_percentage)<0){
				holder.ghostOwnerWinUnpopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostOwnerWinUnpopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_owner_win_unpopular_percentage) * 100) + "%");
			}
			holder.ghostOwnerWinUnpopularPercentage.setVisibility(View.VISIBLE);

			// Predict P% (Ghost (Unpopular) 馬主)
			String ghost_owner_win_position_unpopular_percentage = (String)data.get("ghost_owner_win_position_unpopular_percentage");
			if(Double.parseDouble(ghost_owner_win_position_unpopular_percentage)<0){
				holder.ghostOwnerWinPositionUnpopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostOwnerWinPositionUnpopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_owner_win_position_unpopular_percentage) * 100) + "%");
			}
			holder.ghostOwnerWinPositionUnpopularPercentage.setVisibility(View.VISIBLE);

			// Predict L% (Ghost (Popular) 馬主)
			String ghost_owner_lost_popular_percentage = (String)data.get("ghost_owner_lost_popular_percentage");
			if(Double.parseDouble(ghost_owner_lost_popular_percentage)<0){
				holder.ghostOwnerLostPopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostOwnerLostPopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_owner_lost_popular_percentage) * 100) + "%");
			}
			holder.ghostOwnerLostPopularPercentage.setVisibility(View.VISIBLE);

			// Predict P% (Ghost (Popular) 馬主)
			String ghost_owner_lost_position_popular_percentage = (String)data.get("ghost_owner_lost_position_popular_percentage");
			if(Double.parseDouble(ghost_owner_lost_position_popular_percentage)<0){
				holder.ghostOwnerLostPositionPopularPercentage.setText(R.string.percentage_na);
			}else {
				holder.ghostOwnerLostPositionPopularPercentage.setText(CoinBaseActivity.ONE_DECIMAL_FORMAT.format(Double.parseDouble(ghost_owner_lost_position_popular_percentage) * 100) + "%");
			}
			holder.ghostOwnerLostPositionPopularPercentage.setVisibility(View.VISIBLE);


		}

        if(ghostMode==1){
            int is_ghost_unpopular_data = (Integer)data.get("is_ghost_unpopular_data");
            int is_ghost_popular_data = (Integer)data.get("is_ghost_popular_data");
            // Ghost highlighting runs after the level and position colours, so a flagged row takes
            // ghost_highlight over both. The flags are unboxed outside any try, so a missing flag
            // throws.
            if(is_ghost_unpopular_data==1 || is_ghost_popular_data==1){
                rowView.setBackgroundColor(getResources().getColor(R.color.ghost_highlight));
            }
            if((Integer)data.get("is_ghost_match")==1){
                // This colours the activity's title bar, not the row. Nothing here resets it, so
                // once any bound row belongs to a ghost match, the bar stays highlighted.
                findViewById(R.id.titleBar).setBackgroundColor(getResources().getColor(R.color.ghost_highlight));
            }
        }

        // 完成时间
        try{
            String finish_time = (String)data.get("predict_finish_time2");
            // Keeps only the text before the first space, so "A B" shows as "A". A null value
            // throws and the error is only logged.
            holder.predictFinishTime2.setText(finish_time.split(" ")[0]);
        }catch(Exception e){
            e.printStackTrace();
        }
        // 预测加速度
        try{
            String predict_acceleration = (String)data.get("predict_acceleration");
            // Takes the first space-separated part in the same way, then appends "m/s".
            holder.predictAcceleration.setText(predict_acceleration.split(" ")[0]+"m/s");
        }catch(Exception e){
            e.printStackTrace();
        }
        // 预测分数
        try{
            String predict_score = (String)data.get("predict_score");
            holder.predictScore.setText(predict_score);
        }catch(Exception e){
            e.printStackTrace();
        }

		// The score colour uses the same four-step cycle as the row number, so both cells of a row
		// share a colour.
		if(index%4==0) {
			holder.predictScore.setTextColor(Color.RED);
		} else if(index%4 ==1) {
			holder.predictScore.setTextColor(Color.YELLOW);
		} else if(index%4 == 2) {
			holder.predictScore.setTextColor(Color.CYAN);
		} else if(index%4 == 3) {
			holder.predictScore.setTextColor(Color.GREEN);
		}
		// Storing the holder last means later binds of this row view skip every findViewById call
		// above.
		rowView.setTag(holder);
	}

	@Override
	public int getListViewId() {
		return R.id.listView;
	}
	@Override
	public int getContentLayout() {
		return R.layout.z12list_item;
	}

	/**
	 * Row taps are handled by the listener that bindItem sets on each row, so this callback does
	 * nothing.
	 */
	@Override
	public void onItemClick(View convertView, Activity activity, int i, HashMap hashMap) {

	}

	@Override
	public int getItemLayout(){

		// ghostMode 1 uses the layout that contains the ghost cells. Every other value uses the
		// layout without them.
		if(ghostMode==1){
			return R.layout.z12list_item3;
		}
		return R.layout.z12list_item2;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理 Login 活动的结果
		if (requestCode == 9999) {
			switch (pendingRechargeAction){
				case 0: // Recharge
				{
					// Cleared first, so a second result cannot repeat the action. If a member now
					// exists, recharge opens. If login returned RESULT_OK but there is still no
					// member, the flag is set again and login reopens. A cancelled login with no
					// member ends with the flag at -1.
					pendingRechargeAction = -1;
					HashMap userInfo = getMember();
					if(userInfo!=null){
						Intent intent = new Intent(AnalystList3.this,RechargeListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					}else if(resultCode == RESULT_OK){
						pendingRechargeAction = 0;
						Intent intent = new Intent(this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 9999);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					}
				}
				break;
			}
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// These lines run before super.onCreate, so ghostMode and the config, item-listener and
    	// binder registrations are already in place when the base class sets up.
    	Intent intent = getIntent();
    	ghostMode = intent.getIntExtra("ghost_mode", 0);
		setConfig(this);
		setItemClickListener(this);
		setItemBinder(this);
		super.onCreate(savedInstanceState);

	    // The extra holds a ResourceHolder whose value is a List, and its first element is the
	    // match map.
	    ResourceHolder h = (ResourceHolder)getIntent().getSerializableExtra("another");
	    if(h!=null){
			matchData = (HashMap)((List)h.value).get(0);
	    }

		((MainApplication) getApplication()).setCurrentActivity(this);

        userInfo = getMember();
		// memberId and memberName come from the user info's "id" and "name".
		// Without a user they keep -1 and null.
		if(userInfo!=null){
		memberId = (Integer)userInfo.get("id");
        memberName = (String)userInfo.get("name");
        try{
            adminLevel = (Integer)userInfo.get("admin");
        }catch(Exception e){

        }
        }


        // The header reuses some row cell ids for other fields: rowNo shows the time, code the
        // race name, racer the distance and speed the ground.
        final TextView gameDate = (TextView)findViewById(R.id.gameDate);
        final TextView gameTime = (TextView)findViewById(R.id.rowNo);
        final TextView gameName = (TextView)findViewById(R.id.code);
        final TextView gameLevel = (TextView)findViewById(R.id.level);
        final TextView gameLength = (TextView)findViewById(R.id.racer);
        final TextView gameAttr = (TextView)findViewById(R.id.speed);

        // 比赛日
        final int id = (Integer)matchData.get("id");
        final String region = (String)matchData.get("region");
        final String date = (String)matchData.get("date");
        gameDate.setText(region+"  "+date);

        // 时间
        gameTime.setText((String)matchData.get("time"));
        // 场次
        final String name = (String)matchData.get("name");
        gameName.setText(name);
        // 等级
        String level = (String)matchData.get("level");
        gameLevel.setText(level);
        // 路程
        String length = String.valueOf((Integer)matchData.get("ground_length"));
        gameLength.setText(length+getString(R.string.length_unit));
        // 场地
        String ground = (String)matchData.get("ground");
		String ground_zone = (String)matchData.get("ground_zone");
		// A missing zone becomes empty so the concatenation below doesn't print "null".
		if(ground_zone==null){
			ground_zone = "";
		}
        // Spaces inside the zone turn into '+', so a zone of "A B" displays as "A+B" after the
        // ground text.
        gameAttr.setText(ground+ground_zone.replaceAll(" ", "+"));


        TextView title = (TextView)findViewById(R.id.title);
        // The title joins the level, distance and ground into the title_format string.
        String titleText = getString(R.string.title_format, level+length+getString(R.string.length_unit)+ground);
		title.setText(titleText);

		// The header ghost columns are shown for mode 1 and hidden for mode 0. Any other mode
		// leaves them as the layout defines them.
		if(ghostMode==1){
			findViewById(R.id.win_percentage_unpopular_horse_ghost).setVisibility(View.VISIBLE);
			findViewById(R.id.win_position_percentage_unpopular_horse_ghost).setVisibility(View.VISIBLE);
			findViewById(R.id.lost_percentage_popular_horse_ghost).setVisibility(View.VISIBLE);
			findViewById(R.id.lost_position_percentage_popular_horse_ghost).setVisibility(View.VISIBLE);
			findViewById(R.id.win_percentage_unpopular_racer_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.win_position_percentage_unpopular_racer_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.lost_percentage_popular_racer_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.lost_position_percentage_popular_racer_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.win_percentage_unpopular_trainer_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.win_position_percentage_unpopular_trainer_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.lost_percentage_popular_trainer_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.lost_position_percentage_popular_trainer_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.win_percentage_unpopular_owner_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.win_position_percentage_unpopular_owner_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.lost_percentage_popular_owner_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.lost_position_percentage_popular_owner_ghost_header).setVisibility(View.VISIBLE);
			findViewById(R.id.ghost_mode_header).setVisibility(View.VISIBLE);
		}else if(ghostMode==0){
			findViewById(R.id.win_percentage_unpopular_horse_ghost).setVisibility(View.GONE);
			findViewById(R.id.win_position_percentage_unpopular_horse_ghost).setVisibility(View.GONE);
			findViewById(R.id.lost_percentage_popular_horse_ghost).setVisibility(View.GONE);
			findViewById(R.id.lost_position_percentage_popular_horse_ghost).setVisibility(View.GONE);
			findViewById(R.id.win_percentage_unpopular_racer_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.win_position_percentage_unpopular_racer_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.lost_percentage_popular_racer_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.lost_position_percentage_popular_racer_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.win_percentage_unpopular_trainer_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.win_position_percentage_unpopular_trainer_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.lost_percentage_popular_trainer_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.lost_position_percentage_popular_trainer_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.win_percentage_unpopular_owner_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.win_position_percentage_unpopular_owner_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.lost_percentage_popular_owner_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.lost_position_percentage_popular_owner_ghost_header).setVisibility(View.GONE);
			findViewById(R.id.ghost_mode_header).setVisibility(View.GONE);
		}


		// 赛事页链接加下划线
        TextView matchDate = (TextView)findViewById(R.id.assets);
        // Underlines the current text of R.id.assets. The same view gets its click handler at
        // matchLink below.
        SpannableString matchDate_un = new SpannableString(matchDate.getText());
        matchDate_un.setSpan(new UnderlineSpan(), 0, matchDate_un.length(), 0);
        matchDate.setText(matchDate_un);
        // 点击跳转到对应日期比赛的详情页
        gameDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String scraped_match_region = "";
				if("跑馬地".equals(region)){
					scraped_match_region = "HV"; // 跑马地
				}else if("沙田".equals(region)){
					scraped_match_region = "ST"; // 沙田
				}

				String raceNo = name.replace("第", "").replace("場", "");

				String link = "https://racing.hkjc.com/racing/information/Chinese/Racing/LocalResults.aspx?RaceDate=20"+date+"&Racecourse="+scraped_match_region+"&RaceNo="+raceNo;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				startActivity(intent);
			}
		});
        
        // 点击跳转到排位表页
        TextView raceCard = (TextView)findViewById(R.id.raceCard);
        // Opens a fixed race-card page through ACTION_VIEW, independent of the match.
        raceCard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String link = "https://racing.hkjc.com/racing/information/Chinese/racing/RaceCard.aspx";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				startActivity(intent);
			}
		});
        
        // 香港赛马会赔率表页
        TextView odds = (TextView)findViewById(R.id.odds);
        // Opens a fixed odds page through ACTION_VIEW.
        odds.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String link = "https://bet.hkjc.com/racing/pages/odds_wp.aspx?lang=ch&dv=local";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				startActivity(intent);
			}
		});

		 // Fills the 24 offsets so offset i is i × 200.
		 for(int i=0;i<scrollOffsets.length;i++){
			 scrollOffsets[i] = i*200;
		 }


		View updateAccountBtn = findViewById(R.id.updateAccountBtn);
		if(updateAccountBtn !=	null){
			updateAccountBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AnalystList3.this, UpdateAccount.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
		}

		// 切换全部/热门, 选中项加下划线
		View all = findViewById(R.id.all);
		if(all != null){
			// tabIndex must change before reloadMatches so that getServerUrl sends hot=0.
			// Underlining "all" and resetting "hot" to its plain string removes the underline span
			// from the other tab.
			all.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					tabIndex = 0;

					reloadMatches();

					TextView all = (TextView)findViewById(R.id.all);
					SpannableString all_un = new SpannableString(all.getText());
					all_un.setSpan(new UnderlineSpan(), 0, all_un.length(), 0);
					all.setText(all_un);

					TextView active = (TextView)findViewById(R.id.hot);
					active.setText(active.getText().toString());
				}
			});
		}
		View hot = findViewById(R.id.hot);
		if(hot != null){
			// The mirror of the "all" tab: it sends hot=1, then underlines "hot" and strips "all".
			hot.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					tabIndex = 1;

					reloadMatches();

					TextView active = (TextView)findViewById(R.id.hot);
					SpannableString underlinedString = new SpannableString(active.getText());
					underlinedString.setSpan(new UnderlineSpan(), 0, underlinedString.length(), 0);
					active.setText(underlinedString);

					TextView all = (TextView)findViewById(R.id.all);
					all.setText(all.getText().toString());
				}
			});
		}

		TextView matchLink = findViewById(R.id.assets);
		// Builds the match's betting-page address. The date is split on '/', 2000 is added to the
		// first part and the other two parts are used as they are, so "24/5/1" becomes "2024-5-1".
		// This date format differs from the one used by the gameDate link above, which inserts the
		// raw date.
		matchLink.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				String venue = "跑馬地".equals(region)?"HV":"沙田".equals(region)?"ST":"";

				String name = ((String)matchData.get("name")).replace("第","").replace("場","");

				String match_date = (String)matchData.get("date");
				System.out.println("match_date = "+match_date);
				String[] match_date_list = match_date.split("/");
				String year = Integer.parseInt(match_date_list[0])+2000+"";
				String month = match_date_list[1];
				String day = match_date_list[2];
				String link = "https://bet.hkjc.com/racing/index.aspx?lang=ch&date="+year+"-"+month+"-"+day+"&venue="+venue+"&raceno="+name;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				startActivity(intent);
			}
		});
		View toggleButton = findViewById(R.id.toggleOn);
		if(toggleButton !=	null){
			// Hides the "on" button, shows "off" and hides progressBar2, then shrinks the bottom
			// margin of swipeLayout to 16 dp. swipeLayout must sit in a RelativeLayout or the cast
			// throws.
			toggleButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					findViewById(R.id.toggleOn).setVisibility(View.GONE);
					findViewById(R.id.toggleOff).setVisibility(View.VISIBLE);

					findViewById(R.id.progressBar2).setVisibility(View.GONE);

					// 获取 LayoutParams 对象
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.swipeLayout).getLayoutParams();

					// 修改边距
					params.setMargins(
							(int) MediaHelper.dpToPx(18, AnalystList3.this),
							(int) MediaHelper.dpToPx(16, AnalystList3.this),
							(int) MediaHelper.dpToPx(18, AnalystList3.this),
							(int) MediaHelper.dpToPx(16, AnalystList3.this));

					// 应用新的 LayoutParams
					findViewById(R.id.swipeLayout).setLayoutParams(params);
				}
			});
		}
		toggleButton = findViewById(R.id.toggleOff);
		if(toggleButton !=	null){
			// Reverses the "on" toggle and sets the bottom margin back to 126 dp, which leaves
			// room for progressBar2 again.
			toggleButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					findViewById(R.id.toggleOn).setVisibility(View.VISIBLE);
					findViewById(R.id.toggleOff).setVisibility(View.GONE);

					findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);

					// 获取 LayoutParams 对象
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.swipeLayout).getLayoutParams();

					// 修改边距
					params.setMargins(
							(int) MediaHelper.dpToPx(18, AnalystList3.this),
							(int) MediaHelper.dpToPx(16, AnalystList3.this),
							(int) MediaHelper.dpToPx(18, AnalystList3.this),
							(int) MediaHelper.dpToPx(126, AnalystList3.this));

					// 应用新的 LayoutParams
					findViewById(R.id.swipeLayout).setLayoutParams(params);
				}
			});
		}
		View filter = findViewById(R.id.leiya);
		if(filter !=	null){
			// The button hides itself when clicked, so from this screen filterMode can only be
			// flipped once, from 0 to 1 on first use. It calls reloadListView directly, so the
			// reloading flag stays as it was.
			filter.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					findViewById(R.id.leiya).setVisibility(View.GONE);
					if(filterMode==0){
						filterMode=1;
					}else{
						filterMode=0;
					}
					reloadListView();
					findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				}
			});
		}
		findViewById(R.id.topBar);

		View mainTitle = findViewById(R.id.mainTitle);
		if(mainTitle != null){
			// Opens PredictList1 with the same "another" extra this activity received, so it gets
			// the same match.
			mainTitle.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AnalystList3.this, PredictList1.class);
					intent.putExtra("another", getIntent().getSerializableExtra("another"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
		}

		View textView = findViewById(R.id.myWinList);
		if (textView != null) {
			// Opens OrderList without passing any data.
			textView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// 跳转到注单页面
					Intent intent = new Intent(AnalystList3.this, OrderList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});

		}


		// adsLoaded is set before MobileAds.initialize is called, so later scrolls never call it again. It
		// is set even when loadRewardedAd then returns early.
		HorizontalScrollView scrollView = findViewById(R.id.horizontalScroll);
		// scrollX is in pixels, so the threshold is 200 px regardless of screen density.
		scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// 横向滚动超过 200 后只加载一次激励广告
				if (scrollX >= 200 && !adsLoaded) {
					adsLoaded = true;

					MobileAds.initialize(AnalystList3.this, new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {
							loadRewardedAd();
						}
					});
				}
			}
		});

		// 改变列表容器的宽度
		if(ghostMode==0){
			FrameLayout.LayoutParams listViewParams = (FrameLayout.LayoutParams)findViewById(R.id.switchTab).getLayoutParams();
			listViewParams.width = (int)MediaHelper.dpToPx(2200,this);
			findViewById(R.id.switchTab).setLayoutParams(listViewParams);

			RelativeLayout.LayoutParams listViewParams2 = (RelativeLayout.LayoutParams)findViewById(R.id.titleBar).getLayoutParams();
			listViewParams2.width = (int)MediaHelper.dpToPx(2200,this);
			findViewById(R.id.titleBar).setLayoutParams(listViewParams2);

			LinearLayout.LayoutParams listViewParams3 = (LinearLayout.LayoutParams)findViewById(R.id.listView).getLayoutParams();
			listViewParams3.width = (int)MediaHelper.dpToPx(2200,this);
			findViewById(R.id.listView).setLayoutParams(listViewParams3);

		}else if(ghostMode==1){
			FrameLayout.LayoutParams listViewParams = (FrameLayout.LayoutParams)findViewById(R.id.switchTab).getLayoutParams();
			listViewParams.width = (int)MediaHelper.dpToPx(2980,this);
			findViewById(R.id.switchTab).setLayoutParams(listViewParams);

			RelativeLayout.LayoutParams listViewParams2 = (RelativeLayout.LayoutParams)findViewById(R.id.titleBar).getLayoutParams();
			listViewParams2.width = (int)MediaHelper.dpToPx(2980,this);
			findViewById(R.id.titleBar).setLayoutParams(listViewParams2);

			LinearLayout.LayoutParams listViewParams3 = (LinearLayout.LayoutParams)findViewById(R.id.listView).getLayoutParams();
			listViewParams3.width = (int)MediaHelper.dpToPx(2980,this);
			findViewById(R.id.listView).setLayoutParams(listViewParams3);
		}

		// 登录
		TextView login = (TextView)findViewById(R.id.docBtn);
		login.setText(R.string.account);
		// Opens Account for a member. Otherwise it opens Login for result 9999 without setting
		// pendingRechargeAction, so nothing follows the login.
		login.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HashMap userInfo = getMember();
				if(userInfo!=null){
					Intent intent = new Intent(AnalystList3.this,Account.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}else{
					Intent intent = new Intent(AnalystList3.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		});
		// 资讯
		TextView news = (TextView)findViewById(R.id.newsBtn);
		news.setText(R.string.news);
		// Like the account button, but a member goes to NewsList.
		news.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HashMap userInfo = getMember();
				if(userInfo!=null){
					Intent intent = new Intent(AnalystList3.this,NewsList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}else{
					Intent intent = new Intent(AnalystList3.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		});
		// 充值
		TextView recharge = (TextView)findViewById(R.id.recBtn);
		recharge.setText(R.string.recharge);
		// Like the account button, but it opens RechargeListActivity. When no one is logged in, it
		// sets pendingRechargeAction so onActivityResult opens recharge after login.
		recharge.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HashMap userInfo = getMember();
				if(userInfo!=null){
					Intent intent = new Intent(AnalystList3.this,RechargeListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}else{
					pendingRechargeAction = 0;
					Intent intent = new Intent(AnalystList3.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 9999);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		});

		// 广告测试设备
		List testDeviceIds = new ArrayList();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("2D9DF293A23BDA58C53B826C5F044174");
		testDeviceIds.add("063285507442BDE0589C52752F04E89E");
		testDeviceIds.add("11EA3EACFA1E4FD6F7387EFEDF982DCD");

		// The test-device list is set before either MobileAds.initialize call, so the listed
		// devices are given test ads.
		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();

		MobileAds.setRequestConfiguration(requestConfiguration);

		// Asynchronous: the banner loads only after initialization completes.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				loadBannerAd();
			}
		});
		// 点击全部
		View tabAll = findViewById(R.id.all);
		if(tabAll != null){
			tabAll.callOnClick();
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

}
