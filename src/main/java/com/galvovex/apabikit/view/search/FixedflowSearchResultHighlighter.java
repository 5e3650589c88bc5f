package com.galvovex.apabikit.view.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * Keeps the client-space rectangles of one search result and paints them over the page view
 * through ViewExtraDrawer.draw.
 */
public class FixedflowSearchResultHighlighter implements ViewExtraDrawer {
    private static final String TAG = "FixedflowSearchResultHighlighter";
    
    // reader view to decorate
    private PageView mFixedflowView = null;

    // fixed flow logic to show page which includes search results
    private PageDatasDeal mPageDatas = null;

    // rectangles in screen coordinates
    private ArrayList<Rect> mRects = null;

    //SNAPSHOT OF THE HIGHLIGHTED PAGE VIEW INFORMATION, USED TO RESTORE AFTER THE FULL SEARCH DONE
    private float mFixedScale = 0f;
    private long mCurPageNum = 0;
    private int mZoomType = 0;
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private boolean mBackuped = false;
    
    
    /**
     * construction, set the page data logic and the page view to decorate with
     * search result spots
     * 
     * @param pageDatas
     * @param fixedView
     */
    public FixedflowSearchResultHighlighter(PageDatasDeal pageDatas,
            PageView fixedView) {
        mPageDatas = pageDatas;
        mFixedflowView = fixedView;

        // Registering as the extra drawer is what makes the view call draw() below.
        // cancelHighlight undoes it.
        if (mFixedflowView == null) {
            ReaderLog.e(TAG, "no fixed view to decorate, null pointer!");
        } else {
            // decorate
            mFixedflowView.setExtraDrawer(this);
        }
    }

    /**
     * store the current position of the view
     */
    public void backupPosition(){
    	// Reset first, so that with no view a previous backup cannot be restored.
    	mBackuped = false;
    	
    	if (mFixedflowView != null) {
            /* store scale , zoom type and offset */
        	mCurPageNum =  mFixedflowView.getCurPage();
            mFixedScale = mFixedflowView.getScale();
            mZoomType =  mFixedflowView.getZoomType();
            // Offsets are stored as int, so any fractional part is dropped on restore.
            mOffsetX = (int) mFixedflowView.getOffsetX();
            mOffsetY = (int) mFixedflowView.getOffsetY();
            
            // The values above are taken before the zoom type is corrected, so restorePosition
            // returns to the state before the correction.
            mFixedflowView.correctZoomType(null);
            
            mBackuped = true;
        }
    }
    
    /**
     * restore to the stored position
     */
    public void restorePosition(){
    	if(mBackuped && mFixedflowView != null){
    		/* restore scale ,zoom type and offset */
            mPageDatas.gotoPage(mCurPageNum);
            mFixedflowView.setScale(mFixedScale);
            mFixedflowView.setZoomType(mZoomType);
            mFixedflowView.setOffsetX(mOffsetX);
            mFixedflowView.setOffsetY(mOffsetY);
            
    	}else{
    		ReaderLog.p(TAG, "not ready to restore !");
    	}
    }
    
    public void setmBackuped(boolean mBackuped) {
		this.mBackuped = mBackuped;
	}

	public long getmCurPageNum() {
		return mCurPageNum;
	}

	public void setmCurPageNum(long mCurPageNum) {
		this.mCurPageNum = mCurPageNum;
	}

    /**
     * set the search result rectangle highlighted , should store the current
     * postion first, to not influence the next searching
     * 
     * @param pageNo
     * @param searchResult
     */
    public void highlight(int pageNo, CommonSearchResult searchResult) {
        //原来的结果清掉
        if (mRects == null){
            // Old rectangles are dropped even if the new result has none, so stale spots never
            // stay on screen.
            mRects = new ArrayList<Rect>();
        }else{
            mRects.clear();
        }

        // 在当前页跳到显示的结果的那一页
        if (!searchResult.rects.isEmpty() && mFixedflowView != null) {// 存在需要的坐标信息时
            // searchResult.rects must not be null; it is dereferenced before the view check.
            mPageDatas.gotoPage(pageNo);
                
            // 坐标在数学坐标系与屏幕坐标系之间转换，存在一个要完全复制整个结构的开销, 要考虑到性能问题
            // 不加锁，因为因为视图要实际性的对coordinate的变化过程进行处理
            // copy deeply to make sure that the kernel action takes no effect
            // even if multithreading used
            ArrayList<CommonRect> searchResultRects = copyListDeeply(searchResult.rects);
                
            // convertToScreenCoords works on the rects in place, which is why it runs on the
            // copies and leaves the result's own rects unchanged.
            PageRender pageRender = mFixedflowView.getPageRender();
            if (pageRender != null && pageRender.isMathCoordsSystem()) {// 需要进行坐标系的变换时（当前默认更改上下2坐标）
                for (CommonRect e : searchResultRects) {
                    pageRender.convertToScreenCoords(e, pageNo);
                }
            }
                
            // The view is centred on the top-left of the first rect only. Other rects of a
            // multi-line hit may lie off screen.
            CommonRect firstRectInLogic = searchResultRects.get(0);
            
            FloatPoint leftTopInLogic = new FloatPoint(firstRectInLogic.left,
                    firstRectInLogic.top);
            
            Point leftTopInPage = mFixedflowView.logicToPage(leftTopInLogic);

            mPageDatas.refreshPages();

            mFixedflowView.updateOffsetWhenCenteredAs(leftTopInPage, false);

            // convert the rects to client coordinates
            for (CommonRect e : searchResultRects) {
                // This conversion comes after the offset update, so the stored rects match the
                // newly scrolled view.
                Rect rc = mFixedflowView.logicToClient(e);
                mRects.add(rc);
            }
            
            mPageDatas.refreshPages();
        } else {
            ReaderLog.e(
                    TAG,
                    "null or empty rects, or view not set!");
        }
    }

    private ArrayList<CommonRect> copyListDeeply(ArrayList<CommonRect> list){
        ArrayList<CommonRect> ret = new ArrayList<CommonRect>();
        
        for (CommonRect e : list) {
            CommonRect rect = new CommonRect(e);
            ret.add(rect);
        }
        
        return ret;
    }
    
    /**
     * just remove the search result rects
     */
    public void removeSpots() {
        // The drawer stays attached, so a later highlight shows again without re-registering.
        if (mRects != null) {
            mRects.clear();
        }

        if (mFixedflowView != null) {
            mPageDatas.refreshPages();
        }
    }
    
    /**
     * cancel highlight
     * @param returnToOldPos
     */
    public void cancelHighlight( boolean returnToOldPos) {
        if (mFixedflowView == null) {
            warningOfNullPointer();
        } else {
            // remove from view
            mFixedflowView.setExtraDrawer(null);

            // Only detaches the drawer. mRects is kept, and draws again if the drawer is set back.
            mPageDatas.refreshPages();
        }
    }
        
    private void warningOfNullPointer() {
        ReaderLog.e(TAG, "Null Pointer !!!");
    }

    // event from view
    @Override
    public void draw(Canvas canvas) {
        // Nothing is painted until highlight has filled the list.
        if (mRects != null && !mRects.isEmpty()) {
            Paint paint = new Paint();
            paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
            
            for (Rect e : mRects) {
                canvas.drawRect(e, paint);
            }
        }
    }
}
