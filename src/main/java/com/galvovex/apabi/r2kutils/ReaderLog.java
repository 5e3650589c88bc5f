/*
 * Static wrappers over Android's Log that drop a message when its flag is off or the text is null.
 * The t overloads join a keyword, a space and the value, then pass the text to p, which logs at
 * info level; w logs warnings under a separate flag.
 */
package com.galvovex.apabi.r2kutils;

import android.util.Log;

public class ReaderLog {
	/**
	 * Gates i, t and p; since t calls p, the flag is tested twice on that path.
	 */
	private static boolean mShowInfo = true;
	private static boolean mShowWarning = true;

	public static void i(String key, String information) {
		if (mShowInfo && (information != null)) {
			Log.i(key, information);
		}
	}
	
	public static void t(String key, String keyword, int value) {
		if (mShowInfo) {
			// Example: t("Reader", "page", 3) logs "page 3" under the tag "Reader".
			p(key, keyword + " " + Integer.toString(value));
		}
	}

	public static void t(String key, String keyword, double value) {
		if (mShowInfo) {
			p(key, keyword + " " + Double.toString(value));
		}
	}

	public static void t(String key, String keyword, float value) {
		if (mShowInfo) {
			p(key, keyword + " " + Float.toString(value));
		}
	}

	public static void t(String key, String keyword, long value) {
		if (mShowInfo) {
			p(key, keyword + " " + Long.toString(value));
		}
	}

	public static void t(String key, String keyword, String value) {
		// A null value skips the log entirely instead of printing the keyword followed by "null".
		if (mShowInfo && value != null) {
			p(key, keyword + " " + value);
		}
	}

	public static void p(String key, String info) {
		if (mShowInfo && info != null) {
			Log.i(key, info);
		}
	}

	public static void p(String key, int value) {
		if (mShowInfo) {
			Log.i(key, Integer.toString(value));
		}
	}

	public static void p(String key, long value) {
		if (mShowInfo) {
			Log.i(key, Long.toString(value));
		}
	}

	public static void p(String key, double value) {
		if (mShowInfo) {
			Log.i(key, Double.toString(value));
		}
	}

	public static void w(String key, String warning) {
		if (mShowWarning && (warning != null)) {
			Log.w(key, warning);
		}
	}
}
