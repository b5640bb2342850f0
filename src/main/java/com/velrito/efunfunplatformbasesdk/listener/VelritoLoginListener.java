/*
 * Single-method callback handed the logged-in VelritoUser and the VelritoServerInfo that goes with
 * the login.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoLoginListener {
	void onLoginResult(VelritoUser user, VelritoServerInfo server);
}
