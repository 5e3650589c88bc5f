package com.galvovex.apabikit.view.pdf;

import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.viewpage.ViewPagerFixedAdapter;

/**
 * PDF pages are fixed pages; their page views come from the PDF handler.
 */
public class ViewPagerPDFAdapter extends ViewPagerFixedAdapter {

	public ViewPagerPDFAdapter(ReadingViewHandler handler) {
		super(handler);
	}
}
