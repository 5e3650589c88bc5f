/*
 * Host callbacks a page-jump view uses: context and inflater, page count and titles, jumping to a
 * zero-based page, and dividePage/cancleDividePage.
 */
package com.galvovex.apabi.r2kClient.reading.book;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * 需要被GO TO页面的调用者实现此接口，提供基本的跳转支持
 * 
 */
public interface R2KCKGotoViewCaller {
	public Context getContext();
	
	public String getTitleForPageNo(int pageNo);
	
	public LayoutInflater getLayoutInflater();

	public void gotoPage(int pageNoIndexFromZero);

	public int getPageCount();

	public int cancleDividePage();
	
	public void dividePage();
}
