/*
 * Runs a text search over an EPUB document one laid-out page at a time, starting from a given
 * chapter and page and wrapping past the last chapter back to chapter 1. PageForwardIterator walks
 * the positions. searchNext or searchOnePage asks each page for matches and appends a
 * SearchResultOfOnePage to mSearchResultHistory. The pair mCurIndexInHistory/mIndexInOnePage is a
 * cursor into that history, which getFirstResult, getNext and getPrevious move. More pages are
 * searched lazily, only when the cursor reaches the last known result. intialize must run first,
 * because it supplies the document wrapper and the iterator that every search step reads.
 */
package com.galvovex.apabikit.view.epub.search;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbParseLayoutResult;

import java.util.ArrayList;

public class EPUBBookContentReflowSearcher {
	private static final String TAG = "EPUBReflowSearcher";
	private EPUBDocWrapper  mDocWrapper = null;
	private CommonSearchOption mSearchOption = null;
	/**
	 * Only pages that produced a result list are appended, in the order the iterator reached them,
	 * so the list index is not a page number.
	 */
	private ArrayList<SearchResultOfOnePage> mSearchResultHistory = new ArrayList<SearchResultOfOnePage>();
	/**
	 * Cursor part one: index of the current page entry in mSearchResultHistory.
	 */
	private int mCurIndexInHistory = 0;
	/**
	 * Cursor part two: index of the current match inside that entry's mResult list; valid only
	 * when it is within that list's bounds.
	 */
	private int mIndexInOnePage = 0;
	/**
	 * Set once the iterator has come back to its start position or a search pass found nothing, so
	 * getNext stops asking for more pages.
	 */
	private boolean mAllSearched = false;
	private PageForwardIterator mNextCounter = null;
	/**
	 * Debug switch: when true, new result lists are checked with checkRepeat and their rectangles
	 * are logged.
	 */
	private boolean mTestShowIndexInfo = false;
	/**
	 * Set by getFirstResult; reset only by intialize.
	 */
	private boolean mFirstGot = false;
	
	// search results found on one page
	private class SearchResultOfOnePage{
		public int mPageNo = 0;
		public int mChapterNo = 0;
		/**
		 * Holds a copy made by copyList, so it is separate from the list object the page returned.
		 */
		public ArrayList<CommonSearchResult> mResult = null;
		
		SearchResultOfOnePage(int chapterNo, int pageNo, ArrayList<CommonSearchResult> result){
			mChapterNo = chapterNo;
			mPageNo = pageNo;
			mResult = result;
		}
	}
	
	// chapter/page position in the book
	class EPUBPosition{
		public int mChapterNo = 0;
		public int mPageNo = 0;
		
		public EPUBPosition(int chapterNo, int pageNo){
			mChapterNo = chapterNo;
			mPageNo = pageNo;
		}
		
		public EPUBPosition(){};
	}
	
	// steps forward page by page from the start position, wrapping at the end of the book
	class PageForwardIterator{
		/**
		 * Fixed for the whole search; reaching this position again ends the walk.
		 */
		private EPUBPosition mInitialStart = null;
		private int mChapterCount = 0;
		/**
		 * Mutable position that advance moves; getPageReached hands out this same object.
		 */
		private EPUBPosition mNextIterator = null;
		public boolean mIsEndReached = false;
		public int inCount = 0; // 被使用过几次
		
		/**
		 * Start and current position begin equal, so isPositionSame is true until the first
		 * advance.
		 */
		public PageForwardIterator(int curChapterNo, int curPageNo, int chapCount){
			if(mInitialStart == null) mInitialStart = new EPUBPosition(); 
			mInitialStart.mChapterNo = curChapterNo;
			mInitialStart.mPageNo = curPageNo;
			if(mNextIterator == null) mNextIterator = new EPUBPosition(); 
			// the iterator starts at the initial start position
			mNextIterator.mChapterNo = curChapterNo;
			mNextIterator.mPageNo = curPageNo;
			mChapterCount = chapCount;
			mIsEndReached = false;
		}
		
