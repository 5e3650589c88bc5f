/*
 * Wraps android.util.Log behind a static switch for each level. i and p write at info level, t
 * joins a filter label and a value with one space and sends the result through p, w writes
 * warnings, and e prefixes the tag with "Error-". The String variants drop a null message instead
 * of passing it to Log, and the numeric variants turn the value into text first.
 */
package com.galvovex.apabikit.util;

import android.util.Log;

/**
 * 文件名：ReaderLog.java
 * 功能描述：简单的log输出工具类.
 */

public class ReaderLog {
    /**
     * Gates i, p and t; the t variants check it and then p checks it again.
     */
    private static boolean mShowInfo = true;

    private static boolean mShowWarning = true;

    private static boolean mShowError = true;

    public static void i(String tag, String msg) {
        if (mShowInfo && msg != null)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        // Errors go under their own tag, e.g. tag "Reader" is logged as "Error-Reader".
        if (mShowError && msg != null)
            Log.e("Error-" + tag, msg);
    }

    public static void t(String tag, String filter, int msg) {
        if (mShowInfo)
            p(tag, filter + " " + Integer.toString(msg));
    }

    public static void t(String tag, String filter, double msg) {
        if (mShowInfo)
            p(tag, filter + " " + Double.toString(msg));
    }

    public static void t(String tag, String filter, float msg) {
        if (mShowInfo)
            p(tag, filter + " " + Float.toString(msg));
    }

    public static void t(String tag, String filter, long msg) {
        if (mShowInfo)
            p(tag, filter + " " + Long.toString(msg));
    }

    public static void t(String tag, String filter, String msg) {
        // A null msg is skipped here; otherwise filter "fps" with "60" logs "fps 60".
        if (mShowInfo && msg != null)
            p(tag, filter + " " + msg);
    }
    
    public static void p(String tag, String msg) {
        if (mShowInfo && msg != null)
            Log.i(tag, msg);
    }
    
    public static void p(String tag, int msg) {
        if (mShowInfo)
            Log.i(tag, Integer.toString(msg));
    }
    
    public static void p(String tag, long msg) {
        if (mShowInfo)
            Log.i(tag, Long.toString(msg));
    }
    
    public static void p(String tag, double msg) {
        if (mShowInfo)
            Log.i(tag, Double.toString(msg));
    }

    public static void w(String tag, String msg) {
        if (mShowWarning && msg != null)
        	Log.w(tag, msg);
    }
}
