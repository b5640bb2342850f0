package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service, in process: the calls IabHelper makes.
 * It answers unpaid: nothing is owned and every buy is answered USER_CANCELED (1), until a
 * test's own call to Stub.setSelling(true). Then a buy's result carries the purchase's data and
 * signature, and the purchase stays owned until it is consumed.
 */
public interface IInAppBillingService {

	int RESULT_OK = 0;
	int RESULT_USER_CANCELED = 1;
	int RESULT_ITEM_NOT_OWNED = 8;

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** DETAILS_LIST: a JSON text for each sku of ITEM_ID_LIST; the stand-in store lists every sku. */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	/** BUY_INTENT: its intent's extras are the purchase's result. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class Stub implements IInAppBillingService {

		private static final Stub STORE = new Stub();
		private static boolean selling;
		private static int orders;

		/** purchase token to purchase data and signature, as bought */
		private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

		public static IInAppBillingService asInterface(IBinder binder) {
			// Any binder, even null, gets the one shared store here, whereas the AIDL-generated
			// asInterface returns null for null and otherwise wraps the binder.
			return STORE;
		}

		/** For tests alone: whether buys are paid. */
		public static void setSelling(boolean paid) {
			selling = paid;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return RESULT_OK;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				// Details carry only productId and type, while Google Play's also give price,
				// title and description.
				details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Intent result = new Intent("com.android.vending.billing.PURCHASE");
			if (!selling) {
				result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			} else {
				try {
					String token = UUID.randomUUID().toString();
					String data = new JSONObject().put("orderId", "GPA.0000-" + ++orders)
							.put("packageName", packageName).put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
					// The signature is a SHA-256 hash of the data, not a signature made with the
					// app's Google Play key.
					String signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
							.digest(data.getBytes(StandardCharsets.UTF_8)));
					// An owned sku is sold again under a new token, where Google Play answers
					// ITEM_ALREADY_OWNED (7).
					owned.put(token, new String[] { data, signature });
					result.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
							.putExtra("INAPP_DATA_SIGNATURE", signature);
				} catch (JSONException | java.security.NoSuchAlgorithmException e) {
					throw new IllegalStateException(e);
				}
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(),
					orders, result, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return answer;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (String[] purchase : owned.values()) {
				data.add(purchase[0]);
				signatures.add(purchase[1]);
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return owned.remove(purchaseToken) == null ? RESULT_ITEM_NOT_OWNED : RESULT_OK;
		}
	}
}