		public boolean isFirstIn(){ // 判断是否第一次使用
			return inCount == 0;
		}
		
		public void setInCount(){
			inCount ++;
		}
		
		public void resetInCount(){
			inCount = 0;
		}
		
		public EPUBPosition getCurPosition(){
			return mNextIterator;
		}
		
		public int getChapterCount(){
			return mChapterCount;
		}
		
		public boolean isEndReached(){
			return mIsEndReached;
		}
		
		/**
		 * Not used by the searching code; it combines the two counters below.
		 */
		public boolean isAllVisited(){ // 判断是否已经探索过了所有位置
			return isAllChaptersVisited() && isAllPagesVisited();
		}
		
		public boolean isAllPagesVisited(){
			// Example: start page 5 and current page 4 gives 5 <= 5, which is true.
			return mInitialStart.mPageNo <= mNextIterator.mPageNo + 1;
		}
		
		public boolean isAllChaptersVisited(){
			return getChapterVisited() >= getChapterCount();
		}
		
		public int getChapterVisited(){
			// Counts chapters touched so far, including the wrap. Example: 5 chapters, start
			// chapter 4, current chapter 2 gives 5 - 4 + 1 + 2 = 4, namely chapters 4, 5, 1 and 2.
			return mIsEndReached ? mChapterCount
					: (mNextIterator.mChapterNo > mInitialStart.mChapterNo ? mNextIterator.mChapterNo - mInitialStart.mChapterNo + 1
							:(mChapterCount - mInitialStart.mChapterNo +  1 + mNextIterator.mChapterNo));
		}
		
		// true if the iterator is on the last page of the last chapter
		private boolean isDocEnd(){
			boolean ret = false;
			EPUBChapterWrapper chap = getChapterWrapper(mNextIterator.mChapterNo);
			// Only the last chapter, or a number past it, can be the end. There, a missing chapter
			// or a failed layout of the following page means the book is exhausted.
			if(mNextIterator.mChapterNo >= mDocWrapper.GetChapterCount()){
				if(chap == null) ret = true;
				else{
					EbParseLayoutResult pageResult = new EbParseLayoutResult();
					EPUBPageWrapper page = chap.GetPage(mNextIterator.mPageNo + 1, pageResult);
					if(page == null || pageResult.ret != 0) ret = true;
				}
			}
			return ret;
		}
		
		/**
		 * Compares the current position with the start position; advance uses it to detect a full
		 * lap.
		 */
		private boolean isPositionSame(){
			return mNextIterator.mChapterNo == mInitialStart.mChapterNo 
					&& mNextIterator.mPageNo == mInitialStart.mPageNo;
		}
		
		/**
		 * Moves one page. At the document end it wraps to chapter 1, page 1. A missing chapter, or
		 * a page that fails to lay out, jumps to page 1 of the next chapter.
		 */
		private void headOnPage(){
			if(isDocEnd()){
				mNextIterator.mChapterNo = 1;
				mNextIterator.mPageNo = 1;
			}else{
				EPUBChapterWrapper chapter = getChapterWrapper(mNextIterator.mChapterNo);
				if(chapter == null) { // 容错
					mNextIterator.mChapterNo ++;
					mNextIterator.mPageNo = 1;
				}else{
					mNextIterator.mPageNo ++;
					EbParseLayoutResult pageResult = new EbParseLayoutResult();
					EPUBPageWrapper page = chapter.GetPage(mNextIterator.mPageNo, pageResult);
					if(page == null || pageResult.ret != 0) {
						mNextIterator.mChapterNo ++;
						mNextIterator.mPageNo = 1;
					}
				}
			}
		}
		
		public void advance(){
			if(mIsEndReached){
				ReaderLog.p(TAG, "cann't advance!");
			}else{
				headOnPage();
				// Returning to the starting chapter and page marks the lap complete; later calls
				// only log.
				if(isPositionSame()) mIsEndReached = true;
			}
		}
	}
	
