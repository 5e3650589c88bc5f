/*
 * Drives an in-book keyword search with highlighting and previous/next navigation. init records
 * the starting page and builds a highlighter over the shared page data, and setPageTextSearcher
 * must supply the page text source before searching. startSearchInBook and next run SearchTask,
 * which scans pages in the background behind a progress dialog; postSearchOnce then highlights a
 * result or shows a toast and reports navigation state through SearchCallback.
 * mIsSearchingTaskRunning keeps a second search from starting while one is running. close either
 * drops the highlights or asks whether to return to the starting page.
 */
package com.galvovex.apabikit.view.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.PageTextSearcher;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.search.BookContentFixedflowSearcher.SearchResultNode;
import com.galvovex.commondef.CommonSearchOption;

public class BookContentFixedSearchDelegate {

	private static final String TAG = "FixedflowSearchDelegate";
	
	private Context context = null;
	private ReadingViewHandler readingHandler = null;
	private boolean mIsShowing = false;
	private PageView mPageView = null;
	private PageTextSearcher mPageTextSearcher = null;
	
	private boolean mInitialized = false;
	
	private BookContentFixedflowSearcher mSearcher = null;
	/**
	 * Page shown when init ran; isReadingPosChanged compares the current page with it to decide
	 * whether close asks the user.
	 */
	private int mSearchBeginPage = 1;
	private FixedflowSearchResultHighlighter mHighlighter = null;
	/**
	 * Last result passed to highlightCurrentResult, which may be null; refreshResultShowing
	 * redraws it.
	 */
	private SearchResultNode mCurResultShowing = null;
	/**
	 * Set true before a search step starts, and false when it finishes or is cancelled. It is read
	 * and written both by UI calls and by SearchTask callbacks.
	 */
	private volatile boolean mIsSearchingTaskRunning = false;
	/**
	 * Kept so onConfigChanged can rerun the same search.
	 */
	private String lastKey; 
	synchronized void setSearchingTaskState(boolean b) {
		mIsSearchingTaskRunning = b;
	}
	
	synchronized boolean isSearchingTaskRunning() {
		return mIsSearchingTaskRunning;
	}
	
	/**
	 * @return whether the search was started
	 * */
	public boolean initAndStartSearch(ReadingViewHandler readingHandler, PageView pageView, String key){
		// init always returns true, so whether a search starts depends only on the key being
		// non-empty.
		boolean bOk = init(readingHandler, pageView, true);
		if(bOk && key != null && key.length() != 0){
			lastKey = key;
			// startSearchInBook searches with lastKey, not its parameter, so lastKey must be
			// assigned first.
			return startSearchInBook(lastKey);
		}else{
			return false;
		}
	}
	
	/**
	 * readingHandler and pageView must be non-null. backupPosition saves the position that
	 * doClose(true) later restores.
	 */
	public boolean init(ReadingViewHandler readingHandler, PageView pageView, boolean b) {
		this.readingHandler =  readingHandler;
        this.context = this.readingHandler.getReaderContext();
		this.mPageView = pageView;
		
		this.mInitialized = true;
		this.mSearchBeginPage = (int) mPageView.getCurPage();
		this.mHighlighter = new FixedflowSearchResultHighlighter(ReadingViewHandler.getPageDatas(), this.mPageView);
		this.mHighlighter.backupPosition();
		return true;
	}
	
	public void refreshResultShowing() {
		if (this.mCurResultShowing != null) {
			highlightCurrentResult(mCurResultShowing);
		}
	}
	
	/**
	 * Builds a highlighter for the new page view but keeps the old one's current page number and
	 * marks it backed up. It then reruns the search from scratch with lastKey. If a task is
	 * running, the rerun is rejected.
	 */
	public void onConfigChanged(ReadingViewHandler readingHandler,PageView pageView) {
		if(readingHandler != null && pageView != null){
			this.readingHandler =  readingHandler;
            this.context = this.readingHandler.getReaderContext();
	        final FixedflowSearchResultHighlighter oldHighlighter = this.mHighlighter;
	        this.mHighlighter = new FixedflowSearchResultHighlighter(ReadingViewHandler.getPageDatas(), pageView);
	        this.mPageView = pageView;
        	// After close has set mHighlighter to null, the new highlighter's own page number is
        	// used.
        	final long backedPageNumber = oldHighlighter != null ? oldHighlighter.getmCurPageNum() : this.mHighlighter.getmCurPageNum();
	        this.mHighlighter.setmCurPageNum(backedPageNumber);
	        this.mHighlighter.setmBackuped(true);
	        this.startSearchInBook(lastKey);
		}
	}
	
