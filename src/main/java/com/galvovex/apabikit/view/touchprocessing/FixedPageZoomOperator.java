/*
 * Applies pinch-zoom steps to a fixed-layout page. Each step's ratio is multiplied into the
 * showing PageView's scale, and the result must stay strictly between the current page's minimum
 * and maximum scale. When a step is taken, the same ratio is applied around the pinch midpoint to
 * the shared clear and fuzzy matrices, to the page offset and to its width and height, and then
 * the animation view is invalidated. When the gesture ends, the pending state is cleared, a scale
 * below the minimum is raised back to it, the pages are refreshed, and the view is redrawn if
 * search is showing. onScale always returns true, so the caller treats every step as taken.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;

public class FixedPageZoomOperator extends PageViewZoomOperator{

    public FixedPageZoomOperator(ReadingViewHandler readingViewHandler) {
        super(readingViewHandler);
    }

    @Override
    boolean onScale(MultiMotionParam param, PointF midPoint) {
    	// Returning true whatever happens makes the caller move its reference distance on every
    	// move, so each ratio is relative to the previous move only.
    	if (!onDistanceScaled(param.getLastRatio(), midPoint)) {
        }
        return true;
    }

    protected boolean onDistanceScaled(float mLastRatio, PointF midPoint){
	    ReaderLog.e("CEBXFixedPageZoomOperator", " onDistanceScaled zoom drawing");
        PageView pageView = mHandler.getPageViewShowing();
        if (pageView == null) {
    	    ReaderLog.e("CEBXFixedPageZoomOperator", "pageView == null");
            return false;
        }
        float originalScale = pageView.getScale();
        
        // 已是最小比例时不再缩小
        if (originalScale == ReadingViewHandler.getPageDatas().mCurPage.getMinScale()) {
            if (mLastRatio < 1) return false;
        }
        
        float sc = mLastRatio * originalScale;
        
        // A rejected target still returns true, so the caller moves its reference distance forward
        // and the rejected part of the pinch is dropped rather than accumulated.
        if (!canScale(sc))
            return true;
        if (!pageView.setScale(sc))
            return true;

        float offsetX = midPoint.x;
        float offsetY = midPoint.y;
        // Both matrices get the same ratio about the same point, so they stay in step with each
        // other.
        ReadingViewHandler.getPageDatas().mClearMatrix.postScale(mLastRatio, mLastRatio, offsetX, offsetY);
        ReadingViewHandler.getPageDatas().mFuzzyMatrix.postScale(mLastRatio, mLastRatio, offsetX, offsetY);
        pageView.setZoomType(4);
        pageView.setPendingState();
        refreshOffset(mLastRatio,offsetX,offsetY);
		refreshPageViewWH(mLastRatio);
        ReadingViewHandler.getPageDatas().getAnimationView().postInvalidate();
	    return true;
    }
  //更新pageview的偏移量
    private void refreshOffset(float mLastRatio, float offsetX, float offsetY) {
        PageView mCurPage = ReadingViewHandler.getPageDatas().mCurPage;
        // Example: with offsetX 100, midpoint x 200 and ratio 1.5, this gives (100 + 200) * 1.5 -
        // 200 = 250.
        float newOffsetX = (mCurPage.getOffsetX() + offsetX) * mLastRatio - offsetX;
        float newOffsetY = (mCurPage.getOffsetY() + offsetY) * mLastRatio - offsetY;         
        // getOffsetX still returns the old value here, because setOffsetX runs below; in the
        // example above, a page that does not fill the width ends at 250 - 100 = 150.
        if (!ReadingViewHandler.getPageDatas().isFillWidth()) {
        	newOffsetX -= ReadingViewHandler.getPageDatas().mCurPage.getOffsetX();
		}
        if (!ReadingViewHandler.getPageDatas().isFillHeight()) {
        	newOffsetY -= ReadingViewHandler.getPageDatas().mCurPage.getOffsetY();
		}
        mCurPage.setOffsetX(newOffsetX);
        mCurPage.setOffsetY(newOffsetY);
    }
    //更新pageview的宽和高
    private void refreshPageViewWH(float mLastRatio) {
    	PageView mCurPage = ReadingViewHandler.getPageDatas().mCurPage;
    	// The cast truncates: a height of 1001 at ratio 1.1 gives 1101.1 and is stored as 1101.
    	mCurPage.setPageViewHeight((int)(mCurPage.getPageViewHeight() * mLastRatio));
        mCurPage.setPageViewWidth((int)(mCurPage.getPageViewWidth() * mLastRatio));
	}
    
    
    /**
     * Both bounds are exclusive. A target at or below the minimum snaps the showing page to the
     * minimum and is refused; for example, with minimum 1.0, scale 1.05 and ratio 0.9, the target
     * is 0.945 and the page is set to 1.0. A target at or above the maximum is refused with no
     * change.
     */
    private boolean canScale(float sc) {
        float f = ReadingViewHandler.getPageDatas().mCurPage.getMinScale();
        if (sc <= f) {
        	mHandler.getPageViewShowing().setScale(f);
            return false;
        }
        f = ReadingViewHandler.getPageDatas().mCurPage.getMaxScale();
        if (sc >= f) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "CEBXFixedPageZoomOperator";
    }

    @Override
    void onMultiTouchZoomingOver() {
        //首先结束render参数设定，其次才刷新额外的绘制
        restoreRenderParams(false);
        restoreBoundScale();
        // UI callback
        refreshExtraDrawings();
    }

    // 缩放结束后，触发刷新界面
    private void refreshExtraDrawings() {
        if (mHandler.isSearchShowing())
            mHandler.refreshView();
    }

    //restore the scale to be within its lower bound
    protected void restoreBoundScale() {
        // The pages are refreshed whether or not the scale was out of bounds. Only a scale below
        // the page's own minimum is first reset to that minimum and has its zoom type recomputed.
        PageView render = mHandler.getPageViewShowing();
        if (render != null) {
            float minS = render.getMinScale();
            float cur = render.getScale();

            if (cur < minS) {
                render.setScale(minS);
                render.correctZoomType(null);
                int zoomType = render.getZoomType();
                if (zoomType == 2
                    || zoomType == 1) {

                }else{
                    ReaderLog.e("CEBXFixedPageZoomOperator", "program error.");
                }

                // refresh pages
                ReadingViewHandler.getPageDatas().refreshPages();
            }else{
                // refresh pages
                ReadingViewHandler.getPageDatas().refreshPages();
            }
        }
    }

    //恢复render的参数为非放大阶段的通常参数
    private void restoreRenderParams(boolean refreshPages) {
         PageView render = mHandler.getPageViewShowing();
         // Only a page left pending by onDistanceScaled is cleared, and the pages are refreshed
         // only in that case and only when asked.
         if (render.isPendingState()) {
             render.clearPendingState();
             
             if (refreshPages) {
                 // refresh pages
                 ReadingViewHandler.getPageDatas().refreshPages();
             }
         }
    }

}
