/*
 * Measures wall-clock milliseconds through one lazily created shared instance. start records a
 * mark, and each endAndOutput logs the gap since the mark through ReaderLog.p and then moves the
 * mark to now, so back-to-back calls report successive intervals. getElapsedTime reads the same
 * gap without moving the mark.
 */
package com.galvovex.apabikit.util;

import java.util.Calendar;

/**
 * 文件名：PerformanceAnalyzer.java
 * 功能描述：性能分析辅助工具，简单的使用start和endAndOutput来简单计时.
 */
public final class PerformanceAnalyzer {
    private static final String tag = "PerformanceAnalyzer";
    private static PerformanceAnalyzer mInstance = null;
    /**
     * Starts at zero, so an end call made before start measures from the epoch.
     */
    private long mLastTime = 0;
    
    public static PerformanceAnalyzer getInstance() {
        if(mInstance == null)
            mInstance = new PerformanceAnalyzer();
        
        return mInstance;
    }
    
    public void start() {
        mLastTime = Calendar.getInstance().getTimeInMillis();
    }
    
    public void endAndOutput() {
        long now = Calendar.getInstance().getTimeInMillis();
        ReaderLog.p(tag, "Time cost " + Long.toString(now - mLastTime) + " millis");
        mLastTime = now;
    }
    
    public void endAndOutput(String extraInfo) {
        if(extraInfo == null) {
            endAndOutput();
        } else {
            long now = Calendar.getInstance().getTimeInMillis();
            ReaderLog.p(tag, extraInfo + " " + "Time cost " + Long.toString(now - mLastTime) + " millis");
            mLastTime = now;
        }
    }
    
    public int getElapsedTime() {
    	long now = Calendar.getInstance().getTimeInMillis();
    	return (int) (now - mLastTime);
    }
    
}
