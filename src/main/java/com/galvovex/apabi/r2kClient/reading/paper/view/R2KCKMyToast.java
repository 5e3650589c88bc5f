/*
 * Wraps the r2kphone MyToast and passes makeText, show and hide straight through. The private
 * constructor leaves makeText as the only way to get one.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.content.Context;

import com.galvovex.apabi.r2kphone.utils.MyToast;

/**
 * 显示指定毫秒数的提示，可提前隐藏（即r2kphone的MyToast）
 */
public class R2KCKMyToast {
	private final MyToast toast;

	private R2KCKMyToast(MyToast toast) {
		this.toast = toast;
	}

	public static R2KCKMyToast makeText(Context context, String text, int duration) {
		return new R2KCKMyToast(MyToast.makeText(context, text, duration));
	}

	public void show() {
		toast.show();
	}

	public void hide() {
		toast.hide();
	}
}
