/*
 * Runs in-book keyword search for the TXT reading view and shows the hits as highlights on the
 * page. init stores the handler, page view and document wrapper, creates a fresh searcher wrapper
 * and a highlighter registered as the page view's extra drawer, and takes the page's start offset
 * as the native search position. startSearchInBook needs the file path from
 * setFilePathAndBackupOldViewState; it sets up the searcher and launches a SearchTask, whose
 * native search runs under TXTPageViewParent.TXT_REDER_LOCK and whose hits go into the searcher's
 * history and are highlighted. searchNext and searchPrevious walk that history, and searchNext
 * starts a new task when no later hit is stored; each move reports previous/next availability to
 * the SearchCallback. A synchronized running flag stops a second task from starting while one
 * runs.
 */
package com.galvovex.apabikit.view.txt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTSearchCallbackHandler;
import com.galvovex.apabikit.domain.doc.txt.searchcore.TxtBookContentSearcherWrapper;
import com.galvovex.apabikit.domain.doc.txt.searchcore.TxtContentSearcher;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.commondef.CommonInt;
import com.galvovex.txtkit.TPKSearchOption;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKSearchResultManager;
import com.galvovex.txtkit.TXTDocWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 书内查找 委托类 search in book delegate
 */
public class  BookContentTxtSearchDelegate {
    private static final String TAG = "BookContentTxtSearchDelegate";

    /**
     * Synchronized on this delegate, the same monitor that next, previous and startSearchInBook
     * hold. A SearchTask callback that clears the flag therefore cannot slip in between their
     * check and their set.
     */
    synchronized void setSearchingTaskState(boolean taskRunning) {
        mIsSearchingTaskRunning = taskRunning;
    }

    synchronized boolean isSearchingTaskRunning() {
        return mIsSearchingTaskRunning;
    }

    /**
     * 全文搜索控制类是否正在执行任务
     */
    private volatile boolean mIsSearchingTaskRunning = false;


    /**
     * Native document handle: SearchTask calls nativeSearchText on it, and each highlighter is
     * built with it.
     */
    private TXTDocWrapper mDocWrapper = null;

    private TXTPageViewParent mPageView;
    private TXTViewSearchHighlighter mHighlighter;
    /**
     * 搜索的上一个关键字
     */
    private String lastKey;
    /**
     * 当前用户所选择的文档路径
     */
    private String mFilePath;
    private Context context;
    private ReadingViewHandler handler;
    private SearchCallback searchCallback;
    /**
     * Character offset where the next native search begins. init sets it to the page view's
     * mStartOffset, and onPostExecute moves it past the first hit of each successful search.
     */
    long serachStartPos;

    /**
     * Runs the steps in the order they need. init validates the arguments and builds the searcher
     * and highlighter, then the file path is stored, which initSearch requires, and then the
     * search starts. Returns false if init rejects the arguments or the search cannot start.
     */
    public boolean initAndStartSearch(ReadingViewHandler aHandler, TXTPageViewParent txtPageView, String key, String filePath,
                                      TXTDocWrapper docWrapper) {

        boolean bRet = init(aHandler, txtPageView, true, docWrapper, key);
        if (!bRet) {
            return false;
        }
        setFilePathAndBackupOldViewState(filePath);

        return startSearchInBook(key);
    }

    /**
     * 初始化全文搜索控制类
     *
     * @param aHandler
     * @param txtPageView
     * @param isLand
     * @param key
     * @return
     */
    public boolean init(ReadingViewHandler aHandler, TXTPageViewParent txtPageView, boolean isLand, TXTDocWrapper docWrapper,
                        String key) {

        // Everything is validated before any field is assigned, so a rejected call leaves the
        // previous search state untouched.
        if (aHandler == null || txtPageView == null || aHandler.getReaderContext() == null) {
            return false;
        }
        if (key == null || key.length() == 0) {
            return false;
        }
        lastKey = key;
        handler = aHandler;
        this.mPageView = txtPageView;
        context = handler.getReaderContext();

        this.mDocWrapper = docWrapper;
        // A fresh searcher and highlighter are made on each init, so result history from an
        // earlier keyword is not carried over.
        this.mSearcher = new TxtBookContentSearcherWrapper();

        this.mHighlighter = new TXTViewSearchHighlighter(ReadingViewHandler.getPageDatas(),
                txtPageView, mDocWrapper);
        mPageView.setExtraDrawer(this.mHighlighter);

        // Reset so that close does not ask about returning until a result is highlighted in this
        // session.
        mPositionChanged = false;
        mCurResultShowing = null;

        // The native search starts at the first character shown on the current page, not at the
        // start of the book.
        serachStartPos = mPageView.mStartOffset;

        return true;
    }

