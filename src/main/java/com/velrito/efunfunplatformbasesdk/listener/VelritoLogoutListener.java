/*
 * Callback with no arguments, called when a logout succeeds.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoLogoutListener {
	void onLogoutSuccess();
}
