package com.galvovex.pdfkit;

import com.galvovex.commondef.CommonRect;

/**
 * One page of a PDF document, by the handle that PDFDocWrapper.GetPage returns.
 */
public class PDFPageWrapper {
	private long mDPKPage = 0;

	public PDFPageWrapper(long handle) {
		mDPKPage = handle;
	}

	/**
	 * Box 0 is the media box, box 1 the crop box, in points with top above bottom.
	 */
	public native boolean GetPageBox(int boxType, CommonRect rcBox);

	/**
	 * Points per user unit of the page.
	 */
	public native float GetPageUserUnit();
}
