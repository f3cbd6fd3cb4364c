// Stand-in for the Google Mobile Ads banner view, which can't be had here. There is no ad
// server: every load answers the listener's onAdFailedToLoad with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("AdView", "loadAd: no ad server");
		if (adListener != null) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		adListener = null;
	}
}
