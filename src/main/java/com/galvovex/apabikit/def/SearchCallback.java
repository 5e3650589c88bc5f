/*
 * Receives search results and controls whether the search view is shown.
 */
package com.galvovex.apabikit.def;

/**
 * 全文检索的回调
 */
public interface SearchCallback {
	void onSearchResult(APABIKIT_SEARCH_RESULT result);

	void showSearch(boolean show);

	boolean isSearchShowing();
}
