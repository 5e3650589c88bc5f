/*
 * Passes single-touch events to a gesture detector, except for an up or cancel that the handler
 * takes as the end of an unfinished operation. A missing detector is created lazily from the
 * listener. With no listener, the event is only logged and reported as handled.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.view.MotionEvent;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReaderViewGestureDetector;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;

public class SinglePointTouchResponser extends TouchResponser {

	public SinglePointTouchResponser(ReadingViewGestureListener gestureListener, ReadingViewHandler readerViewHandler) {
		super(gestureListener, readerViewHandler);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
	    // An up consumed by the handler returns true without ever reaching the detector.
	    boolean result = true;
		if(processActionUp(e)){

		}else{
			if(null == mGestureDetector){
			  if(null == mGestureListener){
			    ReaderLog.e("SinglePointTouchResponser", "not ready");
			    return true;
			  }
			  mGestureDetector = new ReaderViewGestureDetector(null, mGestureListener, null);
			}
			result = mGestureDetector.onTouchEvent(e);
		}
		return result;
	}
	
}
