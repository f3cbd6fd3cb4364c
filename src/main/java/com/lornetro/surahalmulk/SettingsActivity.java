/*
 * Lets the user adjust reading settings (text size step, Arabic typeface, translation, reciter,
 * transliteration and a reminder toggle) and previews size and face changes on sample text before
 * anything is stored. onCreate binds the views, sets up the ad banner and calls loadSettings,
 * which reads stored values and picks size tables by device size. The seek bar, the tag-dispatched
 * buttons and the dialogs then change shared fields such as fontIndex, fontFace and arabicSizes.
 * Only the save and reset handlers write to PreferenceStore and schedule or cancel the alarm.
 * Banner loading runs through a Handler retry task that onResume starts and onPause removes.
 */
package com.lornetro.surahalmulk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.alarm.AlarmScheduler;
import com.helpers.services.AdHelper;
import com.helpers.services.AnalyticsTracker;
import com.common.storage.PreferenceStore;
import com.globaldata.GlobalClass;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.surahalmulkaudio.surahmulkoffline.R;

import java.util.HashMap;

public class SettingsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Option labels loaded from string-array resources in loadSettings; the dialogs and labels
	 * index into them.
	 */
	String[] translationNames, appLanguageNames, reciterNames;
	/**
	 * reciterIndex is 1-based: the reciter dialog preselects reciterIndex - 1 and stores which +
	 * 1. fontFace 0 to 3 selects the Arabic typeface, and transliterationOn is 0 or 1. fontIndex
	 * is the size step, one index shared by arabicSizes and translationSizes, where -1 is replaced
	 * by 2 on load.
	 */
	int reciterIndex = 1, fontFace = 0, transliterationOn = 0, translationIndex = 1, fontIndex = -1;
	/**
	 * resetRequested is passed to saveSettings; it is set to true only by the reset dialog and
	 * cleared by the save button.
	 */
	boolean resetRequested = false,  notificationOn;
	/**
	 * arabicPadding is the top padding applied only with face 2, chosen by device size in
	 * loadSettings.
	 */
	int translationTextSize, arabicTextSize, arabicPadding = 15;
	TextView arabicText, translationText, reciterLabel, reciterLabelValue, headerText, translationLabel,
			translationLabelValue, transliterationText, notificationText, themeText, fontSizeText, fontStyleText;
	LinearLayout textLayout;
	SeekBar seekBar;
	ImageView reciterImageOne, reciterImageTwo, transliterationImage, notificationImage;
	GlobalClass globalData;
	PreferenceStore preferenceStore;
	/**
	 * Sizes applied by the buttons tagged 1, 2 and 3 in onButtonClick.
	 */
	int presetOneArabicSize, presetOneTranslationSize, presetTwoArabicSize, presetTwoTranslationSize,
			presetThreeArabicSize, presetThreeTranslationSize;
	AdView adView;
	ImageView adImage;
	AdHelper adHelper;
	public static Activity activity = null;

	/**
	 * Turns an AdMob error code into log text; any code not listed gives an empty string.
	 */
	private String adErrorMessage(int errorCode)
	{
		String message = "";
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				message = "Internal error";
				break;

			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				message = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				message = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				message = "No fill";
				break;
			default:
				break;
		}
		return message;
	}

	/**
	 * Does nothing when no instance is live, since onDestroy clears the static reference.
	 */
	public static void finishActivity() {
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Both views are hidden first, then the banner is shown only when a network is up; the image
	 * view stays hidden. The listener is attached before any request so that later loads or
	 * failures can toggle visibility.
	 */
	private void initAds() {
		adView = (AdView) findViewById(R.id.adView);
		adImage = (ImageView) findViewById(R.id.adimg);

		adImage.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);

		if (isNetworkConnected()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		setupAdListener();

	}

	private void trackScreen() {
		AnalyticsTracker.getInstance(this).sendScreen("Settings Screen", "");
	}

	/**
	 * Picking an item only updates the field and its label; nothing is stored until save or reset.
	 * translationIndex is used directly as a 0-based position.
	 */
	private void showTranslationDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(
						getResources().getString(
								R.string.select_translation))
				.setSingleChoiceItems(translationNames, translationIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								try {
									translationIndex = which;
									translationLabelValue.setText(translationNames[translationIndex]);
									dialog.dismiss();
								} catch (Exception e) {
									Log.e("DIALOG EXCEPTION", e.toString());
								}
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Converts between the 1-based reciterIndex and the 0-based dialog position: a stored 2
	 * preselects item 1, and picking item 0 stores 1.
	 */
	private void showReciterDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(getResources().getString(R.string.select_language))
				.setSingleChoiceItems(reciterNames, reciterIndex - 1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								try {
									reciterIndex = which + 1;
									reciterLabelValue.setText(reciterNames[which]);
									dialog.dismiss();
								} catch (Exception e) {
									Log.e("DIALOG EXCEPTION", e.toString());
								}
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Reads the stored flag rather than the notificationOn field, so callers must store the flag
	 * first, as the save and reset handlers do.
	 */
	private void scheduleNotification() {
		AlarmScheduler alarm = new AlarmScheduler(this);
		if (preferenceStore.isNotificationEnabled()) {
			alarm.setAlarm(alarm.getAlarmTime(9, 00, "pm"));
		} else {
			alarm.cancelAlarm(1);
		}
	}

	/**
	 * True only when there is an active network that reports both connected and available.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager connectivityManager =
				(ConnectivityManager)
						getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo =
				connectivityManager
						.getActiveNetworkInfo();
		return ((activeNetworkInfo != null)
				&& activeNetworkInfo
				.isConnected() && activeNetworkInfo
				.isAvailable());
	}

	/**
	 * Request a new ad from the Google AdMob, or retry later when offline.
	 */
	private final void loadAd() {
		if (isNetworkConnected()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		} else {
			// While offline, retries after adRetryMaxDelay (10000 ms). Removing the task first
			// keeps a single retry pending.
			adRetryDelay = adRetryMaxDelay;
			handler.removeCallbacks(adRetryTask);
			handler.postDelayed(adRetryTask, adRetryDelay);

		}

	}

	/**
	 * Retry handler to request a new ad through the Google AdMob.
	 */
	private final Handler handler = new Handler();

	/**
	 * Retry delay for loading advertisement.
	 */
	private int adRetryDelay = 3000;
	/**
	 * adRetryDelay starts at 3000 but is overwritten with this value before each offline post.
	 */
	private int adRetryMaxDelay = 10000;

	/**
	 * The Runnable task for retrying Ad loading.
	 */
	private Runnable adRetryTask = new Runnable() {

		@Override
		public void run() {
			Log.v("Ads", "Recall");
			// Each offline pass of loadAd reposts this task, so retries continue every 10 seconds
			// until a load is requested or stopAds removes the task.
			loadAd();
		}
	};

	/**
	 * Shows the banner when an ad loads and hides it when loading fails.
	 */
	private void setupAdListener() {
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Log.d("Ads", "onAdLoaded");
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("Ads", "onAdFailedToLoad: "
						+ adErrorMessage(errorCode));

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
	 * Must run after the views are bound, since it writes to them. Each getSettings key is
	 * auto-unboxed to int, so a missing key would throw NullPointerException.
	 */
	public void loadSettings() {
		translationNames = getResources().getStringArray(R.array.arr_translations);

		appLanguageNames = getResources().getStringArray(R.array.arr_app_languages);
		reciterNames = getResources().getStringArray(R.array.arr_reciter);
		String deviceSize = preferenceStore.getDeviceSize();

		HashMap<String, Integer> fontSettings = preferenceStore.getSettings();
		translationIndex = preferenceStore.getTranslationIndex();
		transliterationOn = preferenceStore.getTransliteration();

		// The sizes read for fontArabic and fontEnglish are replaced further down by the table
		// entries for fontIndex.
		fontIndex = fontSettings.get("fontIndex");
		arabicTextSize = fontSettings.get("fontArabic");
		translationTextSize = fontSettings.get("fontEnglish");
		reciterIndex = fontSettings.get("reciter");
		// A stored reciter of 0 becomes 1, keeping reciterNames[reciterIndex - 1] in range.
		if(reciterIndex==0)
		{
			reciterIndex = 1;
		}
		fontFace = fontSettings.get("faceArabic");
		notificationOn = preferenceStore.isNotificationEnabled();
		if (fontIndex == -1) {
			fontIndex = 2;
		}

		// Device size selects both the table set and the face 2 padding: small 40, medium 50,
		// large 30. Any other value leaves the empty arrays declared at the end of the class in
		// place, so the lookups below would throw ArrayIndexOutOfBoundsException.
		if (deviceSize.equals("small")) {
			arabicPadding = 40;
			faceSizes = ((GlobalClass) getApplication()).smallFaceSizes;
			baseArabicSizes = ((GlobalClass) getApplication()).smallArabicSizes;
			translationSizes = ((GlobalClass) getApplication()).smallTranslationSizes;
		} else if (deviceSize.equals("medium")) {
			arabicPadding = 50;
			faceSizes = ((GlobalClass) getApplication()).mediumFaceSizes;
			baseArabicSizes = ((GlobalClass) getApplication()).mediumArabicSizes;
			translationSizes = ((GlobalClass) getApplication()).mediumTranslationSizes;
		} else if (deviceSize.equals("large")) {

			arabicPadding = 30;
			faceSizes = ((GlobalClass) getApplication()).largeFaceSizes;
			baseArabicSizes = ((GlobalClass) getApplication()).largeArabicSizes;
			translationSizes = ((GlobalClass) getApplication()).largeTranslationSizes;
		}
		// Face 0 uses the base table with no padding and keeps the layout's typeface. Faces 1 and
		// 3 differ only in typeface and table, and face 2 also gets the top padding.
		if (fontFace == 0) {
			arabicSizes = baseArabicSizes;

			arabicText.setPadding(0, 0, 0, 0);
		}

		if (fontFace == 1) {
			arabicSizes = baseArabicSizes;
			arabicText.setPadding(0, 0, 0, 0);
			arabicText.setTypeface(((GlobalClass) getApplication()).arabicTypefaceOne);
		} else if (fontFace == 2) {
			arabicSizes = faceSizes;
			arabicText.setPadding(0, arabicPadding, 0, 0);
			arabicText.setTypeface(((GlobalClass) getApplication()).arabicTypefaceTwo);
		} else if (fontFace == 3) {
			arabicSizes = faceSizes;
			arabicText.setPadding(0, 0, 0, 0);
			arabicText.setTypeface(((GlobalClass) getApplication()).arabicTypefaceThree);
		}

		// For example, fontIndex 2 on a medium device with face 2 reads mediumFaceSizes[2], and
		// the translation size comes from mediumTranslationSizes[2].
		arabicTextSize = arabicSizes[fontIndex];
		translationTextSize = translationSizes[fontIndex];

		arabicText.setTextSize(arabicTextSize);
		translationText.setTextSize(translationTextSize);
		// If this changes the progress, onProgressChanged runs and recomputes the same two sizes.
		seekBar.setProgress(fontIndex);

		if (transliterationOn == 1) {
			transliterationImage.setImageResource(R.drawable.img_on);
		} else {
			transliterationImage.setImageResource(R.drawable.img_off);
		}

		if (notificationOn) {
			notificationImage.setImageResource(R.drawable.img_on);
		} else {
			notificationImage.setImageResource(R.drawable.img_off);
		}
		translationLabelValue.setText(translationNames[translationIndex]);
		// The reciter label uses the 1-based index minus one, while the translation label above
		// uses its index directly.
		reciterLabelValue.setText(reciterNames[reciterIndex - 1]);
	}

	/**
	 * Posting the retry task with zero delay routes the first request through loadAd on the main
	 * looper. resume restarts a banner paused by stopAds.
	 */
	public void showAds() {
		Log.i("Ads", "Starts");
		if (isNetworkConnected()) {

			adView.setVisibility(View.VISIBLE);
		} else {

			adView.setVisibility(View.GONE);
		}
		adView.resume();

		handler.removeCallbacks(adRetryTask);
		handler.postDelayed(adRetryTask, 0);

	}

	/**
	 * Removing the pending task stops further load attempts while the screen is paused.
	 */
	public void stopAds() {
		Log.e("Ads", "Ends");
		handler.removeCallbacks(adRetryTask);
		adView.pause();
	}

	/**
	 * Called from the layout with the view's tag, which must parse as an int or a
	 * NumberFormatException is thrown. Unlisted tags do nothing. Changes here affect only the
	 * preview and the fields until save.
	 */
	public void onButtonClick(View view) {
		switch (Integer.parseInt(view.getTag().toString())) {
			case 1:
				arabicTextSize = presetOneArabicSize;
				translationTextSize = presetOneTranslationSize;
				arabicText.setTextSize(arabicTextSize);
				translationText.setTextSize(translationTextSize);
				break;
			case 2:
				arabicTextSize = presetTwoArabicSize;
				translationTextSize = presetTwoTranslationSize;
				arabicText.setTextSize(arabicTextSize);
				translationText.setTextSize(translationTextSize);
				break;
			case 3:
				arabicTextSize = presetThreeArabicSize;
				translationTextSize = presetThreeTranslationSize;
				arabicText.setTextSize(arabicTextSize);
				translationText.setTextSize(translationTextSize);
				break;
			case 10:
				showTranslationDialog();
				break;
			case 11:
				if (transliterationOn == 1) {
					transliterationOn = 0;
					transliterationImage.setImageResource(R.drawable.img_off);
				} else {
					transliterationOn = 1;
					transliterationImage.setImageResource(R.drawable.img_on);
				}
				break;
			case 12:
				showReciterDialog();
				break;
			case 13:
				// Only the radio images change for this choice; the reciter label text is left as
				// it was.
				reciterIndex = 2;
				reciterImageOne.setImageResource(R.drawable.radio_uncheck);
				reciterImageTwo.setImageResource(R.drawable.radio_check);
				break;
			case 15:
				fontFace = 1;
				arabicSizes = baseArabicSizes;
				// Switching face keeps the current size step and reads it from the face's table.
				arabicTextSize = arabicSizes[fontIndex];
				arabicText.setTextSize(arabicTextSize);
				arabicText.setPadding(0, 0, 0, 0);
				arabicText.setTypeface(((GlobalClass) getApplication()).arabicTypefaceOne);
				break;
			case 16:
				// Face 2 is the only face that adds arabicPadding at the top.
				fontFace = 2;
				arabicSizes = faceSizes;
				arabicTextSize = arabicSizes[fontIndex];
				arabicText.setTextSize(arabicTextSize);
				arabicText.setPadding(0, arabicPadding, 0, 0);
				arabicText.setTypeface(((GlobalClass) getApplication()).arabicTypefaceTwo);
				break;
			case 17:
				fontFace = 3;
				arabicSizes = faceSizes;
				arabicTextSize = arabicSizes[fontIndex];
				arabicText.setTextSize(arabicTextSize);
				arabicText.setPadding(0, 0, 0, 0);
				arabicText.setTypeface(((GlobalClass) getApplication()).arabicTypefaceThree);
				break;
			case 19:
				// Only the field and its icon change; the alarm is updated when the settings are
				// saved or reset.
				if (notificationOn) {
					notificationOn = false;
					notificationImage.setImageResource(R.drawable.img_off);
				} else {
					notificationOn = true;
					notificationImage.setImageResource(R.drawable.img_on);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// The layout must be set and every view found before initAds and loadSettings run, because
		// both use these fields.
		setContentView(R.layout.activity_settings);

		adHelper = AdHelper.getInstance(this);

		// Static reference so finishActivity() can close this screen from elsewhere. It points to
		// the most recently created instance until that one is destroyed.
		activity = this;
		preferenceStore = new PreferenceStore(this);
		globalData = (GlobalClass) getApplicationContext();
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		headerText = (TextView) findViewById(R.id.tv_header_settings);
		reciterLabel = (TextView) findViewById(R.id.tv_reciter_label);
		translationLabel = (TextView) findViewById(R.id.tv_translation_label);
		transliterationText = (TextView) findViewById(R.id.txt_transliteration);
		notificationText = (TextView) findViewById(R.id.txt_notification);
		themeText = (TextView) findViewById(R.id.txt_theme);
		fontSizeText = (TextView) findViewById(R.id.txt_font_size);
		fontStyleText = (TextView) findViewById(R.id.tv_font_style);
		headerText.setTypeface(globalData.headerTypeface);
		reciterLabel.setTypeface(globalData.regularTypeface);
		transliterationText.setTypeface(globalData.regularTypeface);
		notificationText.setTypeface(globalData.regularTypeface);
		themeText.setTypeface(globalData.regularTypeface);
		fontSizeText.setTypeface(globalData.regularTypeface);
		fontStyleText.setTypeface(globalData.regularTypeface);
		translationLabel.setTypeface(globalData.regularTypeface);
		arabicText = (TextView) findViewById(R.id.txt_arabic);
		translationText = (TextView) findViewById(R.id.txt_trans);
		textLayout = (LinearLayout) findViewById(R.id.txt_layout);
		reciterImageOne = (ImageView) findViewById(R.id.img_reciter_1);
		reciterImageTwo = (ImageView) findViewById(R.id.img_reciter_2);
		translationLabelValue = (TextView) findViewById(R.id.tv_translation);
		reciterLabelValue = (TextView) findViewById(R.id.tv_reciter);
		transliterationImage = (ImageView) findViewById(R.id.img_transliteration);
		notificationImage = (ImageView) findViewById(R.id.img_notification);
		translationText.setTypeface(globalData.regularTypeface);

		initAds();
		loadSettings();
		trackScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the retry task and banner are touched only when ads are not removed.
		if(!((GlobalClass) getApplication()).adsRemoved)
			stopAds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this)
			activity = null;
	}

	public void onClickAdImage(View v) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// progress is used directly as the table index, so the seek bar maximum must stay below
		// the table length. The method runs for user and programmatic changes alike, since
		// fromUser is not checked.
		fontIndex = progress;
		arabicTextSize = arabicSizes[fontIndex];
		translationTextSize = translationSizes[fontIndex];

		arabicText.setTextSize(arabicTextSize);
		translationText.setTextSize(translationTextSize);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * OK restores defaults (size step 2, face 0 with a null typeface, reciter 1, translation 1,
	 * transliteration off, notification on) and stores them at once, without needing save. The
	 * dialog cannot be dismissed with back, and Cancel changes nothing.
	 */
	public void onResetButtonClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
				.setTitle("Reset Settings")
				.setMessage("Do you really want to reset settings to its default?")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								resetRequested = true;
								fontIndex = 2;
								fontFace = 0;
								arabicSizes = baseArabicSizes;
								arabicText.setPadding(0, 0, 0, 0);
								arabicText.setTypeface(null);
								arabicTextSize = arabicSizes[fontIndex];
								translationTextSize = translationSizes[fontIndex];
								reciterIndex = 1;
								translationIndex = 1;
								transliterationOn = 0;
								notificationOn = true;
								seekBar.setProgress(fontIndex);
								reciterImageOne.setImageResource(R.drawable.radio_check);
								reciterImageTwo.setImageResource(R.drawable.radio_uncheck);
								reciterLabelValue.setText(reciterNames[reciterIndex - 1]);
								translationLabelValue.setText(translationNames[translationIndex]);
								transliterationImage.setImageResource(R.drawable.img_off);
								notificationImage.setImageResource(R.drawable.img_on);
								// The flag is stored before scheduleNotification because that
								// method reads it back from the store.
								preferenceStore.setNotificationEnabled(notificationOn);
								scheduleNotification();
								preferenceStore.saveSettings(fontIndex, arabicTextSize, translationTextSize,
										"", "",
										reciterIndex, translationIndex, transliterationOn, fontFace, resetRequested);
								if(!((GlobalClass) getApplication()).adsRemoved)
									adHelper.showAd();

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
		builder.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// With ads removed, both ad views stay hidden and no retry task is started.
		if (((GlobalClass) getApplication()).adsRemoved) {
			adImage.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
		} else {
			showAds();
		}
	}

	public void onSaveButtonClick(View v) {
	    if(!((GlobalClass) getApplication()).adsRemoved)
			adHelper.showAd();

		resetRequested = false;
		// Stores the current in-memory state, including preview sizes from presets, faces or the
		// seek bar; the two string slots are passed as empty strings.
		preferenceStore.setNotificationEnabled(notificationOn);
		scheduleNotification();
		preferenceStore.saveSettings(fontIndex, arabicTextSize, translationTextSize,
				"", "",
				reciterIndex, translationIndex, transliterationOn, fontFace, resetRequested);
	}

	/**
	 * arabicSizes points at either baseArabicSizes or faceSizes depending on the face, both taken
	 * from the application's arrays. All four stay empty until loadSettings assigns them.
	 */
	public int arabicSizes[] = new int[] {};
	int baseArabicSizes[] = new int[] {};
	public int translationSizes[] = new int[] {};
	int faceSizes[] = new int[] {};
}
