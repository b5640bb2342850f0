/*
 * Passes info and error lines unchanged to Android's Log under the caller's tag.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.util.Log;

public class VelritoLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