	/**
	 * A single match together with the chapter and page it was found on, as returned to callers.
	 */
	public static class SearchResultNode{
		public CommonSearchResult mData = null;
		public int mChapterNo = 0;
		public int mPageNo = 0;
		
		SearchResultNode(){}
		
		SearchResultNode(CommonSearchResult data, int chapterNo, int pageNo){
			mChapterNo = chapterNo;
			mData = data;
			mPageNo = pageNo;
		}
	}
	
	/**
	 * Returns null when the document has no chapter for that number.
	 */
	private EPUBChapterWrapper getChapterWrapper(int chapterNo){
		EPUBChapterWrapper wrapper = mDocWrapper.GetChapter(chapterNo);
		if(wrapper == null)
			return null;
		else 
			return wrapper;
	}
	
	/**
	 * Resets the cursor and flags and builds a new iterator at the reader's current page. Chapters
	 * other than curChapter are released, and earlier results are discarded.
	 */
	public void intialize(int curChapter, int curPage,
						  EPUBDocWrapper wrapper, CommonSearchOption op){
		mDocWrapper = wrapper;
		int chapCount = wrapper.GetChapterCount();
		
		mNextCounter = new PageForwardIterator(curChapter, curPage, chapCount);
		
		mCurIndexInHistory = 0;
		mIndexInOnePage = 0;
		mAllSearched = false;
		mSearchOption = op;
		mFirstGot = false;
		clearHistory(curChapter);
	}
	
	public void clearHistory(int curChapter){ // 清理之前的搜索的结果
		// Chapters are released before the history is cleared.
		releaseChapter(curChapter);
		if (mSearchResultHistory != null) {
			mSearchResultHistory.clear();
		}
	}
	
	// releases every chapter except the current one
	private void releaseChapter(int curChapter){
		// Chapters are numbered from 1 to GetChapterCount inclusive. The reader's current chapter
		// is skipped so it stays loaded.
		int i = 1;
		while (i <= mDocWrapper.GetChapterCount()) {
			if(i == curChapter) {i++; continue;}
			EPUBChapterWrapper chapter = mDocWrapper.GetChapter(i);
			if(chapter != null){chapter.Clear(false);}
			i++;
		}
	}
	
	public void releaseResourceAfterUsing(int curChapter){};
	// true if searched on page successfully, false if not
	// 探索某一页
	public boolean searchOnePage(){
		// Once the lap is complete, the usage count is reset as well.
		if(mNextCounter.isEndReached()) { mAllSearched = true; mNextCounter.resetInCount(); return false;}
		EbParseLayoutResult pageResult = new EbParseLayoutResult();
		EPUBChapterWrapper chapter;
		EPUBPageWrapper page;
		// On the very first call the start page itself is searched without advancing. Without this
		// step the start page would only be searched after a full lap.
		if(mNextCounter.isPositionSame() && mNextCounter.isFirstIn()){
			// the start page is searched first, without advancing
			mNextCounter.setInCount();
			chapter = getChapterWrapper(mNextCounter.mNextIterator.mChapterNo);
			// An unreadable start page still moves the iterator, so the next call does not retry
			// it.
			if(chapter == null) { mNextCounter.advance(); return false; }
			page = chapter.GetPage(mNextCounter.mNextIterator.mPageNo, pageResult);
			if(page == null || pageResult.ret != 0) { mNextCounter.advance(); return false; }
		}else{
			// Every later call first moves one page and then searches the page it lands on.
			mNextCounter.advance(); 
			chapter = getChapterWrapper(mNextCounter.mNextIterator.mChapterNo);
			if(chapter == null) return false;
			page = chapter.GetPage(mNextCounter.mNextIterator.mPageNo, pageResult);
			if(page == null || pageResult.ret != 0) return false;
		}
		ArrayList<CommonSearchResult> lst = page.FindTextInPage(mSearchOption);
		if(lst != null){
			// An empty list is logged and not recorded, so the history gains entries only for
			// pages with matches.
			if(lst.isEmpty()){ReaderLog.e(TAG, "empty list returned by kernel!");}
			else{
				if(mTestShowIndexInfo){
					ReaderLog.t(TAG, "Num of result", lst.size());
					checkRepeat(lst);
					showRects(lst);
				}
				SearchResultOfOnePage insert = new SearchResultOfOnePage(mNextCounter.mNextIterator.mChapterNo, mNextCounter.mNextIterator.mPageNo, copyList(lst));
				mSearchResultHistory.add(insert);
				// The page's own results are cleared once they are copied into the history.
				page.ClearSearchResult();
				return true;
			}
		}
		return false;
	}
	
