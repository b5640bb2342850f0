/*
 * Encodes bytes as standard Base64 with padding and no line breaks.
 */
package com.velrito.trade.util;

import java.util.Base64;

public class VelritoBase64 {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
