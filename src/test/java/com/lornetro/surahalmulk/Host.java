package com.lornetro.surahalmulk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part: the length of each raw track, which a device's media decoder would report, and
 * the wait for the splash screen's timer thread.
 */
public class Host {

	public static final int[] TRACK_MS = { 15500, 18600 };

	public static void registerTracks(Context context) {
		for (int reciter = 1; reciter <= 2; reciter++) {
			int resId = context.getResources().getIdentifier("surah_67_" + reciter, "raw", context.getPackageName());
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resId),
					new ShadowMediaPlayer.MediaInfo(TRACK_MS[reciter - 1], 0));
		}
	}

	/** Runs the main looper until the activity starts another one, for at most 5 s. */
	public static Intent awaitNextStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}
}
