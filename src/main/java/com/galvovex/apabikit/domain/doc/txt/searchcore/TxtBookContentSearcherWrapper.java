/*
 * Keeps the state of a paged keyword search over one TXT file. initialize opens a TXTFileReader
 * and points a TxtContentSearcher at the range from a middle offset to the file size. The caller
 * then feeds batches of found results through addResults. Each batch is appended to one flat
 * result list and recorded as a HistoryNode page covering an inclusive index range of that list. A
 * page cursor lets go2Previous, go2Next and getCurrentResultsFromHistorylist browse those pages,
 * while the middle offset splits the file into a front and a latter part for the range checks.
 */
package com.galvovex.apabikit.domain.doc.txt.searchcore;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.txt.CommonTXTFileReader;
import com.galvovex.apabikit.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKSearchResultManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TxtBookContentSearcherWrapper {

    static final String tag = "TxtBookContentSearcherWrapper";

    /**
     * One page of results: fromIndex and toIndex bound an inclusive slice of mResultList, and
     * startOffset is the text position of its first result. Equality and hashing use fromIndex
     * only, so two pages starting at the same result are equal whatever their ends; compareTo
     * orders the larger fromIndex first.
     */
    private static class HistoryNode implements Comparable<HistoryNode> {

        HistoryNode(long offset, int fromIndex, int toIndex) {

            startOffset = offset;
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
        }

        /**
         * A page 4..4 holds one result; a page 5..4 is rejected by
         * getCurrentResultsFromHistorylist.
         */
        boolean isValid() {
            return fromIndex <= toIndex;
        }

        private long startOffset;

        int fromIndex;

        int toIndex;

        @Override
        public int compareTo(HistoryNode o) {

            return o.fromIndex < fromIndex ? -1 : (o.fromIndex == fromIndex ? 0 : 1);
        }

        @Override
        public boolean equals(Object o) {

            boolean ret = false;

            if (o instanceof HistoryNode) {

                HistoryNode obj = (HistoryNode) o;

                if (obj.fromIndex == fromIndex) {
                    ret = true;
                }
            }

            return ret;
        }

        @Override
        public int hashCode() {

            return fromIndex;
        }
    }

    /**
     * Single shared index pair; -1 in either field means unset, which clear restores.
     */
    private static class Range {

        static Range mInstance = new Range();

        static Range getInstance() {
            return mInstance;
        }

        private Range(){
            clear();
        }

        void clear () {
            fromIndex = -1;
            toIndex = -1;
        }

        boolean isValid() {
            return (fromIndex >= 0 && toIndex >= 0);
        }

        int fromIndex;
        int toIndex;
    }

    /**
     * Pages in the order add2History appended them; null until initialize succeeds.
     */
    private ArrayList<HistoryNode> mHistoryList = null;

    /**
     * Index of the page currently shown.
     */
    private int mCurHistoryIndex = 0;

    /**
     * Every result handed in through addResults, in arrival order; page indexes point into it.
     */
    private ArrayList<TPKSearchResult> mResultList = null;

    /**
     * Shared list returned whenever there is no usable current page.
     */
    private ArrayList<TPKSearchResult> mEmptyResult = new ArrayList<TPKSearchResult>();

    /**
     * Placeholder returned by getLastResult while no page has been recorded.
     */
    private TPKSearchResult mInvalidResult = new TPKSearchResult();

    private String mFilePath = null;

    private TxtContentSearcher mSearcher = null;

    private CommonTXTFileReader mFileReader = null;

    private TxtContentSearcher.SearchSettings mSearchSettings = null;

    private boolean mIsSearchEnd = false;

    /**
     * Measured with the reader's computeLenOfString, so it is in the reader's offset units rather
     * than a character count.
     */
    private int mKeyLen = 0;

    public int getKeyLength() {
        return mKeyLen;
    }

    /**
     * Offset where searching starts; offsets at or after it belong to the latter part, earlier
     * ones to the front part.
     */
    private long mMiddleOffset = 0;

    /**
     * Set when opening the file or configuring the searcher fails; the file getters then report
     * -1.
     */
    private boolean mFailedToCreate = false;

    private int mMiddleIndex = -1;

    /**
     * Selects which branch of isResultReady4Range applies; initialize sets it to true.
     */
    private boolean mIsSearchingLatterPart = true;

    public TxtBookContentSearcherWrapper() {

    }

    /**
     * The steps run in order: open the file, give the key and settings to the searcher (which
     * rejects a null or empty key), then set the searcher's range from the file start position to
     * the file size. Any failed step sets mFailedToCreate and returns false without creating the
     * result and history lists. Only full success builds fresh lists and resets the page cursor.
     */
    public boolean initialize(String filePath, TxtContentSearcher.SearchSettings settings, String key) {

        mFilePath = filePath;
        mSearchSettings = settings;
        mSearcher = new TxtContentSearcher();
        mFileReader = new TXTFileReader();

        boolean ret = true;

        boolean success = mFileReader.openFile(mFilePath, "");

        if (!success) {

            mFailedToCreate = true;

            ret = false;
        } else if (!mSearcher.init(mSearchSettings, key)) {

            mFailedToCreate = true;

            ret = false;
        } else {

            mMiddleOffset = mFileReader.getFileStartPos();

            if (!mSearcher.setFileReaderAndReadingRange(mFileReader, mMiddleOffset,
                    mFileReader.getFileSize())) {

                mFailedToCreate = true;

                ret = false;
            } else {

                mKeyLen = (int) mFileReader.computeLenOfString(key);

                mIsSearchEnd = false;
                mCurHistoryIndex = 0;
                mMiddleIndex = -1;
                mResultList = new ArrayList<TPKSearchResult>();
                mHistoryList = new ArrayList<HistoryNode>();
                mFailedToCreate = false;
                mIsSearchingLatterPart = true;
            }
        }

        return ret;
    }

    /**
     * Clamps the requested start into the range from the file start position to the file size,
     * then restarts the searcher there. For a file starting at 3 with size 1000, 0 becomes 3 and
     * 2000 becomes 1000. Needs the reader and searcher created by initialize, and returns the
     * opposite of the new mFailedToCreate.
     */
    public boolean setInitalOffset(long startOffset) {

        boolean ret = false;

        long location = mFileReader.getFileStartPos();

        long endOffset = mFileReader.getFileSize();

        mMiddleOffset = startOffset >= location ? startOffset : location;

        if (mMiddleOffset > endOffset) {
            mMiddleOffset =  endOffset;
        }

        mFailedToCreate = !mSearcher.setFileReaderAndReadingRange(mFileReader, mMiddleOffset,
                mFileReader.getFileSize());

        if (!mFailedToCreate) {
            ret = true;
        }

        return ret;
    }

    public CommonTXTFileReader getFileReader() {
        return mFileReader;
    }

    public long getFileLength() {

        return mFailedToCreate ? -1 : mFileReader.getFileSize();
    }

    public long getFileStartOffset() {

        return mFailedToCreate ? -1 : mFileReader.getFileStartPos();
    }

    public long getInitalOffset() {
        return mMiddleOffset;
    }

    /**
     * The null check on mResultList also covers mHistoryList, since initialize creates both
     * together.
     */
    private void releaseResourceAfterUsing() {

        if (mResultList != null) {

            mResultList.clear();
            mHistoryList.clear();
            mCurHistoryIndex = 0;
        }
    }

    public boolean isReadyForSearch() {
        return !mFailedToCreate;
    }

    /** 判断目前走到末尾，即所有目前可以查询的结果是否都已经查询完毕*/
    public boolean isAllResultsFound() {
        return mIsSearchEnd;
    }

    /** 判断目前为止检索结果是否为空*/
    public boolean isEmptyResultSoFar() {

        return mResultList.isEmpty();
    }

    /**
     * True once the search is over. While searching the latter part, it is true only when the
     * searcher's current block head has reached end; an end before the middle is also logged
     * there. Otherwise it is false only for an end that lies before the middle offset and past
     * that block head.
     */
    public boolean isResultReady4Range(long end) {

        boolean ret = true;

        if (!isAllResultsFound()) {

            if (mIsSearchingLatterPart && !isFetchingLatterPart(end)) {

                log("oops , you wants too early.");
            }

            if (mIsSearchingLatterPart) {

                if (mSearcher.getMinOffsetReached() < end)  {

                    ret = false;
                }
            } else {

                if (!isFetchingLatterPart(end) && end > mSearcher.getMinOffsetReached()) {

                    ret = false;
                }
            }
        }

        return ret;
    }

    public long getMinOffsetReached() {

        return mSearcher.getMinOffsetReached();
    }

    /** 为目前处理的结果是否为目前结果列表中最后的结果*/
    public boolean isLastResultOfCurrentResultList(TxtContentSearcher.TxtSearchResult result) {

        if (mResultList.isEmpty()) {
            return false;
        } else {

            return result.equals(mResultList.get(mResultList.size() - 1));
        }
    }

    public boolean isBelong2TheLatterPart(long offset) {

        return offset >= mMiddleOffset;
    }

    /** 是否需要向回退一页*/
    public boolean havePreviousHistoryResults() {

        boolean ret = false;

        if (!mHistoryList.isEmpty()) {

            if (!isHistoryIndexValid()) {

                log("data inconsistence of history index");
            }

            ret = mCurHistoryIndex > 0;
        }

        return ret;
    }

    /** 回退一页*/
    public boolean go2Previous() {

        // Moves the cursor back one page; the cursor stays put and false is returned when there is
        // no earlier page.
        boolean ret = false;

        if (havePreviousHistoryResults()) {

            mCurHistoryIndex--;

            if (!isHistoryIndexValid()) {

                log("program check error, in go2Previous");
            } else {

                ret = true;
            }
        }

        return ret;
    }

    /** 是否需要跳转到下一页*/
    public boolean haveNextHistoryRecords() {

        // True when the cursor sits before the last recorded page.
        boolean ret = false;

        if (!mHistoryList.isEmpty()) {

            if (!isHistoryIndexValid()) {

                log("data inconsistence of history index");
            }

            ret = mCurHistoryIndex < mHistoryList.size() - 1;
        }

        return ret;
    }

    /** 跳转到下一页*/
    public boolean go2Next() {

        boolean ret = false;

        if (haveNextHistoryRecords()) {

            mCurHistoryIndex++;

            if (!isHistoryIndexValid()) {

                log("program check error, in go2Previous");
            } else {

                ret = true;
            }
        }

        return ret;
    }

    /**
     * Shallow copy of results from start up to, but not including, end; callers pass toIndex + 1
     * to include a page's last result.
     */
    private ArrayList<TPKSearchResult> cloneSubResultList(int start, int end) {

        ArrayList<TPKSearchResult> ret = new ArrayList<TPKSearchResult>();

        for (int i = start; i < end; i++) {

            ret.add(mResultList.get(i));
        }

        return ret;
    }

    /**
     * Appends the page unless the binary search lands on a node with the same fromIndex, then
     * moves the cursor to the new last page. The warning fires when the cursor was neither 0 nor
     * on the previous last page, that is, while older pages were being browsed; the cursor still
     * jumps to the newest page.
     */
    private void add2History(long offset, int start, int end) {

        HistoryNode historyNode = new HistoryNode(offset, start, end);

        int index = Collections.binarySearch(mHistoryList, historyNode);

        if ((index < 0 || index >= mHistoryList.size()) || !mHistoryList.get(index).equals(historyNode)) {

            mHistoryList.add(historyNode);

            if (mCurHistoryIndex != 0
                    && mCurHistoryIndex != mHistoryList.size() - 2) {

                log("warning : history index value not expected");
            }
            mCurHistoryIndex = mHistoryList.size() - 1;
        }
    }

    private void log(String tag, String msg) {

        Log.e(tag, msg);
    }

    private void log(String msg) {

        Log.e(tag, msg);
    }

    private void warningIfNullOrEmpty(List<?> array) {

        if (array == null || array.isEmpty()) {
            Log.e(tag, "program error!warningIfNullOrEmpty");
        }
    }

    private boolean isHistoryIndexValid() {

        // Also false whenever no page exists.
        return mCurHistoryIndex >= 0 && mCurHistoryIndex < mHistoryList.size();
    }

    private boolean isResultIndexValid(int index) {

        return mResultList.isEmpty() || (index >= 0 && index < mResultList.size());
    }

    private void toFrontPart() {
    }

    /**
     * True when start and end lie on opposite sides of mMiddleOffset: with middle 500, (400, 600)
     * and (600, 400) both qualify, while (100, 400) does not.
     */
    public boolean isInvalidRange(long start, long end) {

        boolean bStartState = isFetchingLatterPart(start);
        boolean bEndState = isFetchingLatterPart(end);

        return bStartState ^ bEndState;
    }

    /**
     * A range crossing the middle keeps an end only when start is in the front part, and that end
     * is cut to the last front-part offset. With middle 500, (400, 600) gives 499 and (600, 400)
     * gives -1; ranges on one side return end unchanged.
     */
    public long getCorrectedRangeEnd(long start, long end) {

        if (isInvalidRange(start, end)) {

            long ret = -1;

            Log.e(tag, "returned end if not -1 : " + Long.toString(mMiddleOffset - 1));

            if (!isFetchingLatterPart(start) && start <= mMiddleOffset - 1) {

                ret = mMiddleOffset - 1;
            } else {

                ret = -1;
            }

            end = ret;
        }

        return end;
    }

    private boolean isFetchingLatterPart(long offset) {

        return offset >= mMiddleOffset;
    }

    /**
     * Closes the file, then clears the lists and the page cursor; the clearing tolerates a failed
     * initialize.
     */
    public void close() {

        if (mFileReader != null) {

            mFileReader.closeFile();
            releaseResourceAfterUsing();
        }
    }

    public long getSearchingPosition() {

        return mFileReader == null ? -1 : mFileReader.getCurrentOffset();
    }

    /**
     * Distance searched from the middle offset, wrapping by the file size when the reader is at or
     * before the middle. With size 1000 and middle 600, a reader at 800 gives 200, at 200 gives
     * 600, and at exactly 600 gives 1000.
     */
    public long getSearchedLengthSofar() {

        long ret = 0;

        if (mFileReader == null) {
            ret = 0;
        } else {

            ret = mFileReader.getCurrentOffset() - mMiddleOffset;

            if (ret <= 0) {

                ret = ret + mFileReader.getFileSize();
            }
        }

        return ret;
    }

    /**
     * True when results exist past the current page's last index, for example a page ending at 9
     * with 15 results stored. With no page yet, it is true as soon as any result is stored.
     */
    public boolean haveNextRecords() {

        boolean ret = false;

        int tailIndex = getIndexInResultListOfHistoryTail();

        if (tailIndex == -1) {

            ret = !mResultList.isEmpty();
        } else {
            ret = mResultList.size() - 1 > tailIndex;
        }

        return ret;
    }

    /**
     * Inclusive last result index of the current page, or -1 when there is no valid page.
     */
    private int getIndexInResultListOfHistoryTail() {

        int retIndex = -1;

        if (isHistoryIndexValid() && !mHistoryList.isEmpty()) {

            retIndex = mHistoryList.get(mCurHistoryIndex).toIndex;
        }

        return retIndex;
    }

    /**
     * 获取算法检索到的结果
     * 1、需要增加到【结果列表】
     * 2、需要增加到【历史记录】
     * */
    public void addResults(TPKSearchResultManager resultManager) {

        // Appending before addToHistory matters, because the new page is sized from the list's new
        // length.
        for (TPKSearchResult rs : resultManager.resultList) {

            mResultList.add(rs);
        }

        addToHistory();
    }

    /**
     * 结果列表通过getLastResult方法获取到【结果列表】队尾的第一个未添加到【历史记录】的正确节点
     * 由addResults方法调用
     * */
    public void addToHistory() {

        // The new page starts right after the last result of the most recently recorded page and
        // runs to the list's end. If that page ended at 9 and 15 results are now stored, the page
        // is 10..14. With no pages, the placeholder's indexOf gives -1 when it is not in the list,
        // so the page starts at 0. If nothing new was appended, first equals the size and no page
        // is added.
        TPKSearchResult result = getLastResult();

        int first = mResultList.indexOf(result) + 1;

        if (first < 0 || first >= mResultList.size()) {

            log("index out of bound, program error");
        } else {

            add2History(mResultList.get(first).textPos, first, mResultList.size() - 1);
        }
    }

    /** 获取算法检索结果队列【结果列表】的队尾结果记录*/
    public TPKSearchResult getLastResult() {

        // Uses the last recorded page, not the current one, so browsing back does not change where
        // the next batch's page begins.
        int index = mHistoryList.isEmpty() ? -1 : mHistoryList.get(mHistoryList.size() - 1).toIndex;

        return (index >= 0 && index < mResultList.size()) ? mResultList.get(index) : mInvalidResult;
    }

    /** 获得检索结果节点集*/
    public ArrayList<TPKSearchResult> getCurrentResultsFromHistorylist() {

        // Returns a new list with the current page's results, toIndex included. An out-of-range
        // cursor, or a page whose fromIndex is above its toIndex, yields the shared empty list
        // instead.
        ArrayList<TPKSearchResult> ret = null;

        if (!isHistoryIndexValid()) {

            log("check failed in getCurrentHistoryRecords, empty result list will be returned");

            ret = mEmptyResult;
        } else {

            HistoryNode hisNode = mHistoryList.get(mCurHistoryIndex);

            if (!hisNode.isValid()) {

                log("check failed in getCurrentHistoryRecords, history node invalid,empty result list will be returned");

                ret = mEmptyResult;
            } else {

                ret = cloneSubResultList(hisNode.fromIndex, hisNode.toIndex + 1);
            }
        }

        return ret;
    }
}
