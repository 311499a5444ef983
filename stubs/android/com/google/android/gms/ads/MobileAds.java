/* Stand-in for Google Mobile Ads (play-services-ads), which is not served here: no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	public static void initialize(Context context) {
	}

	/**
	 * Never calls the listener, while the library does once initialized.
	 */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
	}
}
