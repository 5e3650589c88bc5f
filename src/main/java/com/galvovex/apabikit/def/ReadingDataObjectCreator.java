/*
 * Lazily created singleton that builds highlight, underline, strikethrough and note objects. Each
 * factory takes an id from nextId and, if asked, stamps the current Date as creationTime. The
 * one-argument overloads request both of these, and the default colour where a colour flag exists.
 */
package com.galvovex.apabikit.def;

import java.util.Date;

/**
 * 创建阅读数据对象（高亮、下划线、删除线、批注）。
 * 新建的对象可取得本进程内唯一的id，并可记下创建时间。
 */
public class ReadingDataObjectCreator {
	private static ReadingDataObjectCreator mInstance = null;

	private int mLastId = 0;

	public static synchronized ReadingDataObjectCreator getInstance() {
		if (mInstance == null) {
			mInstance = new ReadingDataObjectCreator();
		}
		return mInstance;
	}

	/**
	 * Synchronized, so concurrent callers never get the same value. Ids run 1, 2, 3 in call order,
	 * and a false request returns -1 without advancing the counter.
	 */
	private synchronized int nextId(boolean newId) {
		// 不要新id时为-1，由调用者稍后设值
		return newId ? ++mLastId : -1;
	}

	private <T extends BaseData> T initCreation(T data, boolean setCreationTime) {
		if (setCreationTime) {
			data.creationTime = new Date();
		}
		return data;
	}

	public Highlight createHighlight(boolean newId) {
		return createHighlight(newId, true, true);
	}

	/**
	 * @param newId 是否分配新id
	 * @param setCreationTime 是否记下当前时间为创建时间
	 * @param useDefaultColor 是否使用缺省颜色；下划线、删除线构造时已是缺省颜色
	 */
	public Highlight createHighlight(boolean newId, boolean setCreationTime, boolean useDefaultColor) {
		Highlight highlight = initCreation(new Highlight(nextId(newId)), setCreationTime);
		if (useDefaultColor) {
			highlight.color = highlight.getDefaultColor();
		}
		return highlight;
	}

	public UnderLine createUnderline(boolean newId) {
		return createUnderline(newId, true, true);
	}

	public UnderLine createUnderline(boolean newId, boolean setCreationTime, boolean useDefaultColor) {
		// useDefaultColor is not read here or in createDeleteline; only createHighlight applies
		// getDefaultColor.
		return initCreation(new UnderLine(nextId(newId)), setCreationTime);
	}

	public DeleteLine createDeleteline(boolean newId) {
		return createDeleteline(newId, true, true);
	}

	public DeleteLine createDeleteline(boolean newId, boolean setCreationTime, boolean useDefaultColor) {
		return initCreation(new DeleteLine(nextId(newId)), setCreationTime);
	}

	public Note createNote(boolean newId) {
		return createNote(newId, true);
	}

	/**
	 * Notes take no colour flag; createNote(newId) also stamps the creation time.
	 */
	public Note createNote(boolean newId, boolean setCreationTime) {
		return initCreation(new Note(nextId(newId)), setCreationTime);
	}
}
