package com.galvovex.apabikit.view.search;

import com.galvovex.apabikit.domain.doc.PageTextSearcher;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * Searches a fixed-layout book one page at a time, starting at the current page and wrapping past
 * the last page. Pages that have hits are kept in mSearchResultHistory in search order, so moving
 * back and forth never asks the kernel again.
 */
public class BookContentFixedflowSearcher {
    private static final String TAG = "FixedflowSearcher";
    
    
    
    /**
     * one page's search result
     *
     */
    private class SearchResultOfOnePage {
        public int mPageNo = 0;
        public ArrayList<CommonSearchResult> mResult = null;

        SearchResultOfOnePage(int pageNo, ArrayList<CommonSearchResult> result) {
            mPageNo = pageNo;
            mResult = result;
        }
    }

    

    /**
     * result node of one search result
     *
     */
    public static class SearchResultNode {
        public CommonSearchResult mData = null;
        public int mPageNo = 0;

        SearchResultNode() {
        }

        SearchResultNode(CommonSearchResult data, int pageNo) {
            mData = data;
            mPageNo = pageNo;
        }
    }

    
    
    /**
     * walks the pages forward from the start page, wrapping around to page 1,
     * until the start page is reached again
     */
    class PageForwardIterator {
        private int mInitialStart = 0;
        private int mPageCount = 0;

        private int mNextIterator = 0;
        private boolean mIsEndReached = false;

        /**
         * Pages are numbered 1..countOfPages. On non-positive input every field stays 0 and only
         * an error is logged.
         */
        public PageForwardIterator(int curPage, int countOfPages) {
            if (curPage > 0 && countOfPages > 0) {
                mInitialStart = curPage;
                mNextIterator = curPage;
                mPageCount = countOfPages;
                mIsEndReached = false;
            } else {
                // very wrong!!!
                ReaderLog.e(
                        TAG,
                        "invalid input parameter ! the instance won't work!");
            }
        }

        public int getCurPage() {
            return mNextIterator;
        }

        public int getPageCount() {
            return mPageCount;
        }

        public boolean isEndReached() {
            return mIsEndReached;
        }

        public boolean isAllPagesVisited() {
            return getPageVisited() >= getPageCount();
        }

        /**
         * The page at the cursor counts as visited. For example, start 3 of 5 with the cursor
         * wrapped to 1: 5 - 3 + 1 + 1 = 4 (pages 3, 4, 5, 1).
         */
        public int getPageVisited() {
            return mIsEndReached ? mPageCount
                    : ((mNextIterator >= mInitialStart) ? (mNextIterator
                            - mInitialStart + 1) : (mPageCount - mInitialStart
                            + 1 + mNextIterator));
        }

        public void advance() {
            if (mIsEndReached) {
                ReaderLog.p(TAG, "cann't advance!");
            } else {
                // After the last page the cursor jumps to 1. Once it is below the start it just
                // counts up. With start 1 of 5 it walks 1..5, and then the wrap lands back on the
                // start.
                if (mNextIterator < mInitialStart || mNextIterator == mPageCount) {
                    if (mNextIterator == mPageCount) {
                        mNextIterator = 1;
                    } else if (mNextIterator < mInitialStart) {
                        mNextIterator++;
                    } else {
                        ReaderLog.e(TAG, "logic error 2!");
                        return;
                    }
                } else if (mNextIterator > mPageCount) {
                    ReaderLog.e(TAG, "logic error!");
                    return;
                }else{
                    mNextIterator++;
                }

                // The end is reached when the cursor is back at the start, so every page, the
                // start included, is handed out exactly once.
                if (!mIsEndReached && mNextIterator == mInitialStart) {
                    mIsEndReached = true;
                }
            }
        }
    }

    // search option for kernel interface
    private CommonSearchOption mSearchOption = null;
    
    // storage the searching result, search result order :from previous to next
    // 1st dimension is page, 2nd dimension is result node of the page
    private ArrayList<SearchResultOfOnePage> mSearchResultHistory = new ArrayList<SearchResultOfOnePage>();
    // current history node
    private int mCurIndexInHistory = 0;
    /**
     * The cursor is the pair (mCurIndexInHistory, mIndexInOnePage): a page in the history and a
     * result inside that page's mResult.
     */
    private int mIndexInOnePage = 0;

    // search kernel
    private PageTextSearcher mSearcher = null;

    // current state indicator
    private boolean mAllSearched = false;
    
