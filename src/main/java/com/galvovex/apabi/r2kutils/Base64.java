package com.galvovex.apabi.r2kutils;

/**
 * Standard Base64 with padding and without line breaks, as android.util.Base64 decodes it back.
 */
public class Base64 {
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