	public boolean isReadingPosChanged() {
		return this.mPageView.getCurPage() != this.mSearchBeginPage;
	}
	
	/**
	 *  doClose()，指处理搜索关闭过程；returnToOldState为true时恢复到搜索前的位置
	 * */
	private void doClose(boolean returnToOldState) {
		// Restoring comes before the page refresh and cancelHighlight, so the pages redraw at the
		// restored position. Afterwards the highlighter is dropped, so init must run again before
		// results can be highlighted.
		if (mHighlighter != null) {
			if (returnToOldState)
					mHighlighter.restorePosition();
			
			updateViewData(false);
			mHighlighter.cancelHighlight(returnToOldState);
		} else {
			// initialized but no hightlight
			updateViewData(true);
		}

		if(mSearcher != null){
			mSearcher.releaseResourceAfterUsing();
		}
		mHighlighter = null;
	}

	/**
	 * 实现“点击Back按钮或取消本对话框，自动保留之前搜索结果”功能
	 */
	public void close() {
		this.mIsShowing = false;
		
		// An unchanged page means nothing needs restoring, so highlights are dropped without
		// asking.
		if(!isReadingPosChanged()){
			// just close
			if(mSearcher != null) {
				mSearcher.releaseResourceAfterUsing();
			}
			if (mHighlighter != null) {
				mHighlighter.cancelHighlight(false);
			}
			mHighlighter = null;
		}else{
			// ask before close
			LinearLayout loginLayout = new LinearLayout(this.context);
			AlertDialog.Builder loginBuilder = new AlertDialog.Builder(this.context);
			loginBuilder.setTitle(R.string.search_ask_before_quit);
			loginBuilder.setView(loginLayout);
			loginBuilder.setPositiveButton(R.string.search_answerYes_before_quit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// "Yes" returns to the position saved at init.
					doClose(true);
				}
			});
			loginBuilder.setNegativeButton(R.string.search_answerNo_before_quit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// "No" and cancelling the dialog both keep the current page.
					doClose(false);
				}
			});
			loginBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					doClose(false);
				}
			});
			loginBuilder.show();
    	}
	}
	
	public boolean isShowing() {
		return this.mIsShowing;
	}
	
	public void setSearchBeginPage(int pageNo) {
		this.mSearchBeginPage = pageNo;
	}
	
	/**
	 * Returns false for an empty key or when no PageTextSearcher is set. The searcher is created
	 * once and reused, and it is reinitialized on every call so that scanning starts from the page
	 * currently shown.
	 */
	private boolean initSearch(String key){
		if(key == null || key.length() == 0){
			return false;
		}
		
		if(mSearcher == null) {
			if(this.mPageTextSearcher == null){
				return false;
			}else{
				this.mSearcher = new BookContentFixedflowSearcher(this.mPageTextSearcher);
			}
		}
		
		CommonSearchOption so = new CommonSearchOption();
		so.pattern = key;
		mSearcher.intialize((int)this.mPageView.getCurPage(), this.mPageTextSearcher.getPageCount(), so);

		return true;
	}

	/**
	 * Ignored while a task runs. Otherwise a cached next result is shown at once and the flag is
	 * cleared here. Without a cached result, a SearchTask scans further and its callbacks clear
	 * the flag.
	 */
	private synchronized void next() {
		if (this.isSearchingTaskRunning()) {
			// 正在搜索时不允许搜索下一个，但允许搜索前一个
			return;
		}
		this.setSearchingTaskState(true);
		
		if (!mSearcher.haveNextSofar()){
			new SearchTask().execute((Void[]) null);
		} else {
			// 展示已有结果中的下一项
			SearchResultNode result = this.mSearcher.getNext(true);
			highlightCurrentResult(result);
			updateSearchBar();
			this.setSearchingTaskState(false);
		}
	}

	/**
	 * Has no running-task check, so the user can step back through cached results while a task
	 * scans forward.
	 */
	private synchronized void previous() {
		SearchResultNode result = mSearcher.getPrevious(true);
		highlightCurrentResult(result);
		updateSearchBar();
	}
	
	private void highlightCurrentResult(SearchResultNode result) {
		// Stored even when null, so refreshResultShowing then does nothing.
		this.mCurResultShowing = result;
		if(this.mPageView == null){
			ReaderLog.e(TAG, "no place to show");
		}else if (result != null) {
			this.mHighlighter.highlight(result.mPageNo, result.mData);
		}
	}
	
	private boolean startSearchInBook(String key) {
		if (this.isSearchingTaskRunning()) {
			//无需调用updateSearchBar();为使界面布局不跳动，应disable相应按钮
			return false;
		}
		// The flag is set before initSearch so that a concurrent call is rejected. On failure it
		// is cleared here; on success SearchTask clears it.
		this.setSearchingTaskState(true);
		
		if(!initSearch(lastKey)) {
			ReaderLog.e(TAG, "key is null or doc not property set!");
			updateSearchBar();
			this.setSearchingTaskState(false);
			return false;
		}
		
		SearchTask task = new SearchTask();
		task.execute((Void[])null);
		return true;
	}

	/**
	 * 更新页面尺寸
	 * */
	public void updateViewSize(boolean round_old, int newWidth, int newHeight) {
		PageView lastPage = this.readingHandler.getPageViewShowing();
		if(lastPage != null){
			int w = newWidth;
			int h = newHeight;
			Size s = lastPage.getViewBox();
			// Pages are refreshed only when the size really changes. For example, a 720x1280 box
			// resized to 720x1280 does nothing.
			if(s.width != w || s.height !=  h){
				lastPage.setViewBox(w, h);
				ReadingViewHandler.getPageDatas().refreshPages();
			}
		}
	}
	
	private void updateViewData(boolean bRelocate) {
		PageView lastPage = this.readingHandler.getPageViewShowing();
		if (lastPage != null)
			ReadingViewHandler.getPageDatas().refreshPages();
	}

	/**
	 * Outcome of SearchTask's scan. postSearchOnce decides what to show from the searcher's state,
	 * not from this code.
	 */
	enum ResultCodeOfBackgroundCourse{
		FOUND,
		NOT_FOUND,//完成搜索后确无结果
		END_REACHED,//搜索结束，改为搜索下一个时提示
		CANCELLED,
		ERROR
	}

	private void postSearchOnce(ResultCodeOfBackgroundCourse resultCode) {
		// Before the first result is taken, the search either has no results (spots cleared,
		// failure toast) or shows its first result. After that, it shows the next result or a
		// search-over toast.
		if(!mSearcher.isFirstGot()){//初次进入，或搜索到无结果是再搜索
			if(mSearcher.isEmptyResult()){
				updateSearchBar();
				
				if(this.mHighlighter != null){
					this.mHighlighter.removeSpots();
				}
				mCurResultShowing = null;
				ReaderToast.getInstance().show(this.context, R.string.search_failed_prompt, true);
			}else{
				SearchResultNode node = mSearcher.getFirstResult();
				highlightCurrentResult(node);
				updateSearchBar();
			}
		}else {
			if(!mSearcher.haveNext()){//搜索到头后再搜索
				mCurResultShowing = null;
				ReaderToast.getInstance().show(this.context, R.string.search_prompt_search_over, true);
				updateSearchBar();
			}else {
				SearchResultNode result = mSearcher.getNext(true);
				highlightCurrentResult(result);
				updateSearchBar();
			}
		}
	}
	
	private void updateSearchBar() {
		if(searchCallback != null) {
			boolean bHavePre = mSearcher.havePrevious();
			boolean bHaveNoNextWhenSearchIsOver = haveNoNextWhileSearchIsOver();
			APABIKIT_SEARCH_RESULT result = null;
			// Next counts as unavailable only once the whole book is scanned and no cached result
			// follows. For example, with a previous result and pages still unscanned, the state is
			// HAVEPRE_HAVENEXT.
			if(!bHavePre && bHaveNoNextWhenSearchIsOver){
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
			}else if(bHavePre && bHaveNoNextWhenSearchIsOver){
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
			}else if(!bHavePre && !bHaveNoNextWhenSearchIsOver){
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
			}else{
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
			}
			searchCallback.onSearchResult(result);
		}
	}
	
	private boolean haveNoNextWhileSearchIsOver() {
		boolean bSearchOver = mSearcher.isSearchDone();
		return bSearchOver && !mSearcher.haveNextSofar();
	}
	
	private SearchCallback searchCallback = null;
	public void setSearchCallback(SearchCallback cb) {
		this.searchCallback = cb;
	}
	
	public void searchPrevious() {
		previous();
	}
	
	public void searchNext() {
		next();
	}
	
	/**
	 * Must be called before searching; without it initSearch returns false.
	 */
	public void setPageTextSearcher(PageTextSearcher pageTextSearcher) {
		mPageTextSearcher = pageTextSearcher;
	}

	/**
	 * doInBackground runs off the UI thread; the other overrides run on it, as AsyncTask defines.
	 */
	private class SearchTask extends AsyncTask<Void, String, ResultCodeOfBackgroundCourse>{
		private ProgressDialog mProgressDialog = null;
		/**
		 * Cleared on the UI thread by the dialog's cancel listener and read by the background
		 * loop, hence volatile.
		 */
		private volatile boolean mIsRunning = true;
		private long mPageCount = 0;
		
		@Override
        protected void onPreExecute() {
			super.onPreExecute();
			
			this.mProgressDialog = new ProgressDialog(context);
			this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// After cancel, AsyncTask calls onCancelled instead of onPostExecute; clearing
					// mIsRunning here stops the loop.
					SearchTask.this.mIsRunning = false;
					boolean bRet = SearchTask.this.cancel(true);
					if(!bRet){
						ReaderLog.e(TAG, "failed to cancel it!");
					}
				}
			});
			this.mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
			this.mProgressDialog.setMessage(context.getText(R.string.search_message_while_searching));
			this.mProgressDialog.show();
			
			// Read on the UI thread before the background loop starts; it is used only for the
			// progress text.
			this.mPageCount = mPageTextSearcher.getPageCount();
		}
		
		@Override
		protected ResultCodeOfBackgroundCourse doInBackground(Void... arg0) {
			if(mSearcher != null){
				// Each pass publishes the current page and total, then scans one page. A page that
				// yields a match returns FOUND. Otherwise scanning continues until the searcher
				// reports the search done, returning NOT_FOUND if nothing has been found so far,
				// else END_REACHED.
				while(true){
					if (!this.mIsRunning) {
						// Only reached with mIsRunning false, so this always yields CANCELLED.
						return this.mIsRunning ? ResultCodeOfBackgroundCourse.ERROR : ResultCodeOfBackgroundCourse.CANCELLED;
					}else{
						// With a page count of zero, no progress text is published.
						if(this.mPageCount > 0){
							String text = (new StringBuilder())
								.append(context.getString(R.string.dimension))
								.append(context.getString(R.string.left_bracket)).
								append(String.valueOf(mSearcher.getSearchingPage())).
								append(context.getString(R.string.space_separator_space)).
								append(String.valueOf(this.mPageCount)).
								append(context.getString(R.string.right_bracket))
								.toString();
							this.publishProgress(text);
						}
					}
					if(!mSearcher.searchOnePage()){
						if(mSearcher.isSearchDone()){
							return mSearcher.isEmptyResultSofar() ? ResultCodeOfBackgroundCourse.NOT_FOUND : ResultCodeOfBackgroundCourse.END_REACHED;
						}
					}else{
						return ResultCodeOfBackgroundCourse.FOUND;
					}
				}
			}else{
				ReaderLog.e(TAG, "null searcher!");
				return ResultCodeOfBackgroundCourse.ERROR;
			}
		}
		
		@Override
        protected void onPostExecute(ResultCodeOfBackgroundCourse result) {
			super.onPostExecute(result);
			this.mProgressDialog.dismiss();
			// The flag is cleared before postSearchOnce so the UI it triggers sees no running
			// search.
			setSearchingTaskState(false);
			postSearchOnce(result);
		}
		
		@Override
		protected void onCancelled() {
			// After cancel(true), AsyncTask calls this instead of onPostExecute, so the running
			// flag must be cleared here as well.
			this.mIsRunning = false;
			setSearchingTaskState(false);
			super.onCancelled();
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			this.mProgressDialog.setMessage(progress[0]);
		}
	}
}
