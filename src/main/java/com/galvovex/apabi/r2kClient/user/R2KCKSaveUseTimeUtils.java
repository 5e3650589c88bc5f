/*
 * Keeps usage statistics as strings in the "time" preferences table. saveUseDay counts calendar
 * days on which it runs, and saveUseTime adds the whole minutes since the stored open_time to a
 * running use_time total. open_time is read here but is not written by this class.
 */
package com.galvovex.apabi.r2kClient.user;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 统计使用时长
 */
public class R2KCKSaveUseTimeUtils {

	public R2KCKSaveUseTimeUtils() {
	}

	public static void saveUseDay(Context context) {
		String last_day = R2KCKSharedPrefrenceUtil.getData(context, "time",
				"last_day", "");
		String use_day = R2KCKSharedPrefrenceUtil.getData(context, "time",
				"use_day", "");

		// With no stored count, num starts at -1, so the first day increments it to 0. Each later
		// new date adds 1.
		int num = use_day.equals("") ? -1 : Integer.parseInt(use_day);

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());

		// The date is compared as a yyyy-MM-dd string, so repeated calls on the same day do not
		// change the count.
		if (!last_day.equals(date)) {
			num++;
			R2KCKSharedPrefrenceUtil.saveData(context, "time", "use_day",
					num + "");
			R2KCKSharedPrefrenceUtil.saveData(context, "time", "last_day", date);
		}
	}

	public static void saveUseTime(Context context) {
		String open_time = R2KCKSharedPrefrenceUtil.getData(context, "time",
				"open_time", "");
		String close_time = getDate();

		long use_time = 0;
		if (open_time.equals("")) {
			use_time = 0;
		} else {
			// Both values are seconds since the epoch, as produced by getDate.
			use_time = Long.parseLong(close_time) - Long.parseLong(open_time);
		}

		// Integer division drops leftover seconds: 150 seconds adds 2 minutes and the other 30 are
		// lost.
		long min = use_time / 60;
		long time = 0;
		String use_time_count = R2KCKSharedPrefrenceUtil.getData(context,
				"time", "use_time", "");
		if (!use_time_count.equals("")) {
			time = Long.parseLong(use_time_count);
		}

		
		R2KCKSharedPrefrenceUtil.saveData(context, "time", "use_time", (min + time)+"");
	}

	public static String getDate() {
		// Seconds, not milliseconds, to match the unit that saveUseTime subtracts.
		Long tsLong = System.currentTimeMillis() / 1000;
		System.out.println(tsLong);
		return tsLong + "";
	}

}
