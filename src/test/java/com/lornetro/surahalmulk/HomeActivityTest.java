/*
 * Drives HomeActivity's buttons, found by their numeric view tags, and checks which Intent each
 * one starts. It also checks which screens show an ad, counted from "AdHelper" log lines, and how
 * back presses and the rate dialog use the rate counter in PreferenceStore. Robolectric records
 * started activities instead of running them, so each check reads getNextStartedActivity. The
 * controller pauses and resumes home between taps, because a tap counts only once until home
 * resumes.
 */
package com.lornetro.surahalmulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.common.storage.PreferenceStore;
import com.globaldata.GlobalClass;
import com.surahalmulkaudio.surahmulkoffline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	GlobalClass app;
	ActivityController<HomeActivity> controller;
	HomeActivity home;

	@Before
	public void open() {
		app = (GlobalClass) RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
	}

	/**
	 * Returns null when the tap started nothing, for example a second tap before home has resumed.
	 */
	Intent tap(int tag) {
		home.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	int adsShown() {
		return ShadowLog.getLogsForTag("AdHelper").size();
	}

	@Test
	public void eachButtonOpensItsScreenAndInAppScreensShowAnAd() {
		assertEquals(SurahActivity.class.getName(), tap(1).getComponent().getClassName());
		controller.pause().resume();
		Intent benefits = tap(3);
		assertEquals(AppInstrctActivity.class.getName(), benefits.getComponent().getClassName());
		assertEquals("BENEFIT", benefits.getStringExtra("FROM"));
		controller.pause().resume();
		assertEquals(AboutActivity.class.getName(), tap(6).getComponent().getClassName());
		// Only the three in-app screens (surah, benefits, about) add AdHelper entries; the share,
		// store, privacy and upgrade taps below leave the count at 3.
		assertEquals(3, adsShown());
		controller.pause().resume();

		Intent share = tap(4);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser carries the real send Intent in EXTRA_INTENT.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
		controller.pause().resume();
		assertEquals("market://search?q=pub:Sample+Publisher", tap(5).getDataString());
		controller.pause().resume();
		assertEquals("https://samplepublisher.example/privacy-policy.html", tap(10).getDataString());
		controller.pause().resume();
		home.findViewById(R.id.imageupgrade).performClick();
		assertEquals(RemoveAdsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, adsShown());
	}

	@Test
	public void oneTapCountsUntilHomeResumes() {
		tap(6);
		// The first tap has locked the screen, so a repeat tap and the upgrade image both start
		// nothing until pause and resume.
		assertNull(tap(6));
		home.findViewById(R.id.imageupgrade).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		controller.pause().resume();
		assertEquals(AboutActivity.class.getName(), tap(6).getComponent().getClassName());
	}

	AlertDialog rateDialog() {
		// Idles first so that a dialog posted by the click has been shown before the latest one is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Us", shadowOf(dialog).getTitle());
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rateNowOpensTheStoreAndMarksRated() {
		home.findViewById(R.id.downloadYaseenUrdu).performClick();
		press(rateDialog(), AlertDialog.BUTTON_POSITIVE);
		// checkActivities is off by default, so Robolectric records the market Intent even though
		// nothing resolves it.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(new PreferenceStore(app).isRated());

		home.findViewById(R.id.downloadYaseenUrdu).performClick();
		press(rateDialog(), AlertDialog.BUTTON_NEGATIVE);
		// Negative on a rate dialog opened from the button only closes the dialog; home stays
		// open.
		assertFalse(home.isFinishing());
	}

	@Test
	public void storeLinksFallBackToTheWebWithoutAStore() {
		// With checkActivities on, startActivity throws when nothing resolves the Intent. Only the
		// browser registered below can take a link, which forces the web fallback URLs.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

		home.findViewById(R.id.downloadYaseenUrdu).performClick();
		press(rateDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(new PreferenceStore(app).isRated());
		assertEquals("https://play.google.com/store/search?q=pub:Sample+Publisher", tap(5).getDataString());
	}

	@Test
	public void backCyclesTheRateCounterAndExitFinishes() {
		PreferenceStore store = new PreferenceStore(app);
		// Each back press increments the counter and wraps from 2 to 0, giving 1, 2, 0, 1. The
		// dialog is dismissed each time so the next press starts clean.
		for (int expected : new int[] { 1, 2, 0, 1 }) {
			home.onBackPressed();
			assertEquals(expected, store.getRateCount());
			rateDialog().dismiss();
		}
		home.onBackPressed();
		// Negative on the back-press dialog exits, unlike the dialog opened from the button.
		press(rateDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void adFreeBackAsksUntilRatedThenFinishes() {
		app.adsRemoved = true;
		PreferenceStore store = new PreferenceStore(app);
		// Ad-free, the counter climbs without wrapping, and each press shows the dialog until
		// markRated.
		for (int expected : new int[] { 1, 2, 3 }) {
			home.onBackPressed();
			assertEquals(expected, store.getRateCount());
			rateDialog().dismiss();
		}
		store.markRated();
		// Once rated, a back press finishes home with no button pressed.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void adFreeHidesTheBannerAndTheUpgradeOffer() {
		app.adsRemoved = true;
		// adsRemoved was set after setup(), so pause and resume make home read it again.
		controller.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.imageupgrade).getVisibility());
		assertEquals(View.GONE, home.adView.getVisibility());
	}
}
