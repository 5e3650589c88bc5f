/*
 * Tracks app usage in the "time" preferences: the count of distinct calendar days with use, and
 * the accumulated minutes between a stored open_time and now.
 */
package com.galvovex.apabi.r2kphone.utils;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveUseTimeUtils {

	public static void saveUseDay(Activity context) {
		String last_day = SharedPrefrenceUtil.getData(context, "time",
				"last_day", "");
		String use_day = SharedPrefrenceUtil.getData(context, "time",
				"use_day", "");
		int num = 0;
		// With no stored count, the first call stores -1 + 1 = 0, so the first day counts as zero.
		if (use_day.equals("")) {
			num = -1;
		} else {
			num = Integer.parseInt(use_day);
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		// The date uses the default time zone. If use_day is "3" and last_day is yesterday, "4"
		// and today's date are saved. A second call on the same day writes nothing.
		if (!last_day.equals(date)) {
			num = num + 1;
			SharedPrefrenceUtil.saveData(context, "time", "use_day", num + "");
			SharedPrefrenceUtil.saveData(context, "time", "last_day", date);
		}
	}

	public static void saveUseTime(Context context) {
		long length = 0;
		String open_time = SharedPrefrenceUtil.getData(context, "time",
				"open_time", "");
		String close_time = getEpochSeconds();
		if (open_time.equals("")) {
			length = 0;
		} else {
			// Whole minutes, truncated: an open_time of 1000 and a close of 1150 add 2. A
			// non-numeric stored value throws NumberFormatException to the caller.
			length = (Long.parseLong(close_time) - Long.parseLong(open_time)) / 60;
		}
		long mCountTime = 0;	
		String time = SharedPrefrenceUtil.getData(context, "time", "use_time", "");
		if (!time.equals("")) {
			mCountTime = Long.parseLong(time);
		}
		SharedPrefrenceUtil.saveData(context, "time", "use_time", (mCountTime+length)+"");
	}

	/**
	 * Current time in whole seconds since the epoch, as a decimal string. It is also printed to
	 * stdout.
	 */
	public static String getEpochSeconds() {
		Long tsLong = System.currentTimeMillis() / 1000;
		System.out.println(tsLong);
		return tsLong + "";
	}

}
