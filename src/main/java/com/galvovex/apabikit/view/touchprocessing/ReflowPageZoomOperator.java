/*
 * Applies pinch-zoom steps to a reflowable page by multiplying the showing PageView's scale by
 * each step's ratio. A step that would change the scale by less than 0.01 is reported to the
 * caller as not taken, so the caller keeps its old reference distance and the movement builds up.
 * While ZoomTouchResponser reports a zoom in progress, page refreshes and extra drawings are held
 * back. When the gesture ends, the pending state is cleared, the pages are refreshed for zoom, and
 * the view is redrawn if search is showing.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;

public class ReflowPageZoomOperator extends PageViewZoomOperator{

    private final static float THRESHOLD_FOR_ZOOM = 0.01f;
    /**
     * This flag is reset at the start of each onScale, set by onDistanceScaled, and read back
     * within the same call.
     */
    private boolean mStepTooSmall;
    
    public ReflowPageZoomOperator(ReadingViewHandler reflowReaderViewHandler) {
        super(reflowReaderViewHandler);
    }

    @Override
    boolean onScale(MultiMotionParam param, PointF midPoint) {
    	mStepTooSmall = false;
    	if (onDistanceScaled(param.getLastRatio())) {
    		//缩放时 后期绘制图片 比如 搜索框不在绘制
		   if (!ZoomTouchResponser.mIsZooming) {
			   refreshExtraDrawings();
		   }
		}
    	// A step that setScale refuses still returns true, so only a step that is too small keeps
    	// the caller's old distance.
    	return !mStepTooSmall;
    }

    protected boolean onDistanceScaled(float mRatio){
        PageView render = mHandler.getPageViewShowing();
        if (render != null) {
            float baseScale = render.getScale();
            float sc = baseScale * mRatio;
            // Changes below 0.01 in absolute scale are not taken yet: at scale 1.0 a ratio of 1.005
            // changes it by only 0.005.
            mStepTooSmall = Math.abs(baseScale - sc) < THRESHOLD_FOR_ZOOM;
            if(mStepTooSmall){
                return false;
            }
            
            if(!render.setScale(sc))
                return false;

            render.setPendingState();
            if (!ZoomTouchResponser.mIsZooming) {
            	ReadingViewHandler.getPageDatas().refreshPages();
			}
            return true;
       }
        return false;
    }

    @Override
    public String toString() {
        return "CEBXReflowPageZoomOperator";
    }

    @Override
    void onMultiTouchZoomingOver() {        
        restoreRenderParams(true);
        
        // UI callback
        refreshExtraDrawings();
    }

    // 缩放结束后，触发刷新界面
    private void refreshExtraDrawings() {
        if (mHandler.isSearchShowing()) {
            mHandler.refreshView();
        }
    }
    //清除render中缩放时的属性值，并刷新view
    private void restoreRenderParams(boolean refreshPagasDatas) {
        PageView render = mHandler.getPageViewShowing();
        
        // The pending state is cleared without checking it first, whereas the fixed-page operator
        // clears only a page that is pending.
        render.clearPendingState();
        
        if (refreshPagasDatas) {
            ReadingViewHandler.getPageDatas().refreshPagesOnZoom();
        }
    }
}
