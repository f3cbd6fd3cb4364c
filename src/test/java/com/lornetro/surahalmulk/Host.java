package com.lornetro.surahalmulk;

import android.content.Context;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that Android's media decoder plays on a device: the length of each raw track.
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
}
