/*
 * Single-method callback reporting whether a share succeeded.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBShareListener {
	void onShareCallBack(boolean isSuccess);
}
