/*
 * Base for touch responders. It holds the reading-view handler, the gesture listener, and a
 * gesture detector built from that listener at construction. It also decides whether an event is
 * an up that finishes a pending operation, while subclasses supply onTouchEvent and may widen the
 * up and down tests.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.view.MotionEvent;

import com.galvovex.apabikit.view.ReaderViewGestureDetector;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;

public abstract class TouchResponser {

	protected ReadingViewHandler mReaderHandler = null;
	protected ReadingViewGestureListener mGestureListener = null;
	protected ReaderViewGestureDetector mGestureDetector = null;

	public TouchResponser(ReadingViewGestureListener gestureListener, ReadingViewHandler readerViewHandler){
		setGestureListener(gestureListener);
		setReaderViewHandler(readerViewHandler);
	}

	/**
	 * This is true after construction, because setGestureListener creates a detector every time it
	 * runs.
	 */
	public boolean isReady(){
		return null != mGestureDetector;
	}

	private void setReaderViewHandler(ReadingViewHandler readerViewHandler){
		mReaderHandler = readerViewHandler;
	}
	
	
	private void setGestureListener(ReadingViewGestureListener gestureListener){
		mGestureListener = gestureListener;
		// The detector is built even when the listener is null, and it gets null for its other two
		// arguments.
		mGestureDetector = new ReaderViewGestureDetector(null, mGestureListener, null);
	}
	
	
	public abstract boolean onTouchEvent(MotionEvent e); 
	
	
	protected boolean processActionUp(MotionEvent e) {
		// An up goes to onMotionUp only when the handler has an unfinished operation, and the
		// value onMotionUp returns decides whether the caller treats the event as consumed.
		// mReaderHandler must be non-null by the time an up arrives.
		return 	isActionUp(e) && mReaderHandler.haveUnfinishedOperation() ?
			    mReaderHandler.onMotionUp(e) : false;
	}

	
	
	protected boolean isActionUp(MotionEvent e){
		// The action is compared unmasked, so only the plain ACTION_UP and ACTION_CANCEL codes
		// match.
		return e != null && (e.getAction() == android.view.MotionEvent.ACTION_CANCEL 
				|| e.getAction() == android.view.MotionEvent.ACTION_UP);
	}
	
	
	protected boolean isActionDown(MotionEvent e){
		return e != null && e.getAction() == android.view.MotionEvent.ACTION_DOWN;
	}


   
}
