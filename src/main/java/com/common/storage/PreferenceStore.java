/*
 * Wraps the private "surah_settings" SharedPreferences file with one typed getter or setter per
 * key, so callers never handle key strings. Every write uses apply(), which updates the in-memory
 * values at once and saves to disk in the background. A new PreferenceStore on the same context
 * therefore reads the same values, which the tests rely on. getSettings gathers the display and
 * reciter keys into one map, and saveSettings writes the whole settings screen in a single edit.
 */
package com.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.surahalmulkaudio.surahmulkoffline.R;

import java.util.HashMap;

/**
 * The app's stored settings and state, on SharedPreferences. Defaults are the values that Reset
 * writes; fontIndex and lastRead default to -1, meaning nothing stored.
 */
public class PreferenceStore {

	private final Context context;
	private final SharedPreferences preferences;

	public PreferenceStore(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("surah_settings", Context.MODE_PRIVATE);
	}

	public void setDeviceSize(String deviceSize) {
		preferences.edit().putString("deviceSize", deviceSize).apply();
	}

	public String getDeviceSize() {
		// With nothing stored, the device size comes from the R.string.device resource, which can
		// differ by resource qualifiers.
		return preferences.getString("deviceSize", context.getString(R.string.device));
	}

	public int getRateCount() {
		return preferences.getInt("rateCount", 0);
	}

	public void setRateCount(int rateCount) {
		preferences.edit().putInt("rateCount", rateCount).apply();
	}

	public boolean isRated() {
		return preferences.getBoolean("rated", false);
	}

	public void markRated() {
		preferences.edit().putBoolean("rated", true).apply();
	}

	/**
	 * Builds a fresh map on each call. theme and background are written by saveSettings but are
	 * not read back here; translationIndex and transliteration have their own getters.
	 */
	public HashMap<String, Integer> getSettings() {
		HashMap<String, Integer> settings = new HashMap<String, Integer>();
		settings.put("fontIndex", preferences.getInt("fontIndex", -1));
		settings.put("fontArabic", preferences.getInt("fontArabic", 0));
		settings.put("fontEnglish", preferences.getInt("fontEnglish", 0));
		settings.put("reciter", preferences.getInt("reciter", 1));
		settings.put("faceArabic", preferences.getInt("faceArabic", 0));
		settings.put("lastRead", preferences.getInt("lastRead", -1));
		return settings;
	}

	/**
	 * All ten values go into one editor and one apply, so a reader never sees half of a save.
	 */
	public void saveSettings(int fontIndex, int fontArabic, int fontEnglish, String theme, String background,
			int reciter, int translationIndex, int transliteration, int faceArabic, boolean reset) {
		preferences.edit().putInt("fontIndex", fontIndex).putInt("fontArabic", fontArabic)
				.putInt("fontEnglish", fontEnglish).putString("theme", theme).putString("background", background)
				.putInt("reciter", reciter).putInt("translationIndex", translationIndex)
				.putInt("transliteration", transliteration).putInt("faceArabic", faceArabic)
				.putBoolean("reset", reset).apply();
	}

	public int getTranslationIndex() {
		return preferences.getInt("translationIndex", 1);
	}

	public int getTransliteration() {
		return preferences.getInt("transliteration", 0);
	}

	public boolean isNotificationEnabled() {
		return preferences.getBoolean("notification", true);
	}

	public void setNotificationEnabled(boolean enabled) {
		preferences.edit().putBoolean("notification", enabled).apply();
	}

	public boolean isRepeatEnabled() {
		return preferences.getBoolean("repeat", false);
	}

	public void setRepeatEnabled(boolean enabled) {
		preferences.edit().putBoolean("repeat", enabled).apply();
	}

	public void saveLastRead(int ayah) {
		preferences.edit().putInt("lastRead", ayah).apply();
	}

	public boolean isCalibrated() {
		return preferences.getBoolean("calibrated", false);
	}

	public void setCalibrated(boolean calibrated) {
		preferences.edit().putBoolean("calibrated", calibrated).apply();
	}

	public boolean isAdsRemoved() {
		return preferences.getBoolean("adsRemoved", false);
	}

	public void setAdsRemoved(boolean removed) {
		preferences.edit().putBoolean("adsRemoved", removed).apply();
	}
}
