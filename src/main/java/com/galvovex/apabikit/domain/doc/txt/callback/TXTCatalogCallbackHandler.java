package com.galvovex.apabikit.domain.doc.txt.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvovex.txtkit.ITXTCallBackHandler;

/**
 * Passes the progress of the TXT catalog extraction to a Handler: what 1 at the start, what 0 with
 * the longs "current" and "total" while working, what 2 at the end. setIsStop(true) makes the
 * extraction stop at its next progress report.
 */
public class TXTCatalogCallbackHandler implements ITXTCallBackHandler {
	private Handler mHandler = null;
	private volatile boolean mIsStop = false;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setIsStop(boolean isStop) {
		mIsStop = isStop;
	}

	@Override
	public void onStart() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean onProgress(long current, long total) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(0);
			Bundle data = new Bundle();
			data.putLong("current", current);
			data.putLong("total", total);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
		return !mIsStop;
	}

	@Override
	public void onEnd() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
		}
	}
}
