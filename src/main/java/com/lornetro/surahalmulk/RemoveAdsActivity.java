/*
 * Shows a dialog offering to remove ads and runs the in-app purchase of "sku_unlock" through
 * IabHelper. onCreate shows the dialog, decrypts the billing key and starts helper setup. A
 * successful setup sets isSetupDone and queries the inventory, and an owned purchase goes straight
 * to markUnlocked. The "Remove" button calls openUpgrade, which launches the purchase flow. Its
 * result comes back through onActivityResult to purchaseListener. isPurchaseInProgress blocks the
 * back button and repeat launches while a flow is running, and onDestroy disposes the helper and
 * nulls it, which every callback checks first.
 */
package com.lornetro.surahalmulk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.helpers.services.AdHelper;
import com.helpers.services.AnalyticsTracker;
import com.common.billing.IabHelper;
import com.common.billing.IabResult;
import com.common.billing.Inventory;
import com.common.billing.Purchase;
import com.globaldata.GlobalClass;
import com.surahalmulkaudio.surahmulkoffline.R;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RemoveAdsActivity extends AppCompatActivity {
	/**
	 * Created in onCreate and set to null in onDestroy; the callbacks return early when it is null
	 * so they never use a disposed helper.
	 */
	IabHelper iabHelper;
	boolean isPurchased = false;
	boolean isSetupDone = false;
	/**
	 * Set just before launchPurchaseFlow and cleared on every return path of purchaseListener, so
	 * a failed purchase lets the user try again.
	 */
	boolean isPurchaseInProgress = false;
	Context context = this;
	AlertDialog dialog = null;
	String buttonLabel;
	/**
	 * Read from the "Exit" intent extra; it picks the negative button label and decides whether
	 * openCancel also calls HomeActivity.finishCurrent.
	 */
	boolean isExitMode = false;
	AdHelper adHelper;

	/**
	 * Runs only after setup succeeded; a failed query leaves isPurchased false, so the user can
	 * still start a purchase.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("Learn Dua Qunoot", "Query inventory finished.");

			if (iabHelper == null)
				return;

			if (result.isFailure()) {
				logError("Failed to query inventory: " + result);
				return;
			}

			Log.d("Learn Dua Qunoot", "Query inventory was successful.");
			Purchase inAppPurchase = inventory.getPurchase("sku_unlock");

			// An owned purchase counts only if verifyPurchase also accepts it.
			isPurchased = (inAppPurchase != null && verifyPurchase(inAppPurchase));
			Log.d("Learn Dua Qunoot", "Kalmas " + (isPurchased ? "Locked" : "Unlocked"));
			if (isPurchased) {
				showToast("Already Purchased");
				markUnlocked();
			}
		}
	};

	/**
	 * Every exit, whether failure, rejected verification or success, clears isPurchaseInProgress;
	 * only the "sku_unlock" SKU unlocks.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("Learn Dua Qunoot", "Purchase finished: " + result + ", purchase: " + purchase);

			if (iabHelper == null) {
				isPurchaseInProgress = false;
				return;
			}

			if (result.isFailure()) {
				isPurchaseInProgress = false;
				logError("Error purchasing: " + result);
				return;
			}
			if (!verifyPurchase(purchase)) {
				isPurchaseInProgress = false;
				logError("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d("Learn Dua Qunoot", "Purchase successful.");

			if (purchase.getSku().equals("sku_unlock")) {
				Log.d("Learn Dua Qunoot", "Purchased.");
				isPurchased = true;
				showToast("Purchase Successful");
				markUnlocked();
			}
			isPurchaseInProgress = false;
		}
	};

	private void trackScreen() {
		AnalyticsTracker.getInstance(this).sendScreen("Remove Ads Screen", "");
	}

	// Decrypts the in-app billing public key (AES/CBC with a zero IV)
	private String decryptLicenseKey() {
		// Stays empty if the key is not 16 bytes or a GeneralSecurityException is thrown, so
		// callers get "" rather than an exception.
		String result = "";

		try {
			byte[] cipherText = new byte[] { /* ENCRYPTED_LICENSE_KEY_BYTES */ };
			byte[] keyText = "YOUR_AES_KEY_16B".getBytes(Charset.forName("US-ASCII"));
			if (keyText.length == 16) {
				SecretKeySpec key = new SecretKeySpec(keyText, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
				byte[] bytePlain = cipher.doFinal(cipherText);
				result = new String(bytePlain, Charset.forName("US-ASCII"));
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored during a purchase so the activity stays alive to receive the billing
		// result.
		if (!isPurchaseInProgress) {
			super.onBackPressed();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		isExitMode = getIntent().getBooleanExtra("Exit", false);
		if (isExitMode) {
			buttonLabel = getString(R.string.txt_exit);
		} else {
			buttonLabel = getString(R.string.cancel);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setTitle(R.string.remove_ads_heading).setMessage(R.string.remove_ads_msg).setPositiveButton("Remove", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				openUpgrade();
			}
		}).setNegativeButton(buttonLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				openCancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			// Cancelling and dismissing the dialog both finish the activity, so the screen never
			// stays open without its dialog.
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();

			}
		});

		dialog.show();

		adHelper = new AdHelper(this);
		String licenseKey = decryptLicenseKey();
		// Purchases cannot start until the asynchronous setup below sets isSetupDone.
		iabHelper = new IabHelper(this, licenseKey);

		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("Learn Dua Qunoot", "Setup finished.");

				if (!result.isSuccess()) {
					logError("Problem setting up in-app billing: " + result);
					return;
				}

				// The activity may have been destroyed while setup was pending, leaving the helper
				// null.
				if (iabHelper == null)
					return;

				Log.d("Learn Dua Qunoot", "Setup successful. Querying inventory.");
				isSetupDone = true;
				iabHelper.queryInventoryAsync(inventoryListener);
			}

		});

		trackScreen();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("Learn Dua Qunoot", "Destroying helper.");
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
	}

	void logError(String msg) {
		Log.e("Learn Dua Qunoot", "****Error: " + msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Learn Dua Qunoot", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (iabHelper == null)
			return;

		// When the helper does not claim the result, it is not from the purchase flow and is
		// passed to the superclass.
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("Learn Dua Qunoot", "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void openCancel() {
		// In exit mode, cancelling also closes the home screen, which ends the app.
		if (isExitMode) {
			HomeActivity.finishCurrent();
		}
		finish();
	}


	/**
	 * Does nothing while a purchase runs; if already purchased it just finishes, and before setup
	 * completes it only logs.
	 */
	public void openUpgrade() {
		if (!isPurchaseInProgress) {
			if (isPurchased) {
				logError("No need! You're subscribed");
				finish();
			}  else if(isSetupDone) {
				isPurchaseInProgress = true;
				// Request code 10001 is what handleActivityResult matches in onActivityResult; the
				// developer payload is empty.
				iabHelper.launchPurchaseFlow(this, "sku_unlock", 10001, purchaseListener, "");
			}else {
				logError("In-app builling not setup");
			}
		}
	}

	public void showToast(String msg) {
		// Uses the base context, so the toast is not tied to this activity, which often finishes
		// right after showing it.
		Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Sets both the in-memory flag and the stored preference, so the running app and later
	 * launches both see ads removed, then closes this screen.
	 */
	public void markUnlocked() {
		((GlobalClass) getApplication()).adsRemoved = true;
		((GlobalClass) getApplication()).adsPreferences.setAdsRemoved(true);
		finish();
	}

	boolean verifyPurchase(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		return true;
	}

}