    /**
     * Must be called after init, because it dereferences mHighlighter; the highlighter's
     * initialize runs only after the path has been set.
     */
    public void setFilePathAndBackupOldViewState(String filePath) {
        this.mFilePath = filePath;

        // 设置转向后的FilePath
        mHighlighter.setFilePath(filePath);

        mHighlighter.initialize();

    }

    /**
     * Rebinds the delegate to the new handler and page view after a configuration change, then
     * reruns the search for lastKey. It returns early if init has not yet created a searcher, and
     * the rerun is refused while a task is still running.
     */
    public void onConfigChanged(ReadingViewHandler aHandler, TXTPageViewParent pageViewShowing) {
        if (aHandler == null || pageViewShowing == null || aHandler.getReaderContext() == null) {
            return;
        }
        if(mSearcher == null) {
            return;
        }
        handler = aHandler;
        context = handler.getReaderContext();
        mPageView = pageViewShowing;

        // Read before the old highlighter is replaced, so the new one keeps the offset recorded
        // before the change.
        long oldStartOffset = mHighlighter.getmStartOffset();
        mHighlighter = new TXTViewSearchHighlighter(ReadingViewHandler.getPageDatas(),
                pageViewShowing, mDocWrapper);
        pageViewShowing.setExtraDrawer(this.mHighlighter);
        mHighlighter.setmStartOffset(oldStartOffset);
        mHighlighter.setmBackuped(true);
        mHighlighter.onConfigChanged(ReadingViewHandler.getPageDatas(), pageViewShowing, aHandler.getFilePath());

        startSearchInBook(lastKey);
    }

    /**
     * 刷新当前显示的搜索结果
     */
    public void refreshResultShowing() {


        // Does nothing until some result list has been shown.
        if (mCurResultShowing != null)
            highlightPageResult(mCurResultShowing);
    }

    /**
     * 初始化控制类搜索管理对象
     *
     * @param aStartOffset
     * @return
     */
    private boolean initSearch(long aStartOffset, String key) {
        // Fails unless the key is non-empty and a file path has been stored. Otherwise it
        // initialises the searcher for that file and key, then sets its starting offset; any
        // failing step returns false.
        if (key == null || key.length() == 0) {
            return false;
        }

        if (mFilePath == null) {
            ReaderLog.e(TAG, "Doc not ready");
            return false;
        }
        boolean bRet = mSearcher.initialize(mFilePath, null, key);
        if (!bRet) {
            return false;
        }

        return mSearcher.setInitalOffset(aStartOffset);
    }

    /**
     * 关闭控制类资源
     */
    private void close(boolean aNeedReturnBackToOldPosition) {
        // The searcher closes first. When asked to, the highlighter then restores the pre-search
        // position before the page is refreshed and the highlights are removed.
        mSearcher.close();

        if (mHighlighter != null) {
            if (aNeedReturnBackToOldPosition) {
                mHighlighter.restorePosition();
            }
            mHighlighter.refreshPageView();
            mHighlighter.cancelHighlight();
            mHighlighter.close();
        }
    }

