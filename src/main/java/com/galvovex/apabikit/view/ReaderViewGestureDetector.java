package com.galvovex.apabikit.view;

import android.content.Context;
import android.os.Handler;

/**
 * The reader's gesture detector is the platform's GestureDetector; the listener interfaces are
 * the platform ones under the reader's names.
 */
public class ReaderViewGestureDetector extends android.view.GestureDetector {

	public interface OnGestureListener extends android.view.GestureDetector.OnGestureListener {
	}

	public interface OnDoubleTapListener extends android.view.GestureDetector.OnDoubleTapListener {
	}

	/**
	 * The listener is also taken as the double-tap listener when it is one.
	 */
	public ReaderViewGestureDetector(Context context, OnGestureListener listener, Handler handler) {
		super(context, listener, handler);
	}
}
