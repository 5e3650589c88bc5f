package com.galvovex.apabi.r2kClient.model.book;

import java.io.Serializable;
import java.util.Vector;

/**
 * One category of the book service. Top-level categories hold their sub-categories in
 * subRecordList.
 */
public class R2KCKApabiCategoryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name = "";
	public String code = "";
	public String categoryType = "";
	public String parentCode = "";
	public Vector<Object> subRecordList;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public Vector<Object> getSubRecordList() {
		return subRecordList;
	}
}
