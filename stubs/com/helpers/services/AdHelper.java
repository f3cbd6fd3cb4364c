// Stand-in for the interstitial ad service, which can't be had here: showAd logs the ad it
// would have shown.
package com.helpers.services;

import android.content.Context;
import android.util.Log;

public class AdHelper {

	private static AdHelper instance;

	public AdHelper(Context context) {
	}

	public static AdHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AdHelper(context);
		}
		return instance;
	}

	public void showAd() {
		Log.i("AdHelper", "showAd: interstitial");
	}
}
