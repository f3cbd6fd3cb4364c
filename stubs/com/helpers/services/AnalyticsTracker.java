// Stand-in for the analytics service, which can't be had here: sendScreen logs the screen view
// it would have sent.
package com.helpers.services;

import android.content.Context;
import android.util.Log;

public class AnalyticsTracker {

	private static AnalyticsTracker instance;

	public static AnalyticsTracker getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	public void sendScreen(String screenName, String label) {
		Log.i("AnalyticsTracker", "screen view: " + screenName + " " + label);
	}
}
