/*
 * Stores one category item that a screen sets and later reads back; getBook returns null until
 * setBook is called.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Activity;

import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiCategoryItem;

/**
 * 图书页面的基类：保存分类页面选中的分类，供下一级分类和分类列表读取
 */
public class R2KCKBaseActivity extends Activity {
	private R2KCKApabiCategoryItem book;

	public void setBook(R2KCKApabiCategoryItem book) {
		this.book = book;
	}

	public R2KCKApabiCategoryItem getBook() {
		return book;
	}
}
