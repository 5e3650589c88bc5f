/*
 * Measures wall-clock time between checkpoints using one shared instance and a single stored
 * timestamp. start sets the timestamp. Each endAndOutput call measures from the timestamp and then
 * resets it to now, so consecutive calls time consecutive steps. getElapsedTime measures without
 * resetting.
 */
package com.galvovex.apabi.r2kClient.utils.paper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class R2KCKPerformanceAnalyzer {
	private final static String tag = "PerformanceAnalyzer";
	
	private static R2KCKPerformanceAnalyzer mInstance = null;
	
	/**
	 * Stays 0 until start or an end call, so a measurement taken without start counts from the
	 * epoch.
	 */
	private long mLastTime = 0;
		
	public static R2KCKPerformanceAnalyzer getInstance(){
		if (mInstance == null){
			mInstance = new R2KCKPerformanceAnalyzer();
		}
		
		return mInstance;	
	}

	public void start(){
		Calendar c = Calendar.getInstance(); // 得到日历.
		mLastTime = c.getTimeInMillis();
	}
	
	/**
	 * Only resets the timestamp; nothing is measured or returned.
	 */
	public void endAndOutput(){
		Calendar c = Calendar.getInstance(); // 得到日历.
		long now = c.getTimeInMillis();
		
		mLastTime = now;
	}
	
	/**
	 * With a null extraInfo it resets the timestamp and returns "". Otherwise it joins the date,
	 * the elapsed millis and extraInfo with tab-bar-tab; for example, last 1000 and now 1250 gives
	 * "Time cost：250 millis".
	 */
	public String endAndOutput(String extraInfo){
		String recordInfo = "";
		if (extraInfo == null){
			endAndOutput();
		}
		else{
			Calendar c = Calendar.getInstance(); // 得到日历.
			long now = c.getTimeInMillis();
			
			recordInfo = getNowDateTimeString() + "\t|\t" + "Time cost：" + Long.toString(now - mLastTime) + " millis" + "\t|\t" + extraInfo;	
            
            mLastTime = now;		
		}

		return recordInfo;
	}

	

	/**
	 * The long difference is cast to int.
	 */
	public int getElapsedTime(){
		Calendar c = Calendar.getInstance(); // 得到日历.
		long now = c.getTimeInMillis();
		long ret = now - mLastTime;
		
		return (int)ret;
	}
	
	/**
	 * Local time in the default time zone, formatted as year-month-day hour:minute:second.
	 */
	private String getNowDateTimeString(){
		Date dt = new Date(); // 得到日期

		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 将date类型格式化成string
        String datetime = tempDate.format(dt); // 得到时间的字符串	
        
        return datetime;
	}
}
