// Stand-in for the in-app billing helper: no store can be reached here, so it answers unpaid.
// Setup succeeds, the inventory holds only purchases that a test itself recorded with
// recordPurchase, and every purchase flow ends in a failure result.
package com.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	/** Only tests call this: it stands for a purchase made in the store. */
	public static void recordPurchase(Context context, String sku) {
		purchases(context).edit().putBoolean(sku, true).apply();
	}

	private static SharedPreferences purchases(Context context) {
		return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(purchases(context).getAll().keySet()));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing unavailable: no store here"), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
