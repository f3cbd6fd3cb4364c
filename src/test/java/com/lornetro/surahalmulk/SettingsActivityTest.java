/*
 * Exercises SettingsActivity end to end. Choices made through its tagged rows and dialogs and
 * saved with btn_save reappear on reopening and reach SurahActivity on its next resume. The Arabic
 * size follows the device-size table and the face, and Reset writes the defaults. Saving schedules
 * or cancels a daily 9 pm reminder whose notification opens SplashActivity.
 */
package com.lornetro.surahalmulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	GlobalClass app;
	PreferenceStore store;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// assertNextNinePm treats time % DAY as the time of day, which holds only when the default
		// zone has no offset from UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = (GlobalClass) RuntimeEnvironment.getApplication();
		store = new PreferenceStore(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Host.registerTracks(app);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	void tap(SettingsActivity settings, int tag) {
		settings.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void choose(SettingsActivity settings, int tag, int item) {
		tap(settings, tag);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void savedChangesComeBackAndApplyOnTheSurahScreen() {
		ActivityController<SurahActivity> surahController = Robolectric.buildActivity(SurahActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		SurahActivity surah = surahController.get();
		Object firstPlayer = surah.mediaPlayer;
		surah.findViewById(R.id.settings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(surah).getNextStartedActivity().getComponent().getClassName());
		// The surah screen is paused first so that its later resume is the step that must pick up
		// the saved settings.
		surahController.pause();

		SettingsActivity settings = open();
		// Sets translation item 8, reciter two (tag 13), item 1 of the tag 12 dialog, taps on tags
		// 11 and 16, and seek bar step 4. The labels and sizes read after reopening confirm each
		// choice was saved.
		choose(settings, 10, 8);
		tap(settings, 13);
		assertEquals(R.drawable.radio_check, shadowOf(settings.reciterImageTwo.getDrawable()).getCreatedFromResId());
		choose(settings, 12, 1);
		tap(settings, 11);
		tap(settings, 16);
		settings.seekBar.setProgress(4);
		settings.findViewById(R.id.btn_save).performClick();

		settings = open();
		String[] translations = app.getResources().getStringArray(R.array.arr_translations);
		assertEquals(translations[8], settings.translationLabelValue.getText().toString());
		assertEquals(app.getResources().getStringArray(R.array.arr_reciter)[1], settings.reciterLabelValue.getText().toString());
		assertEquals(4, settings.seekBar.getProgress());
		// Expecting the small table relies on R.string.device giving the small size in this test
		// configuration; step 4 of that table is 36.
		assertEquals(app.smallFaceSizes[4], (int) settings.arabicText.getTextSize());

		surahController.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// A new MediaPlayer and the reciter-2 timestamp array, compared by identity, show that the
		// resume reloaded the reciter.
		assertNotSame(firstPlayer, surah.mediaPlayer);
		assertTrue(surah.ayahTimestamps == app.reciter2Timestamps);
		surah.findViewById(R.id.btn_detail).performClick();
		// Row 1 is built straight from the adapter, so no layout pass is needed. Its translation
		// must be the chosen one, and the transliteration line must be visible.
		View row = surah.listView.getAdapter().getView(1, null, surah.listView);
		assertTrue(((TextView) row.findViewById(R.id.txt_row_translation)).getText().toString().startsWith("Bendito sea"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_row_transliteration).getVisibility());
	}

	@Test
	public void eachDeviceSizeAndFacePicksItsTableAndPadding() {
		String[] sizes = { "small", "medium", "large" };
		// Expected top padding for each device size while a face from the Face table is in use;
		// base faces get 0.
		int[] padding = { 40, 50, 30 };
		int[][] base = { app.smallArabicSizes, app.mediumArabicSizes, app.largeArabicSizes };
		int[][] face = { app.smallFaceSizes, app.mediumFaceSizes, app.largeFaceSizes };
		for (int i = 0; i < 3; i++) {
			store.setDeviceSize(sizes[i]);
			// Saves font step 2, reciter 1, translation 1, transliteration off and face 2; face 2
			// reads the Face table.
			store.saveSettings(2, 0, 0, "", "", 1, 1, 0, 2, false);
			SettingsActivity settings = open();
			assertEquals(face[i][2], (int) settings.arabicText.getTextSize());
			assertEquals(padding[i], settings.arabicText.getPaddingTop());
			// Tags 15 and 17 switch the face live. The first picks a base face with no padding;
			// the second returns to the Face table, still without the padding the saved face had
			// on opening.
			tap(settings, 15);
			assertEquals(base[i][2], (int) settings.arabicText.getTextSize());
			assertEquals(0, settings.arabicText.getPaddingTop());
			tap(settings, 17);
			assertEquals(face[i][2], (int) settings.arabicText.getTextSize());
			assertEquals(0, settings.arabicText.getPaddingTop());

			// Building SurahActivity applies the stored settings to the GlobalClass fields that
			// AyahAdapter reads.
			Robolectric.buildActivity(SurahActivity.class).setup();
			assertEquals(face[i][2], app.arabicTextSize);
			assertEquals(padding[i], app.arabicSpacing);
		}
	}

	@Test
	public void resetConfirmedWritesTheDefaultsAndSchedulesTheReminder() {
		store.setNotificationEnabled(false);
		// Every value is non-default and the reminder is off, so each assertion below passes only
		// if Reset rewrote it.
		store.saveSettings(4, 0, 0, "", "", 2, 8, 1, 2, false);
		SettingsActivity settings = open();
		settings.findViewById(R.id.btn_reset).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		HashMap<String, Integer> saved = store.getSettings();
		assertEquals(2, saved.get("fontIndex").intValue());
		assertEquals(0, saved.get("faceArabic").intValue());
		// Reset stores the actual text size, smallArabicSizes[2] = 26, in fontArabic, not the
		// step.
		assertEquals(app.smallArabicSizes[2], saved.get("fontArabic").intValue());
		assertEquals(app.smallArabicSizes[2], (int) settings.arabicText.getTextSize());
		assertEquals(0, settings.arabicText.getPaddingTop());
		assertEquals(1, saved.get("reciter").intValue());
		assertEquals(1, store.getTranslationIndex());
		assertEquals(0, store.getTransliteration());
		assertTrue(store.isNotificationEnabled());
		// Reset turns the reminder back on and schedules it immediately, without a save.
		assertNextNinePm(alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void theDailyReminderIsScheduledOrCancelledOnSaveAndOpensTheApp() {
		SettingsActivity settings = open();
		settings.findViewById(R.id.btn_save).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNextNinePm(alarm.getTriggerAtMs());
		// The alarm repeats daily, so one scheduling covers every later day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		// The content intent targets SplashActivity, the launcher activity that AlarmReceiver
		// resolves.
		assertEquals(SplashActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// Tag 19 turns the reminder off; saving then cancels the alarm, leaving none scheduled.
		tap(settings, 19);
		settings.findViewById(R.id.btn_save).performClick();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	static final long DAY = Duration.ofDays(1).toMillis(), NINE_PM = Duration.ofHours(21).toMillis();

	/** The next 9 pm on the wall clock: today before it, tomorrow once it has passed. */
	void assertNextNinePm(long time) {
		long now = System.currentTimeMillis();
		// Modulo one day gives the UTC time of day, which must be exactly 21:00:00.000.
		assertEquals(NINE_PM, time % DAY);
		assertTrue(time > now && time <= now + DAY);
	}
}
