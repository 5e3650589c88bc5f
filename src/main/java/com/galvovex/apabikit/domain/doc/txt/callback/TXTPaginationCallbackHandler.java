package com.galvovex.apabikit.domain.doc.txt.callback;

import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.txtkit.ITXTCallBackHandler;

/**
 * Passes the progress of the TXT pagination to a DividePageUpdater, and tells whether the
 * pagination is running. setIsStop(true) makes it stop at its next progress report.
 */
public class TXTPaginationCallbackHandler implements ITXTCallBackHandler {
	private DividePageUpdater mUpdater = null;
	private volatile boolean mIsStop = false;
	private volatile boolean mIsCallBacking = false;

	public void setUpdater(DividePageUpdater updater) {
		mUpdater = updater;
	}

	public void setIsStop(boolean isStop) {
		mIsStop = isStop;
	}

	// 分页是否正在进行
	public boolean getIsCallBacking() {
		return mIsCallBacking;
	}

	@Override
	public void onStart() {
		mIsCallBacking = true;
	}

	@Override
	public boolean onProgress(long current, long total) {
		if (mUpdater != null) {
			mUpdater.updateProgress((int) current, (int) total);
		}
		return !mIsStop;
	}

	@Override
	public void onEnd() {
		mIsCallBacking = false;
	}
}
