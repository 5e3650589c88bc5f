/*
 * Drives keyword search through a reflowable EPUB book. init stores the handler and view and
 * creates a highlighter that backs up the current position. startSearchInBook builds a searcher
 * from the current chapter and page and runs a SearchTask, which scans page by page under the EPUB
 * render lock until it finds a hit or reaches the end. Results are highlighted, and whether
 * previous and next results exist is reported to the SearchCallback. A running-task flag keeps
 * searches from overlapping.
 */
package com.galvovex.apabikit.view.epub.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.epub.EPUBPageViewParent;
import com.galvovex.apabikit.view.epub.EPUBRenderResult;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonSearchOption;

public class EPUBBookContentReflowSearchDelegate {

	private static final String TAG = "FixedflowSearchDelegate";
	
	private ReadingViewHandler readingHandler;
	private Context context;
	
	private EPUBPageViewParent mReflowView = null;
	private boolean mInitialized = false;
	
	private EPUBBookContentReflowSearcher mSearcher = null;
	private EPUBReflowViewFindResultHighlighter mHighlighter = null;
	private EPUBBookContentReflowSearcher.SearchResultNode mCurResultShowing = null;
	
	/**
	 * Set true on the UI thread just before a task starts, and cleared in onPostExecute or
	 * onCancelled; while it is true, next and startSearchInBook return without starting another
	 * task.
	 */
	private volatile boolean mIsSearchingTaskRunning = false;
	
	synchronized void setSearchingTaskState(boolean isTheTaskRunning) {
		this.mIsSearchingTaskRunning = isTheTaskRunning;
	}
	
	synchronized boolean isSearchingTaskRunning() {
		return mIsSearchingTaskRunning;
	}
	
	/**
	 * init returns true here, so this runs startSearchInBook and returns whether a background
	 * search was launched.
	 */
	public boolean initAndStartSearch(ReadingViewHandler handler, EPUBPageViewParent rePageView, String key) {
		boolean status = init(handler, rePageView, true);
		if (status) {
			return startSearchInBook(key);
		} else {
			return false;
		}
	}

	
	/**
	 * Resets isReturn so the next completed search is shown, and the new highlighter backs up the
	 * current position so close can return to it.
	 */
	public boolean init(ReadingViewHandler handler, EPUBPageViewParent rePageView, boolean isNewDoc) {
		this.readingHandler = handler;
		this.context = readingHandler.getReaderContext();
		this.mReflowView = rePageView;
		postReturn(false);
		
		mInitialized = true;
		mHighlighter = new EPUBReflowViewFindResultHighlighter(
				ReadingViewHandler.getPageDatas(), mReflowView);
		mHighlighter.backupPosition();
		return true;		
	}
	

	public void refreshResultShowing() {
		if (mCurResultShowing != null) {
			highlightCurrentResult(mCurResultShowing);
		}	
	}
	
	/**
	 * Acts only once a search has been set up. It swaps in the new handler and view, rebuilds the
	 * highlighter for the new view while carrying over the saved original position marked as
	 * backed up, and reruns the last key starting from the view's current page.
	 */
	public void onConfigChanged(ReadingViewHandler handler, EPUBPageViewParent rePageView) {
		if(handler == null||rePageView == null){
			return;
		}
		if (mSearcher != null) {
			this.readingHandler = handler;
			this.context = readingHandler.getReaderContext();
			this.mReflowView = rePageView;
			EPUBRenderResult oldRenderResult = mHighlighter.getmOldResult();
			
			mHighlighter = new EPUBReflowViewFindResultHighlighter(ReadingViewHandler.getPageDatas(), rePageView);
			mHighlighter.setmOldResult(oldRenderResult);
			mHighlighter.setmBackuped(true);
			startSearchInBook(lastKey);
		}
	}
	
