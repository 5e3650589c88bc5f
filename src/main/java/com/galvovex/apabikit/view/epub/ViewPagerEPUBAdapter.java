/*
 * Adds nothing to ViewPagerAdapter, whose matrix-scaled ImageViews show each rendered bitmap. The
 * class only gives EPUB its own adapter type.
 */
package com.galvovex.apabikit.view.epub;

import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.viewpage.ViewPagerAdapter;

/**
 * EPUB pages are reflowed pages.
 */
public class ViewPagerEPUBAdapter extends ViewPagerAdapter {

	public ViewPagerEPUBAdapter(ReadingViewHandler handler) {
		super(handler);
	}
}
