/*
 * Checks the remove-ads purchase screen, which opens with a dialog once billing setup is done. The
 * positive button starts a purchase. The negative one cancels, and also closes home when the
 * screen was opened with Exit true. Only a purchase recorded through IabHelper.recordPurchase
 * unlocks the app, and the unlock is saved so that a fresh GlobalClass.onCreate loads it again.
 */
package com.lornetro.surahalmulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.common.billing.IabHelper;
import com.common.storage.PreferenceStore;
import com.globaldata.GlobalClass;
import com.surahalmulkaudio.surahmulkoffline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

	GlobalClass app;

	@Before
	public void setUp() {
		app = (GlobalClass) RuntimeEnvironment.getApplication();
	}

	RemoveAdsActivity open(boolean exit) {
		Intent intent = new Intent(app, RemoveAdsActivity.class).putExtra("Exit", exit);
		RemoveAdsActivity activity = Robolectric.buildActivity(RemoveAdsActivity.class, intent).setup().get();
		// Idles so that anything the screen posts during start-up, such as its dialog, has run.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	void press(RemoveAdsActivity activity, int button) {
		activity.dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidRemoveStartsAPurchaseThatUnlocksNothing() {
		RemoveAdsActivity activity = open(false);
		assertTrue(activity.dialog.isShowing());
		assertTrue(activity.isSetupDone);
		// With no purchase recorded, the purchase ends unpaid: no flag is set and the screen
		// closes.
		press(activity, AlertDialog.BUTTON_POSITIVE);
		assertFalse(activity.isPurchaseInProgress);
		assertFalse(activity.isPurchased);
		assertFalse(app.adsRemoved);
		assertFalse(new PreferenceStore(app).isAdsRemoved());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRecordedPurchaseRemovesAdsForGood() {
		IabHelper.recordPurchase(app, "sku_unlock");
		RemoveAdsActivity activity = open(false);
		assertTrue(app.adsRemoved);
		assertTrue(activity.isFinishing());

		// Clearing the field and rerunning onCreate proves the flag comes back from
		// PreferenceStore and not from memory.
		app.adsRemoved = false;
		app.onCreate();
		assertTrue(app.adsRemoved);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.imageupgrade).getVisibility());
		assertEquals(View.GONE, home.adView.getVisibility());
	}

	@Test
	public void cancelClosesAndExitAlsoClosesHome() {
		RemoveAdsActivity activity = open(false);
		assertEquals(app.getString(R.string.cancel), activity.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		press(activity, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		// Home is built first so that the Exit path has an activity to finish.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity = open(true);
		// With Exit true, the negative button reads txt_exit instead of cancel.
		assertEquals(app.getString(R.string.txt_exit), activity.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		press(activity, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(home.isFinishing());
	}
}
