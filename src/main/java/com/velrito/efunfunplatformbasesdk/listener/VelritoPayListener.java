/*
 * Single-method callback for a successful payment, given an int point count.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoPayListener {
	void onPaySuccess(int point);
}
