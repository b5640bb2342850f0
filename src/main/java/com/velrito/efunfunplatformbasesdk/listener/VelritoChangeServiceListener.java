/*
 * Single-method callback handed the VelritoServerInfo when a server change succeeds.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoChangeServiceListener {
	void changeSuccess(VelritoServerInfo server);
}
