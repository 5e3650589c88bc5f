/*
 * A lazily created shared stopwatch. start sets a mark, and each endAndOutput call logs the
 * milliseconds since the mark through ReaderLog and moves the mark to now, so consecutive calls
 * time successive laps. getElapsedTime reads the same span without moving the mark.
 */
package com.galvovex.apabi.r2kutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class PerformanceAnalyzer {

	private static final String tag = "PerformanceAnalyzer";
	
	private static PerformanceAnalyzer mInstance = null;
	
	private long mLastTime = 0;
	
	public static PerformanceAnalyzer getInstance() {
		if (mInstance == null) {
			mInstance = new PerformanceAnalyzer();
		}
		return mInstance;
	}
	
	public void start() {
		mLastTime = Calendar.getInstance().getTimeInMillis();
	}
	
	public void endAndOutput() {
		long nowTime = Calendar.getInstance().getTimeInMillis();
		
		ReaderLog.p(tag, "Time cost " + Long.toString(nowTime - mLastTime) + " millis");
		
		mLastTime = nowTime;
	}
	
	/* 
	 * 用于统计应用程序的运行情况
	 * 返回的格式为：当前时间	|	耗时	|	附加信息
	 * */
	public String endAndOutput(String strInfo) {
		long nowTime;
		String perfResult = "";
		// Null info falls back to plain logging and returns an empty string. Otherwise the result
		// holds the current time, the cost and strInfo, separated by tab, bar, tab.
		if (strInfo == null) {
			endAndOutput();
		} else {
			nowTime = Calendar.getInstance().getTimeInMillis();
			ReaderLog.p(tag, strInfo + " " + "Time cost " + Long.toString(nowTime - mLastTime) + " millis");
			perfResult = getNowDateTimeString() + "\t|\t" + "Time cost\ufffd\ufffd" + Long.toString(nowTime - mLastTime) + " millis" + "\t|\t" + strInfo;
			mLastTime = nowTime;
		}

		return perfResult;
	}
	
	public int getElapsedTime() {
		long nowTime = Calendar.getInstance().getTimeInMillis();
		// Before any call to start the mark is 0, so this measures from the epoch; the long
		// difference is narrowed to int.
		return (int)(nowTime - mLastTime);
	}
	
	private String getNowDateTimeString() {
		Date nowDateTime = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fmt.format(nowDateTime);
	}
	
}
