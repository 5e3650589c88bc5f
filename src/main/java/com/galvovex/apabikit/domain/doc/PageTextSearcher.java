/*
 * Per-page text search over a document. A caller can walk pages up to getPageCount, calling
 * findTextInPage on each, and call clearSearchResult when the hits are no longer needed.
 */
package com.galvovex.apabikit.domain.doc;

import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * 按页查找文字。findTextInPage返回的结果在clearSearchResult之前有效，无结果时返回null
 */
public interface PageTextSearcher {
	int getPageCount();

	ArrayList<CommonSearchResult> findTextInPage(int pageNo, CommonSearchOption option);

	void clearSearchResult();
}