    // next page to search in forward direction
    private PageForwardIterator mNextCounter = null;
    
    
    //TEST ARRIABLE
    private boolean mTestShowIndexInfo = false;
    
    
    //FLAG TO INDICATE SEARCHING 
    private boolean mFirstGot = false;

    /**
     * construct searcher for the page structure
     * 
     * @param pageTextSearcher
     */
    public BookContentFixedflowSearcher(PageTextSearcher pageTextSearcher) {
        mSearcher = pageTextSearcher;
    }


    /**
     * intial to go to the page, should be done before searching for next
     * 
     * @param curPage
     * @param pageCount
     * @param searchOp
     */
    public void intialize(int curPage, int pageCount,
            CommonSearchOption searchOp) {
        // Must run before searchOnePage, getSearchedPercent, getPageReached and getSearchingPage,
        // which use mNextCounter without a null check.
        mNextCounter = new PageForwardIterator(curPage, pageCount);

        mCurIndexInHistory = 0;
        mIndexInOnePage = 0;

        mAllSearched = false;

        mSearchOption = searchOp;

        mFirstGot = false;

        // ensure that the kernel will not crush
        if (mSearcher != null) {
            // The kernel cache and the history are both emptied so that hits from an earlier
            // pattern or start page are not mixed into the new search.
            mSearcher.clearSearchResult();
        }

        clearHistory();
    }

    public void clearHistory() {
        if (mSearchResultHistory != null) {
            mSearchResultHistory.clear();
        }
    }

    
    public void releaseResourceAfterUsing() {
        clearHistory();

        // ensure that the kernel will not crush
        if (mSearcher != null) {
            mSearcher.clearSearchResult();
        }
    }

