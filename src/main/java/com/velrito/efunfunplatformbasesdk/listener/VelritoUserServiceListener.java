/*
 * Single-method callback with a result code, a message and the VelritoServerInfo it concerns.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoUserServiceListener {
	void onUserServiceResult(int resultCode, String message, VelritoServerInfo server);
}
