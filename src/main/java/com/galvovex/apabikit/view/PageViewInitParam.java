package com.galvovex.apabikit.view;

/**
 * The view size a PageView is initialized with.
 */
public class PageViewInitParam {
	public int viewWidth;
	public int viewHeight;
}
