/*
 * Shows a toast built from the roottoast layout and cancels it after a caller-chosen number of
 * milliseconds. hide may also be called earlier; it clears the pending timer, so the later cancel
 * does not run.
 */
package com.galvovex.apabi.r2kphone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kphone.wuxi.R;

/**
 * 自定义提示：显示指定的毫秒数，可提前隐藏
 */
public class MyToast {
	private final Toast toast;
	private final int duration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private MyToast(Context context, String text, int duration) {
		this.duration = duration;
		View view = View.inflate(context, R.layout.roottoast, null);
		((TextView) view.findViewById(R.id.message)).setText(text);
		toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		// Durations above 2000 ms choose LENGTH_LONG, so 1500 gives LENGTH_SHORT and 3000 gives
		// LENGTH_LONG. show then cancels the toast after exactly that many ms.
		toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static MyToast makeText(Context context, String text, int duration) {
		return new MyToast(context, text, duration);
	}

	public void show() {
		toast.show();
		handler.postDelayed(hideRunnable, duration);
	}

	public void hide() {
		handler.removeCallbacks(hideRunnable);
		toast.cancel();
	}
}
