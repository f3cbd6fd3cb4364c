/*
 * Checks the banner ad flow on every screen that carries one, judged only by the log lines the app
 * writes under the "AdView" and "Ads" tags. Online, each screen asks once and hides the banner
 * after a no-fill. Offline, a retry runs every ten seconds and no load is ever made. With
 * adsRemoved set, no screen asks at all.
 */
package com.lornetro.surahalmulk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.globaldata.GlobalClass;
import com.surahalmulkaudio.surahmulkoffline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	GlobalClass app;

	@Before
	public void setUp() {
		app = (GlobalClass) RuntimeEnvironment.getApplication();
		Host.registerTracks(app);
		// Runs AsyncTasks inline so any work they start has finished before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Opens each screen that carries a banner and returns how many ad loads they asked for. */
	int openEveryScreen() {
		Class<?>[] screens = { HomeActivity.class, AboutActivity.class, AppInstrctActivity.class, SettingsActivity.class, SurahActivity.class };
		for (Class<?> screen : screens) {
			// AppInstrctActivity chooses its text from the FROM extra, so it is supplied for every
			// screen.
			Intent intent = new Intent(app, screen).putExtra("FROM", "BENEFIT");
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		}
		// ShadowLog keeps entries across all five screens, so this is the total count, not the
		// last screen's.
		return ShadowLog.getLogsForTag("AdView").size();
	}

	@Test
	public void onlineEveryScreenAsksForABannerAndHidesItWhenNoneLoads() {
		assertEquals(5, openEveryScreen());
		assertEquals(5, ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("onAdFailedToLoad: No fill")).count());
	}

	long recalls() {
		return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("Recall")).count();
	}

	@Test
	public void offlineTheBannerRetriesEveryTenSeconds() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		Robolectric.buildActivity(SettingsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, recalls());
		// Idling 9999 ms and then 1 ms pins the second retry at exactly 10 000 ms after the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
		assertEquals(1, recalls());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(2, recalls());
		// Offline retries never turn into an actual ad load.
		assertEquals(0, ShadowLog.getLogsForTag("AdView").size());
	}

	@Test
	public void adFreeNoScreenAsksForAnAd() {
		app.adsRemoved = true;
		assertEquals(0, openEveryScreen());
	}
}
