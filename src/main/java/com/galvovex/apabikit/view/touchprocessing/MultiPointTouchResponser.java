/*
 * Routes the reading view's touch events, turning two-finger moves into zoom steps. Each event
 * first records the midpoint when a second finger goes down, and re-enables single-touch handling
 * on a strict multi-touch up. An up with an unfinished operation goes to the handler's onMotionUp.
 * Otherwise, a one-pointer event clears the stored pinch distance unless it comes within 200 ms of
 * the last zoom event. A multi-pointer event, unless a page scroller or volume view is being
 * dragged, disables single-touch on down and feeds the first two pointers' distance to a zoom
 * operator from the handler. The gesture detector sees every event, and true is always returned.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.compatibleapi.MultiTouchApiInvoker;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;

import java.util.Calendar;

public class MultiPointTouchResponser extends TouchResponser {

    private final String tag = "MultiPointTouchResponser";
    // the threshold time from multi-touch to the next single-touch, within which
    // the last distance of the multi-touch is kept
    private static final int THRESHOLD_MULTI_TO_SINGLE_SWITCH_TIME = 200;
    
    /**
     * The handler is asked for an operator on every zoom event; this returns null when no handler
     * is set.
     */
    protected PageViewZoomOperator getZoomOperator() {
        return mReaderHandler == null ? null : mReaderHandler
                .createZoomOperator();
    }

    public MultiPointTouchResponser(ReadingViewGestureListener gestureListener, ReadingViewHandler readerViewHandler) {
        super(gestureListener, readerViewHandler);
    }

    private Object mZoomingLock = new Object();

    /**
     * Holds the pixel distance between the two pointers at the last step that was taken. A value
     * of 0 means there is no reference yet, so the next move only records a distance.
     */
    private int mLastDist = 0;

    private PageViewZoomOperator.MultiMotionParam mZoomParam = new PageViewZoomOperator.MultiMotionParam();
    /**
     * Holds the time in milliseconds of the last zoom event that had an operator, or of a
     * single-touch event that arrived within the threshold of it.
     */
    private long mLastTimeMulTouch = 0;
    
    
    //是否在缩放
    public static boolean mOnZoom = false;


    // the middle point of the two pointers
    private PointF midPoint = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	mOnZoom = false;
    	// 第二指按下时记录两指的中点
    	if((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN){
    		midPoint = getMidPoint(e);
    	}

        clearMultiTouchStateIfUp(e);

        if (processActionUp(e)) {
            mGestureDetector.onTouchEvent(e);
        } else {
            int pointCount = MultiTouchApiInvoker.getInstance().getPointerCount(e);
            if (pointCount == 1) {
            	long curTime = Calendar.getInstance().getTimeInMillis();
            	// A single pointer within 200 ms extends the window and keeps mLastDist, so the
            	// pinch can carry on. For example, after a zoom at t=1000, a single touch at 1150
            	// keeps the distance and one at 1250 clears it.
            	if (curTime - mLastTimeMulTouch < THRESHOLD_MULTI_TO_SINGLE_SWITCH_TIME) {
                    mLastTimeMulTouch = curTime;
				}else{
				    mLastDist = 0;
				}
            	if (!ViewPagerScroll.mIsBeingDragged && !VolumeView.mIsBeingDragged ) {
				}
            } else {
            	//UFT 与UPP  动画滑动中，不让缩放
            	if (! (ViewPagerScroll.mIsBeingDragged || VolumeView.mIsBeingDragged)) {
            		mOnZoom = true;
                    setMultiTouchStateIfDown(e);
                    zoomByMultiTouch(e, midPoint);
				}
            }
            mGestureDetector.onTouchEvent(e);
        }
        return true;
    }
    
    /**
     *  Process the touch information when multi-touch    
     */
    
    private void zoomByMultiTouch(MotionEvent e, PointF midPoint) {
        PageViewZoomOperator zoomOperator = getZoomOperator();
        
        // Nothing happens while content is selected. The time is stamped before the action is
        // checked, so both moves and ups restart the 200 ms window.
        if (zoomOperator != null && !ReadingViewGestureListener.mSelectContent) {
        	mLastTimeMulTouch = Calendar.getInstance().getTimeInMillis();
            MultiTouchApiInvoker invoker = MultiTouchApiInvoker.getInstance();
            
            int action = invoker.getAction(e);
            
            if (invoker.isMultiTouchUp(action)) {
                onMultiTouchZoomingOver(zoomOperator);
            } else if (invoker.isActionMove(action)) {
                //限制临界资源
                synchronized (mZoomingLock) {
                    zoomOnPointsMoving(e, invoker, zoomOperator, midPoint);
                }
            }
        }
    }

    private void zoomOnPointsMoving(MotionEvent e,
            MultiTouchApiInvoker invoker, PageViewZoomOperator zoomOperator, PointF midPoint) {
    	// Only pointer indices 0 and 1 are read, so any further fingers are ignored. Coordinates
    	// are taken by index, and an index that differs from its pointer id is only logged.
    	Point[] mLastPoints00 = new Point[2];
        for (int ptrIdx = 0; ptrIdx < 2; ptrIdx++) {
            int ptrID = invoker.getPointerId(e, ptrIdx);
            if(ptrIdx != ptrID){
		            	ReaderLog.t(tag, "proved", "ptrIdx != ptrID");
            }
            mLastPoints00[ptrIdx] = new Point(invoker.getX(e, ptrIdx),invoker.getY(e, ptrIdx));
            
        }
        
        
        // The distance is truncated to whole pixels. A zero distance is skipped, so it never
        // becomes the reference length.
        int lenAfter = getDistance(mLastPoints00[0], mLastPoints00[1]);
        
        if (lenAfter != 0) {
            if (mLastDist == 0) {
                // uninitialized, only record the distance
                mLastDist = lenAfter;
            } else {
                // assign the values to {mZoomParam}, and invoke {zoomOperator.onScale}
                mZoomParam.currentLen = lenAfter;
                // lastLen is the distance of the last step taken, so steps too small to take add
                // up until one is taken.
                mZoomParam.lastLen = mLastDist;
                
                if (zoomOperator.onScale(mZoomParam, midPoint)) {
                    mLastDist = lenAfter;
                }
                
            }
        }

    }
    //得到中间点
    private PointF getMidPoint(MotionEvent event){
    	// Example: pointers at (10,20) and (30,60) give (20,40).
    	float x = (getX(event, 1) + getX(event, 0))/2;
    	float y = (getY(event, 1) + getY(event, 0))/2;
    	
    	return new PointF(x, y);
    }
    //得到x
    private float getX(MotionEvent event, int index){
    	return MultiTouchApiInvoker.getInstance().getX(event, index);
    }
    //得到y
    private float getY(MotionEvent event, int index){
    	return MultiTouchApiInvoker.getInstance().getY(event, index);
    }
    

    protected void onMultiTouchZoomingOver(PageViewZoomOperator zoomOperator) {
        if (zoomOperator != null) {
            zoomOperator.onMultiTouchZoomingOver();
        }
    }

    //获取两点间的距离
    static int getDistance(Point a, Point b) {
        // Example: (0,0) and (3,4) give 5, while (0,0) and (1,1) give 1 because the root is
        // truncated.
        int dx = a.x - b.x, dy = a.y - b.y;
        
        return (int) Math.sqrt(dx*dx + dy*dy);
    }

    /**
     *  if multi-touch down, notify the {gestureListener} to disable single-touch functionality
     */
    protected boolean setMultiTouchStateIfDown(MotionEvent e) {
        // Returns true only on a multi-touch down, after telling the listener to stop single-touch
        // handling until clearMultiTouchStateIfUp turns it back on.
        boolean isDown = isActionDown(e);
        if (isDown) {
            mGestureListener.setOperationState(false);
            return true;
        }
        return false;
    }

    
    private void clearMultiTouchStateIfUp(MotionEvent e) {
        boolean mt_up = isStrictMultiTouchUp(e);
        if (mt_up) {
            mGestureListener.setOperationState(true);
        }
    }

    
    @Override
    protected boolean isActionUp(MotionEvent e) {
        // Overriding this makes processActionUp react to the invoker's multi-touch up rather than
        // only to ACTION_UP or ACTION_CANCEL.
        return e != null && MultiTouchApiInvoker.getInstance().isMultiTouchUp(e.getAction());
    }

    private boolean isStrictMultiTouchUp(MotionEvent e) {
        return e != null && MultiTouchApiInvoker.getInstance().isStrictMultiTouchUp(e.getAction());
    }

    //判断是否有touch down
    @Override
    protected boolean isActionDown(MotionEvent e) {
        return e != null && MultiTouchApiInvoker.getInstance().isMultiTouchDown(e.getAction());
    }
}
