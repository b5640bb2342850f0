/*
 * Reads one item from the server's JSON, where a missing key gives an empty string. getGPItemList
 * matches id against the skus Google Play sells, and the adapter shows name and hk.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONObject;

/**
 * An item for sale: sid is the platform's item id, id the Google Play sku, hk the price.
 */
public class VelritoPlayItem {

	private final String sid;
	private final String id;
	private final String hk;
	private final String name;

	public VelritoPlayItem(JSONObject json) {
		sid = json.optString("sid");
		id = json.optString("id");
		hk = json.optString("hk");
		name = json.optString("name");
	}

	public String getSid() {
		return sid;
	}

	public String getId() {
		return id;
	}

	public String getHk() {
		return hk;
	}

	public String getName() {
		return name;
	}
}
