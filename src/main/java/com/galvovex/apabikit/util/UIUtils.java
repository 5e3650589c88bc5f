/*
 * Android view helpers: hiding the soft keyboard for a view's window, formatting a date for
 * display, and focusing an EditText before asking for the keyboard. The hide methods return early
 * when the context or view is null. They ask InputMethodManager to hide the keyboard only when it
 * reports itself active.
 */
package com.galvovex.apabikit.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 文件名：UIUtils.java
 * 功能描述：UI相关的工具类
 **/
public class UIUtils {

	public static void hideVirtualKeyboard(Context context, RelativeLayout rootLayout) {
		if (context == null || rootLayout == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(rootLayout.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void hideVirtualKeyboard(Context context, View rootLayout) {
		if (context == null || rootLayout == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(rootLayout.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 传递date返回需要显示时间，如果date为空就返回当前时间
	 * @param date
	 */
	public static String getTimeForShow(Date date){
		
		if (date == null) {
			Calendar calendar = Calendar.getInstance();
			date = calendar.getTime();
		}
		// Minute precision on a 24-hour clock, in the default locale and time zone; a null date is
		// replaced by the current time above.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}
	
	public static void showSoftInput(Context context,EditText input)
	{
		// The field is made focusable before requestFocus so the focus request can succeed and the
		// keyboard has a target.
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, 0);
	}
}
