/*
 * Runs the home screen. Buttons tagged with numbers open the surah, about and benefits screens, a
 * store search, a share chooser and the privacy policy, and a rate dialog appears on leaving and
 * from one image. A busy flag is set on each click and cleared in onResume, so only one click acts
 * until the screen returns to the foreground. The banner ad uses a handler-driven retry loop that
 * is skipped when GlobalClass reports ads removed, and some launches also call adHelper.showAd. A
 * static reference to the live instance lets finishCurrent close it from elsewhere.
 */
package com.lornetro.surahalmulk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import app.alarm.AlarmScheduler;
import com.helpers.services.AdHelper;
import com.helpers.services.AnalyticsTracker;
import com.common.storage.PreferenceStore;
import com.globaldata.GlobalClass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.surahalmulkaudio.surahmulkoffline.R;

public class HomeActivity extends AppCompatActivity {

	AdView adView;
	ImageView adImage;
	AdHelper adHelper;
	AlarmScheduler alarmHelper;
	PreferenceStore rateCounter;
	ImageView upgradeImage;
	GlobalClass globalData;
	TextView headerText;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so an
	 * older instance destroyed after a newer one was created does not wipe the newer reference.
	 */
	private static Activity currentActivity = null;


	 Button btnAboutUs;
	 Button btnInstruction;
	 ImageView downloadImage;
	 ImageView downloadYaseneImage;
	 ImageView privacyBtn;
	 Button btnYasin;


	private final Handler handler = new Handler();
	private int retryDelay = 3000; // Start retry delay is 3 seconds
	private int maxRetryDelay = 10000;
	/**
	 * True from a button or upgrade click until the next onResume; clicks in between are ignored.
	 */
	boolean busy = false;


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

	/**
	 * Finishes whichever instance last ran onCreate, or does nothing once that instance has been
	 * destroyed.
	 */
	public static void finishCurrent()
	{
		if(currentActivity != null)
		{
			currentActivity.finish();
		}
	}

	private void trackScreen() {
		AnalyticsTracker.getInstance(this).sendScreen("Home Screen", "");
	}

