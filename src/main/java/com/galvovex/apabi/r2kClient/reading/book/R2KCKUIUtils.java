/*
 * Static helpers for the soft keyboard and for time text: two overloads hide the keyboard from a
 * view's window, showSoftInput focuses a box and requests the keyboard, and getTimeForShow formats
 * a date.
 */
package com.galvovex.apabi.r2kClient.reading.book;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class R2KCKUIUtils {
	/**
	 * A null context or view makes both overloads return quietly; hiding is requested only while
	 * the input method reports itself active, using the view's window token.
	 */
	public static void hideVirtualKeyboard(Context context, RelativeLayout layout) { 
		if (context == null || layout == null) {
			return;
		}
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    if (imm.isActive()) {
	    	imm.hideSoftInputFromWindow(layout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	    }
	}
	
	public static void hideVirtualKeyboard(Context context, View layout) { 
		if (context == null || layout == null) {
			return;
		}
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    if (imm.isActive()) {
	    	imm.hideSoftInputFromWindow(layout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	    }
	}
	
	/**
	 * A null date means the current time; the output is year-month-day, then the hour on a 24-hour
	 * clock and the minute, so 09:05 stays "09:05".
	 */
	public static String getTimeForShow(Date date) {
		if (date == null) {
			date = Calendar.getInstance().getTime();
		}
		DateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dtf.format(date);
	}
	
	public static void showSoftInput(Context context ,EditText inputBox) {  
		inputBox.setFocusable(true);  
		inputBox.setFocusableInTouchMode(true);  
		inputBox.requestFocus();  
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		inputManager.showSoftInput(inputBox, 0);  
	}  
	
}
