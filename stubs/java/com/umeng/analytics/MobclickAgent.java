/*
 * Plain stand-in for the Umeng analytics SDK (no registry serves it). It sends nothing anywhere:
 * it only notes in the log how long each resumed screen stayed in front.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> resumed = new HashMap<String, Long>();

	/** There is no online configuration service behind this stand-in, so nothing is fetched. */
	public static void updateOnlineConfig(Context context) {
	}

	public static synchronized void onResume(Context context) {
		resumed.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static synchronized void onPause(Context context) {
		String page = context.getClass().getName();
		Long start = resumed.remove(page);
		if (start != null) {
			Log.d(TAG, page + " " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}
}