	// true once the first result has been fetched
	public boolean isFirstGot(){
		return mFirstGot;
	}
	
	public SearchResultNode getFirstResult(){
		// isEmptyResult may run a search pass when nothing has been found yet, so this can block
		// while pages are laid out.
		if(isEmptyResult()) return null; // 会调用该函数,去更新
		mFirstGot = true;
		// Returns the first match of the first recorded page. getNodeByIndex gives null if that
		// entry has no matches.
		return getNodeByIndex(0,0);
	}

	// returns the next search result
	public SearchResultNode getNext(boolean moveNext){
		// A further page is searched only when the cursor already sits on the last known result.
		if(!haveNextSofar() && !mAllSearched){ // 没有下一个而且没有探索完毕
			if(!updateResult(mSearchOption)) // 做更新
				mAllSearched = true;
		}
		if(mTestShowIndexInfo){
			// show history
				for(int i = 0; i < mSearchResultHistory.size(); i++){
					System.out.println(Integer.toString(i) + "th num : " + mSearchResultHistory.get(i).mResult.size());
				}
				ReaderLog.i(Integer.toString(mCurIndexInHistory), Integer.toString(mIndexInOnePage) + ", total");
		}
		// With moveNext false this only peeks: the node is returned and the cursor is left where
		// it was.
		return getNextResult(moveNext);
	}
	
	// is search progress done or not
	public boolean isSearchDone(){
		return mAllSearched;
	}
	
	public boolean isEmptyResult(){
		return !isNotEmptyResult();
	}
	
	// have next result in the result collection so far
	public boolean haveNextSofar(){
		if(mSearchResultHistory == null) return false;
		if(mSearchResultHistory.isEmpty()) return false;
		if(!isHistoryIndexValid()){
			ReaderLog.e(TAG, "index error haveNextSofar!");
			ReaderLog.e("Indexes", Integer.toString(mSearchResultHistory.size()) + " size : index " + Integer.toString(mCurIndexInHistory));
			return false;
		}
		// Looks only at results found so far and never searches. Example: 2 entries, cursor on
		// entry 1 whose list has 3 matches, index 1 gives true (1 < 2); index 2 gives false.
		if(mCurIndexInHistory < mSearchResultHistory.size() - 1){
			return true;
		}else{
			SearchResultOfOnePage current = mSearchResultHistory.get(mCurIndexInHistory);
			if(mIndexInOnePage < current.mResult.size() - 1)
				return true;
			else
				return false;
		}
	}
	
	// have the next result, searching further pages if needed
	public boolean haveNext(){
		// An empty history returns false without searching, so getFirstResult or getNext must
		// start the search.
		if(mSearchResultHistory == null || mSearchResultHistory.isEmpty()) return false;
		if(!isIndexesValid()){
			ReaderLog.e(TAG, "index error haveNext!");
			return false;
		}
		// if not the last page
		if(mCurIndexInHistory < mSearchResultHistory.size() - 1){
			return true;
		}else{
			if(mCurIndexInHistory == mSearchResultHistory.size() - 1){
				// get next
				SearchResultOfOnePage current = mSearchResultHistory.get(mCurIndexInHistory);
				// Past this point the cursor is on the very last known match, so one more page is
				// searched and the indexes are tested again.
				if(mIndexInOnePage < current.mResult.size() - 1) // 还不到最后,所以是有的
					return true;
				// if update faild, Search Done
				if(!updateResult(mSearchOption)); // nothing to do
				
				// if updated successfully, return the first
				if(mCurIndexInHistory < mSearchResultHistory.size() - 1){
					return true;
				}else{
					if(mCurIndexInHistory == mSearchResultHistory.size() - 1){
						SearchResultOfOnePage current2 = mSearchResultHistory.get(mCurIndexInHistory);
						if(mIndexInOnePage < current2.mResult.size() - 1)
							return true;
					}else{
						ReaderLog.e(TAG, "index out of bound!");
					}
				}
			}else{
				ReaderLog.e(TAG, "index out of bound!");
				return false;
			}
		}
		return false;
	}
	
