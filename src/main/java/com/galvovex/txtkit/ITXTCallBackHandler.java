package com.galvovex.txtkit;

/**
 * Called back by the long-running natives of TXTDocWrapper (pagination, search, catalog
 * extraction): once at the start, with the progress while working, and once at the end.
 */
public interface ITXTCallBackHandler
{
	void onStart();

	/**
	 * current of total characters done; returning false stops the work.
	 */
	boolean onProgress(long current, long total);

	void onEnd();
}
