/*
 * Keeps the state of a text selection on a page: the selected text and rectangles, a front and a
 * tail handle, and which of them the last touch hit. Subclasses supply selecting all, hitting
 * words, readiness and updating the selection when a handle moves. A touch first goes through
 * hitHandle, which sets mHitState. moveHandle then moves the end that state names, refuses to let
 * it pass the other handle, and repositions both handles from the selection's new rectangles.
 */
package com.galvovex.apabikit.readingdata;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.defs.FrontHandle;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.readingdata.defs.TailHandle;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.commondef.CommonRect;

public abstract class TextSelector {
	protected FrontHandle mFrontHandle = new FrontHandle();
	protected TailHandle mTailHandle = new TailHandle();
	
	/**
	 * The last hit result. moveHandle reads it to decide which end moves, and only eFrontHandle or
	 * eTailHandle enable moving.
	 */
	protected HitStatus mHitState = HitStatus.eNothing;
	protected SelectedInfo mSelectionInfo = new SelectedInfo();
	
	public void setSelectionAnchor(Bitmap bmp) {
    	mFrontHandle.setAnchorBmp(bmp);
    	mTailHandle.setAnchorBmp(bmp);			
	}
	
	public boolean isAnchorBmpSet() {
		return mFrontHandle.isAnchorBmpSet();
	}
	
	public boolean selectAll(boolean showHandlesIfCan){		
		// Handles are placed only when selection succeeded and showHandlesIfCan is set; otherwise
		// they are cleared, even though the selection may stand. The hit state is reset either
		// way, so no handle stays active.
		boolean ret = doSelectAllContent();		
		if(ret && showHandlesIfCan)
			updateHandlesPos();
		else {
			clearHandleData();
		}
	
		mHitState = HitStatus.eNothing;
		return ret;
	}
	
	abstract public boolean doSelectAllContent();
		
	public String getCurSelectedText() {
		return !haveSelected() ? null : mSelectionInfo.text;
	}
	
	public boolean haveSelected() {
		return mSelectionInfo != null && mSelectionInfo.isValid();
	}
	
	public abstract boolean hitWords(FloatPoint pt, boolean keepSelection);
	
	/* 
	 * Summary: updates the hit state and the handle colors.
	 * return: [mHitState]  FrontHandle/TailHandle for handle hit,
	 *              otherwise the previous state if doNotUpdateHandleWhenHitLost,
	 *              else the result of hitTest.
	 */
	
	public HitStatus hitHandle(FloatPoint pt, boolean doNotUpdateHandleWhenHitLost) {
		HitStatus result;
        // A handle hit always replaces the state. A miss replaces it only when
        // doNotUpdateHandleWhenHitLost is false, so the previously hit handle stays active.
        // Colours follow whichever state results.
        result = hitTest(pt);
        if (result.isSideHit()) {
        	mHitState = result;
        	updateHandleColor(mHitState);
        	return mHitState;
        }
        		  	
	  	if(!doNotUpdateHandleWhenHitLost)
	  	{
	  		mHitState = result;
	  	}
	  		
	  	updateHandleColor(mHitState);
	  	return mHitState;
	}
	
	// not including modifying handle colors
	public HitStatus hitTest(FloatPoint pt) {
		HitStatus status;
		// Checks the front handle, then the tail handle, then the selected area, so a handle
		// overlapping the selection takes precedence.
		FloatPoint pos = clonePoint(pt);
		if (mFrontHandle.hit(pos))
			status = HitStatus.eFrontHandle;
		else if (mTailHandle.hit(pos))
			status = HitStatus.eTailHandle;
		else if (hitSelectedTest(pos))
			status = HitStatus.eContent;
		else
			status = HitStatus.eNothing;
		return status;
	}

	public boolean hitSelectedTest(FloatPoint pt) {
		return pt == null || !haveSelected() ? false : mSelectionInfo.contains(pt.x, pt.y);
	}

	public void clearSelected() {
		clearHandleData();
		mHitState = HitStatus.eNothing;
		if (mSelectionInfo != null)
			mSelectionInfo.clear();
	}

	public void clearHandleData() {
		mFrontHandle.clear();
		mTailHandle.clear();
	}