	/**
	 * False only when the cursor is on match 0 of history entry 0. This never triggers a search,
	 * because earlier pages are already in the history.
	 */
	public boolean havePrevious(){
		if(mSearchResultHistory == null || mSearchResultHistory.isEmpty()) return false;
		if(!isIndexesValid()){
			ReaderLog.e(TAG, "index error havePrevious!");
			return false;
		}
		if(mCurIndexInHistory > 0){
			return true;
		}else{
			// check if this is the first result on the page
			if(mIndexInOnePage > 0)
				return true;
				
			return false;
		}
	}
	
	// null returned if not have previous
	public SearchResultNode getPrevious(boolean movePrevious){
		if(!havePrevious()) return null;
		// get previous
		SearchResultNode ret = null;
		if(mIndexInOnePage > 0){
			// the previous result on this page
			SearchResultOfOnePage currentResult = getResultOfCurPage();
			int newIndex = mIndexInOnePage - 1;
			if(movePrevious) mIndexInOnePage = newIndex; // update mIndexInOnePage
			ret = new SearchResultNode(currentResult.mResult.get(newIndex),
					currentResult.mChapterNo, currentResult.mPageNo);
		}else{
			// the very last result of the previous page
			int newIncount = mCurIndexInHistory - 1;
			// Steps back to the last match of the previous history entry. If that entry has no
			// matches, the method logs and returns null without moving the cursor.
			SearchResultOfOnePage previous = mSearchResultHistory.get(newIncount);
			ArrayList<CommonSearchResult> resultList = previous.mResult;
			int numOfResult = resultList.size();
			if(numOfResult == 0) ReaderLog.e(TAG, "index not right! this will cause disaster!");
			else{
				int index_result = numOfResult - 1;// the last result
				if(movePrevious) {mCurIndexInHistory = newIncount; mIndexInOnePage = index_result;}
				ret = new SearchResultNode(resultList.get(index_result),
						previous.mChapterNo,
						previous.mPageNo);
			}
		}

		return ret;
	}
	
	// position the page iterator has reached
	public EPUBPosition getPageReached(){
		// Returns the iterator's own position object, so its fields change as the iterator
		// advances.
		return mNextCounter.getCurPosition();
	}
	
	// position of current result
	public EPUBPosition getPositionCurrent(){
		// Returns a new position object for the entry under the cursor, or null when there is no
		// history or the cursor is out of range.
		if(isCurResultEmpty() || !isIndexesValid()){
			return null;
		}else{
			SearchResultOfOnePage currentResult = mSearchResultHistory.get(mCurIndexInHistory);
			return new EPUBPosition(
					currentResult.mChapterNo,
					currentResult.mPageNo);
		}
	}
	
	// true if no result has been found so far
	public boolean isEmptyResultSofar(){
		// Unlike isEmptyResult, this never starts a search.
		return mSearchResultHistory == null || mSearchResultHistory.isEmpty();
	}
	
	// true if the result history is empty
	private boolean isCurResultEmpty(){
		return mSearchResultHistory == null || mSearchResultHistory.isEmpty();
	}
	
	// ptr to result of the current page or null
	private SearchResultOfOnePage getResultOfCurPage(){
		// Null when the cursor index is out of range, so callers must check before dereferencing.
		if(mSearchResultHistory == null || mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size()) return null;
		return mSearchResultHistory.get(mCurIndexInHistory);
	}
	
