/*
 * Pairs a purchase's order id with its stored status text, which holds JSON; both are fixed when
 * the object is built.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * The stored record of one Google Play purchase, under its order id; statusData is JSON.
 */
public class VelritoCoinStatus {

	private final String orderId;
	private final String statusData;

	public VelritoCoinStatus(String orderId, String statusData) {
		this.orderId = orderId;
		this.statusData = statusData;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getStatusData() {
		return statusData;
	}
}
