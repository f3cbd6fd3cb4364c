package com.globaldata;

import android.app.Application;
import android.graphics.Typeface;

import com.common.storage.PreferenceStore;

/**
 * Application object shared by all screens: typefaces, the size tables indexed by the settings
 * seek bar step, the ad-free flag and the state that the surah screen hands to its list adapter.
 */
public class GlobalClass extends Application {

	public Typeface headerTypeface, bodyTypeface, regularTypeface;
	public Typeface arabicTypefaceOne, arabicTypefaceTwo, arabicTypefaceThree, arabicTypeface;

	// Size tables by device size. Arabic: the base sizes (faces 0 and 1), Face: the sizes for
	// faces 2 and 3, Translation: the translation and transliteration sizes.
	public int smallArabicSizes[] = { 18, 22, 26, 30, 34 };
	public int smallFaceSizes[] = { 20, 24, 28, 32, 36 };
	public int smallTranslationSizes[] = { 12, 14, 16, 18, 20 };
	public int mediumArabicSizes[] = { 24, 28, 32, 36, 40 };
	public int mediumFaceSizes[] = { 26, 30, 34, 38, 42 };
	public int mediumTranslationSizes[] = { 16, 18, 20, 22, 24 };
	public int largeArabicSizes[] = { 30, 34, 38, 42, 46 };
	public int largeFaceSizes[] = { 32, 36, 40, 44, 48 };
	public int largeTranslationSizes[] = { 20, 22, 24, 26, 28 };

	// Start of each list row in ms (bismillah, then ayahs 1 to 30) in raw/surah_67_1 and
	// surah_67_2, then one value past the end of the track.
	public int reciter1Timestamps[] = new int[32];
	public int reciter2Timestamps[] = new int[32];

	public boolean useS3Layout = false;
	public boolean adsRemoved = false;
	public PreferenceStore adsPreferences;

	public int selectedAyah = 0;
	public int translationIndex = 1;
	public int transliterationOn = 0;
	public int arabicTextSize, translationTextSize, arabicSpacing;

	@Override
	public void onCreate() {
		super.onCreate();
		headerTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
		bodyTypeface = Typeface.SANS_SERIF;
		regularTypeface = Typeface.DEFAULT;
		arabicTypefaceOne = Typeface.SERIF;
		arabicTypefaceTwo = Typeface.SANS_SERIF;
		arabicTypefaceThree = Typeface.MONOSPACE;
		for (int i = 0; i < 32; i++) {
			reciter1Timestamps[i] = i < 31 ? i * 500 : 15600;
			reciter2Timestamps[i] = i < 31 ? i * 600 : 18700;
		}
		adsPreferences = new PreferenceStore(this);
		adsRemoved = adsPreferences.isAdsRemoved();
	}
}
