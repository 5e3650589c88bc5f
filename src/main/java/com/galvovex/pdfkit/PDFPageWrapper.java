package com.galvovex.pdfkit;

import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * One page of a PDF document, by the handle that PDFDocWrapper.GetPage returns. Search hits are
 * pushed by native code into a list held by this object, as for the EPUB and CEBX pages.
 */
public class PDFPageWrapper {
	public static final int DPK_FIND_SUCCESS = 1;
	public static final int DPK_FIND_NOMATCHWORD = 2;
	public static final int DPK_FIND_ERROR = 4;

	private long mDPKPage = 0;
	private ArrayList<CommonSearchResult> arraySearchResults = new ArrayList<CommonSearchResult>();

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

	/**
	 * The hits of the pattern on this page (rects in math coordinates, as the page render
	 * converts them), or null when there is none.
	 */
	public ArrayList<CommonSearchResult> FindTextInPage(CommonSearchOption searchOption) {
		return nativeFindTextInPage(searchOption) == DPK_FIND_SUCCESS ? arraySearchResults : null;
	}

	public void ClearSearchResult() {
		arraySearchResults.clear();
	}

	// called from native code while searching
	private void AddSearchResult(CommonSearchResult searchResult) {
		arraySearchResults.add(searchResult);
	}

	private native int nativeFindTextInPage(CommonSearchOption searchOption);
}
