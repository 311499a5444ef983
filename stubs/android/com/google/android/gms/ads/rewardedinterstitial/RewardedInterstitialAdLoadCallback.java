/* Stand-in for Google Mobile Ads (play-services-ads), which is not served here: no ad is ever served. */
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {
	public void onAdLoaded(RewardedInterstitialAd ad) {
	}

	public void onAdFailedToLoad(LoadAdError error) {
	}
}
