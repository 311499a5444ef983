/* Stand-in for Google Mobile Ads (play-services-ads), which is not served here: no ad is ever served. */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * load never calls back here, while the library reports success or failure.
 */
public abstract class RewardedInterstitialAd {
	/** No ad is ever loaded. */
	public static void load(Context context, String adUnitId, AdManagerAdRequest request, RewardedInterstitialAdLoadCallback callback) {
	}

	public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
