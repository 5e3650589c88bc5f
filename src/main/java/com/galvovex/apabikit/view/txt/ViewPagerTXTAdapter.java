/*
 * Adds nothing to ViewPagerAdapter and only gives TXT its own adapter type for the reflowed page
 * images.
 */
package com.galvovex.apabikit.view.txt;

import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.viewpage.ViewPagerAdapter;

/**
 * TXT pages are reflowed pages.
 */
public class ViewPagerTXTAdapter extends ViewPagerAdapter {

	public ViewPagerTXTAdapter(ReadingViewHandler handler) {
		super(handler);
	}
}
