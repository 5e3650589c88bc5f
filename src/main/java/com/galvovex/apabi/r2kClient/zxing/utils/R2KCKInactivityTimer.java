/*
 * Finishes the given activity after five minutes (300000 ms) with no reported activity. A single
 * runnable is posted on the main looper. onActivity cancels and reposts it, so each call restarts
 * the full delay, while onPause and shutdown only cancel it.
 */
package com.galvovex.apabi.r2kClient.zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面无操作5分钟后关闭
 */
public class R2KCKInactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public R2KCKInactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void onResume() {
		onActivity();
	}

	public void onPause() {
		handler.removeCallbacks(finisher);
	}

	public void shutdown() {
		onPause();
	}
}