	protected void updateHandleColor(HitStatus hitState) {
		if (hitState == HitStatus.eFrontHandle) {
			mFrontHandle.updateColor(true);
			mTailHandle.updateColor(false);
		} else if (hitState == HitStatus.eTailHandle) {
			mFrontHandle.updateColor(false);
			mTailHandle.updateColor(true);
		} else {
			mFrontHandle.updateColor(false);
			mTailHandle.updateColor(false);
		}
	}
	
    public SelectedInfo getSelectedInfo() {
    	return mSelectionInfo;
    }
    
    public abstract HitStatus getHitState();
    
    public FrontHandle getFrontHandle() {
    	return mFrontHandle;
    }
    
    public TailHandle getTailHandle() {
    	return mTailHandle;
    }
    
    public boolean moveHandle(FloatPoint target) {
    	boolean result = false;
		// Sets the gesture listener's static mSelectContent flag: false when no handle is active,
		// true otherwise. A move that would take the front past the tail, or the tail before the
		// front, returns false and leaves the selection and handles unchanged.
		if (isReadyForSelection()) {
            if (!hasActivatedSide()) // no handle is active, do not allow select
            	ReadingViewGestureListener.mSelectContent = false;
            else { 
            	ReadingViewGestureListener.mSelectContent = true;
                
                FloatPoint dest = clonePoint(target);
                if (isHeadActivated()) {
                	if (isPointAfterTailHandle(dest))
                		return result;
                	updateSelectionInfoWhenHeadMovedTo(dest);
                } else {
                    if (isPointBeforeFrontHandle(dest))
                    	return result;
                    updateSelectionInfoWhenEndMovedTo(dest);                  
                }
                result = updateHandlesPos();
            } 
		}
		return result;
    }

    abstract protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint pt);
    abstract protected void updateSelectionInfoWhenEndMovedTo(FloatPoint pt);

    public abstract boolean isReadyForSelection();

	public boolean getBoundingBoxOfSelected(Rect rect, PageView coordConverter) {
		boolean result = false;
		// Fills only rect.top and rect.bottom; left and right keep their old values. The vertical
		// extent comes from the handles when both are valid, else from the selection's bounding
		// box, and is then converted to client coordinates.
		if (haveSelected()) {
			CommonRect docRect = new CommonRect();
			if (mFrontHandle.isValid() && mTailHandle.isValid()) {
				docRect.top = mFrontHandle.getTop();
				docRect.bottom = mTailHandle.getBottom();
			} else if (!mSelectionInfo.getBoundingBox(docRect))
				return result;
			Rect clientRect = coordConverter.logicToClient(docRect);
			if (clientRect != null) {
				rect.top = clientRect.top;
				rect.bottom = clientRect.bottom;
				result = true;
			}
		}
		return result;
	}    

    protected boolean updateHandlesPos() {
    	boolean result;
    	// Both handles are positioned from the same rectangle list; with no valid selection they
    	// keep their previous positions.
    	if (!haveSelected()) 
    		result = false;
    	else {
    		mFrontHandle.updatePos(mSelectionInfo.rects);
    		mTailHandle.updatePos(mSelectionInfo.rects);
    		result = true;
    	}
    	return result;
    }    
    
    protected boolean isHeadActivated() {
		return this.mHitState == HitStatus.eFrontHandle ;
	}
    
    protected boolean isTailActivated() {
		return this.mHitState == HitStatus.eTailHandle ;
	}
    
    protected boolean hasActivatedSide() {
		return isHeadActivated() || isTailActivated();
	}
    
    protected FloatPoint clonePoint(FloatPoint pt) {
    	return new FloatPoint(pt.x, pt.y);
    }
    
    protected boolean isPointBeforeFrontHandle(FloatPoint pt) {
    	// True for points above the front handle's top, or inside its vertical band at or left of
    	// its x. A point left of the first character therefore counts as before it.
    	return  pt.y < mFrontHandle.getTop() 
    			|| (pt.y >= mFrontHandle.getTop() && pt.y <= mFrontHandle.getBottom()
    					&& pt.x <= mFrontHandle.getX()); // 字符左侧的所有区域都选择为最左端元素
    }

    protected boolean isPointAfterTailHandle(FloatPoint pt) {
    	// Mirrors isPointBeforeFrontHandle: true at or below the tail handle's bottom, or inside
    	// its band at or right of its x.
    	return  pt.y >= mTailHandle.getBottom() 
    			|| (pt.y >= mTailHandle.getTop() && pt.y <= mTailHandle.getBottom()
    					&& pt.x >= mTailHandle.getX());
 	}
}
