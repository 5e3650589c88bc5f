package com.galvovex.apabi.r2kphone.utils;

/**
 * Base64 of the stored password: standard alphabet, padded, on one line, so that
 * android.util.Base64.decode(..., DEFAULT) reads it back.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