	// if combination of mCurIndexInHistory/mIndexInOnePage makes sense
	private boolean isIndexesValid(){ // mCurIndexInHistory 和 mIndexInOnePage是否有效
		// mCurIndexInHistory has to be consistent with mSearchResultHistory
		if(mSearchResultHistory == null){
			return mCurIndexInHistory == 0 && mIndexInOnePage == 0;
		}else{
			// Both cursor parts must be within bounds; an entry with an empty result list makes
			// every index invalid.
			if(mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size()) return false;
			SearchResultOfOnePage current = mSearchResultHistory.get(mCurIndexInHistory);
			return (mIndexInOnePage >= 0 && mIndexInOnePage < current.mResult.size());
		}
	}
	
	/**
	 * Checks only the entry index, not the match index within that entry.
	 */
	private boolean isHistoryIndexValid(){ // mCurIndexInHistory是否有效
			if(mSearchResultHistory == null){
				return mCurIndexInHistory == 0;
			}else{
				if(mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size()) return false;
			}
			return true;
	}
	
	// returns the next result and move the mCurIndexInHistory accordingly
	private SearchResultNode getNextResult(boolean moveNext){
		// haveNext may search and append a page first, which is why the entry list is read only
		// after it returns.
		if(haveNext() == false) return null;
		SearchResultOfOnePage currentResult = mSearchResultHistory.get(mCurIndexInHistory);
		SearchResultNode ret = null;
		if(mIndexInOnePage < currentResult.mResult.size() - 1){
			int newIndex = mIndexInOnePage + 1;
			if(moveNext) mIndexInOnePage = newIndex;
			ret = new SearchResultNode(currentResult.mResult.get(newIndex),
					currentResult.mChapterNo,
					currentResult.mPageNo);
		}else{
			// update mCurIndexInHistory
			int newIncount = mCurIndexInHistory + 1;
			// Moving past the end of an entry lands on match 0 of the next entry.
			SearchResultOfOnePage next = mSearchResultHistory.get(newIncount);
			if(moveNext) mCurIndexInHistory = newIncount;
			// update mIndexInOnePage
			int newIndex = 0;
			if(moveNext) mIndexInOnePage = newIndex;
			ret = new SearchResultNode(next.mResult.get(newIndex),
					next.mChapterNo,
					next.mPageNo);
		}
		return ret;
	}
	
