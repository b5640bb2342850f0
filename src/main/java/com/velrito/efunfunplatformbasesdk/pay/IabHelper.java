/*
 * Wraps Google Play's in-app billing service, API version 3, for one-time in-app items. startSetup
 * binds to the service, and every other call uses the bound service, so they work only after its
 * listener has reported success. The purchase flow is split: launchPurchaseFlow keeps the request
 * code and listener, the activity's result comes in through handleActivityResult, and
 * finishPurchase reports it once. Failures made locally use the BILLING_UNAVAILABLE and ERROR
 * codes.
 */
package com.velrito.efunfunplatformbasesdk.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to Google Play's in-app billing service. The queries and consume block, so they run off
 * the main thread.
 */
public class IabHelper {

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Response codes this class reports itself, when binding fails or a call or its data goes
	 * wrong.
	 */
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ERROR = 6;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;
	/**
	 * Null until the service connects, and null again after it disconnects.
	 */
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * The pending purchase: its request code and listener, set by launchPurchaseFlow and cleared
	 * by finishPurchase.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context) {
		this.context = context;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, "billing supported"));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(ERROR, e.toString()));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// When binding is refused, the listener is called at once, and connection is cleared so
		// that dispose does not unbind it.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "no billing service"));
		}
	}

	/**
	 * Unbinds from the billing service, when the page that set it up is destroyed.
	 */
	public void dispose() {
		// Does nothing if setup never bound or dispose already ran.
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
		}
	}

	/**
	 * The purchases owned and not consumed yet.
	 */
	public List<Purchase> queryPurchases() throws RemoteException, JSONException {
		Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
		List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		List<Purchase> purchases = new ArrayList<Purchase>();
		// The two lists are parallel: the i-th signature belongs to the i-th purchase data. A
		// purchase whose data lacks productId or purchaseToken throws JSONException.
		for (int i = 0; i < data.size(); i++) {
			purchases.add(new Purchase(data.get(i), signatures.get(i)));
		}
		return purchases;
	}

	/**
	 * Of the skus, those that Google Play sells.
	 */
	public List<String> querySkus(ArrayList<String> skus) throws RemoteException, JSONException {
		Bundle asked = new Bundle();
		asked.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, asked);
		List<String> sold = new ArrayList<String>();
		// Only the productId of each returned detail is kept; skus the service does not know are
		// absent from the result.
		for (String detail : details.getStringArrayList("DETAILS_LIST")) {
			sold.add(new JSONObject(detail).getString("productId"));
		}
		return sold;
	}

	/**
	 * Shows Google Play's purchase screen; its result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		// Stored before the call so that finishPurchase can report any failure below.
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP,
					developerPayload);
			int response = buy.getInt("RESPONSE_CODE");
			// A non-zero code means no purchase screen is shown, and the listener hears the code
			// at once.
			if (response != 0) {
				finishPurchase(new IabResult(response, "cannot buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			finishPurchase(new IabResult(ERROR, e.toString()), null);
		}
	}

	/**
	 * Takes the purchase screen's result; false for a result that is not the purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		// Missing data counts as ERROR, and a missing RESPONSE_CODE extra counts as 0. For
		// example, RESULT_OK with response 0 succeeds, while a cancelled screen with response 0 is
		// reported as ERROR rather than as success.
		int response = data == null ? ERROR : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode != Activity.RESULT_OK || response != 0) {
			finishPurchase(new IabResult(response == 0 ? ERROR : response, "purchase failed"), null);
			return true;
		}
		try {
			finishPurchase(new IabResult(0, "purchased"), new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
					data.getStringExtra("INAPP_DATA_SIGNATURE")));
		} catch (JSONException | NullPointerException e) {
			finishPurchase(new IabResult(ERROR, "bad purchase data"), null);
		}
		return true;
	}

	private void finishPurchase(IabResult result, Purchase purchase) {
		// The listener is cleared before it is called. It therefore fires once, later results
		// return false, and a purchase started from inside the callback keeps its new listener.
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		listener.onIabPurchaseFinished(result, purchase);
	}

	public IabResult consume(Purchase purchase) throws RemoteException {
		// Blocks on the service; consumes by the purchase token and returns the service's response
		// code rather than throwing on a non-zero one.
		int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
		return new IabResult(response, "consume " + purchase.getSku());
	}
}
