package com.galvovex.apabikit.domain.doc.txt.callback;

import android.app.ProgressDialog;

import com.galvovex.txtkit.ITXTCallBackHandler;

/**
 * Shows the progress of a TXT search, in percent, on its progress dialog. setIsStop(true) makes
 * the search stop at its next progress report.
 */
public class TXTSearchCallbackHandler implements ITXTCallBackHandler {
	private ProgressDialog mProgressDialog = null;
	private volatile boolean mIsStop = false;

	public void setProgressDialog(ProgressDialog progressDialog) {
		mProgressDialog = progressDialog;
	}

	public void setIsStop(boolean isStop) {
		mIsStop = isStop;
	}

	@Override
	public void onStart() {
	}

	@Override
	public boolean onProgress(long current, long total) {
		if (mProgressDialog != null && total > 0) {
			mProgressDialog.setProgress((int) (current * 100 / total));
		}
		return !mIsStop;
	}

	@Override
	public void onEnd() {
	}
}
