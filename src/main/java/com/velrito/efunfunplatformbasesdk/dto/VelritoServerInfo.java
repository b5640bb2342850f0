/*
 * Holds one server entry read from the JSON keys serverid, name, address, port and status. Every
 * field, the port included, stays a string, and a missing key gives an empty string rather than
 * null.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONObject;

/**
 * A game server (zone) of the server list.
 */
public class VelritoServerInfo {

	private final String serverid;
	private final String name;
	private final String address;
	private final String port;
	private final String status;

	public VelritoServerInfo(JSONObject json) {
		serverid = json.optString("serverid");
		name = json.optString("name");
		address = json.optString("address");
		port = json.optString("port");
		status = json.optString("status");
	}

	public String getServerid() {
		return serverid;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPort() {
		return port;
	}

	public String getStatus() {
		return status;
	}
}
