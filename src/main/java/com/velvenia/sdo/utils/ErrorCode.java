/*
 * Result codes sent to the game: 0 for success, 1 for failure.
 */
package com.velvenia.sdo.utils;

public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_FAIL = 1;
}
