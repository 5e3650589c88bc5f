package com.galvovex.apabikit.domain.doc.pdf;

import com.galvovex.apabikit.domain.doc.PageTextSearcher;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.util.ArrayList;

/**
 * Page search in a PDF document. The kit reports each hit through AddSearchResult; results stay
 * until clearSearchResult, as with the CEBX search.
 */
public class PDFPageTextSearcher implements PageTextSearcher {
	// Return codes of nativeFindTextInPage
	private static final int FIND_SUCCESS = 1;

	private PDFDocWrapper mDoc;
	private ArrayList<CommonSearchResult> mSearchResults = new ArrayList<CommonSearchResult>();

	public PDFPageTextSearcher(PDFDocWrapper doc) {
		mDoc = doc;
	}

	@Override
	public int getPageCount() {
		return mDoc.GetPageCount();
	}

	/**
	 * pageNo is 1-based. Returns null when the page has no hit or the search fails.
	 */
	@Override
	public ArrayList<CommonSearchResult> findTextInPage(int pageNo, CommonSearchOption option) {
		return nativeFindTextInPage(mDoc, pageNo, option) == FIND_SUCCESS ? mSearchResults : null;
	}

	@Override
	public void clearSearchResult() {
		mSearchResults.clear();
	}

	// Called by native code for each hit.
	private void AddSearchResult(CommonSearchResult searchResult) {
		mSearchResults.add(searchResult);
	}

	private native int nativeFindTextInPage(PDFDocWrapper doc, int pageNo, CommonSearchOption option);
}
