/*
 * Callback for reflow pagination: start, cancel, failure, page count, progress, a minute-based tip
 * and a percentage.
 */
package com.galvovex.apabikit.def;

/**
 * 流式文档分页进度的回调
 */
public interface DividePageUpdater {
	void onDivideStart();

	void onCancle();

	void onDivideFalied();

	void updatePageNums(int pageNums);

	void updateProgress(int current, int total);

	void timeTips(int minute);

	void showProgress(long percent);
}