	private String lastKey;
	/**
	 * If the view is still on the chapter and page saved when the search began, the search closes
	 * without moving. Otherwise the user is asked whether to return: Yes jumps back to the saved
	 * page, while No or cancelling the dialog stays put. Nothing happens if no search was ever
	 * started.
	 */
	public void close() {
		if (mSearcher != null) {
			final EPUBRenderResult oldRenderResult = mHighlighter.getmOldResult();
			if (oldRenderResult.mCurChapterNo == mReflowView.getCurChapterNo()
					&& oldRenderResult.mCurPageNo == mReflowView.getCurPageNo()) {
				this.close(false);
			} else {
				LinearLayout loginLayout = new LinearLayout(context);
				AlertDialog.Builder loginBuilder = new AlertDialog.Builder(context);
				loginBuilder.setTitle(R.string.search_ask_before_quit);
				loginBuilder.setView(loginLayout);
				loginBuilder.setPositiveButton(R.string.search_answerYes_before_quit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								EPUBBookContentReflowSearchDelegate.this.close(true);
							}
						});
				loginBuilder.setNegativeButton(R.string.search_answerNo_before_quit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								EPUBBookContentReflowSearchDelegate.this.close(false);
							}
						});
				loginBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						EPUBBookContentReflowSearchDelegate.this.close(false);
					}
				});
				loginBuilder.show();			
			}
		}
	}
	

	/**
	 * isReturn is set first, so a task still running will not highlight its result when it
	 * finishes.
	 */
	public void close(boolean goToOriginalPage) {
		postReturn(true);
		if (mHighlighter != null) {
			mHighlighter.cancelHighlight(false);
		}
		
		if (goToOriginalPage) {
			EPUBRenderResult oldRenderResult = mHighlighter.getmOldResult();
			mHighlighter.gotoChapterPage(oldRenderResult);			
		}
	}


	// Set when the search is closed, so that a pending result is not shown afterwards.
	private boolean isReturn = false;
	private void postReturn(boolean noToastToHide) {
		isReturn = noToastToHide;
	}
	
	/**
	 * A null or empty key leaves the previous searcher and lastKey in place and returns false.
	 */
	private boolean initSearch(String key) {
		boolean status = true;
		if (key == null || key.length() == 0) {
			status = false;
		} else {
			lastKey = key;
			mSearcher = new EPUBBookContentReflowSearcher();
			CommonSearchOption searchOp = new CommonSearchOption();
			searchOp.pattern = key;
			mSearcher.intialize(mReflowView.getCurChapterNo(), mReflowView.getCurPageNo(),
					mReflowView.getDocWrapper(), searchOp);
		}
		return status;
	}

	/**
	 * Get next result found by search. If none was found so far, the search
	 * goes on in a background task.
	 */
	private synchronized void next() {
		// The flag is set before any work so a second tap cannot start a parallel task; on the
		// already-found path it is cleared at once, and on the task path onPostExecute or
		// onCancelled clears it.
		if (isSearchingTaskRunning()) {
			return;
		}
		setSearchingTaskState(true);
		if (mSearcher.haveNextSofar()) {
			EPUBBookContentReflowSearcher.SearchResultNode result = mSearcher.getNext(true);
			highlightCurrentResult(result);
			updateSearchBar();
			setSearchingTaskState(false);
		} else {
			(new SearchTask()).execute((Void) null);
		}
	}
	
	/**
	 * Get previous result found by search. If need search more of previous ones,
	 * this one won't do those things.
	 */
	private void previous() {
		// Moves back only among results already found and does not check the running-task flag; if
		// isReturn is set, it is consumed and the result is not shown.
		EPUBBookContentReflowSearcher.SearchResultNode result = mSearcher.getPrevious(true);
		
		if (isReturn) {
			isReturn = false;
		} else {
			highlightCurrentResult(result);
			updateSearchBar();
		}
	}
	
	private void highlightCurrentResult(EPUBBookContentReflowSearcher.SearchResultNode result) {
		// The result is remembered even when it is null or there is no view, so
		// refreshResultShowing repeats whatever was last requested.
		mCurResultShowing = result;
		if (mReflowView == null) {
			ReaderLog.e(TAG, "no place to show");
		} else {
			if (result != null) {
				mHighlighter.highlight(result.mChapterNo, result.mPageNo, result.mData);
			}
		}
	}	

	/**
	 * Search reflow book in background.
	 */
	private boolean startSearchInBook(String key) {
		// Returns true only when a SearchTask was started; an invalid key still updates the search
		// bar and clears the flag, so later searches are not blocked.
		boolean needToSearched = false;
		if (isSearchingTaskRunning()) {
			return needToSearched;
		}
		setSearchingTaskState(true);
		
		boolean status = initSearch(key);
		if (!status) {
			ReaderLog.e(TAG, "key is null or doc not property set!");
			updateSearchBar();
			setSearchingTaskState(false);
		} else {
			SearchTask searchTask = new SearchTask();
			searchTask.execute((Void) null);
			needToSearched = true;
		}
		return needToSearched;
	}
	
	private void postSearchOnce(ResultCodeOfBackgroundCourse result) {
		// The branch follows the searcher state: before the first result it either reports no
		// match, clears the spots and the remembered result, or shows the first result; after that
		// it either reports that the search is over or shows the next result.
		if (!mSearcher.isFirstGot()) {		// 该判断一定放在最前面，否则执行在前部分代码时”已经获得第一次的结果“
			if (mSearcher.isEmptyResult()) {
				updateSearchBar();
				if (mHighlighter != null) {
					mHighlighter.removeSpots();
				}
				mCurResultShowing = null;
				ReaderToast.getInstance().show(context, R.string.search_failed_prompt, true);
			} else {
				EPUBBookContentReflowSearcher.SearchResultNode node = mSearcher.getFirstResult();
				highlightCurrentResult(node);
				updateSearchBar();
			}
		} else if (!mSearcher.haveNext()) {
			mCurResultShowing = null;
			ReaderToast.getInstance().show(context, R.string.search_prompt_search_over, true);
			updateSearchBar();
		} else {
			EPUBBookContentReflowSearcher.SearchResultNode node = mSearcher.getNext(true);
			highlightCurrentResult(node);
			updateSearchBar();
		}
	}
	
	/**
	 * True only when scanning has finished and no unread result remains; while scanning goes on, a
	 * next result is treated as still possible.
	 */
	private boolean haveNoNextWhileSearchIsOver() {
		return (mSearcher.isSearchDone() && !mSearcher.haveNextSofar());
	}
	
	private SearchCallback searchCallback;
	
	private void updateSearchBar() {
		if (searchCallback != null) {
			APABIKIT_SEARCH_RESULT result;
			boolean havePrevious = mSearcher.havePrevious();
			boolean haveNoNext = haveNoNextWhileSearchIsOver();
			// The four combinations map to four codes; e.g. no previous result while more may
			// still be found (havePrevious false, haveNoNext false) gives NOPRE_HAVENEXT.
			if (!havePrevious && haveNoNext) {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
			} else if (havePrevious && haveNoNext) {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
			} else if (!havePrevious &&  !haveNoNext) {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
			} else{
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
			}
			searchCallback.onSearchResult(result);
		}
	}

	public void setSearchCallback(SearchCallback searchCallback) {
		this.searchCallback = searchCallback;
	}

	public void searchPrevious() {
		previous();
	}

	public void searchNext() {
		next();
	}

	enum ResultCodeOfBackgroundCourse {
		FOUND, NOT_FOUND, END_REACHED, CANCELLED, ERROR
	}
	

	private class SearchTask extends AsyncTask<Void, String, ResultCodeOfBackgroundCourse> {

		private ProgressDialog mProgressDialog = null;
		private volatile boolean mIsRunning = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cancelling the progress dialog stops the loop through mIsRunning and also cancels
			// the task, so onCancelled runs instead of onPostExecute.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mIsRunning = false;
					boolean bRet = cancel(true);
					if (bRet == false) {
						ReaderLog.e(TAG, "failed to cancel it!");
					}
				}
			});
			mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
			mProgressDialog.setMessage(context.getText(R.string.search_message_while_searching));
			mProgressDialog.show();
		}

		@Override
		protected ResultCodeOfBackgroundCourse doInBackground(Void... arg0) {
			// The whole scan holds the shared render lock, so code that synchronizes on it waits
			// until the task returns.
			synchronized (EPUBPageViewParent.EPUB_REDER_LOCK) {
				if (mSearcher == null) {
					ReaderLog.e(TAG, "null searcher!");
					return ResultCodeOfBackgroundCourse.ERROR;
				}
				String dimension = null;
					// mIsRunning is checked before each page, so a cancel takes effect within one
					// page; the task ends with FOUND at the first page where searchOnePage reports
					// a hit.
					do {
						if (!mIsRunning) { // 手动取消
							return mIsRunning ? ResultCodeOfBackgroundCourse.ERROR
									: ResultCodeOfBackgroundCourse.CANCELLED;
						}
						dimension = context.getString(R.string.dimension);
						publishProgress(dimension);
						if (mSearcher.searchOnePage()) {
							return ResultCodeOfBackgroundCourse.FOUND;
						}
					} while (!mSearcher.isSearchDone());
				// Scanning ended without a new hit: NOT_FOUND if nothing was found at all,
				// otherwise END_REACHED.
				return mSearcher.isEmptyResultSofar() ? ResultCodeOfBackgroundCourse.NOT_FOUND
						: ResultCodeOfBackgroundCourse.END_REACHED;
			}
		}

		@Override
		protected void onPostExecute(ResultCodeOfBackgroundCourse result) {
			super.onPostExecute(result);
			// The flag is cleared before postSearchOnce, and a pending isReturn is consumed here
			// so a search that was closed shows nothing.
			mProgressDialog.dismiss();
			setSearchingTaskState(false);
			if (isReturn) {
				isReturn = false;
			} else {
				postSearchOnce(result);		
			}
		}
		
		@Override
		protected void onCancelled() {
			// AsyncTask skips onPostExecute after cancellation, so the running flag has to be
			// cleared here, or later next and startSearchInBook calls would return at once.
			mIsRunning = false;
			setSearchingTaskState(false);
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Shows the text published from doInBackground before each page is scanned.
			mProgressDialog.setMessage(values[0]);
		}
	}
	
}
