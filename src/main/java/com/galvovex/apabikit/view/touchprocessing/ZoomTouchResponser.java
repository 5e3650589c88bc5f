/*
 * Tracks a pinch on the displayed page image and builds a scale matrix around the midpoint of the
 * two fingers. When the page animation setting is 3, the target is the volume image, whose bitmap
 * is reloaded from the current page data for reflow; otherwise it is the pager's current object.
 * The matrix is applied live only for reflow pages while zooming. On an up or pointer up, the
 * matrix is handed to the shared page data with the original-drawing flag set, and a fresh matrix
 * is started. The static mIsZooming and mZoomDealing flags let other classes see that a zoom is in
 * progress.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.compatibleapi.MultiTouchApiInvoker;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;

public class ZoomTouchResponser {

	private PointF startPoint = new PointF();  
    private Matrix matrix = new Matrix();  
    /**
     * This is a snapshot of matrix taken when a gesture starts. Each move rebuilds matrix from it,
     * so the scales do not compound.
     */
    private Matrix currentMatrix = new Matrix();  
    private PointF midPoint;  
    
	
    private static final int NONE = 0;  
    private static final int DRAG = 1;  
    private static final int ZOOM = 2;
	
    /**
     * Set when a second finger goes down more than MIN_DISTANCE away, and cleared on up, pointer
     * up or cancel. ReflowPageZoomOperator holds back refreshes while it is set.
     */
    public static boolean mIsZooming = false;

    /**
     * Set together with mIsZooming, but cleared only on up or cancel, so it stays true after a
     * pointer up until the last finger lifts.
     */
    public static boolean mZoomDealing = false;
    
    
    /**
     * Fingers closer than 5 pixels neither start a zoom nor change the matrix.
     */
    private final float MIN_DISTANCE = 5.0f;
    
    private int type = NONE; 
    private float startDist;  	
    
	public ZoomTouchResponser() {
	}
	

	public boolean onTouchEvent(final MotionEvent event){
		// While content is selected or something is being dragged, the event is ignored but still
		// returned as handled.
		if (ReadingViewGestureListener.mSelectContent || ViewPagerScroll.mIsBeingDragged ||
        		VolumeView.mIsBeingDragged) {
			return true;
		}
		 ImageView dispalyImageView = null;
		 if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation()==3) {
			 dispalyImageView = ReadingViewHandler.getPageDatas().mVolume;
			 if (ReadingViewHandler.getPageDatas().isReflow()) {
				 // For reflow, the event is dropped when there is no volume view or no current
				 // page bitmap.
				 if (dispalyImageView==null || ReadingViewHandler.getPageDatas().mCurPageData==null) {
					 return true;
				 }
				 dispalyImageView.setImageBitmap(ReadingViewHandler.getPageDatas().mCurPageData);
			}
		} else {
			dispalyImageView = ReadingViewHandler.getPageDatas().mViewPager.getCurObject();
		}
		
    switch (event.getAction() & MotionEvent.ACTION_MASK) {  
    	case MotionEvent.ACTION_DOWN:  
            currentMatrix.set(matrix);
            startPoint.set(event.getX(), event.getY());  
            type = DRAG;
            break;  
        case MotionEvent.ACTION_POINTER_DOWN:  
        	startDist = distance(event); 
        	if (startDist > MIN_DISTANCE) {
        		currentMatrix.set(matrix);  
        		type = ZOOM; 
	            mIsZooming = true;
	            mZoomDealing = true;
	            midPoint = midPoint(event);
			}
            break;  
        case MotionEvent.ACTION_UP:  
        	// The handed-over object now belongs to the page data, and replacing matrix afterwards
        	// keeps later gestures from changing it.
        	ReadingViewHandler.getPageDatas().mMatrix =  matrix;
        	ReadingViewHandler.getPageDatas().mDisplay_OriginalDrawing = true;
        	matrix = new Matrix();
        	if (mIsZooming) {
				mIsZooming = false;
			}
        	if (mZoomDealing) {
        		mZoomDealing = false;
			}
            break;  
        case MotionEvent.ACTION_CANCEL:
        	type = NONE;
        	mIsZooming = false;
        	mZoomDealing = false;
            break;
        case MotionEvent.ACTION_POINTER_UP: 
        	// A pointer up also hands over the matrix and ends the zoom, so a pinch resumed with
        	// another finger starts from a new matrix.
        	type = NONE;
        	ReadingViewHandler.getPageDatas().mMatrix =  matrix;
            ReadingViewHandler.getPageDatas().mDisplay_OriginalDrawing = true;
            matrix = new Matrix();
            if (mIsZooming) {
    				mIsZooming = false;
    		}
            break;  
        case MotionEvent.ACTION_MOVE:  
            if (type == DRAG) {
            	
              } else if (type == ZOOM) {  
                float endDist = distance(event);  
                if (endDist > MIN_DISTANCE) {  
                    matrix.set(currentMatrix);  
                    // The scale is relative to the start distance, not to the last move. For
                    // example, fingers 100 px apart at the start and 150 px apart now give 1.5,
                    // applied to the snapshot.
                    float scale = endDist / startDist;  
                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);  
                }  
            }  
            break;  
        }
	    // Live feedback is given only for reflow pages while zooming; otherwise the matrix reaches
	    // the page data only on an up.
	    if(type != DRAG && ReadingViewHandler.getPageDatas().isReflow() && mIsZooming) {
			dispalyImageView.setImageMatrix(matrix);
		}
	    
        return true;  
    }
	
	
	private float distance(MotionEvent event) {  
		float x = getX(event, 1) - getX(event, 0);   
	    float y = getY(event, 1) - getY(event, 0);   
	    // Example: pointers at (0,0) and (30,40) give 50.
	    return FloatMath.sqrt(x * x + y * y);   
       }
	private PointF midPoint(MotionEvent event){
		float x = (getX(event, 1) + getX(event, 0))/2;
    	float y = (getY(event, 1) + getY(event, 0))/2;
    	
    	return new PointF(x, y);
	}
	
	private float getX(MotionEvent event, int index){
    	return MultiTouchApiInvoker.getInstance().getX(event, index);
    }
	private float getY(MotionEvent event, int index){
    	return MultiTouchApiInvoker.getInstance().getY(event, index);
    }
}