    /**
     * 关闭控制类资源
     */
    public void close() {

        // If no result was ever highlighted, resources are released at once. Otherwise nothing is
        // closed until the user answers the dialog: yes calls close(true), while no or dismissing
        // it calls close(false).
        if (!isReadingPositionChanged()) {

            mSearcher.close();
            if (mHighlighter != null) {
                mHighlighter.cancelHighlight();
                mHighlighter.close();
            }
        } else {
            // ask wether to goto old position or not
            LinearLayout loginLayout = new LinearLayout(context);
            AlertDialog.Builder loginBuilder = new AlertDialog.Builder(context);
            loginBuilder.setTitle(R.string.search_ask_before_quit);
            loginBuilder.setView(loginLayout);
            loginBuilder.setPositiveButton(R.string.search_answerYes_before_quit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            close(true);
                        }
                    });
            loginBuilder.setNegativeButton(R.string.search_answerNo_before_quit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            close(false);
                        }
                    });
            // Dismissing the dialog counts as "no": resources are still released, but the reading
            // position stays where the search left it.
            loginBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    close(false);
                }
            });
            loginBuilder.show();
        }
    }

    private boolean isReadingPositionChanged() {
        return mPositionChanged;
    }

    /**
     * 点击下一个
     */
    private synchronized void next() {
        doNext();
    }

    /**
     * Ignores the tap while a task runs. Otherwise it sets the running flag and shows a later hit
     * from history at once, clearing the flag. If no later hit is stored, it starts a SearchTask
     * from serachStartPos, and the task clears the flag when it finishes or is cancelled.
     */
    private void doNext() {
        if (isSearchingTaskRunning()) {
            ReaderLog.t(TAG,
                    "doNext",
                    "task is already running... do not respond to this click...");

            // 上次搜索任务仍在运行，无法启动新的任务
            return;
        } else
            setSearchingTaskState(true);

        if (mSearcher.haveNextHistoryRecords()) {

            // 现在匹配的搜索结果在History中
            mSearcher.go2Next();

            updateSearchBar();
            List<TPKSearchResult> result = mSearcher.getCurrentResultsFromHistorylist();
            highlightPageResult(result);

            setSearchingTaskState(false);
        } else if (isResults4NextPageReady()) {
            // 下一页结果已经准备完毕，just show next page
            // 没有异步的异步执行体启动，不存在这种情况。
        } else {
            SearchTask task = new SearchTask();
            task.execute((Void) null);
        }
    }

    /**
     * Returns false in every case, so doNext goes straight from history lookup to a new background
     * search.
     */
    private boolean isResults4NextPageReady() {
        return false;
    }

    /**
     * 点击上一个
     */

    private synchronized void previous() {
        doPrevious();
    }

    /**
     * Only steps back through history that is already stored, so no background work starts. At the
     * start of history it just re-reports the search bar state.
     */
    private void doPrevious() {
        if (!mSearcher.havePreviousHistoryResults()) {
            updateSearchBar();
            return;
        }

        mSearcher.go2Previous();

        List<TPKSearchResult> result = mSearcher.getCurrentResultsFromHistorylist();

        updateSearchBar();

        highlightPageResult(result);
    }

    /**
     * 高亮所有的搜索
     *
     * @param aResult
     */
    private void highlightPageResult(List<TPKSearchResult> aResult) {
        // A null or empty list only logs and returns, so the current highlight stays. A non-empty
        // list with no highlighter also returns without being shown.
        if (aResult == null || mHighlighter == null || aResult.isEmpty()) {
            if (aResult != null && !aResult.isEmpty()) {
                ReaderLog.e(TAG, "highlighter not created!");
            } else {
                ReaderLog.e(TAG, "null or empty result");
                return;
            }

            return;
        }

        mCurResultShowing = aResult;

        // Once set, this makes close ask whether to return to the old position.
        if (!mPositionChanged)
            mPositionChanged = true;

        mHighlighter.highlight((ArrayList) aResult, mPageView.pageObj, lastKey);
    }

    private List<TPKSearchResult> mCurResultShowing = null;

    private TxtBookContentSearcherWrapper mSearcher = null;
    private boolean mPositionChanged = false;


    /**
     * Stores the key even when it then refuses to start. It returns false if a task is already
     * running, or if the searcher cannot be initialised, in which case it clears the flag it just
     * set. On success the flag stays set until the SearchTask ends.
     */
    private synchronized boolean startSearchInBook(String key) {
        if (key == null || key.length() == 0) {
            return false;
        }

        lastKey = key;

        if (isSearchingTaskRunning()) {
            ReaderLog.t(TAG,
                    "startSearchInBook",
                    "task is already running... won't start immediately, do nothing ...");

            // 上次搜索任务仍在运行，无法启动新的任务
            return false;
        } else
            setSearchingTaskState(true);

        boolean isInitSuccess = initSearch(mPageView.getStartOffset(), lastKey);

        if (!isInitSuccess) {
            ReaderLog.e(TAG, "failed to intialize searcher");
            setSearchingTaskState(false);
            return false;
        }

        SearchTask task = new SearchTask();
        task.execute((Void) null);

        return true;
    }

    /**
     * Outcome of one background search, as handled by showSearchResultAndUpdateBar; onPostExecute
     * only ever produces FOUND or NOT_FOUND.
     */
    enum ResultCodeOfBackgroundCourse {
        FOUND, // 搜索到字符串并返回结果
        NOT_FOUND, // 没找到字符串
        ALL_RESULTS_FOUND,//全文结果已经搜索完毕
        CANCELLED,//搜索任务被程序所取消
        ERROR
    }


    /**
     * FOUND refreshes the bar and highlights the hits, and NOT_FOUND shows a toast and refreshes
     * the bar. ALL_RESULTS_FOUND highlights any remaining hits and announces the end of the
     * search. CANCELLED shows nothing, and ERROR falls through to the default log.
     */
    private void showSearchResultAndUpdateBar(TPKSearchResultManager aResult, String aKey,
                                              ResultCodeOfBackgroundCourse code) {
        switch (code) {
            case FOUND:
                updateSearchBar();
                highlightPageResult(aResult.resultList);

                break;

            case NOT_FOUND:

                Toast.makeText(context, R.string.search_failed_prompt,
                        Toast.LENGTH_LONG).show();

                updateSearchBar();

                break;

            case ALL_RESULTS_FOUND:

                if (aResult.resultList == null) {
                    ReaderLog.e(TAG, "forget set empty result ?");
                } else {
                    if (!aResult.resultList.isEmpty()) {
                        // 预计不会走到这个分支进入，因为这个分支意味着本次搜索结束时候搜到了结果
                        highlightPageResult(aResult.resultList);
                    }
                }
                updateSearchBar();

                // 搜索已经完毕
                Toast.makeText(context, R.string.search_prompt_search_over,
                        Toast.LENGTH_LONG).show();
                break;

            case CANCELLED:
                // nothing will be show, the joy and sorry is relative to this background task.
                break;

            default:
                ReaderLog.e(TAG, "Program error!");
        }
    }

    /**
     * True only when the searcher reports the whole text searched and no further record remains.
     * While part of the book is unsearched, "next" is still offered.
     */
    private boolean haveNoNextWhileSearchIsOver() {
        return mSearcher.isAllResultsFound() && !mSearcher.haveNextRecords();
    }

    /**
     * 根据前后是否还有结果通知搜索回调
     */
    private void updateSearchBar() {
        // Maps the two flags onto four states. For example, at the first hit while the book is
        // only partly searched, havePrevious is false and haveNoNext is false, which gives
        // NOPRE_HAVENEXT. Nothing is reported when no callback is set.
        if(searchCallback != null) {
            boolean havePrevious = mSearcher.havePreviousHistoryResults();
            boolean haveNoNext = haveNoNextWhileSearchIsOver();
            APABIKIT_SEARCH_RESULT preAndNext = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;

            if(!havePrevious && haveNoNext){
                preAndNext = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
            }else if(havePrevious && haveNoNext) {
                preAndNext = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
            } else if(!havePrevious && !haveNoNext){
                preAndNext = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
            } else {
                preAndNext = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
            }
            searchCallback.onSearchResult(preAndNext);
        }
    }

    /**
     * 设置搜索结果回调
     */
    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }

    /**
     * 查找前一个
     */
    public void searchPrevious() {
        previous();
    }

    /***
     * 查找后一个
     */
    public void searchNext() {
        next();
    }

    /**
     * One background search. onPreExecute prepares a cancellable progress dialog, doInBackground
     * runs the native search, and onPostExecute or onCancelled clears the delegate's running flag.
     * As an AsyncTask, each instance can execute only once.
     */
    private class SearchTask extends AsyncTask<Void, String, TPKSearchResultManager> {
        /**
         * Searched length, 1000 * 10 = 10000, from which updatePromptShowing asks for the progress
         * dialog to appear.
         */
        private static final long THRESHOLD_SHOW_DIALOG = 1000 * 10;

        private ProgressDialog mProgressDialog = null;
        private volatile boolean mIsRunning = true;

        private ArrayList<TxtContentSearcher.TxtSearchResult> mEmptyList = new ArrayList<TxtContentSearcher.TxtSearchResult>();

        /**
         * Passed to the native search along with the progress dialog; its stop flag is set when
         * the task is cancelled.
         */
        TXTSearchCallbackHandler searchCallbackHandler = new TXTSearchCallbackHandler();

        private TPKSearchResultManager serchResultManager = new TPKSearchResultManager();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is built here but not shown; it appears only through onProgressUpdate.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The callback handler is stopped first so the native search returns early;
                    // cancel(true) then leads to onCancelled, which clears the running flag.
                    searchCallbackHandler.setIsStop(true);
                    boolean bRet = cancel(true);

                    if (!bRet) {
                        ReaderLog.e(TAG, "failed to cancel it!");
                    }
                }
            });
            mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
            mProgressDialog.setMessage(context.getText(R.string.search_message_while_searching));
        }

        @Override
        protected TPKSearchResultManager doInBackground(Void... params) {
            // Code that synchronises on the same render lock waits while the native search runs on
            // the document.
            synchronized (TXTPageViewParent.TXT_REDER_LOCK) {
                TPKSearchOption searchOption = new TPKSearchOption();
                searchOption.pattern = lastKey;

                CommonInt commonInt = new CommonInt();

                searchCallbackHandler.setProgressDialog(mProgressDialog);
                // serchResultManager is filled by the native call and returned; the CommonInt
                // argument is not read afterwards.
                mDocWrapper.nativeSearchText(searchOption, serchResultManager, commonInt, serachStartPos,
                        searchCallbackHandler);
                return serchResultManager;
            }
        }

        @Override
        protected void onPostExecute(TPKSearchResultManager result) {
            super.onPostExecute(result);

            mProgressDialog.dismiss();

            // The flag is cleared before results are shown, so a next tap during the toast can
            // start another search.
            setSearchingTaskState(false);

            ResultCodeOfBackgroundCourse code = ResultCodeOfBackgroundCourse.NOT_FOUND;
            // All hits are added to the searcher history, but only the first one moves the start.
            // For example, a hit at textPos 120 for key "abc" sets serachStartPos to 123, so the
            // next task searches past that match.
            if (result.resultList.size() > 0) {
                code = ResultCodeOfBackgroundCourse.FOUND;

                mSearcher.addResults(result);

                serachStartPos = result.resultList.get(0).textPos + lastKey.length();

                // 找到字符即返回
            } else {
                code = ResultCodeOfBackgroundCourse.NOT_FOUND;
            }

            showSearchResultAndUpdateBar(result, lastKey, code);
            // Redraws the page so the new highlights are painted.
            mPageView.postInvalidate();
        }

        @Override
        protected void onCancelled() {
            // mIsRunning false makes any late onProgressUpdate log an error instead of showing the
            // dialog.
            mIsRunning = false;
            setSearchingTaskState(false);

            mProgressDialog.dismiss();

            super.onCancelled();
            searchCallbackHandler.setIsStop(true);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The dialog is shown only if it is not already visible and the task has not been
            // cancelled.
            if (mProgressDialog.isShowing()) {

            } else {
                if (!mIsRunning) {
                    ReaderLog.e(TAG, "should not goes here if cancelled.");
                } else {
                    mProgressDialog.show();

                }
            }
        }

        /**
         * Requests the dialog through publishProgress once the searcher reports at least
         * THRESHOLD_SHOW_DIALOG characters searched. It does nothing if the dialog is already
         * showing or the task is cancelled.
         */
        private void updatePromptShowing() {
            if (mProgressDialog.isShowing())
                return;

            if (!isCancelled() && mSearcher != null
                    && mSearcher.getSearchedLengthSofar() >= THRESHOLD_SHOW_DIALOG) {
                publishProgress((String[]) null);
            }
        }

    }

}
