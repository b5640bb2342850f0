/*
 * Immutable pair read through isSuccess and getMessage; any non-zero code, local or from the
 * service, counts as failure.
 */
package com.velrito.efunfunplatformbasesdk.pay;

/**
 * The outcome of a billing call: Google Play's response code (0 is success) and a message.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public String getMessage() {
		return message;
	}
}
