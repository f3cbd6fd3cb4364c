/*
 * Shows either an app-benefits page or an instructions page in one layout, chosen by the FROM
 * extra, with typefaces from GlobalClass and a screen report to analytics. Unless ads are removed,
 * onResume posts retryRunnable at once to start the banner ad. loadAd then requests an ad, or
 * reposts the runnable every 10 seconds while offline. onPause cancels pending retries, and
 * onDestroy destroys the view.
 */
package com.lornetro.surahalmulk;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.helpers.services.AnalyticsTracker;
import com.globaldata.GlobalClass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.surahalmulkaudio.surahmulkoffline.R;

public class AppInstrctActivity extends AppCompatActivity {

	AdView adView;
	ImageView adImage;
	GlobalClass globalData;
	TextView headerText;
	TextView contentText;

	/**
	 * All retry posts go through this handler and are preceded by removeCallbacks, so only one
	 * retry waits at a time.
	 */
	private final Handler handler = new Handler();
	private int retryDelay = 3000; // Start retry delay is 3 seconds
	private int maxRetryDelay = 10000;

	/**
	 * Unlisted error codes map to an empty string, which the failure log then shows as a bare
	 * prefix.
	 */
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


		// The banner appears here only when online at creation; the listener attached next hides
		// it again after a failed load.
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		attachAdListener();
    }

	private void trackScreen() {
		AnalyticsTracker.getInstance(this).sendScreen("Instruction Screen", "");
	}

	 private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager  = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return (activeNetworkInfo != null) && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
	 }

	 /**
	  * When online, one request is sent and the loop ends. When offline, retryDelay becomes 10000
	  * and the runnable is reposted, so a resume without network tries again every 10 seconds.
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
		// Posting with delay 0 queues the first load behind the current resume work instead of
		// running it inline.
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
		// Runs only from onDestroy when ads were not removed; the reference is cleared afterwards.
		adView.destroy();
		adView = null;
	}

	public void onClickAdImage(View v)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_instruction);
		Intent intent = getIntent();
		// Precondition: callers must supply FROM; HomeActivity sends BENEFIT for the benefits
		// page.
		String showType = intent.getStringExtra("FROM");

		globalData = (GlobalClass) getApplicationContext();
		headerText = (TextView)findViewById(R.id.txt_header);
		contentText = (TextView)findViewById(R.id.txt_content);
		contentText.setTypeface(globalData.bodyTypeface);
		headerText.setTypeface(globalData.headerTypeface);


		initAdView();

		// Only the exact value BENEFIT selects the benefits texts; any other value shows the
		// instructions texts.
		if(showType.equals("BENEFIT"))
		{
			headerText.setText(R.string.txt_benefits);
			contentText.setText(R.string.txt_app_benefits);
		}else
		{
			headerText.setText(R.string.txt_instrct);
			contentText.setText(R.string.txt_app_instrct);
		}

		trackScreen();
	}

	@Override
	protected void onDestroy( ) {
		super.onDestroy();
		GlobalClass global = (GlobalClass) getApplication();
		// With ads removed there are no pause or destroy calls, matching onResume, which then
		// never starts loading.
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
		// When ads are removed, both views stay hidden and the retry loop is never started.
		if(global.adsRemoved)
		{
			adImage.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
		}else
			resumeAds();
	}

}
