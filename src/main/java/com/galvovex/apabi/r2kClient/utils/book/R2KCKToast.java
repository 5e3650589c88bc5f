/*
 * Builds a Toast whose view is the r2kcktoast layout with the text in its message field. The toast
 * is returned unshown, so the caller must call show().
 */
package com.galvovex.apabi.r2kClient.utils.book;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;

/**
 * 图书页面的提示框（自定义样式的Toast）
 */
public class R2KCKToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		View view = View.inflate(context, R.layout.r2kcktoast, null);
		((TextView) view.findViewById(R.id.message)).setText(text);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}
