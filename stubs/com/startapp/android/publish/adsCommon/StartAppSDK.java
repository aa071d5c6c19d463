/*
 * Stand-in for the StartApp ad SDK's StartAppSDK, which is not rebuilt here: it only logs the call
 * so that a run can see the ads being set up.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
		Log.i(StartAppAd.TAG, "init " + appId + " returnAds=" + returnAds);
	}
}
