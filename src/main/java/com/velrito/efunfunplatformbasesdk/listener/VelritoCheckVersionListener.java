/*
 * Single-method callback for a version check, given an int result code and a success flag.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoCheckVersionListener {
	void onCheckVersionResult(int resultCode, boolean is_success);
}