    /**
     * search the page and store the result for future use
     * 
     * @return if the page contains available result
     */
    public boolean searchOnePage() {
        boolean result = false;

        // Once every page has been handed out, no kernel call is made and false is returned.
        if (mNextCounter.isEndReached()) {
            mAllSearched = true;
        } else {
            int curPageNo = mNextCounter.getCurPage();
            ArrayList<CommonSearchResult> list = mSearcher.findTextInPage(
                    curPageNo, mSearchOption);
            // The cursor moves on before the list is checked, so a page with a null or empty list
            // is still passed and never searched again.
            mNextCounter.advance();

            if (list != null) {
                if (list.isEmpty()) {
                    ReaderLog.e(TAG, "empty list returned by kernel!");
                } else {
                    if (mTestShowIndexInfo) {
                        ReaderLog.t(TAG, "Num of result",
                                list.size());
                        checkRepeat(list);
                        showRects(list);
                    }

                    // The kernel cache is cleared on the next line, so the list is copied first.
                    // Only the list is new; its elements are the kernel's objects.
                    SearchResultOfOnePage pageResult = new SearchResultOfOnePage(
                            curPageNo, copyList(list));

                    // clear current results cache after copiing
                    mSearcher.clearSearchResult();

                    // store result
                    mSearchResultHistory.add(pageResult);

                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * whether the first result is used
     * 
     * @return
     */
    public boolean isFirstGot() {
        return mFirstGot;
    }

    /**
     * get the first result
     * 
     * @return
     */
    public SearchResultNode getFirstResult() {
        SearchResultNode node = null;

        // this function should be called when nothing have shown, 
        // so just walk through to get won't have unbelieved cost
        if (!isEmptyResult()) {
            // the first is guarenteed to exist
            mFirstGot = true;

            // isEmptyResult above may already have searched up to the first page with a hit. The
            // first result is always history page 0, result 0.
            node = getNodeByIndex(0, 0);
        }
        return node;
    }


    /**
     *get the next result
     *
     * @return
     */
    public SearchResultNode getNext(boolean moveNext) {
        // search once when we can't get result right now
        if (!haveNextSofar() && !mAllSearched && !updateResult(mSearchOption)) {
            // At most one kernel search runs per call, and only when the stored results are used
            // up. A failed search marks the whole search as done.
            mAllSearched = true;
        }

        if (mTestShowIndexInfo) {
            for (int i = 0; i < mSearchResultHistory.size(); i++) {
                System.out.println(Integer.toString(i) + "th num : "
                        + mSearchResultHistory.get(i).mResult.size());
            }
            ReaderLog.i(Integer.toString(mCurIndexInHistory),
                    Integer.toString(mIndexInOnePage) + ", total");
        }

        return getNextResult(moveNext);
    }

    /**
     * it's whether all searches are done
     * @return
     */
    public boolean isSearchDone() {
        return mAllSearched;
    }

    /**
     * is current result empty(consider to not searched firstly)
     * 
     * @return
     */
    public boolean isEmptyResult() {
        return !isNotEmptyResult();
    }

    /**
     * whether need to search
     * 
     * @return
     */
    public boolean haveNextSofar() {
        boolean result = false;

        // Never calls the kernel. It only tells whether another result is already stored after the
        // cursor.
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty()) {

        } else if(!isHistoryIndexValid()){
            ReaderLog.e(TAG, "index error haveNextSofar!");
            ReaderLog.e(
                    "Indexes",
                    Integer.toString(mSearchResultHistory.size())
                            + " size : index "
                            + Integer.toString(mCurIndexInHistory));

        }else if (mCurIndexInHistory < mSearchResultHistory.size() - 1) {
            result = true;
        } else {
            SearchResultOfOnePage pageResult = mSearchResultHistory.get(mCurIndexInHistory);

            if(mIndexInOnePage < pageResult.mResult.size() - 1){
                result = true;
            }
        }
        
        return result;
    }
    /**
     * is their any result afterwards? consider to not searched firstly, if
     * nothing have sought, it is previous correct
     * 
     * @return
     */
    public boolean haveNext() {
        boolean result = false;

        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty()) {

        } else if(!isIndexesValid()){
            ReaderLog.e(TAG, "index error haveNext!");
        }
        else if (mCurIndexInHistory < mSearchResultHistory.size() - 1) {
            result = true;
        } else if (mCurIndexInHistory == mSearchResultHistory.size() - 1) {
            SearchResultOfOnePage pageResult = mSearchResultHistory.get(mCurIndexInHistory);

            // The cursor is on the last stored result, so this call searches one more page before
            // answering. It can therefore grow the history and set mAllSearched.
            if(mIndexInOnePage < pageResult.mResult.size() - 1){
                result = true;
            }else {
                // need to search kernel because just the point at last of one
                // page
                updateResult(mSearchOption);

                // search after upgrading
                if (mCurIndexInHistory < mSearchResultHistory.size() - 1) {
                    result = true;
                } else if (mCurIndexInHistory == mSearchResultHistory.size() - 1) {
                    pageResult = mSearchResultHistory.get(mCurIndexInHistory);

                    if (mIndexInOnePage < pageResult.mResult.size() - 1) {
                        result = true;
                    }
                } else {
                    ReaderLog.e(TAG, "index out of bound!");
                }
            }
        } else {
            ReaderLog.e(TAG, "index out of bound!");
        }

        return result;
    }

    /**
     * there are previous result sought
     * 
     * @return
     */
    public boolean havePrevious() {
        boolean result = false;

        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty()) {

        } else if (!isIndexesValid()) {
            ReaderLog.e(TAG, "index error havePrevious!");
        } else {
            // False only on the first result of the first stored page.
            if (mCurIndexInHistory > 0) {
                result = true;
            } else {
                if (mIndexInOnePage > 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * get the previous result
     * 
     * @return
     */
    public SearchResultNode getPrevious(boolean movePrevious) {
        SearchResultNode node = null;

        if (havePrevious()) {
            if (mIndexInOnePage > 0) {
                SearchResultOfOnePage  pageResult = getResultOfCurPage();
                int dstIndexInPage = mIndexInOnePage - 1;
                if(movePrevious){
                    mIndexInOnePage = dstIndexInPage;
                }

                 node = new SearchResultNode(pageResult.mResult.get(dstIndexInPage), pageResult.mPageNo);
            } else {
                // Stepping back across a page lands on the last result of the previous stored
                // page.
                int dstIndexInHistory = mCurIndexInHistory - 1;
                SearchResultOfOnePage pageResult = mSearchResultHistory.get(dstIndexInHistory);

                ArrayList<CommonSearchResult> list = pageResult.mResult;

                if (list.size() == 0) {
                    ReaderLog.e(TAG,
                            "index not right! this will cause disaster!");
                } else {
                    int indexInOnePage = list.size() - 1;
                    if(movePrevious){
                        mCurIndexInHistory = dstIndexInHistory;
                        mIndexInOnePage = indexInOnePage;
                    }
                    
                    node = new SearchResultNode(list.get(indexInOnePage), pageResult.mPageNo);
                }
            }
            
        }

        return node;
    }

    /**
     * get the number of the next page to be searched
     * 
     * @return
     */
    public int getPageReached() {
        return mNextCounter.getCurPage();
    }

    /**
     * get current page number
     * 
     * @return
     */
    public int getPageCurrent() {
        // Returns -1 when nothing is stored or the cursor is outside the history.
        return isCurResultEmpty() || !isIndexesValid() ? -1 : mSearchResultHistory
                .get(mCurIndexInHistory).mPageNo;
    }

    /**
     * just say that nothing are found
     * @return
     */
    public boolean isEmptyResultSofar() {
        // just whether having searched and stored any result
        return mSearchResultHistory == null || mSearchResultHistory.isEmpty();
    }

    /**
     * cur history result is empty? means nothing is sought
     * 
     * @return
     */
    private boolean isCurResultEmpty() {
        return mSearchResultHistory == null || mSearchResultHistory.isEmpty();
    }

    /**
     * get the percent of pages searched in forward direction
     * 
     * @return
     */
    public float getSearchedPercent() {
        float percent;
        if (mNextCounter.getPageCount() <= 0) {
            ReaderLog.e("FixedflowSearcher", "page count is 0!");
            percent = 1.0f;
        } else {
            // Because the cursor page is counted, the value is already 1/5 = 0.2 before any search
            // on a 5-page book. Start 3 with the cursor at 1 gives 4/5 = 0.8.
            percent = mNextCounter.getPageVisited()
                    / (float) mNextCounter.getPageCount();
        }

        return percent;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // private methods ///////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////

    private SearchResultOfOnePage getResultOfCurPage() {
        return mSearchResultHistory != null && mCurIndexInHistory >= 0
                && mCurIndexInHistory < mSearchResultHistory.size() ? mSearchResultHistory
                .get(mCurIndexInHistory) : null;
    }

    private boolean isIndexesValid() {
        boolean valid = true;
        
        if(mSearchResultHistory == null){
            if(mCurIndexInHistory != 0 || mIndexInOnePage != 0){
                valid = false;
            }
        }else if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size()) {
            valid = false;
        } else {
            SearchResultOfOnePage pageResult = mSearchResultHistory.get(mCurIndexInHistory);

            if (mIndexInOnePage < 0 || mIndexInOnePage >= pageResult.mResult.size()) {
                valid = false;
            }
        }
        
        return valid;
    }

    private boolean isHistoryIndexValid() {
        boolean valid = true;
        
        if(mSearchResultHistory == null){
            if(mCurIndexInHistory != 0){
                valid = false;
            }
        }else if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size()) {
            valid = false;
        }
        
        return valid;
    }

    /**
     * just advance without searching to get the next result
     * 
     * @return next search result
     */
    private SearchResultNode getNextResult(boolean moveNext) {
        SearchResultNode node = null;

        if (!haveNext()) {

        } else {
            // because not more than one is sought one time, and history just
            // get the new last page, so result won't be empty when here
            SearchResultOfOnePage pageResult = mSearchResultHistory.get(mCurIndexInHistory);
            // With moveNext false the result is only peeked and the cursor stays put. The same
            // holds for movePrevious in getPrevious.
            if (mIndexInOnePage < pageResult.mResult.size() - 1) {
                int smallIndex = mIndexInOnePage + 1;
                if(moveNext){
                    mIndexInOnePage = smallIndex;
                }
                
                node = new SearchResultNode(pageResult.mResult.get(smallIndex), pageResult.mPageNo);
            } else {
                // haveNext returned true while this page is used up, so a later stored page
                // exists.
                int bigIndex = mCurIndexInHistory + 1;
                SearchResultOfOnePage nextPageResult = mSearchResultHistory.get(bigIndex);
                int smallIndex = 0;
                if(moveNext){
                    mCurIndexInHistory = bigIndex;
                    mIndexInOnePage = smallIndex;
                }
                node = new SearchResultNode(nextPageResult.mResult.get(smallIndex), nextPageResult.mPageNo);
            }
        }

        return node;
    }

    /**
     * to search with the kernel one time
     * 
     * @param option
     * @return if kernel is valid
     */
    private boolean updateResult(CommonSearchOption option) {
        boolean result = false;

        if (mSearcher != null && mNextCounter != null) {
            if (mTestShowIndexInfo) {
                ReaderLog.e("Searching", "is searching " + option.pattern);
            }

            // No page with a non-null list remained, so the whole search is done.
            if (!searchNext(option)) {// search one page
                mAllSearched = true;
            }else{
                result = true;
            }
        }

        return result;
    }

    private ArrayList<CommonSearchResult> copyList(
            ArrayList<CommonSearchResult> list) {
        ArrayList<CommonSearchResult> ret = new ArrayList<CommonSearchResult>();

        // Shallow copy: the new list holds the same result objects.
        int n = list.size();
        for (int i = 0; i < n; i++) {
            ret.add(list.get(i));
        }

        return ret;
    }

    /**
     * only show the repeated node for test multiple searching
     * 
     * @param kernelList
     */
    private void checkRepeat(ArrayList<CommonSearchResult> kernelList) {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty()) {
            return;
        }
        // compare the tail of the last stored page with the tail of the kernel list
        
        int repeated = 0;
        SearchResultOfOnePage myLast = mSearchResultHistory
                .get(mSearchResultHistory.size() - 1);

        ArrayList<CommonSearchResult> myList = myLast.mResult;

        int min = 0;
        if (myList.size() < kernelList.size()) {
            min = myList.size();
        } else {
            min = kernelList.size();
        }

        int mySize = myList.size();
        int hisSize = kernelList.size();
        for (int i = 0; i < min; i++) {
            // Compares by reference, not by content. Logs only when the whole shorter tail
            // matches, and returns silently at the first mismatch.
            if (myList.get(mySize - 1 - i) != kernelList.get(hisSize - 1 - i)) {
                return;
            } else {
                repeated++;
            }
        }

        ReaderLog.e(TAG, "Repeated num : " + Integer.toString(repeated));
    }

    private void showRects(ArrayList<CommonSearchResult> kernelList) {
        int size = kernelList.size();
        for (int i = 0; i < size; i++) {
            CommonSearchResult tmp = kernelList.get(i);

            ArrayList<CommonRect> rctLst = tmp.rects;

            for (int j = 0; j < rctLst.size(); j++) {
                CommonRect rct = rctLst.get(j);

                ReaderLog.p(
                        "Rect",
                        Integer.toString((int) rct.left) + " "
                                + Integer.toString((int) rct.top) + " "
                                + Integer.toString((int) rct.right) + " "
                                + Integer.toString((int) rct.bottom));
            }
        }
    }

    /**
     * real search for next
     * 
     * @param option
     * @return
     */
    private boolean searchNext(CommonSearchOption option) {
        boolean isNotEmpty = false;
        int pageNum = mNextCounter.getCurPage();

        // Skips pages that return null and stops at the first page that returns a list, so at most
        // one page is added per call. Every page passed, hit or not, advances the iterator.
        while (!mNextCounter.isEndReached()) {
            ArrayList<CommonSearchResult> list = mSearcher.findTextInPage(pageNum, option);

            if (list == null) {
                mNextCounter.advance();

                pageNum = mNextCounter.getCurPage();
            } else {
                if (mTestShowIndexInfo) {
                    ReaderLog.i("Num of result",
                            Integer.toString(list.size()));
                }

                if (mTestShowIndexInfo) {
                    checkRepeat(list);
                    showRects(list);
                }

                SearchResultOfOnePage result = new SearchResultOfOnePage(
                        pageNum, copyList(list));
                mSearcher.clearSearchResult();
                mNextCounter.advance();
                isNotEmpty = true;

                // storage the previous result
                mSearchResultHistory.add(result);

                break;
            }
        }

        return isNotEmpty;
    }

    /**
     * is the current result is not empty, this function may ensure to search at
     * least for the first time if the history is empty
     * 
     * @return
     */
    private boolean isNotEmptyResult() {
        boolean result = true;

        // ensure only to initially search one page
        if (mSearchResultHistory.isEmpty()) {
            if (mSearchOption == null) {
                ReaderLog.e("FixedflowSearcher", "not inited!");
            } else {
                // This may loop over many pages until the first hit, so the first call can touch
                // every page of the book.
                if (!updateResult(mSearchOption)) {// search one page
                    mAllSearched = true;
                }

                if (mSearchResultHistory.isEmpty()) {
                    result = false;
                }
            }
        }

        return result;
    }

    private SearchResultNode getNodeByIndex(int indexInHistory,
            int indexInOnePage) {
        // Out-of-range indexes give null, not an exception.
        if (indexInHistory >= 0 && indexInHistory < mSearchResultHistory.size()) {
            SearchResultOfOnePage pageResult = mSearchResultHistory.get(indexInHistory);

            if (indexInOnePage >= 0 && indexInOnePage < pageResult.mResult.size()) {
                return new SearchResultNode(
                        pageResult.mResult.get(indexInOnePage),
                        pageResult.mPageNo);
            }
        }

        return null;
    }

    /**
     * get the page to be searched next
     */
    public long getSearchingPage() {
        // Same value as getPageReached, widened to long.
        return mNextCounter.getCurPage();
    }
}
