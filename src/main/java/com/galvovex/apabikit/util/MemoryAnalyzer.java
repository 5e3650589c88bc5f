/*
 * Logs heap use as total minus free memory, along with the change since the previous call. The
 * first delta is measured from zero.
 */
package com.galvovex.apabikit.util;

/**
 * 文件名：MemoryAnalyzer.java
 * 功能描述：记下当前已用的内存量，输出与上次记录的差值.
 */
public final class MemoryAnalyzer {
    private static final String tag = "MemoryAnalyzer";
    private static long mLastQty = 0;

    /**
     * Being synchronized keeps the read and the update of mLastQty together across threads.
     */
    public static synchronized void markCurrentQty() {
        Runtime rt = Runtime.getRuntime();
        long qty = rt.totalMemory() - rt.freeMemory();
        ReaderLog.i(tag, "used:" + qty + " delta:" + (qty - mLastQty));
        mLastQty = qty;
    }
}
