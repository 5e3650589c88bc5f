/*
 * Runs a keyword search through a reflowable book and highlights each match in the reading view.
 * init binds a reading handler and reflow view, builds a searcher and a highlighter installed as
 * the view's extra drawer, and backs up the reading position. startSearchInBook seeds the searcher
 * at the paragraph and element the view currently shows, then runs a SearchTask that scans
 * paragraph by paragraph on a background thread behind a cancellable progress dialog. On the UI
 * thread the task's result code becomes a highlight, a toast and a previous/next state sent to the
 * SearchCallback. A running flag read and written through synchronized accessors keeps a second
 * scan from starting while one is active.
 */
package com.galvovex.apabikit.view.cebx.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.cebx.CEBXPageView;
import com.galvovex.apabikit.view.cebx.CEBXReflowViewParent;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonSearchOption;

/**
 * 内容搜索实现
 */
public class BookContentReflowSearchDelegate
{
    /**
     * 日志标签
     */
    private static final String ERROR_TAG = "BookContentSearchDelegate";
    /**
     * 文档接口
     */
    private CEBXStructureDocWrapper mDocWrapper = null;
    /**
     * 流式阅读视图
     */
    private CEBXReflowViewParent mReflowView = null;
    /**
     * 高亮器
     */
    private ReflowViewFindResultHighlighter mHighlighter = null;
    /**
     * 是否初始化
     */
    private boolean mInitialized = false;
    /**
     * 搜索器
     */
    private BookContentReflowSearcher mSearcher = null;
    /**
     * 位置改变
     */
    private boolean mPositionChanged = false;
    /**
     * 视图尺寸是否已更新
     */
    private boolean mViewSizeUpdated = false;
    /**
     * 当前显示的搜索结果
     */
    private CxFlowSearchResult mCurResultShowing = null;
    /**
     * 搜索线程状态
     */
    private volatile boolean mIsSearchingTaskRunning = false;

    /**
     * 设置搜索线程状态
     *
     * @param isRunning 是否运行
     */
    synchronized void setSearchingTaskState(boolean isRunning)
    {
        // next and startSearchInBook set this true before starting work, and SearchTask's
        // onPostExecute or onCancelled clears it, so it stays true for the whole background scan.
        mIsSearchingTaskRunning = isRunning;
    }

    /**
     * 获取搜索线程状态
     *
     * @return 是否运行
     */
    synchronized boolean isSearchingTaskRunning()
    {
        return mIsSearchingTaskRunning;
    }

    /**
     * context, readingHandler and the reflow view are replaced on each init and onConfigChanged;
     * lastKey lets onConfigChanged rerun the same search, and a null searchCallback makes
     * updateSearchBar do nothing.
     */
    private Context context;
    private ReadingViewHandler readingHandler;
    private SearchCallback searchCallback;
    private String lastKey;

