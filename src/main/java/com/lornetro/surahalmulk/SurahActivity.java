/*
 * Shows one surah as a scrolling list and plays its recitation from a bundled raw audio file,
 * highlighting each ayah as playback passes that ayah's start time. On startup and on return from
 * settings, a background task reads preferences into the shared application object (text sizes,
 * Arabic typeface, timestamp table). It rebuilds the player only when the reciter changed, and the
 * UI thread then restyles the screen. Progress is tracked by a Runnable that keeps reposting
 * itself on playbackHandler and compares the player position with ayahTimestamps[currentAyah]. The
 * selected ayah lives in GlobalClass.selectedAyah and is saved as the last read position. A phone
 * state listener pauses playback for calls, and banner ads are retried on a timer while offline.
 */
package com.lornetro.surahalmulk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.adapter.AyahAdapter;
import com.common.adapter.AyahLoader;
import com.common.adapter.BackgroundAdapter;
import com.helpers.services.AdHelper;
import com.helpers.services.AnalyticsTracker;
import com.common.model.AyahItem;
import com.common.storage.PreferenceStore;
import com.globaldata.GlobalClass;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.surahalmulkaudio.surahmulkoffline.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements the completion callback so that the end of the audio resets playback to the first
 * ayah and, when repeat is on, starts it again.
 */
