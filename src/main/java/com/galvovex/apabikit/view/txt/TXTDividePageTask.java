package com.galvovex.apabikit.view.txt;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.txt.callback.TXTPaginationCallbackHandler;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.DividePageTask;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TXTDocWrapper;

/**
 * Runs native pagination of a TXT document in the background, then reports progress and the final
 * page count to the updater; any failure or a stop request gives -1.
 */
public class TXTDividePageTask extends DividePageTask {
	private TXTDocWrapper mDocWrapper = null;
	TXTPaginationCallbackHandler callbackHandler = new TXTPaginationCallbackHandler();
	private TPKDocInfo mDocInfo = new TPKDocInfo();
	private int dpi = 0;
	private int fontSize = 32;
	private String path = "";
	private String drdPath = "";
	private float density = 1f;
	private int offsetEqualNum = 0;
	private float lineGap;
	private float paraSpace;
	private int alignType;
	private float scale;
	private boolean isDivideFailed = false;
	/**
	 * Shared with stop(): dividePage notifies it once native pagination returns, which releases
	 * a caller waiting in stop().
	 */
	public static Object divideLock = new Object();

	public TXTDividePageTask(String path, float pageBoxWidth, float pageBoxHeight, float density, TXTDocWrapper docWapper) {
		super();
		this.pageWidth = pageBoxWidth;
		this.pageHeight = pageBoxHeight;
		this.path = path;
		this.density = density;
		lineGap = SettingsInfo.getInstance().getLineSpace();
		paraSpace = SettingsInfo.getInstance().getParagraphSpace();
		alignType = SettingsInfo.getInstance().getTXTSettings().getSnapMode();
		this.mDocWrapper = docWapper;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (!init()) {
			return -1;
		}
		if (isStoped()) {
			return -1;
		}
		if (!dividePage()) {
			return -1;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (isStoped()) {
			return;
		}
		if (result == 0) {
			// The page count is read from the wrapper only when pagination returned 0 and no stop
			// was requested.
			totoalCount = mDocWrapper.getPageCount();
			updater.updatePageNums(totoalCount);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isStoped()) {
			return;
		}
		// Both values[0] and values[1] are read, so each progress publish must pass at least two
		// values.
		updater.updateProgress(values[0], values[1]);
	}

	private boolean init() {
		return !isStoped();
	}

	private boolean getDividing() {
		if (callbackHandler.getIsCallBacking()) {
			return true;
		}
		return false;
	}

	public boolean dividePage() {
		long curTime = System.currentTimeMillis();
		callbackHandler.setUpdater(updater);
		if (mDocWrapper.nativePagination(callbackHandler) != 0) {
			synchronized (divideLock) {
				divideLock.notify();
			}
			return false;
		} else {
			synchronized (divideLock) {
				divideLock.notify();
			}
			curTime = System.currentTimeMillis() - curTime;
			Log.e("rendPage", "cost " + curTime + "ms  pageNum:" + totoalCount);
		}

		return true;
	}

	@Override
	public void stop() {
		super.stop();
		// stop() waits only while the callback handler reports pagination in progress; the stop
		// flag asks the handler to end early, and the wait ends when dividePage notifies. The
		// check is made again under the lock, so an end that comes first is not waited for.
		if (getDividing()) {
			callbackHandler.setIsStop(true);
			synchronized (divideLock) {
				try {
					if (getDividing())
						divideLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
