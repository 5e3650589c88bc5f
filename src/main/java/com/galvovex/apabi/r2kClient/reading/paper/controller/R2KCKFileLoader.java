package com.galvovex.apabi.r2kClient.reading.paper.controller;

import android.content.Context;

import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedViewerTaskInfo;

/**
 * Loaders used by the render thread's worker threads: loadFile reads only what is already on disk,
 * downLoadFile fetches first. DATA_TYPE_PAPER selects R2KCKPaperLoader.
 */
public interface R2KCKFileLoader {
	int DATA_TYPE_PAPER = 0;

	/**
	 * 加载图片并保存至内存中.
	 * 
	 * @param context 上下文
	 * @param task 渲染任务
	 * @param width 宽度
	 * @param height 高度
	 * @param doublePage 是否双页
	 * @param from 从哪进入阅读器
	 * @param dirPath dat文件的路径
	 * @return true if successfully loaded, false otherwise
	 */
	boolean loadFile(Context context, R2KCKFixedViewerTaskInfo task, int width, int height, boolean doublePage,
			int from, String dirPath);

	/**
	 * 下载.
	 * 
	 * @param context 上下文
	 * @param task 渲染任务
	 * @param width 宽度
	 * @param height 高度
	 * @param doublePage 是否双页
	 * @param from 从哪进入阅读器
	 * @param dirPath dat文件的路径
	 * @return true if successfully loaded, false otherwise
	 */
	boolean downLoadFile(Context context, R2KCKFixedViewerTaskInfo task, int width, int height, boolean doublePage,
			int from, String dirPath);

	/** 关闭整个图片阅读器. */
	void close();

}
