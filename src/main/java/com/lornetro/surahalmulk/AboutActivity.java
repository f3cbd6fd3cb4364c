/*
 * Shows an about screen whose text views take typefaces from the shared GlobalClass application
 * object, reports the screen to analytics, and runs a banner ad through the activity lifecycle.
 * onCreate finds the AdView and attaches a listener that shows the banner when an ad loads and
 * hides it when a load fails. Unless global.adsRemoved is set, onResume posts retryRunnable at
 * once. The runnable calls loadAd, which either sends a request or, with no network, posts itself
 * again after maxRetryDelay. onPause cancels any pending retry and pauses the view, and onDestroy
 * destroys it.
 */
package com.lornetro.surahalmulk;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.helpers.services.AnalyticsTracker;
import com.globaldata.GlobalClass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.surahalmulkaudio.surahmulkoffline.R;

public class AboutActivity extends AppCompatActivity {

	AdView adView;
	ImageView adImage;
	Button backButton;
	GlobalClass globalData;

	/**
	 * Queues retryRunnable; every post is preceded by removeCallbacks, so at most one retry is
	 * pending at a time.
	 */
	private final Handler handler = new Handler();
	/**
	 * loadAd sets this to maxRetryDelay before posting, so every offline retry waits 10000 ms.
	 */
	private int retryDelay = 3000; // Start retry delay is 3 seconds
	private int maxRetryDelay = 10000;

	private String errorMessage(int errorId) {
		String errorMsg = "";
		switch (errorId) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorMsg = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorMsg = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorMsg = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorMsg = "No fill";
				break;
		}

		return errorMsg;
	}

    private void initAdView() {

		// Look up the AdView and the ad placeholder image.
		adView = (AdView) this.findViewById(R.id.adView);
		adImage = (ImageView) this.findViewById(R.id.adimg);

		adImage.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);


		// This reflects connectivity at creation only; the listener later hides the banner if a
		// load fails.
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		// Attached in onCreate, before onResume starts the first load, so the first result reaches
		// the listener.
		attachAdListener();
    }

	private void trackScreen() {
		AnalyticsTracker.getInstance(this).sendScreen("About Screen", "");
	}

	 private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager  = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return (activeNetworkInfo != null) && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
	 }

	 /**
	  * Sends one request when online, and offline it reschedules retryRunnable; for example, a
	  * resume with no network retries at 10 s, 20 s and so on, until a connection appears or
	  * onPause cancels it.
	  */
	 private final void loadAd() {
			// Initiate a generic request to load it with an ad.
			if (isNetworkAvailable()) {
				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);

			} else {
				// Setup the next retry
				retryDelay = maxRetryDelay;
				handler.removeCallbacks(retryRunnable);
				handler.postDelayed(retryRunnable, retryDelay);
			}
	 }

	 /**
	  * Only calls loadAd, so the loop ends once a request is actually sent, because loadAd then
	  * posts nothing.
	  */
	 private Runnable retryRunnable = new Runnable() {
			public void run() {
				Log.v("Ads", "Recall");
				loadAd();
			}
	 };

	private void attachAdListener() {
		adView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("Ads", "onAdLoaded");
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorId) {
				Log.d("Ads", "onAdFailedToLoad: " + errorMessage(errorId));
				// A failed load only hides the banner; no retry is scheduled from the listener.
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {
				Log.d("Ads", "onAdOpened");
			}

			@Override
			public void onAdClosed() {
				Log.d("Ads", "onAdClosed");
			}

			@Override
			public void onAdLeftApplication() {
				Log.d("Ads", "onAdLeftApplication");
			}
		});
	}

	public void resumeAds() {
		Log.i("Ads", "Starts");
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		adView.resume();
		// Replaces any pending retry with one that runs straight after this resume, so each resume
		// makes one fresh load attempt.
		handler.removeCallbacks(retryRunnable);
		handler.postDelayed(retryRunnable, 0);
	}

	public void pauseAds() {
		Log.e("Ads", "Ends");
		handler.removeCallbacks(retryRunnable);

		adView.pause();
	}

	public void destroyAds()
	{
		Log.e("Ads", "Destroy");
		adView.destroy();
		adView = null;
	}

	public void onClickAdImage(View v)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		// The cast requires the application object to be a GlobalClass; it supplies the two
		// typefaces used below.
		globalData = (GlobalClass) getApplicationContext();
		TextView appNameTxt = (TextView)findViewById(R.id.appNametxt);
		TextView copyRightTxt = (TextView)findViewById(R.id.copyrighttxt);
		TextView splashTxt = (TextView)findViewById(R.id.splashTxt);
		TextView versionTxt = (TextView)findViewById(R.id.versiontxt);
		TextView allRightTxt = (TextView)findViewById(R.id.rightstxt);
		TextView aboutTxt = (TextView)findViewById(R.id.txt_about);

		backButton = (Button)findViewById(R.id.back);



		appNameTxt.setTypeface(globalData.bodyTypeface);
		copyRightTxt.setTypeface(globalData.bodyTypeface);
		splashTxt.setTypeface(globalData.bodyTypeface);
		versionTxt.setTypeface(globalData.bodyTypeface);
		allRightTxt.setTypeface(globalData.bodyTypeface);
		aboutTxt.setTypeface(globalData.headerTypeface);

		initAdView();
		trackScreen();

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AboutActivity.this.onBackPressed();
			}
		});


	}

	@Override
	protected void onDestroy( ) {
		super.onDestroy();
		GlobalClass global = (GlobalClass) getApplication();
		// adsRemoved is read on each callback, so a change made elsewhere takes effect at the next
		// pause, resume or destroy.
		if(!global.adsRemoved)
			destroyAds();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalClass global = (GlobalClass) getApplication();
		if(!global.adsRemoved)
			pauseAds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalClass global = (GlobalClass) getApplication();
		// With ads removed, both views are hidden and no load starts, since only resumeAds posts
		// the first retry.
		if(global.adsRemoved)
		{
			adImage.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
		}else
			resumeAds();
	}

    public void visitSite(View v) {
        // Opens the site with whatever app handles ACTION_VIEW for the URL; the query parameters
        // tag where the visit came from.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.samplesite.example/?utm_source=SahihMuslimApp&utm_medium=Android&utm_campaign=SahihMuslimApp"));
        startActivity(sendIntent);
    }
}
