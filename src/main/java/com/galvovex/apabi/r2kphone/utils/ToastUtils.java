/*
 * Keeps one toast at a time: a new message hides the previous one instead of queuing behind it.
 */
package com.galvovex.apabi.r2kphone.utils;

import android.content.Context;

public class ToastUtils {
	private static MyToast toast;

	public static void toastShow(Context context, String arg) {
		if (toast != null) {
			toast.hide();
		}
		toast = MyToast.makeText(context, arg, 2000);
		toast.show();
	}
}