    private void initAdView() {

		// Look up the AdView and the ad placeholder image.
		adView = (AdView) this.findViewById(R.id.adView);
		adImage = (ImageView) this.findViewById(R.id.adimg);

		adImage.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);


		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		attachAdListener();
    }

	 private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager  = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return (activeNetworkInfo != null) && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
	 }

	 /**
	  * When offline, the runnable is reposted after 10000 ms, so a resume with no network retries
	  * at 10 s, 20 s and so on, until a connection appears or onPause cancels it.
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

    /**
     * Read fresh from the application object on each call, so every check sees the current
     * adsRemoved value.
     */
    public boolean isAdFree()
    {
    	GlobalClass global = (GlobalClass) getApplication();
    	return global.adsRemoved;
    }

	public void resumeAds() {
		Log.i("Ads", "Starts");
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		adView.resume();
		handler.removeCallbacks(retryRunnable);
		handler.postDelayed(retryRunnable, 0);
	}

	public void pauseAds() {
		Log.e("Ads", "Ends");
		handler.removeCallbacks(retryRunnable);
		adView.pause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		adHelper = AdHelper.getInstance(this);
		currentActivity = this;
		alarmHelper = new AlarmScheduler(this);
		// Holds the rate count and the rated flag that onBackPressed and the rate dialog read and
		// update.
		rateCounter = new PreferenceStore(this);

		globalData = (GlobalClass) getApplicationContext();
		headerText = (TextView)findViewById(R.id.txt_Header);			


		 btnYasin= (Button)findViewById(R.id.yasinBtn);
		 btnInstruction = (Button)findViewById(R.id.instructionBtn);

		 downloadImage = (ImageView)findViewById(R.id.downloadTxt);
		 downloadYaseneImage = (ImageView)findViewById(R.id.downloadYaseenUrdu);
		 privacyBtn = (ImageView)findViewById(R.id.privacyBtn);

		 btnAboutUs = (Button)findViewById(R.id.btnAboutUs);

		
		btnYasin.setTypeface(globalData.bodyTypeface);
		btnInstruction.setTypeface(globalData.bodyTypeface);
		btnAboutUs.setTypeface(globalData.bodyTypeface);

		headerText.setTypeface(globalData.headerTypeface);
		upgradeImage = (ImageView)findViewById(R.id.imageupgrade);

		initAdView();
		trackScreen();

		// This path passes exit as false, so the dialog's Exit button only closes the dialog.
		downloadYaseneImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRateDialog(false);
			}
		});
	}

	/**
	 * exit decides whether the negative button also finishes the activity; the positive button
	 * never does.
	 */
	private void showRateDialog(final boolean exit)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rate Us");
		builder.setMessage("Please share your experience and Rate Us. Your feedback and suggestions are highly appreciated.");

		builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				try {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					   marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
					    startActivity(marketIntent);
					    // markRated runs only after startActivity returns; if no store app handles
					    // the market link, the exception skips it and the catch tries the web
					    // store instead.
					    rateCounter.markRated();
				} catch (Exception e) {
					try {
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
						Intent rateAppInent = new Intent(Intent.ACTION_VIEW, uri);
						rateCounter.markRated();
						startActivity(rateAppInent);
					} catch (Exception e1) {
						Toast.makeText(HomeActivity.this, "No Application Found to open link", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the back-press path passes true, so only there does Exit leave the screen.
				if (exit)
					finish();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!isAdFree())
			pauseAds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed even when ads are removed, unlike the pause path, which checks isAdFree.
		adView.destroy();
		if(currentActivity == this)
			currentActivity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing busy here re-enables clicks once a launched screen or chooser returns.
		busy= false;
		if(isAdFree())
		{
			adImage.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			upgradeImage.setVisibility(View.GONE);
		}else
			resumeAds();
	}

	// Leaving the home screen asks for a rating; the stored counter cycles through 0..2
	@Override
	public void onBackPressed() {
		int rateCount = rateCounter.getRateCount();
		// Traced with ads shown: a press at count 1 moves it to 2, and a press at 2 resets it to
		// 0, both showing the dialog. Count 0 and unrated goes to the else branch, which sets 1
		// and also shows it, so every press with ads shown opens the dialog.
		if(!isAdFree() && ((rateCount != 0) || rateCounter.isRated()))
		{
			if (rateCount < 2) 
			{
				rateCount++;
				rateCounter.setRateCount(rateCount);
			} else 
				rateCounter.setRateCount(0);
			showRateDialog(true);
			
		}else{
			// With ads removed, this test reduces to not rated: unrated users get the dialog and
			// the count still rises by one, while rated users leave through super.onBackPressed.
			if(((rateCount == 0)&&!rateCounter.isRated()) || (isAdFree()&&!rateCounter.isRated()))
			{
				rateCount++;
				rateCounter.setRateCount(rateCount);
				showRateDialog(true);
			}else
				super.onBackPressed();
		}
	}


	 // Each button carries its action number in the layout tag
	 public void onButtonClick(View view) {

	 		// Each accepted click sets busy before dispatch, so a double tap launches only one
	 		// screen.
	 		if(!busy) {

	 			// The tag must be a numeric string; the cases handled are 1, 3, 4, 5, 6 and 10.
	 			Integer id = Integer.parseInt( view.getTag().toString());

	 			busy = true;	

				 switch (id) {
					 // For 1, 3 and 6, the new screen is started first, and then adHelper.showAd
					 // is called when ads are shown.
					 case 6:
						 startActivity(new Intent(this, AboutActivity.class));
						 if(!isAdFree())
							 adHelper.showAd();

						 break;
					 case 1:
						 startActivity(new Intent(this, SurahActivity.class));
						 if(!isAdFree())
						 	adHelper.showAd();
						 break;
					 case 5:

						 Intent i = new Intent(Intent.ACTION_VIEW);
						 i.setData(Uri.parse("market://search?q=pub:Sample+Publisher"));
						 try {
							 startActivity(i);
						 } catch (Exception e) {
							 // Without a store app the web store is tried, as in the rate dialog.
							 try {
								 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Sample+Publisher")));
							 } catch (Exception e1) {
								 Toast.makeText(HomeActivity.this, "No Application Found to open link", Toast.LENGTH_SHORT).show();
							 }
						 }
						 break;
					 case 3:
						 Intent intent = new Intent(this, AppInstrctActivity.class);
						 // BENEFIT makes the instructions screen show its benefits texts.
						 intent.putExtra("FROM", "BENEFIT");
						 startActivity(intent);
						 if(!isAdFree())
							 adHelper.showAd();
						 break;

					 case 4:
						 Intent sendIntent = new Intent();
						 sendIntent.setAction(Intent.ACTION_SEND);
						 sendIntent.setType("text/plain");
						 sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
						 sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
						 // The chooser lists apps that accept plain text; the subject and body
						 // come from string resources.
						 startActivity(Intent.createChooser(sendIntent, "Share via"));
						 break;

					 case 10:
						 Intent policyIntent = new Intent(Intent.ACTION_VIEW);
						 policyIntent.setData(Uri.parse("https://samplepublisher.example/privacy-policy.html"));
						 startActivity(policyIntent);
						 break;								

					 default:
						 break;
				 }
			 }
	 }


	public void onClickAdImage(View v)
	{

	}

	public void onUpgradeCLick(View v)
	{
		// Shares the busy guard with onButtonClick, so an upgrade tap and a button tap cannot both
		// launch before the next resume.
		if(!busy) {
			busy = true;
			startActivity(new Intent(this, RemoveAdsActivity.class));
		}		
	}

}
