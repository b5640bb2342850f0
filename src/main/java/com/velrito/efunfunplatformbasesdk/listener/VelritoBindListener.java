/*
 * Single-method callback handed the VelritoUser of a bind result.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoBindListener {
	void onBindResult(VelritoUser user);
}
