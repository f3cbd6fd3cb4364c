/*
 * Drives the Surah screen through Robolectric: switching between the page list and the ayah list,
 * playback with its highlighted row, and repeat on completion. It also covers tapping rows, the
 * last-read jump, the go-to dialog, the calibration overlay and pausing for phone calls. Each test
 * starts from open(), and play() moves the fake clock so the progress loop can advance the
 * highlight. The application object and the preference store keep their state across calls to
 * open() inside one test, which is how saved values are checked after the screen is rebuilt.
 */
package com.lornetro.surahalmulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.adapter.AyahAdapter;
import com.common.adapter.BackgroundAdapter;
import com.common.storage.PreferenceStore;
import com.globaldata.GlobalClass;
import com.surahalmulkaudio.surahmulkoffline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SurahActivityTest {

	GlobalClass app;
	SurahActivity surah;

	/**
	 * Runs before each test, and again inside some tests to rebuild the screen over the same
	 * application and saved preferences.
	 */
	@Before
	public void open() {
		app = (GlobalClass) RuntimeEnvironment.getApplication();
		Host.registerTracks(app);
		// AsyncTasks run inline on the calling thread, so their results exist as soon as setup
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		surah = Robolectric.buildActivity(SurahActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock on and runs the tasks then due, the self-posting progress loop among them. */
	void play(int ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs only tasks already due, and at most 20 of them, so a loop that reposts itself can't
		// keep one call running for ever.
		for (int i = 0; i < 20 && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
			looper.runOneTask();
		}
	}

	TextView row(int position, int id) {
		ListView list = surah.listView;
		// A fresh row is built with no recycled view, so its text comes from the adapter's data
		// rather than from what is on screen.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void pagesFirstThenDetailListsBismillahAndThirtyAyahs() {
		assertTrue(surah.listView.getAdapter() instanceof BackgroundAdapter);
		assertEquals(8, surah.listView.getAdapter().getCount());
		assertEquals(View.GONE, surah.progressBar.getVisibility());

		surah.findViewById(R.id.btn_detail).performClick();
		assertTrue(surah.listView.getAdapter() instanceof AyahAdapter);
		// There are 31 rows: the bismillah at 0, then ayahs 1 to 30, so a row number equals its
		// ayah number.
		assertEquals(31, surah.listView.getAdapter().getCount());
		assertEquals(app.getString(R.string.bismillah), row(0, R.id.txt_row_arabic).getText().toString());
		assertTrue(row(1, R.id.txt_row_translation).getText().toString().startsWith("Blessed is He in whose hand is dominion"));
		assertTrue(row(30, R.id.txt_row_translation).getText().toString().startsWith("Say, \"Have you considered: if your water"));
		assertEquals("Bismi Allahi arrahmani arraheem", row(0, R.id.txt_row_transliteration).getText().toString());
		assertTrue(row(30, R.id.txt_row_transliteration).getText().toString().startsWith("Qul araaytum"));
		assertEquals(View.GONE, row(1, R.id.txt_row_transliteration).getVisibility());
		assertEquals(View.VISIBLE, surah.goToText.getVisibility());

		surah.findViewById(R.id.btn_surah).performClick();
		assertTrue(surah.listView.getAdapter() instanceof BackgroundAdapter);
		assertEquals(View.GONE, surah.lastReadImage.getVisibility());
	}

	@Test
	public void playHighlightsEachRowOnceItsStartIsPassedAndStopReturnsToTheTop() {
		surah.findViewById(R.id.btn_detail).performClick();
		surah.audioButton.performClick();
		assertTrue(surah.mediaPlayer.isPlaying());
		// The highlight moves to row 1 exactly 500 ms after play starts: 0 + 499 ms keeps row 0,
		// and one more millisecond selects row 1.
		play(0);
		assertEquals(0, app.selectedAyah);
		play(499);
		assertEquals(0, app.selectedAyah);
		play(1);
		assertEquals(1, app.selectedAyah);

		surah.audioButton.performClick();
		assertFalse(surah.mediaPlayer.isPlaying());
		surah.audioButton.performClick();
		assertTrue(surah.mediaPlayer.isPlaying());

		surah.findViewById(R.id.btn_stop).performClick();
		assertFalse(surah.mediaPlayer.isPlaying());
		// Stop resets both the shared selection and the activity's own counter to row 0.
		assertEquals(0, app.selectedAyah);
		assertEquals(0, surah.currentAyah);
	}

	@Test
	public void completionStopsAndRepeatPlaysAgainFromTheTop() {
		surah.repeatButton.performClick();
		assertTrue(new PreferenceStore(app).isRepeatEnabled());
		surah.audioButton.performClick();
		Object firstPlayer = surah.mediaPlayer;
		// Moving the clock 10 ms past Host.TRACK_MS[0] ends the track, and with repeat on a new
		// player starts at position 0.
		play(Host.TRACK_MS[0] + 10);
		assertNotSame(firstPlayer, surah.mediaPlayer);
		assertTrue(surah.mediaPlayer.isPlaying());
		assertEquals(0, surah.mediaPlayer.getCurrentPosition());

		surah.repeatButton.performClick();
		Object secondPlayer = surah.mediaPlayer;
		// With repeat off, completion still replaces the player, but the new one stays stopped.
		play(Host.TRACK_MS[0] + 10);
		assertNotSame(secondPlayer, surah.mediaPlayer);
		assertFalse(surah.mediaPlayer.isPlaying());
	}

	@Test
	public void tappedAyahIsQueuedWhenStoppedPlayedWhenPlayingAndSavedAsLastRead() {
		surah.findViewById(R.id.btn_detail).performClick();
		ListView list = surah.listView;
		// Tapping row 5 while stopped only queues it and saves it as last read, and playback does
		// not begin.
		list.performItemClick(null, 5, 5);
		assertFalse(surah.mediaPlayer.isPlaying());
		assertEquals(5, new PreferenceStore(app).getSettings().get("lastRead").intValue());
		surah.audioButton.performClick();
		play(0);
		// The queued row applies on play. Row 5 starts at 2500 ms and row 10 at 5000 ms, the same
		// 500 ms per row seen in the highlight test.
		assertEquals(2500, surah.mediaPlayer.getCurrentPosition());
		assertEquals(6, surah.currentAyah);

		list.performItemClick(null, 10, 10);
		play(0);
		assertEquals(5000, surah.mediaPlayer.getCurrentPosition());
		assertEquals(10, app.selectedAyah);
		assertEquals(10, new PreferenceStore(app).getSettings().get("lastRead").intValue());
	}

	@Test
	public void lastReadToastsWithoutASavedAyahAndJumpsToASavedOne() {
		surah.findViewById(R.id.btn_detail).performClick();
		surah.lastReadImage.performClick();
		assertEquals("No Last Read Saved", ShadowToast.getTextOfLatestToast());

		new PreferenceStore(app).saveLastRead(7);
		open();
		surah.findViewById(R.id.btn_detail).performClick();
		surah.lastReadImage.performClick();
		assertEquals(7, app.selectedAyah);
		assertTrue(surah.seekPending);
	}

	/**
	 * Opens the go-to dialog, types a number and presses the positive button, then returns the
	 * dialog so callers can check whether it closed.
	 */
	AlertDialog goTo(String number) {
		surah.goToText.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void goToAcceptsZeroToThirtyAndClearsAnythingElse() {
		surah.findViewById(R.id.btn_detail).performClick();
		// Empty input and 31, one past the last ayah, are both rejected: the dialog stays open,
		// the field is emptied and the toast shows txt_enter_between_0_83.
		for (String bad : new String[] { "", "31" }) {
			AlertDialog dialog = goTo(bad);
			assertTrue(dialog.isShowing());
			assertEquals("", ((EditText) shadowOf(dialog).getView()).getText().toString());
			assertEquals(app.getString(R.string.txt_enter_between_0_83), ShadowToast.getTextOfLatestToast());
			dialog.dismiss();
		}
		// 30 is the highest number accepted, and it closes the dialog.
		AlertDialog dialog = goTo("30");
		assertFalse(dialog.isShowing());
		assertEquals(30, app.selectedAyah);
		assertEquals(30, surah.currentAyah);
	}

	@Test
	public void calibrationShowsOnFirstVisitUntilATapDismissesItForGood() {
		assertEquals(View.VISIBLE, surah.calibrationLayout.getVisibility());
		surah.calibrationLayout.performClick();
		assertEquals(View.GONE, surah.calibrationLayout.getVisibility());
		// The overlay stays hidden after the screen is rebuilt, so the dismissal is stored and not
		// only applied to the view.
		open();
		assertEquals(View.GONE, surah.calibrationLayout.getVisibility());
	}

	@Test
	public void callPausesOnlyWhatWasPlayingAndIdleResumesIt() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ring that returns to idle with nothing playing must not start playback.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(surah.mediaPlayer.isPlaying());

		surah.audioButton.performClick();
		// Going off-hook pauses the audio, and idle afterwards resumes it because it was playing
		// before the call.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(surah.mediaPlayer.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(surah.mediaPlayer.isPlaying());
	}
}
