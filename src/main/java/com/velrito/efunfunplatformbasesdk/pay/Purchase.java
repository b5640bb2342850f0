/*
 * Parses a purchase's JSON once, keeping the raw text and signature unchanged for the server
 * report. productId and purchaseToken are required, so their absence throws JSONException. A
 * missing orderId gives null, which queryInventoryAsync treats as unrecorded, and a missing
 * purchaseState gives 0.
 */
package com.velrito.efunfunplatformbasesdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase: its data as Google Play signed it, and the signature.
 */
public class Purchase {

	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final int purchaseState;
	private final String token;

	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(originalJson);
		this.originalJson = originalJson;
		this.signature = signature;
		orderId = json.optString("orderId", null);
		sku = json.getString("productId");
		purchaseState = json.optInt("purchaseState");
		token = json.getString("purchaseToken");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getToken() {
		return token;
	}
}
