package com.galvovex.apabikit.view;

/**
 * View settings a handler gives its fixed-layout pages.
 */
public interface CustomViewConfig {
	/**
	 * 1 fits the width, 2 fits the page.
	 */
	public int getZoomTypeForLandscape();

	public void isMinPage(boolean isMinPage);
}
