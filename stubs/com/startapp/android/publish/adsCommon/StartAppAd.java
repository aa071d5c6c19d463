/*
 * Stand-in for the StartApp ad SDK's StartAppAd, which is not rebuilt here: it shows no ad, it
 * logs each load and show so that a run can see when an ad would appear.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public static final String TAG = "StartAppAd";

	public StartAppAd(Context context) {
	}

	/**
	 * Requests nothing, unlike the SDK, which fetches an ad.
	 */
	public void loadAd() {
		Log.i(TAG, "loadAd");
	}

	public void showAd() {
		Log.i(TAG, "showAd");
	}
}
