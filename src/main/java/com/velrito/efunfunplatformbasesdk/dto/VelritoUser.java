/*
 * Reads a user from the server's JSON: value comes from uid, loginId from token and state from
 * state; missing keys become empty strings.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONObject;

/**
 * A platform user as the server answers it: value is the user id, loginId the session token,
 * state "1" a guest.
 */
public class VelritoUser {

	private final String value;
	private final String loginId;
	private final String state;

	public VelritoUser(JSONObject json) {
		value = json.optString("uid");
		loginId = json.optString("token");
		state = json.optString("state");
	}

	public String getValue() {
		return value;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getState() {
		return state;
	}
}
