/*
 * Handles text selection on an EPUB page: the selection info holds rectangles, and the front and
 * tail handles are repositioned from them after every change. A touch first goes through hitWords
 * to create the selection, then hitHandle records which handle is active in mHitState, and
 * moveHandle drags the matching corner of the first rect while refusing to let the handles cross.
 * draw paints the handles and then the selection rects, shifted into client coordinates.
 */
package com.galvovex.apabikit.view.epub.readingdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.FrontHandle;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.readingdata.defs.TailHandle;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class EPUBTextSelector extends TextSelector {
	
	private int rectColor = GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR;

	
	/**
	 * Ready only once a valid selection exists; moveHandle returns false before that.
	 */
	@Override
	public boolean isReadyForSelection(){
		return haveSelected();
	}

	@Override
	public boolean doSelectAllContent() {
		return false;
	}
	
	@Override
	public void setSelectionAnchor(Bitmap bmp){
		mFrontHandle.setAnchorBmp(bmp);
		mTailHandle.setAnchorBmp(bmp);
	}
	
	@Override
	public boolean isAnchorBmpSet(){
		return mFrontHandle.isAnchorBmpSet();
	}
	
	/**
	 * Since doSelectAllContent here returns false, the else branch runs: the handle data is
	 * cleared, the hit state is reset and false is returned, whatever showHandlesIfCan is.
	 */
	@Override
	public boolean selectAll(boolean showHandlesIfCan) {
		boolean ret = doSelectAllContent();
		if(ret&&showHandlesIfCan){
			updateHandlesPos();
		}else{
			clearHandleData();
		}
		mHitState = HitStatus.eNothing;
		return ret;
	}

	@Override
	public String getCurSelectedText() {
		if(!haveSelected()){
			return null;
		}
		return mSelectionInfo.text;
	}

	@Override
	public HitStatus getHitState() {
		return mHitState;
	}

	/**
	 * Builds a 200-by-80 rectangle whose top-left corner is the touch point, e.g. a touch at (100,
	 * 300) gives left 100, top 300, right 300, bottom 380. It replaces any existing selection, and
	 * the handles are then moved onto it.
	 */
	@Override
	public boolean hitWords(FloatPoint pt, boolean keepOldIfMiss) {
		SelectedInfo dest = new SelectedInfo();
		ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
		CommonRect rect = new CommonRect();
		rect.bottom = pt.y+80;
		rect.top = pt.y;
		rect.right = pt.x+200;
		rect.left = pt.x;
		rects.add(rect);
		dest.rects = rects;
		dest.text = "我是一个好人，测试epub选取中";
		mSelectionInfo = dest;
		return updateHandlesPos();
	}

	@Override
	public boolean haveSelected() {
		return (mSelectionInfo != null && mSelectionInfo.isValid());
	}

	/**
	 * A handle hit always becomes the active state; a miss overwrites it only when
	 * doNotUpdateHandleWhenHitLost is false, so a drag that slips off a handle can keep that
	 * handle active. Colors are refreshed in both cases.
	 */
	@Override
	public HitStatus hitHandle(FloatPoint pt, boolean doNotUpdateHandleWhenHitLost) {
		HitStatus ret = hitTest(pt);
		if(ret.isSideHit()){		// front handle or tail handle hit
			mHitState = ret;
			updateHandleColor(mHitState);
		}else{
			if(!doNotUpdateHandleWhenHitLost){
				mHitState = ret;
			}
			updateHandleColor(mHitState);
		}
		return mHitState;
	}

	/**
	 * Checks run front handle, tail handle, then selected content, so where areas overlap the
	 * front handle wins.
	 */
	@Override
	public HitStatus hitTest(FloatPoint pt) {
		pt = clonePoint(pt);		// copy the point
		if (mFrontHandle.hit(pt)) {
			return HitStatus.eFrontHandle;
		} else if (mTailHandle.hit(pt)) {
			return HitStatus.eTailHandle;
		} else if (hitSelectedTest(pt)) {
			return HitStatus.eContent;
		} else {
			return HitStatus.eNothing;
		}

	}

	/**
	 * False for a null point or when there is no valid selection; otherwise the selection's own
	 * containment test decides.
	 */
	@Override
	public boolean hitSelectedTest(FloatPoint pt) {
		return (pt != null) && haveSelected() ? mSelectionInfo.contains(pt.x, pt.y)
				: false;
	}

	/**
	 * Handles are cleared and the hit state is reset even when no selection info exists.
	 */
	@Override
	public void clearSelected() {
		clearHandleData();
		mHitState = HitStatus.eNothing;
		if (mSelectionInfo != null)
			mSelectionInfo.clear();
	}

	@Override
	public void clearHandleData() {
		mFrontHandle.clear();
		mTailHandle.clear();
	}

	/**
	 * Only the handle matching the hit state is highlighted; a content hit or a miss leaves both
	 * unhighlighted.
	 */
	@Override
	protected void updateHandleColor(HitStatus hitState) {
		if(hitState == HitStatus.eFrontHandle){
			mFrontHandle.updateColor(true);
			mTailHandle.updateColor(false);
		}else if(hitState == HitStatus.eTailHandle){
			mFrontHandle.updateColor(false);
			mTailHandle.updateColor(true);
		}else{
			mFrontHandle.updateColor(false);
			mTailHandle.updateColor(false);
		}		
	}

	@Override
	public SelectedInfo getSelectedInfo() {
		return mSelectionInfo;
	}

	@Override
	public FrontHandle getFrontHandle() {
		return mFrontHandle;
	}

	@Override
	public TailHandle getTailHandle() {
		return mTailHandle;
	}

	/**
	 * Order matters: a valid selection is needed, the gesture listener's static mSelectContent
	 * flag is set from it, and then a handle must be active from an earlier hitHandle; without one
	 * the flag is cleared again and nothing moves. A point that would make the handles cross is
	 * rejected with false and the selection stays unchanged.
	 */
	@Override
	public boolean moveHandle(FloatPoint pt) {
		if(!isReadyForSelection()){
			return false;
		}
		ReadingViewGestureListener.mSelectContent = haveSelected();
		if (!hasActivatedSide()){
			ReadingViewGestureListener.mSelectContent = false;
			return false;
		}
		FloatPoint dest = clonePoint(pt);		// prepare for the modif
		if(isHeadActivated()){
			if(isPointAfterTailHandle(dest)){	// make sure the front handle won't run across the tail's pos
				return false;
			}
			updateSelectionInfoWhenHeadMovedTo(dest);
		}else{
			if(isPointBeforeFrontHandle(dest)){	// make sure the end handle won't run cross the front's pos
				return false;
			}
			updateSelectionInfoWhenEndMovedTo(dest);
		}	
		return updateHandlesPos();
	}

	/**
	 * Only top and bottom are written into rect; left and right keep their old values. With both
	 * handles valid the span runs from the front handle's top to the tail handle's bottom;
	 * otherwise the selection's bounding box is used, and a failed box or a null conversion
	 * returns false.
	 */
	@Override
	public boolean getBoundingBoxOfSelected(android.graphics.Rect rect, PageView coord) {		
		boolean ret = false;
		if (!haveSelected()) {
			return ret;
		}
		CommonRect pageRect = new CommonRect();
		if(!(mFrontHandle.isValid()&&mTailHandle.isValid())){
			if (!mSelectionInfo.getBoundingBox(pageRect)) {
				return ret;
			}
		}else{
			pageRect.top = mFrontHandle.getTop();
			pageRect.bottom = mTailHandle.getBottom();
		}
		Rect tmp = coord.logicToClient(pageRect);
		if(tmp!=null){
			rect.top = tmp.top;
			rect.bottom = tmp.bottom;
			ret = true;
		}
		return ret;
	}

	/**
	 * The front handle drags the top-left corner of the first selection rect only; any other rects
	 * are untouched.
	 */
	@Override
	protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newStartPos) {
		CommonRect frontRc = mSelectionInfo.rects.get(0);
		frontRc.top = newStartPos.y;
		frontRc.left = newStartPos.x;
	}

	/**
	 * The tail handle drags the bottom-right corner of that same first rect.
	 */
	@Override
	protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos) {
		CommonRect rc = mSelectionInfo.rects.get(0);
		rc.bottom = newEndPos.y;
		rc.right = newEndPos.x;
	}

	/**
	 * Both handles take their positions from the whole rect list; with no selection the handles
	 * are left as they are and false is returned.
	 */
	@Override
	protected boolean updateHandlesPos() {
		if (!haveSelected())
			return false;
		mFrontHandle.updatePos(mSelectionInfo.rects);
		mTailHandle.updatePos(mSelectionInfo.rects);
		return true;
	}

	@Override
	protected boolean isHeadActivated() {
		return mHitState == HitStatus.eFrontHandle;
	}

	@Override
	protected boolean isTailActivated() {
		return mHitState == HitStatus.eTailHandle;
	}

	@Override
	protected boolean hasActivatedSide() {
		return isHeadActivated() || isTailActivated();
	}

	@Override
	protected FloatPoint clonePoint(FloatPoint pt) {
		return new FloatPoint(pt.x, pt.y);
	}

	/**
	 * A point is before the front handle if it is above the handle's top, or inside its vertical
	 * band at or left of its x. E.g. with top 100, bottom 140 and x 50: (30, 120) is before, (80,
	 * 120) is not, (500, 90) is.
	 */
	@Override
	protected boolean isPointBeforeFrontHandle(FloatPoint pt) {
		return pt.y < mFrontHandle.getTop()
				|| (pt.y >= mFrontHandle.getTop()
						&& pt.y <= mFrontHandle.getBottom() && pt.x <= mFrontHandle.getX());
	}

	/**
	 * Mirror of the front check: at or below the tail's bottom, or within its band at or right of
	 * its x.
	 */
	@Override
	protected boolean isPointAfterTailHandle(FloatPoint pt) {
		return pt.y >= mTailHandle.getBottom()
				|| (pt.y >= mTailHandle.getTop() && pt.y <= mTailHandle.getBottom() && pt.x >= mTailHandle.getX());
	}
	
    /**
     * Handles are drawn first, so the selection rects are painted over them.
     */
    public void draw(Canvas canvas, PageView coordConverter){
        if (mFrontHandle != null)
          mFrontHandle.draw(canvas, coordConverter, null);
        if (mTailHandle != null)
          mTailHandle.draw(canvas, coordConverter, null);
        
        drawSelected(canvas, coordConverter);
    }
    
    /**
     * Each rect is filled with rectColor after conversion by the local logicToClient, not the page
     * view's conversion.
     */
    protected void drawSelected(Canvas canvas, PageView pageView) {
        if (!haveSelected())
          return;
        
        ArrayList<CommonRect> rects = getSelectedInfo().rects;
        if (rects == null) {
          return;
        }

        Paint paint = new Paint();
        paint.setColor(rectColor);

        for (CommonRect rectNode : rects) {
          Rect rc = logicToClient(rectNode);
          if(rc!=null){
        	  canvas.drawRect(rc, paint);
          }
        }
    }

	/**
	 * Adds 10 to every edge and adds 0.5 before the int cast to round; e.g. top 5.3 becomes
	 * (int)15.8 = 15, and bottom 5.6 becomes 16.
	 */
	private Rect logicToClient(CommonRect rect){
		Rect ret = new Rect();
		ret.top = (int)(rect.top+10+0.5f);
		ret.bottom = (int)(rect.bottom+10+0.5f);
		ret.right = (int)(rect.right+10+0.5f);
		ret.left = (int)(rect.left+10+0.5f);
		return ret;
	}
	
}
