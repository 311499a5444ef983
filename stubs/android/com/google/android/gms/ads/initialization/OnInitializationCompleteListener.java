/* Stand-in for Google Mobile Ads (play-services-ads), which is not served here: no ad is ever served. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus status);
}