	// 更新下一页的搜索结果
	private boolean updateResult(CommonSearchOption op){
		// A missing iterator means intialize was never called; the result is reported as a failed
		// update.
		if(mNextCounter == null) return false;
		if(mTestShowIndexInfo) ReaderLog.e("Searching", "is searching " + op.pattern);
		// A failed pass marks the whole search as finished, so getNext stops requesting more
		// pages.
		if(!searchNext(op)) {
			mAllSearched = true;
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Builds a new ArrayList holding the same element references, so the history owns its own list
	 * object.
	 */
	private ArrayList<CommonSearchResult> copyList(ArrayList<CommonSearchResult> from){
		ArrayList<CommonSearchResult> ret = new ArrayList<CommonSearchResult>();
		int numOfResult = from.size();
		for(int i = 0; i < numOfResult; i++){
			ret.add(from.get(i));
		}
		return ret;
	}
	
	/**
	 * Debug aid: compares the tails of the last recorded list and the new list by reference
	 * identity. Example: sizes 3 and 2 compare my[2] with his[1], then my[1] with his[0]. The
	 * first mismatch returns without logging; the count is logged only when every overlapping
	 * element matched.
	 */
	private void checkRepeat(ArrayList<CommonSearchResult> kernelList){
		if(mSearchResultHistory == null || mSearchResultHistory.isEmpty()) return;
		int repeatedNum = 0;
		SearchResultOfOnePage myLast = mSearchResultHistory.get(mSearchResultHistory.size() - 1);
		ArrayList<CommonSearchResult> myList = myLast.mResult;
		int numOfCommon = (myList.size() < kernelList.size())? myList.size() : kernelList.size();
		int mySize = myList.size();
		int hisSize = kernelList.size();
		for(int i = 0; i < numOfCommon; i++){
			CommonSearchResult myNode = myList.get(mySize - 1 - i);
			CommonSearchResult hisNode = kernelList.get(hisSize - 1 - i);
			if(myNode == hisNode) repeatedNum ++;
			else return;
		}
		ReaderLog.e(TAG, "Repeated num : " + Integer.toString(repeatedNum));
	}
	
	private void showRects(ArrayList<CommonSearchResult> kernelList){
		int size = kernelList.size();
		for(int i = 0; i < size; i++){
			CommonSearchResult tmp = kernelList.get(i);
			ArrayList<CommonRect> rctLst = tmp.rects;
			for(int j = 0; j < rctLst.size(); j++){
				CommonRect rct = rctLst.get(j);
				// Coordinates are truncated to int only for this log line.
				ReaderLog.p("Rect", Integer.toString((int)rct.left) + " " + Integer.toString((int)rct.top) + " " + Integer.toString((int)rct.right) + " " + Integer.toString((int)rct.bottom));
			}
		}
	}
	
	private boolean searchNext(CommonSearchOption op){
		// A document without chapters is marked finished at once, so the loop below never runs.
		if(mDocWrapper.GetChapterCount() == 0){ mNextCounter.mIsEndReached = true; return false;}
		// Walks forward until a page yields a result list or the iterator finishes its lap; a
		// found page returns true before advance is called.
		while(!mNextCounter.isEndReached()){
			// acquire the chapter
			EPUBChapterWrapper chapter = getChapterWrapper(mNextCounter.mNextIterator.mChapterNo);
			if(chapter == null) {
				// A missing chapter resets the page number; advance then moves on to the next
				// chapter or wraps.
				mNextCounter.mNextIterator.mPageNo = 0;
			}else{
				EbParseLayoutResult pageResult = new EbParseLayoutResult();
				EPUBPageWrapper page = chapter.GetPage(mNextCounter.mNextIterator.mPageNo, pageResult);
				if(page != null && pageResult.ret == 0) {
					ArrayList<CommonSearchResult> lst = page.FindTextInPage(op);
					if(lst != null){
						if(mTestShowIndexInfo) ReaderLog.i("Num of result", Integer.toString(lst.size()));
						if(mTestShowIndexInfo) {checkRepeat(lst); showRects(lst);}
						SearchResultOfOnePage insert = new SearchResultOfOnePage(mNextCounter.mNextIterator.mChapterNo, mNextCounter.mNextIterator.mPageNo, copyList(lst));
						mSearchResultHistory.add(insert);
						page.ClearSearchResult();
						return true;
					}
				}
			}
			mNextCounter.advance();
		}
		return false;
	}
	
	/**
	 * With an empty history, one search pass is made, then emptiness is tested again. A failed
	 * pass also marks the search as finished.
	 */
	private boolean isNotEmptyResult(){
		if(mSearchResultHistory.isEmpty()){
			if(mSearchOption == null){ ReaderLog.e(TAG, "not inited!"); return true;}
			if(!updateResult(mSearchOption)){
				mAllSearched = true;
			}
			if(mSearchResultHistory.isEmpty()) return false;
		}
		return true;
	}
	
	private SearchResultNode getNodeByIndex(int inCount, int index_result){ // 通过搜索历史和结果获取导航信息
		// Both indexes are bounds-checked, so an out-of-range pair gives null instead of throwing.
		if(inCount < 0 || inCount >= mSearchResultHistory.size()) return null;
		SearchResultOfOnePage page = mSearchResultHistory.get(inCount);
		if(index_result < 0 || index_result >= page.mResult.size()) return null;
		return new SearchResultNode(
				page.mResult.get(index_result),
				page.mChapterNo,
				page.mPageNo
				);
	}
}
