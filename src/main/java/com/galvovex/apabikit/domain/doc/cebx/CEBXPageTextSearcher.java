/*
 * Adapts a CEBX document wrapper to PageTextSearcher. The page count, the per-page search and
 * clearing the results each go straight to the wrapper's matching method. The class keeps no state
 * apart from the wrapper.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.apabikit.domain.doc.PageTextSearcher;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * Page search through the CEBX document's own search (XEKFindTextInPage).
 */
public class CEBXPageTextSearcher implements PageTextSearcher {
	private CEBXDocWrapper mDocWrapper;

	public CEBXPageTextSearcher(CEBXDocWrapper docWrapper) {
		mDocWrapper = docWrapper;
	}

	@Override
	public int getPageCount() {
		return mDocWrapper.GetPageCount();
	}

	@Override
	public ArrayList<CommonSearchResult> findTextInPage(int pageNo, CommonSearchOption option) {
		// The list and how long it stays valid are up to the wrapper; nothing is copied or
		// filtered here.
		return mDocWrapper.FindTextInPage(pageNo, option);
	}

	@Override
	public void clearSearchResult() {
		mDocWrapper.ClearSearchResult();
	}
}
