/*
 * Serializable bookmark record built either empty or from an index, paragraph index, element index
 * and title. The record time and percentage are set apart from the constructors, and a display
 * form of the time comes from UIUtils.
 */
package com.galvovex.apabikit.domain;

import com.galvovex.apabikit.util.UIUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 书签记录：版式页码（或章节号）、流式段落和元素索引、标题、记录时间和阅读百分比
 */
public class BookmarkRecord implements Serializable {
	private static final long serialVersionUID = -3357129436271021578L;

	private int index;
	private int paraIndex;
	private int elemIndex;
	private String title;
	/**
	 * Set to the moment the object is created by both constructors, and kept until setRecordTime
	 * replaces it.
	 */
	private Date recordTime = new Date();
	/**
	 * Left at 0 by both constructors, so only setPercent gives it a value.
	 */
	private float percent;

	public BookmarkRecord() {
	}

	public BookmarkRecord(int index, int paraIndex, int elemIndex, String title) {
		this.index = index;
		this.paraIndex = paraIndex;
		this.elemIndex = elemIndex;
		this.title = title;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getParaIndex() {
		return paraIndex;
	}

	public void setParaIndex(int paraIndex) {
		this.paraIndex = paraIndex;
	}

	public int getElemIndex() {
		return elemIndex;
	}

	public void setElemIndex(int elemIndex) {
		this.elemIndex = elemIndex;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the same title field as getTitle.
	 */
	public String getBookmarkTitle() {
		return title;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	// 显示用的记录时间，精确到分钟
	public String getRecordTime4Show() {
		// Formats whatever setRecordTime last stored, or the creation time if it was never called.
		return UIUtils.getTimeForShow(recordTime);
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}
}
