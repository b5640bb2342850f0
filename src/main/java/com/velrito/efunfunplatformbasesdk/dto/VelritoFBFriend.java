/*
 * Holds one FB friend read from the JSON keys id, name and picture; a missing key gives an empty
 * string, not null.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONObject;

public class VelritoFBFriend {

	private final String id;
	private final String name;
	private final String pictureUrl;

	public VelritoFBFriend(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		pictureUrl = json.optString("picture");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