    /**
     * 字符搜索错误码
     *
     */
    enum ResultCodeOfBackgroundCourse
    {
        /**
         * 搜索结果
         */
        FOUND, NOT_FOUND, END_REACHED, CANCELLED, ERROR
    }
    /**
     * Returns false without searching when init fails, for example before setDoc has supplied a
     * document; otherwise returns whether a background search was actually started.
     */
    public boolean initAndStartSearch(ReadingViewHandler readingHandler, CEBXReflowViewParent reflowView, String key)
    {
        boolean result = false;
        result = init(readingHandler, reflowView, true);
        if (!result)
        {
            return false;
        }
        return startSearchInBook(key);
    }
    /**
     * 初始化搜索控件，状态等
     *
     * @param handler 阅读处理器
     * @param reflowView 流式阅读视图
     * @param reset 是否重置
     * @return 是否正确
     */
    public boolean init(ReadingViewHandler handler, CEBXReflowViewParent reflowView, boolean reset)
    {
        boolean result = false;
        // setDoc must be called before init; when any of the three is null, init returns false and
        // leaves the earlier state untouched.
        if (handler == null || reflowView == null ||  mDocWrapper == null)
        {
            return result;
        }
        readingHandler = handler;
        context = readingHandler.getReaderContext();
        mReflowView = reflowView;
        mInitialized = true;
        // Each successful init discards the previous searcher and highlighter, so results
        // collected by an earlier search are dropped.
        mSearcher = new BookContentReflowSearcher(mDocWrapper);
        mHighlighter = new ReflowViewFindResultHighlighter(ReadingViewHandler.getPageDatas(), mReflowView);
        mReflowView.setExtraDrawer(mHighlighter);
        // The position saved here is what close(true) returns to after the user has jumped through
        // results.
        mHighlighter.backupPosition();
        mPositionChanged = false;
        mViewSizeUpdated = false;
        mCurResultShowing = null;
        result = true;
        return result;
    }
    /**
     * 设置需要用到的文档
     *
     * @param doc 文档
     */
    public void setDoc(CEBXStructureDocWrapper doc)
    {
        mDocWrapper = doc;
    }
    /**
     * 界面改变时更改状态
     *
     * @param handler 阅读处理器
     * @param view 流式阅读页面
     */
    public void onConfigChanged(ReadingViewHandler handler, CEBXPageView view)
    {
        if (handler == null || view == null)
        {
            return;
        }
        // Does nothing until init has created a searcher.
        if (mSearcher == null)
        {
            return;
        }
        // The old render result is carried into the rebuilt highlighter, and it is marked as
        // backed up instead of calling backupPosition again, so restoring still returns to the
        // position saved at init rather than the current one.
        CxFlowRenderResult renderReuslt = mHighlighter.getmOldResult();
        mHighlighter = new ReflowViewFindResultHighlighter(ReadingViewHandler.getPageDatas(), (CEBXReflowViewParent)view);
        readingHandler = handler;
        context = readingHandler.getReaderContext();
        mReflowView = (CEBXReflowViewParent)view;
        view.setExtraDrawer(mHighlighter);
        mHighlighter.setmBackuped(true);
        mHighlighter.setmOldResult(renderReuslt);

        // Reruns the last key from the new view's current position; this returns false without a
        // new scan if no key was stored or a task is still running.
        startSearchInBook(lastKey);
    }
    /**
     * 刷新搜索结果
     */
    public void refreshResultShowing()
    {
        // Re-applies the highlight of the last shown result, for example after the view redraws;
        // nothing happens if no result has been shown yet.
        if (mCurResultShowing != null)
        {
            highlightCurrentResult(mCurResultShowing);
        }
    }
    /**
     * 搜索初始化
     *
     * @param paragraphIndex 段落序号
     * @param elementIndex 元素序号
     * @param key 搜索字符
     * @return 是否成功
     */
    private boolean initSearch(int paragraphIndex, int elementIndex, String key)
    {
        boolean result = false;
        // A null or empty key is rejected before the searcher is touched; mSearcher itself must
        // already exist, which init guarantees.
        if (key == null || key.length() == 0)
        {
            return result;
        }
        if (mDocWrapper == null)
        {
            Log.e(ERROR_TAG, "Doc not ready");
            return result;
        }
        CxFlowPosition cxFlowSearchStart = new CxFlowPosition();
        cxFlowSearchStart.elemIndex = elementIndex;
        cxFlowSearchStart.paraIndex = paragraphIndex;
        CommonSearchOption options = new CommonSearchOption();
        options.pattern = key;

        // The searcher decides whether the start position and pattern are usable, and that answer
        // decides whether startSearchInBook launches a task.
        result = mSearcher.initialize(cxFlowSearchStart, options);
        return result;
    }
    /**
     * 关闭状态
     *
     * @param returnToOldState 是否返回上一状态
     */
    private void close(boolean returnToOldState)
    {
        // Runs from the quit dialog: true moves the reader back to the backed-up position before
        // removing highlights, false removes highlights and leaves the reader at the last result.
        mSearcher.releaseResourceAfterUsing();
        if (mHighlighter != null)
        {
            if (returnToOldState)
            {
                mHighlighter.restorePosition();
            }
            mHighlighter.cancelHighlight();
            mHighlighter = null;
        }
    }
    /**
     * 关闭状态
     */
    public void close()
    {
        // The view is detached first. If no result was ever highlighted, resources are released at
        // once without asking; otherwise the dialog's Yes restores the saved position, while No or
        // cancelling the dialog keeps the current one.
        mReflowView = null;
        if (!isReadingPositionChanged())
        {
            mSearcher.releaseResourceAfterUsing();
            if (mHighlighter != null)
            {
                mHighlighter.cancelHighlight();
            }
            mHighlighter = null;
            return;
        }
        // The empty layout is the dialog's only content, so the dialog shows just its title and
        // two buttons, using the context from the last init or onConfigChanged.
        LinearLayout loginLayout = new LinearLayout(context);
        AlertDialog.Builder loginBuilder = new AlertDialog.Builder(context);
        loginBuilder.setTitle(R.string.search_ask_before_quit);
        loginBuilder.setView(loginLayout);

        loginBuilder.setPositiveButton(R.string.search_answerYes_before_quit, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                close(true);
            }
        });
        loginBuilder.setNegativeButton(R.string.search_answerNo_before_quit, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                close(false);
            }
        });
        loginBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface arg0)
            {
                close(false);
            }
        });
        loginBuilder.show();
    }
    /**
     * 是否改变状态
     *
     * @return 是否改变
     */
    private boolean isReadingPositionChanged()
    {
        return mPositionChanged;
    }
    /**
     * 下一项
     */
    private synchronized void next()
    {
        // Presses during a running scan are ignored; when a buffered result exists it is shown and
        // the flag cleared at once, otherwise the flag stays set until the new SearchTask finishes
        // or is cancelled.
        if (isSearchingTaskRunning())
        {
            Log.w(ERROR_TAG, "next pressed when task is running.....do not respond to this.......");
            return;
        }
        setSearchingTaskState(true);
        if (mSearcher.haveNextSofar())
        {
            CxFlowSearchResult result = mSearcher.getNext();
            // The bar is updated after getNext has moved the cursor, so it already reflects that a
            // previous result now exists.
            updateSearchBar();


            highlightCurrentResult(result);
            setSearchingTaskState(false);
        }
        else
        {
            new SearchTask().execute((Void[])null);
        }
    }
    /**
     * 上一项
     */
    private synchronized void previous()
    {
        // Stepping back only walks results already collected and never starts a scan; with no
        // earlier result it just refreshes the bar state.
        if (!mSearcher.havePrevious())
        {

            updateSearchBar();
            return;
        }

        CxFlowSearchResult result = mSearcher.getPrevious();

        updateSearchBar();
        highlightCurrentResult(result);


    }
    /**
     * 高亮显示
     *
     * @param result 搜索结果
     */
    private void highlightCurrentResult(CxFlowSearchResult result)
    {
        if (result == null || mHighlighter == null)
        {
            Log.e(ERROR_TAG, "not ready for highlight!");
            return;
        }
        // mPositionChanged is set on the first shown result and only init clears it, so close asks
        // about returning once any result has been displayed.
        mCurResultShowing = result;
        if (!mPositionChanged)
        {
            mPositionChanged = true;
        }
        // The highlighter gets the searcher as well as the result; a false return is only logged,
        // and because mCurResultShowing is already set, refreshResultShowing can try again later.
        boolean onHighlight = mHighlighter.prepareForHighlight(result, mSearcher);
        if (!onHighlight)
        {
            Log.e(ERROR_TAG, "not ready to get rect!");
        }
    }
    /**
     * 开始查找
     *
     * @param key 关键字
     * @return 是否已启动搜索
     */
    private boolean startSearchInBook(String key)
    {
        boolean result = false;
        if (key == null || key.length() == 0)
        {
            return result;
        }
        // The key is stored before the busy check, so even a rejected call changes what
        // onConfigChanged will rerun.
        lastKey = key;
        if (isSearchingTaskRunning())
        {
            Log.w(ERROR_TAG, "task is running.........wait a moment...................");
            return result;
        }
        setSearchingTaskState(true);
        // The scan starts at the paragraph and element the view currently shows, so matches come
        // from there onward.
        if (!initSearch(mReflowView.getParaIndex(), mReflowView.getElemIndex(), key))
        {
            Log.w(ERROR_TAG, "failed to intialize searcher");
            // Clearing the flag on failure keeps later next or search calls from being blocked
            // forever.
            setSearchingTaskState(false);
        }
        else
        {
            SearchTask task = new SearchTask();
            task.execute((Void[])null);
            result = true;
        }

        return result;
    }
    /**
     * 显示搜索结果
     *
     * @param notifyFromBackground 查询错误码
     */
    private void showSearchResultAndUpdateBar(ResultCodeOfBackgroundCourse notifyFromBackground)
    {
        if (!mViewSizeUpdated)
        {
            mViewSizeUpdated = true;
        }
        CxFlowSearchResult result;
        switch (notifyFromBackground)
        {
            // FOUND means the scan stopped at a paragraph that produced a match, so a buffered
            // result is expected; getNext takes it and shows it.
            case FOUND:
            {
                if (mSearcher.haveNextSofar())
                {
                    result = mSearcher.getNext();
                    updateSearchBar();

                    highlightCurrentResult(result);
                }
                else
                {
                    Log.e(ERROR_TAG, "program error, inconsistant status!");
                }
            }
            break;
            // NOT_FOUND means the whole scan finished with no result at all. END_REACHED means it
            // finished with earlier results: if the key occurs twice, pressing next after the
            // second match scans to the end, gets END_REACHED, and the bar then reports no next.
            case NOT_FOUND:
            {
                Toast.makeText(context, R.string.search_failed_prompt, Toast.LENGTH_LONG).show();
                updateSearchBar();
            }
            break;
            case END_REACHED:
            {

                Toast.makeText(context, R.string.search_prompt_search_over, Toast.LENGTH_LONG).show();
                updateSearchBar();
            }
            break;
            // Cancellation shows nothing and keeps the current result and bar state.
            case CANCELLED:
            {
                ;
            }
            break;
            // ERROR, returned when the searcher is missing or not ready, lands here and is only
            // logged.
            default:
            {
                Log.e(ERROR_TAG, "Program error!");
            }
            break;
        }
    }
    /**
     * 搜索已结束且没有下一项
     *
     * @return 是否没有下一项
     */
    private boolean haveNoNextWhileSearchIsOver()
    {
        // True only after the whole book is scanned and no buffered result lies ahead; while the
        // scan is unfinished, next stays enabled even with nothing buffered, because next starts
        // another scan.
        return (mSearcher.isSearchDone() && (!mSearcher.haveNextSofar()));
    }
    /**
     * 更新搜索栏状态
     */
    private void updateSearchBar()
    {
        if(searchCallback != null) {
            // Maps two booleans to four states; for example, a previous result exists and the
            // search is over with nothing ahead, giving HAVEPRE_NONEXT.
            boolean needEnablePrevious = mSearcher.havePrevious();
            boolean needDisableNext = haveNoNextWhileSearchIsOver();
            APABIKIT_SEARCH_RESULT result;
            if (!needEnablePrevious && needDisableNext) {
                result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
            } else if (needEnablePrevious && needDisableNext) {
                result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
            } else if (!needEnablePrevious && !needDisableNext) {
                result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
            } else {
                result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
            }
            searchCallback.onSearchResult(result);
        }
    }
    /**
     * 搜索异步线程任务
     *
     */
    private class SearchTask extends AsyncTask<Void, String, ResultCodeOfBackgroundCourse>
    {
        /**
         * mIsRunning is volatile because the dialog's cancel listener writes it on the UI thread
         * while the worker loop reads it; mPageCount stays zero when readingHandler is null, and
         * then no progress text is published.
         */
        private ProgressDialog mProgressDialog = null;
        private volatile boolean mIsRunning = true;
        private long mPageCount = 0;
        /**
         * 预先执行
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Cancelling this dialog, which also dismisses it, is the only way the shown code
            // stops a running scan.
            mProgressDialog = new ProgressDialog(context);

            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // The loop stops at the next paragraph boundary. cancel(true) interrupts the
                    // worker, and onCancelled then runs instead of onPostExecute.
                    mIsRunning = false;
                    boolean bRet = cancel(true);
                    if (!bRet)
                    {
                        Log.e(ERROR_TAG, "failed to cancel it!");
                    }
                }
            });

            mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
            mProgressDialog.setMessage(context.getText(R.string.search_message_while_searching));
            mProgressDialog.show();
            if(readingHandler!=null) {
                mPageCount = readingHandler.getPageCount();
            }
        }
        /**
         * 后台线程
         *
         * @return 搜索的返回码
         * @see {@link android.os.AsyncTask#doInBackground(Object[])}
         */
        @Override
        protected ResultCodeOfBackgroundCourse doInBackground(Void... params)
        {
            // A missing or uninitialised searcher ends the task at once with ERROR, which
            // onPostExecute only logs.
            if (mSearcher == null || (!mSearcher.isReadyForSearch()))
            {
                Log.e(ERROR_TAG, "not ready to search");
                return ResultCodeOfBackgroundCourse.ERROR;
            }
            do
            {
                // Checked once per paragraph, so a cancel takes effect between paragraphs; since
                // mIsRunning is false here, the expression yields CANCELLED.
                if (!mIsRunning)
                {
                    return (!mIsRunning) ? ResultCodeOfBackgroundCourse.CANCELLED : ResultCodeOfBackgroundCourse.ERROR;
                }
                // With page 12 of 300, the message is the dimension label, then the left bracket,
                // 12, the separator, 300 and the right bracket; a failure building it is only
                // printed so the scan goes on.
                if(mPageCount>0) {
                    try {
                        StringBuilder progressMessage = new StringBuilder(context.getString(R.string.dimension));
                        progressMessage.append(context.getString(R.string.left_bracket)).append(String.valueOf(mSearcher.getSearchingPage()))
                                .append(context.getString(R.string.space_separator_space))
                                .append(String.valueOf(mPageCount))
                                .append(context.getString(R.string.right_bracket));
                        publishProgress(progressMessage.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The task ends at the first paragraph that yields a match, leaving the rest of
                // the book for the scan that a later next() starts.
                if (mSearcher.searchOneParagraph())
                {
                    return ResultCodeOfBackgroundCourse.FOUND;
                }
            } while (!mSearcher.isSearchDone());
            return mSearcher.isEmptyResultSoFar() ? ResultCodeOfBackgroundCourse.NOT_FOUND : ResultCodeOfBackgroundCourse.END_REACHED;
        }
        /**
         * 后台执行完成，执行下一步
         *
         * @param result 搜索的返回码
         * @see {@link android.os.AsyncTask#onPostExecute(Object)}
         */
        @Override
        protected void onPostExecute(ResultCodeOfBackgroundCourse result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread; the dialog is dismissed and the flag cleared before results
            // are shown, so next can respond again.
            mProgressDialog.dismiss();
            setSearchingTaskState(false);
            showSearchResultAndUpdateBar(result);
        }
        /**
         * 取消搜索
         *
         * @see {@link android.os.AsyncTask#onCancelled()}
         */
        @Override
        protected void onCancelled()
        {
            // Clearing the flag here lets next and startSearchInBook start new work after a
            // cancelled scan.
            mIsRunning = false;
            setSearchingTaskState(false);
            super.onCancelled();
        }
        /**
         * 进度更新
         *
         * @see {@link android.os.AsyncTask#onProgressUpdate(Object[])}
         */
        @Override
        protected void onProgressUpdate(String... values)
        {
            // Shows the progress text published by doInBackground in place of the initial
            // searching message.
            mProgressDialog.setMessage(values[0]);
        }
    }

    /**
     * 设置回调接口
     */
    public void setSearchCallback(SearchCallback callback) {
        // May be null; updateSearchBar then skips notifying.
        this.searchCallback = callback;
    }
    /**
     * 上一个
     */
    public void searchPrevious() {
        // Walks back only through results already found; never blocked by a running scan.
        previous();
    }
    /**
     * 下一个
     */
    public void searchNext() {
        // Ignored while a background scan is running; may start a new scan when no found result is
        // buffered ahead.
        next();
    }
}