public class SurahActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

	// ///// Variables Declaration
	// // Shared
	MediaPlayer mediaPlayer;
	TextView headerText, goToText;
	private Button detailButton, surahButton;
	public ImageView lastReadImage;
	public Button backButton;
	PreferenceStore preferences;
	AyahAdapter adapter;
	GlobalClass globalClass;

	TelephonyManager telephonyManager;

	// // Ads Variables
	AdHelper adHelper;
	/**
	 * Runs adReloader; requestAd only reposts it when there is no network.
	 */
	private final Handler adHandler = new Handler();
	/**
	 * Replaced by maxAdDelay the first time requestAd finds no network; startAds posts the first
	 * reload with no delay and does not read this field.
	 */
	private int adDelay = 3000; // 3 seconds
	ImageView adImage;
	private int maxAdDelay = 10000; // 10 seconds
	AdView adView;

	// // XML Pasrser
	Button transparentButton;
	/**
	 * Index into the per-device size tables chosen in loadSettings; a stored value of -1 becomes 2
	 * there.
	 */
	int fontIndex;
	/**
	 * Chooses the translation resource in loadTranslation. Indexes 0 and 1 load the same file, and
	 * any value outside 0 to 14 falls back to the default branch.
	 */
	private int translationIndex = 0;
	/**
	 * Reused for each XML resource in turn by loadAyahList, so each loadAyahs call reads whatever
	 * parser was assigned just before it.
	 */
	XmlPullParser parser;
	/**
	 * Set together with parser in loadTranslation and passed to AyahLoader as the opening line for
	 * the translation list.
	 */
	private String bismillahText;

	// // Handlers ( Playback , Call , status)
	private final Handler playbackHandler = new Handler();
	/**
	 * Loaded from preferences in loadSettings, toggled by onRepeatClick, and read in onCompletion
	 * to decide whether to restart.
	 */
	boolean repeatEnabled = false;
	int surahNumber = 67;
	/**
	 * 0 means the play button will start playback, 1 means it will pause; onPlayClick branches on
	 * this value.
	 */
	int playState = 0;
	/**
	 * Index of the next ayah whose start time updateProgress is waiting for, so after an ayah is
	 * highlighted it holds that ayah plus one.
	 */
	int currentAyah = 0;
	/**
	 * Spacing applied only when faceArabic is 2; each device size sets its own value.
	 */
	int arabicPadding = 15;
	int faceArabic = 1;
	int reciter = 1;
	/**
	 * Holds the reciter from before settings were opened. It starts at 0, and loadSettings always
	 * leaves reciter at 1 or 2, so the first load always prepares the player.
	 */
	int previousReciter = 0;
	int fontArabic;
	int fontEnglish;
	ProgressBar progressBar;
	RelativeLayout mainLayout;
	/**
	 * -1 means nothing was saved; it is read once in onCreate and later saves do not update it.
	 */
	int lastRead = -1;
	/**
	 * Marks a pause caused by a call, so that only playback interrupted by the call is resumed
	 * when the line goes idle.
	 */
	boolean pausedByCall = false;
	/**
	 * Set when opening settings; onPause, onResume and applyUi use it to pause playback, reload
	 * settings and then clear it.
	 */
	boolean returningFromSettings = false;
	/**
	 * Set when an ayah is chosen while not playing; the next onPlayClick seeks to
	 * ayahTimestamps[currentAyah] before starting.
	 */
	boolean seekPending = false;
	int transliterationOn = 0;

	// // Output ListView
	ListView listView;
	/**
	 * Resource ids of the background drawables, rebuilt on each loadBackgroundImages call.
	 */
	ArrayList<Integer> imageIds = new ArrayList<>();

	// // Buttons
	ImageView audioButton;
	ImageView repeatButton;
	/**
	 * Overlay shown until onCalibrationClick records calibration in preferences.
	 */
	RelativeLayout calibrationLayout;
	/**
	 * Start positions in milliseconds, compared against MediaPlayer.getCurrentPosition, one per
	 * ayah. The array is empty until loadSettings picks the table for the current reciter.
	 */
	int[] ayahTimestamps = {};

	// Pauses playback during calls
	PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// With no player there is nothing to pause or resume, but the state is still passed to
			// the superclass below.
			if (mediaPlayer == null) {

			}
			else {
				// Ringing and off-hook both stop the progress updates and pause only if audio is
				// playing, so a call during a user pause is not resumed later.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					playbackHandler.removeCallbacks(progressUpdater);
					if (mediaPlayer.isPlaying()) {
						pausedByCall = true;
						mediaPlayer.pause();
					}

				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// resume playback paused by the call
					if (pausedByCall) {
						if (mediaPlayer != null) {

							// The flag is cleared before restarting, so a later idle event cannot
							// restart a player the user paused afterwards.
							pausedByCall = false;
							playbackHandler.removeCallbacks(progressUpdater);
							playbackHandler.postDelayed(progressUpdater, 0);
							mediaPlayer.start();
						}

					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					playbackHandler.removeCallbacks(progressUpdater);
					if (mediaPlayer.isPlaying()) {
						pausedByCall = true;
						mediaPlayer.pause();
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	// Playback Handler

	private Runnable progressUpdater = new Runnable() {

		// Reposts itself with zero delay, so it runs every time the main looper reaches it until
		// removed. Every caller removes it before posting, which keeps one copy queued.
		public void run() {

			updateProgress();
			playbackHandler.postDelayed(this, 0);
		}
	};

	/**
	 * Retry loop for ads: each run requests again, and requestAd reschedules only when still
	 * offline.
	 */
	private Runnable adReloader = new Runnable() {

		public void run() {

			Log.v("Ads", "Recall");
			requestAd();

		}
	};

	// ///// Methods Implementation
	// // Updating Progress
	private final void updateProgress() {
		// Fires once per ayah boundary. With timestamps {0, 5200, 9800} and currentAyah 1, a
		// position of 5210 selects ayah 1 and moves currentAyah to 2, so nothing happens again
		// until 9800. While adapter is null, currentAyah is not advanced and the same ayah is
		// reselected and saved on each run.
		if (mediaPlayer.getCurrentPosition() >= ayahTimestamps[currentAyah]) {

			Log.v(mediaPlayer.getCurrentPosition() + "",
					ayahTimestamps[currentAyah] + "---" + currentAyah);
			((GlobalClass) SurahActivity.this.getApplication()).selectedAyah = currentAyah;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				listView.setSelection(((GlobalClass) SurahActivity.this
						.getApplication()).selectedAyah);
				currentAyah++;
			}
			// Persists the highlighted ayah each time a boundary is crossed, so the last read
			// position follows playback.
			preferences.saveLastRead(((GlobalClass) SurahActivity.this.getApplication()).selectedAyah);

		}
	}

	// // Loading Translation Data
	private void loadTranslation() {
		// Replaces parser, so it must run after the Arabic text is read and before the translation
		// pass in loadAyahList. Index 7 and any unknown index both load the Urdu resource.
		switch (translationIndex) {
		case 0:
			parser = getResources().getXml(R.xml.english_translation);
			bismillahText = getResources().getString(
					R.string.bismillahTextEngSaheeh);
			break;
		case 1:
			parser = getResources().getXml(R.xml.english_translation);
			bismillahText = getResources().getString(
					R.string.bismillahTextEngSaheeh);
			break;
		case 2:
			parser = getResources().getXml(R.xml.eng_translation_pickthal);
			bismillahText = getResources().getString(
					R.string.bismillahTextEngPickthal);
			break;
		case 3:
			parser = getResources().getXml(R.xml.eng_translation_shakir);
			bismillahText = getResources().getString(
					R.string.bismillahTextEngShakir);
			break;
		case 4:
			parser = getResources().getXml(R.xml.eng_translation_maududi);
			bismillahText = getResources().getString(
					R.string.bismillahTextEngMadudi);
			break;
		case 5:
			parser = getResources().getXml(R.xml.eng_translation_daryabadi);
			bismillahText = getResources().getString(
					R.string.bismillahTextEngDarayabadi);
			break;
		case 6:
			parser = getResources().getXml(R.xml.eng_translation_yusufali);
			bismillahText = getResources().getString(
					R.string.bismillahTextEngYusaf);
			break;
		case 7:
			parser = getResources().getXml(R.xml.urdu_jalandhry);
			bismillahText = getResources().getString(
					R.string.bismillahTextUrdu);
			break;
		case 8:
			parser = getResources().getXml(R.xml.spanish_cortes_trans);
			bismillahText = getResources().getString(
					R.string.bismillahTextSpanishCortes);
			break;
		case 9:
			parser = getResources().getXml(R.xml.french_trans);
			bismillahText = getResources().getString(
					R.string.bismillahTextFrench);
			break;
		case 10:
			parser = getResources().getXml(R.xml.chinese_trans);
			bismillahText = getResources().getString(
					R.string.bismillahTextChinese);
			break;
		case 11:
			parser = getResources().getXml(R.xml.persian_ghoomshei_trans);
			bismillahText = getResources().getString(
					R.string.bismillahTextPersianGhommshei);
			break;
		case 12:
			parser = getResources().getXml(R.xml.italian_trans);
			bismillahText = getResources().getString(
					R.string.bismillahTextItalian);
			break;
		case 13:
			parser = getResources().getXml(R.xml.dutch_trans_keyzer);
			bismillahText = getResources().getString(
					R.string.bismillahTextDutchKeyzer);
			break;
		case 14:
			parser = getResources().getXml(R.xml.indonesian_bhasha_trans);
			bismillahText = getResources().getString(
					R.string.bismillahTextIndonesianBahasha);
			break;
		default:
			parser = getResources().getXml(R.xml.urdu_jalandhry);
			bismillahText = getResources().getString(
					R.string.bismillahTextUrdu);
			break;
		}
	}

	/**
	 * On large devices the toast uses the system short length and duration is ignored. Elsewhere
	 * it is cancelled after duration milliseconds; for example, 1000 hides it after one second.
	 */
	private void showToast(String txt, int duration, int gravity) {

		// on large devices
		if (getString(R.string.device).equals("large")) {

			Toast toast2 =  Toast.makeText(SurahActivity.this,
					txt, Toast.LENGTH_SHORT);
			toast2.setGravity(gravity, 0, 0);
			toast2.show();
		}
		// for non large devices, cancel the toast after the given duration
		else {
			final Toast toast = Toast.makeText(SurahActivity.this, txt,
					Toast.LENGTH_SHORT);
			toast.setGravity(gravity, 0, 0);
			toast.show();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					toast.cancel();
				}
			}, duration);
		}

	}

	// // Ad Error Code Message
	private String adErrorMessage(int code) {
		// Maps the ad library's error constants to log text; any other code gives an empty string.
		String message = "";
		switch (code) {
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
	 * Both ad views start hidden, and the banner is made visible only when a network is up. No ad
	 * is requested here; the first request comes from startAds in onResume.
	 */
	private void setupAds () {
		adView = (AdView) this.findViewById(R.id.adView);
		adImage = (ImageView) findViewById(R.id.adimg);
		adImage.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		setupAdListener();
	}

	private void trackScreen() {
		AnalyticsTracker.getInstance(this).sendScreen("Surah Screen", "");
	}

	// // Loading Background
	public void loadBackgroundImages() {
		// Looks up drawables named a_1 to a_8 by name; a missing one yields id 0, which is still
		// added. A new adapter is set on every pass, so the list ends on the eighth pass's adapter
		// holding all eight ids.
		imageIds.clear();
		int resId = 0;
		for (int i = 1; i <= 8; i++) {
			resId = getResources().getIdentifier(
					getPackageName() + ":drawable/" + "a_" + i, null, null);
			imageIds.add(resId);
			BackgroundAdapter adapter = new BackgroundAdapter(
					currentActivity, imageIds);


			listView.setAdapter(adapter);

		}
	}

	// // Internet Checker Method
	private boolean isNetworkAvailable() {
		// True only when an active network exists and reports itself both connected and available.
		boolean isAvailable = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) SurahActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.isAvailable())
			isAvailable = true;
		return isAvailable;

	}

	// // Loads an ad, or retries later when offline
	private final void requestAd() {
		// Online, a single load is made and its result handled by the ad listener. Offline, a
		// retry is scheduled after maxAdDelay (10000 ms).
		if (isNetworkAvailable()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adDelay = maxAdDelay;
			adHandler.removeCallbacks(adReloader);
			adHandler.postDelayed(adReloader, adDelay);
		}
	}

	// // Playing One Ayah
	public void playAyah(int ayah) {
		// Does nothing without a player. While playing, it seeks to the chosen ayah's start and
		// restarts the progress updates with currentAyah one past it; for example, ayah 4 seeks to
		// ayahTimestamps[4] and waits for index 5. While paused, it only records the choice for
		// onPlayClick.
		if (mediaPlayer != null) {

			if (mediaPlayer.isPlaying()) {

				playbackHandler.removeCallbacks(progressUpdater);
				mediaPlayer.pause();
				currentAyah = ayah;
				playState = 1;

				((GlobalClass) SurahActivity.this.getApplication()).selectedAyah = currentAyah;

				if (adapter != null) {
					adapter.notifyDataSetChanged();
					listView.setSelection(((GlobalClass) SurahActivity.this
							.getApplication()).selectedAyah);

				}
				currentAyah++;

				mediaPlayer.seekTo(ayahTimestamps[ayah]);
				mediaPlayer.start();
				playbackHandler.removeCallbacks(progressUpdater);
				playbackHandler.postDelayed(progressUpdater, 0);
			} else {
				seekPending = true;
				currentAyah = ayah;
				((GlobalClass) SurahActivity.this.getApplication()).selectedAyah = ayah;
				if (adapter != null) {
					adapter.notifyDataSetChanged();

				}
			}
		}
	}

	// // Settings Loader
	public void loadSettings() {
		// Runs on the AsyncTask worker thread. Unboxing a missing key from settings throws, and
		// doInBackground catches that exception.
		int faceSizes[] = {};
		int baseArabicSizes[] = {};
		String deviceSize;
		deviceSize = preferences.getDeviceSize();
		repeatEnabled = preferences.isRepeatEnabled();
		HashMap<String, Integer> settings = preferences.getSettings();
		translationIndex = preferences.getTranslationIndex();
		transliterationOn = preferences.getTransliteration();
		fontIndex = settings.get("fontIndex");
		fontArabic = settings.get("fontArabic");
		fontEnglish = settings.get("fontEnglish");
		reciter = settings.get("reciter");
		faceArabic = settings.get("faceArabic");

		// A stored font index of -1 is replaced by 2 before it indexes the size tables below.
		if (fontIndex == -1) {
			fontIndex = 2;
		}

		// Get Surah Font Size
		if (deviceSize.equals("small")) {
			arabicPadding = 40;
			faceSizes = ((GlobalClass) SurahActivity.this.getApplication()).smallFaceSizes;
			baseArabicSizes = ((GlobalClass) SurahActivity.this.getApplication()).smallArabicSizes;
			((GlobalClass) SurahActivity.this.getApplication()).translationTextSize = ((GlobalClass) SurahActivity.this
					.getApplication()).smallTranslationSizes[fontIndex];
		} else if (deviceSize.equals("medium")) {
			arabicPadding = 50;
			faceSizes = ((GlobalClass) SurahActivity.this.getApplication()).mediumFaceSizes;
			baseArabicSizes = ((GlobalClass) SurahActivity.this.getApplication()).mediumArabicSizes;
			((GlobalClass) SurahActivity.this.getApplication()).translationTextSize = ((GlobalClass) SurahActivity.this
					.getApplication()).mediumTranslationSizes[fontIndex];
		} else if (deviceSize.equals("large")) {
			arabicPadding = 30;
			faceSizes = ((GlobalClass) SurahActivity.this.getApplication()).largeFaceSizes;
			baseArabicSizes = ((GlobalClass) SurahActivity.this.getApplication()).largeArabicSizes;
			((GlobalClass) SurahActivity.this.getApplication()).translationTextSize = ((GlobalClass) SurahActivity.this
					.getApplication()).largeTranslationSizes[fontIndex];
		}

		// Set Arabic Face
		if (faceArabic == 0) {
			((GlobalClass) SurahActivity.this.getApplication()).arabicSpacing = 0;
			((GlobalClass) SurahActivity.this.getApplication()).arabicTypeface = null;
			((GlobalClass) SurahActivity.this.getApplication()).arabicTextSize = baseArabicSizes[fontIndex];
		}

		if (faceArabic == 1) {
			((GlobalClass) SurahActivity.this.getApplication()).arabicSpacing = 0;
			((GlobalClass) SurahActivity.this.getApplication()).arabicTypeface = ((GlobalClass) SurahActivity.this
					.getApplication()).arabicTypefaceOne;
			((GlobalClass) SurahActivity.this.getApplication()).arabicTextSize = baseArabicSizes[fontIndex];

		} else if (faceArabic == 2) {
			((GlobalClass) SurahActivity.this.getApplication()).arabicSpacing = arabicPadding;
			((GlobalClass) SurahActivity.this.getApplication()).arabicTypeface = ((GlobalClass) SurahActivity.this
					.getApplication()).arabicTypefaceTwo;
			((GlobalClass) SurahActivity.this.getApplication()).arabicTextSize = faceSizes[fontIndex];
		} else if (faceArabic == 3) {
			((GlobalClass) SurahActivity.this.getApplication()).arabicSpacing = 0;
			((GlobalClass) SurahActivity.this.getApplication()).arabicTypeface = ((GlobalClass) SurahActivity.this
					.getApplication()).arabicTypefaceThree;
			((GlobalClass) SurahActivity.this.getApplication()).arabicTextSize = faceSizes[fontIndex];
		}

		// Any stored reciter other than 1 is normalized to 2, so the audio name and timestamp
		// table always match one of two recordings.
		if (reciter == 1) {
			ayahTimestamps = ((GlobalClass) SurahActivity.this.getApplication()).reciter1Timestamps;
		} else {
			reciter = 2;
			ayahTimestamps = ((GlobalClass) SurahActivity.this.getApplication()).reciter2Timestamps;
		}
		((GlobalClass) SurahActivity.this.getApplication()).translationIndex = translationIndex;
		((GlobalClass) SurahActivity.this.getApplication()).transliterationOn = transliterationOn;

	}

	// // Surah / ayahList Adapter Loader
	public void loadAyahList() {
		// Reads the surah three times, as Arabic, translation and transliteration, and zips them
		// by index. The other two lists must have at least as many entries as the Arabic list.
		parser = getResources().getXml(R.xml.quran_uthmani);
		ArrayList<String> arabic = AyahLoader.loadAyahs(SurahActivity.this, parser, surahNumber,
				getResources().getString(R.string.bismillah));

		// Switches parser to the translation resource chosen by translationIndex.
		loadTranslation();

		ArrayList<String> trans = AyahLoader.loadAyahs(SurahActivity.this, parser, surahNumber,
				bismillahText);

		parser = getResources().getXml(R.xml.english_transliteration);

		ArrayList<String> trans2 = AyahLoader.loadAyahs(SurahActivity.this, parser, surahNumber,
				"Bismi Allahi arrahmani arraheem");

		List<AyahItem> ayahList = new ArrayList<AyahItem>();
		for (int i = 0; i < arabic.size(); i++) {
			ayahList.add(new AyahItem(arabic.get(i), trans.get(i), trans2
					.get(i)));
		}
		arabic.clear();
		trans.clear();
		trans2.clear();
		// Once adapter is non-null, list item clicks play ayahs and updateProgress advances
		// currentAyah.
		adapter = new AyahAdapter(currentActivity, ayahList);

		listView.setAdapter(adapter);

	}

	// // MediaPlayer Preparer and Loader
	public void preparePlayer() {

		// Any existing player is stopped and released first. The resource name comes from the
		// reciter, so reciter 2 gives surah_67_2. If that resource is missing, the new player is
		// left unprepared and has no completion listener.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();

		}
		currentAyah = 0;
		mediaPlayer = new MediaPlayer();
		String file = "surah_67_" + reciter;
		int resId = getResources().getIdentifier(file, "raw", getPackageName());
		if (resId > 0) {
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(SurahActivity.this, resId);
			mediaPlayer.setOnCompletionListener(this);
		}

	}

	// // Stops the Playback
	public void stopPlayback() {
		// Stopping the updater first keeps it from reading a player that is being replaced;
		// preparePlayer then releases the stopped player and builds a fresh one.
		playbackHandler.removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {

			mediaPlayer.stop();
			mediaPlayer.seekTo(0);
			preparePlayer();

		}
		((GlobalClass) SurahActivity.this.getApplication()).selectedAyah = 0;
		if (adapter != null) {
			adapter.notifyDataSetChanged();

			listView.setSelection(0);

		}
		currentAyah = 0;
		audioButton.setImageResource(R.drawable.play_btn);
		playState = 0;
	}

	// // Background Loader
	public void startLoading() {
		// A new task is created on each call, because an AsyncTask instance can only be executed
		// once.
		LoadSurahTask loadSurahTask = new LoadSurahTask();
		loadSurahTask.execute("s");
	}

	// ///// Override Methods
	// // onBackPressed Overriden
	@Override
	public void onBackPressed() {
		// Stops the progress updates before the activity finishes, so they no longer touch the
		// player.
		playbackHandler.removeCallbacks(progressUpdater);
		super.onBackPressed();
	}

	/**
	 * The flag is persisted so applyUi keeps the overlay hidden on later loads.
	 */
	public void onCalibrationClick(View v) {

		calibrationLayout.setVisibility(View.GONE);
		transparentButton.setVisibility(View.GONE);
		preferences.setCalibrated(true);
	}

	// // onAdClick Function, clicks on the ad image are ignored
	public void onClickAdImage(View v) {
	}

	// // onCompletion OverRidden method
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// stopPlayback leaves playState at 0, so onPlayClick takes its start branch and replays
		// from the first ayah.
		stopPlayback();
		if (repeatEnabled) {
			onPlayClick(audioButton);
		}

	}

	 /**
	  * Loads settings and the player off the UI thread, then applies the visible changes in
	  * onPostExecute.
	  */
	 private class LoadSurahTask extends AsyncTask<String, Void, String> {

	 /**
	  * Always returns to the background list and the surah tab colors, whichever tab was shown
	  * before.
	  */
	 protected void applyUi(String result) {
		 loadBackgroundImages();
		 surahButton.setBackgroundColor(getResources().getColor(
				 R.color.btn_pressed));
		 detailButton.setBackgroundColor(getResources().getColor(
				 R.color.app_color));
		 goToText.setVisibility(View.GONE);
		 lastReadImage.setVisibility(View.GONE);

		 if (adapter != null) {
			listView.setSelection(((GlobalClass) SurahActivity.this
					 .getApplication()).selectedAyah);


		 	
		 }
		 
		 // A changed reciter means doInBackground built a new player positioned at the start, so
		 // the selection is reset to match. On the first load this always holds, because
		 // previousReciter starts at 0.
		 if(previousReciter!=reciter) {
			 currentAyah=0;
			 if (adapter != null) {
					listView.setSelection(0);
					((GlobalClass) SurahActivity.this
							 .getApplication()).selectedAyah=0;
				 	
				 }
		 }
		 
		 if (returningFromSettings) {
			 returningFromSettings = false;
			 if (adapter!=null) {
				 adapter.notifyDataSetChanged();
			 }

		 }

		 if (repeatEnabled) {
			 repeatButton.setImageResource(R.drawable.bg_repeat_on);
		 } else {
			 repeatButton.setImageResource(R.drawable.bg_repeat_off);
		 }
		 mainLayout.setBackgroundColor(Color.parseColor("#E1E8ED"));

		 progressBar.setVisibility(View.GONE);
		 transparentButton.setVisibility(View.GONE);
		 // The calibration overlay and the transparent button are shown together until calibration
		 // is saved.
		 if (preferences.isCalibrated()) {
			 calibrationLayout.setVisibility(View.GONE);
		 } else {

			 calibrationLayout.setVisibility(View.VISIBLE);
			 transparentButton.setVisibility(View.VISIBLE);

		 }
	 }

	 @Override
	 protected String doInBackground(String... params) {
		 // Any exception is printed and swallowed, so onPostExecute still runs and hides the
		 // progress bar.
		 try {
		 loadSettings();
			// The player is rebuilt only when the reciter changed, so returning from settings with
			// the same reciter keeps the current player and its position.
			if (previousReciter != reciter) {
				preparePlayer();
			}
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
		 return "";
		 }

	 @Override
	 protected void onPostExecute(String result) {
	 applyUi(result);
	 }
	}

	// ///// Lifecycle Events Methods
	// // onCreate Event
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before setupAds and startLoading because both use them, and
		// selectedAyah is reset so a new screen starts at the first ayah.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		globalClass = (GlobalClass) getApplicationContext();
		currentActivity = this;
		preferences = new PreferenceStore(SurahActivity.this);
		headerText = (TextView) findViewById(R.id.Header_txt);
		goToText = (TextView) findViewById(R.id.goToTxt);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		transparentButton = (Button) findViewById(R.id.btn_transparent);
		listView = (ListView) findViewById(R.id.listView);
		audioButton = (ImageView) findViewById(R.id.btn_audio);
		repeatButton = (ImageView) findViewById(R.id.btn_repeat);
		backButton = (Button) findViewById(R.id.back);
		headerText.setTypeface(globalClass.headerTypeface);
		goToText.setTypeface(globalClass.headerTypeface);
		detailButton = (Button) findViewById(R.id.btn_detail);
		surahButton = (Button) findViewById(R.id.btn_surah);
		lastReadImage = (ImageView) findViewById(R.id.last_read);
		calibrationLayout = (RelativeLayout) findViewById(R.id.layout_main_calibration);

		lastRead = preferences.getSettings().get("lastRead");

		// //// setting up the ads
		setupAds();

		// // Set OnClick listeners
		surahButton.setOnClickListener(surahButtonClickHandler);
		detailButton.setOnClickListener(detailButtonClickHandler);
		backButton.setOnClickListener(backButtonClickHandler);
		surahButton.setBackgroundColor(getResources().getColor(
				R.color.btn_pressed));
		((GlobalClass) SurahActivity.this.getApplication()).selectedAyah = 0;
		adHelper = AdHelper.getInstance(SurahActivity.this);

		// Settings and player setup happen asynchronously, so the player can still be null while
		// the first task runs.
		startLoading();

		listView.setOnItemClickListener(surahItemClickListener);
		// reg phone listener
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// Registered here and removed in onDestroy, so call handling lasts for the activity's
			// whole life.
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

		trackScreen();
	}

	// // onDestroy Event
	@Override
	protected void onDestroy() {
		// Ads are destroyed only when they were not removed, matching the condition used for
		// starting and pausing them.
		playbackHandler.removeCallbacks(progressUpdater);
		if (!((GlobalClass) SurahActivity.this.getApplication()).adsRemoved) {
			destroyAds();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}

		super.onDestroy();

	}

	// // Last Read Event
	public void onLastRead(View v) {
		// Uses the value read in onCreate, so positions saved during this session are not used
		// here.
		if (lastRead == -1) {
			Toast.makeText(getBaseContext(), "No Last Read Saved",
					Toast.LENGTH_SHORT).show();
		} else {
			playAyah(lastRead);
			if (adapter != null) {
				listView.setSelection(lastRead);
			}
		}
	}

	// // onPause Event
	@Override
	protected void onPause() {
		// Normally saves the selected ayah. When leaving for settings it skips the save and
		// instead stops the updates and pauses playback, resetting the play button so the user
		// restarts it.
		super.onPause();
		if (!returningFromSettings) {
			preferences.saveLastRead(((GlobalClass) SurahActivity.this
					.getApplication()).selectedAyah);
		} else {
			playbackHandler.removeCallbacks(progressUpdater);
		}
		if (!((GlobalClass) SurahActivity.this.getApplication()).adsRemoved) {
			pauseAds();
		}
		if (returningFromSettings) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playState = 0;
				audioButton.setImageResource(R.drawable.play_btn);
			}
		}

	}

	// // Play Click Event
	public void onPlayClick(View v) {
		// Starting requires a player. If an ayah was chosen while paused, playback seeks to it,
		// scrolls to it and sets currentAyah one past it; otherwise it resumes from the current
		// position.
		if (playState == 0 && mediaPlayer != null) {
			playState = 1;
			if (seekPending) {
				seekPending = false;
				mediaPlayer.seekTo(ayahTimestamps[currentAyah]);
				mediaPlayer.start();
				if (adapter != null) {

					listView.setSelection(currentAyah);
				}
				currentAyah++;
			} else {
				mediaPlayer.start();
			}

			playbackHandler.removeCallbacks(progressUpdater);
			playbackHandler.postDelayed(progressUpdater, 0);
			audioButton.setImageResource(R.drawable.pause_btn);
		} else {
			// Also reached when there is no player and playState is 0.
			playbackHandler.removeCallbacks(progressUpdater);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			playState = 0;
			audioButton.setImageResource(R.drawable.play_btn);
		}

	}

	// // Repeat Click Event
	public void onRepeatClick(View v) {
		// The new state is saved, so loadSettings restores it on the next load.
		if (repeatEnabled) {
			repeatEnabled = false;
			repeatButton.setImageResource(R.drawable.bg_repeat_off);
			showToast(getString(R.string.repeat_off), 1000, Gravity.BOTTOM);

		} else {
			repeatEnabled = true;
			repeatButton.setImageResource(R.drawable.bg_repeat_on);
			showToast(getString(R.string.repeat_on), 1000, Gravity.BOTTOM);
		}
		preferences.setRepeatEnabled(repeatEnabled);
	}

	// // onResume Event
	@Override
	protected void onResume() {
		super.onResume();
		// After settings, the progress bar and blocking overlay are shown while the reload runs;
		// applyUi hides them again.
		if (returningFromSettings) {
			progressBar.setVisibility(View.VISIBLE);
			transparentButton.setVisibility(View.VISIBLE);
			startLoading();
		}

		if (((GlobalClass) SurahActivity.this.getApplication()).adsRemoved) {
			adImage.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
		} else {
			startAds();
		}
		// Restarts the highlight updates if audio kept playing while the activity was paused,
		// except after settings, where onPause already paused playback.
		if (mediaPlayer != null && !returningFromSettings) {
			if (mediaPlayer.isPlaying()) {
				playbackHandler.removeCallbacks(progressUpdater);
				playbackHandler.postDelayed(progressUpdater, 0);
			}
		}

	}

	// // Setting Click Event
	public void onSettingClick(View v) {
		// The reciter is recorded before leaving so the reload can tell whether the player must be
		// rebuilt.
		previousReciter = reciter;
		returningFromSettings = true;
		startActivity(new Intent(SurahActivity.this, SettingsActivity.class));
	}

	// // Stop Click Event
	public void onStopClick(View v) {
		// Acts only while audio is playing; a paused player keeps its position.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			stopPlayback();
		}
	}

	// // GoTo Dialog
	public void openGoTo(View v) {
		// Input is limited to two digits. The positive button's listener is attached in onShow, so
		// invalid input keeps the dialog open instead of the dialog's default dismissal.
		final EditText edittext = new EditText(this);
		edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		edittext.setHint(R.string.txt_enter_between_0_83);
		final android.app.AlertDialog dialog = new AlertDialog.Builder(
				SurahActivity.this).setTitle(R.string.txt_goto_ayah)
				.setMessage(R.string.txt_enter_ayah_number).setView(edittext)

				.setPositiveButton(getString(R.string.ok), null)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										edittext.getWindowToken(), 0);
							}
						}).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String editTextInput = edittext.getText().toString();
						// The length filter already caps input at two characters, so this check
						// mainly rejects empty input.
						if (editTextInput.length() > 0
								&& editTextInput.length() < 3) {
							int inputIndex = Integer.parseInt(editTextInput);
							// Accepts 0 to 30. For example, 12 plays ayah 12, scrolls to it, hides
							// the keyboard and closes the dialog, while 45 clears the field and
							// shows the hint as a toast.
							if (inputIndex >= 0 && inputIndex <= 30) {
								playAyah(inputIndex);
								if (adapter != null) {
									listView.setSelection(inputIndex);
								}
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										edittext.getWindowToken(), 0);
								dialog.dismiss();

							} else {

								edittext.setText("");
								showToast(
										getString(R.string.txt_enter_between_0_83),
										1000, Gravity.CENTER);

							}
						} else {
							edittext.setText("");
							showToast(
									getString(R.string.txt_enter_between_0_83),
									1000, Gravity.CENTER);

						}

					}
				});
			}
		});

		dialog.show();
		edittext.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard up so the number can be typed straight away.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

	// // Start Ads
	public void startAds() {
		// The banner's visibility follows the current network state. The reload is posted with no
		// delay, and requestAd then either loads an ad or schedules a retry.
		Log.i("Ads", "Starts");
		if (isNetworkAvailable()) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
		adView.resume();

		adHandler.removeCallbacks(adReloader);
		adHandler.postDelayed(adReloader, 0);
	}

	// // Pause Ads
	public void pauseAds() {
		// Removing the pending reload stops the offline retry loop while the screen is not
		// visible.
		Log.e("Ads", "Ends");
		adHandler.removeCallbacks(adReloader);
		adView.pause();
	}

	// // Destroy Ads
	public void destroyAds() {
		// The field is null afterwards, so no ad method may run after this; it is called only from
		// onDestroy.
		Log.e("Ads", "Destroy");
		adView.destroy();
		adView = null;
	}

	// ///// Buttons ClickListener Handles
	// // DetailButton Click Event
	private final android.view.View.OnClickListener detailButtonClickHandler = new View.OnClickListener() {

		// Rebuilds the ayah list from XML on every click and scrolls to the selected ayah. The
		// resulting non-null adapter enables item clicks and highlight advancing.
		public void onClick(View v) {
			loadAyahList();
			listView.setSelection(globalClass.selectedAyah);
			goToText.setVisibility(View.VISIBLE);
			lastReadImage.setVisibility(View.VISIBLE);
			surahButton.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			detailButton.setBackgroundColor(getResources().getColor(
					R.color.btn_pressed));
			if (!globalClass.adsRemoved) {
				adHelper.showAd();
			}

		}
	};

	// // BackButton Click Event
	private final android.view.View.OnClickListener backButtonClickHandler = new View.OnClickListener() {

		public void onClick(View v) {
			onBackPressed();
		}
	};

	// // SurahButton Click Event
	private final android.view.View.OnClickListener surahButtonClickHandler = new View.OnClickListener() {

		public void onClick(View v) {
			// Clearing adapter turns off item clicks and stops updateProgress from advancing
			// currentAyah while the background list is shown.
			adapter = null;
			loadBackgroundImages();
			goToText.setVisibility(View.GONE);
			lastReadImage.setVisibility(View.GONE);
			detailButton.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			surahButton.setBackgroundColor(getResources().getColor(
					R.color.btn_pressed));
			if (!globalClass.adsRemoved) {
				adHelper.showAd();
			}

		}

	};

	// // ListItem Click Event
	private final android.widget.AdapterView.OnItemClickListener surahItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		// The list position is used directly as the ayah index into ayahTimestamps.
		public void onItemClick(AdapterView av, View v, int i, long l) {
			if (adapter != null) {
				playAyah(i);
				preferences.saveLastRead(((GlobalClass) SurahActivity.this
						.getApplication()).selectedAyah);

			}

		}
	};
	/**
	 * Assigned in onCreate and passed to both list adapters.
	 */
	private static Activity currentActivity;

	private void setupAdListener() {

		// Banner visibility follows each result: shown on a load, hidden on a failure, with the
		// error logged as text.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("Ads", "onAdLoaded");
				adView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("Ads", "onAdFailedToLoad: " + adErrorMessage(errorCode));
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

}
