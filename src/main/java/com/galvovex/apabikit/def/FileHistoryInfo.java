/*
 * Serializable record of where and how a book was last read; every field is public and unchecked.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;

/**
 * 一本书的阅读历史：上次的阅读模式、位置、缩放和进度
 */
public class FileHistoryInfo implements Serializable {
	private static final long serialVersionUID = -5170334431592301375L;

	/**
	 * Apart from the page and chapter numbers, every field starts at 0 or false, so a
	 * lastReadingMode of 0 is neither fixed nor reflow.
	 */
	public int fieldID;
	// 1 版式，2 流式
	public int lastReadingMode;
	public int lastParaIndex;
	public int lastElemIndex;
	// 页码、章号都从1起，新书从第1页、第1章读起
	public int lastPageNumber = 1;
	public int lastChapterNumber = 1;
	public float lastReflowScale;
	public float lastFixedScale;
	public long lastReadingTime;
	// 阅读进度，0到1
	public float lastReadingProcess;
	public int lastFixedPageCropType;
	public float lastFixedPageOffsetX;
	public float lastFixedPageOffsetY;
	// 2 横屏，1 竖屏
	public int lastFixedScreenOrientation;
	public float basePosY;
	public int rowCount;
	public boolean isContentBox;
}
