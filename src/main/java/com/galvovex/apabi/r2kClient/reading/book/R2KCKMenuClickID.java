package com.galvovex.apabi.r2kClient.reading.book;

/**
 *
 *菜单Item点击事件返回的ID
 */
public class R2KCKMenuClickID {
	/**
	 * 选中任意(null 或 str ）文字后的复制函数Menu ID
	 */
	public static final int LONG_PRESS_NORMAL_TEXT_COPY = 21;
	
	/**
	 * 选中任意(null 或 str ）文字后的注释函数Menu ID
	 */
	public static final int LONG_PRESS_NORMAL_TEXT_ANNOTATION = 22;
	
	/**
	 * 选中任意(null 或 str ）文字后的笔记函数Menu ID
	 */
	public static final int LONG_PRESS_NORMAL_TEXT_NOTE = 23;
	
	/**
	 * 选中任意(null 或 str ）文字后的搜索函数Menu ID
	 */
	public static final int LONG_PRESS_NORMAL_TEXT_SEARCH = 24;
	
	/**
	 * 选中任意(null 或 str ）文字后的分享函数Menu ID
	 */
	public static final int LONG_PRESS_NORMAL_TEXT_SHARE = 25;
	

	/**
	 * 确定划线类型
	 * 目前有：高亮、下划线、删除线3种
	 */
	public static final int ANNOTATION_HIGHLIHGT = 1;
	/**
	 * Same values 1–3 as the annotation types in R2KCKReadingDataType.
	 */
	public static final int ANNOTATION_UNDERLINE = 2;
	public static final int ANNOTATION_DELETELINE = 3;
	
	/**
	 * 对选中为null 的处理 MENU_ID
	 */
	public static final int LONG_PRESS_NULL_TEXT_SELECT_ALL = 11;
	/**
	 * Menu IDs are grouped: 11–12 for an empty selection, 21–25 for selected text, 31–34 for
	 * highlighted text; annotation kinds 1–3 form a separate range.
	 */
	public static final int LONG_PRESS_NULL_TEXT_SHARE = 12;
	
	/**
	 * 选中有高亮文字后的n个菜单ID
	 */
	public static final int CLICK_HIGH_LIGHT_TEXT_NOTE = 32;
	public static final int CLICK_HIGH_LIGHT_TEXT_SHARE = 33;
	public static final int SET_COLOR = 31;
	public static final int DELETE_ANNOTATION = 34;
}
