/*
 * Holds the game code sent with the version request and to the pay page.
 */
package com.velrito.efunfunplatformbasesdk.util;

public class VelritoConstant {
	public static final String GAME_CODE = "wdxy";
}
