/*
 * Keeps one text selection on a TXT page and draws it as highlight boxes with a front and a tail
 * handle. Each of selectAll, hitTextRange and moveHandle clears the old boxes and handles and asks
 * the page wrapper for the boxes of a character range. It then puts the handles on the first and
 * last box and shifts the boxes by the left and top margins, so stored boxes are in view
 * coordinates while page hit tests need margin-stripped points. hitTest and hitHandle let gesture
 * code tell a handle touch, a touch on selected text and an empty touch apart, and draw paints the
 * result. When the box list comes back empty, the shared flag
 * ReadingViewGestureListener.mSelectContent is set to false.
 */
package com.galvovex.apabikit.txt.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.readingdatacmndef.SelectionHandle;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonLong;
import com.galvovex.commondef.CommonString;
import com.galvovex.txtkit.TPKTextRect;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContentSelector implements ViewExtraDrawer {
	
	private static final String tag = "ContentSelector";
	
	public final static int FRONT_HANDLER = 0;
	public final static int TAIL_HANDLER  = FRONT_HANDLER + 1;
	public final static int INVALID_HANDLER  = -1;
	
	/**
	 * Half-open character range [from, to) of the selection; unSelect leaves it as it is, so
	 * getSelectedContent still reads the last range.
	 */
	private Range mSelectedRange = new Range();
	
	private Handle mFrontHandle = new FrontHandle();
	private Handle mTailHandle = new TailHandle();
	
	/**
	 * Highlight boxes in view coordinates: every box from the page wrapper gets the current
	 * margins added by moveRects.
	 */
	private ArrayList<Rect> mRectsOfSelected = new ArrayList<Rect>();
	
	private int mTopMargin = 0;
	private int mLeftMargin = 0;
	
	/**
	 * Handle picked by the last hitHandle call: FRONT_HANDLER, TAIL_HANDLER or INVALID_HANDLER.
	 */
	private int mActivatedHandle = INVALID_HANDLER;
	
	private TXTDocWrapper mDocWrapper = null;
	private TXTPageWrapper mPageWrapper = null;
	
	
	public ContentSelector(Size dimension, int topMargin, int leftMargin,
			TXTPageWrapper pageWrapper,TXTDocWrapper docWrapper) {
		mTopMargin = topMargin;
		mLeftMargin = leftMargin;
		mPageWrapper = pageWrapper;
		mDocWrapper = docWrapper;
	}

	/**
	 * Drops the selection before taking the new margins and page, because the stored boxes and
	 * handles were placed with the old ones; the document wrapper is kept.
	 */
	public void reInit(Size dimension, int topMargin, int leftMargin,
			int lineGap, TXTPageWrapper pageWrapper) {
		unSelect();
		mTopMargin = topMargin;
		mLeftMargin = leftMargin;
		mPageWrapper = pageWrapper;
	}
	
	public int getTopMargin() {
		return mTopMargin;
	}

	public int getLeftMargin() {
		return mLeftMargin;
	}

	
	public void setSelectionAnchor(Bitmap anchor) {
		
		mFrontHandle.setAnchorBmp(anchor);
		mTailHandle.setAnchorBmp(anchor);
	}
	
	/**
	 * setSelectionAnchor gives both handles the same bitmap, so checking the front one is enough.
	 */
	public boolean isAnchorBmpSet() {
		return mFrontHandle.isAnchorBmpSet();
	}
	
	public void setFontSize(int fontSize) {

	}
	
	/**
	 * Selects the page from its start position for nativeGetDataSize characters; start 500 and
	 * size 1200 give [500, 1700). Returns false if that range is empty or the page yields no
	 * boxes.
	 */
	public boolean selectAll( ) {
		unSelect();
		mSelectedRange.from = (int)mPageWrapper.nativeGetStartPos();
		mSelectedRange.to = mSelectedRange.from + mPageWrapper.nativeGetDataSize();
		if(mSelectedRange.isEmptyRange()){
			return false;
		}else{
			
		TPKTextRect  testRects = new TPKTextRect();
		mPageWrapper.nativeGetTextRects(mSelectedRange.from,mSelectedRange.to,testRects);
		Iterator<CommonBox> i = testRects.rects.iterator();
		while (i.hasNext()) {
			Rect rect  = new Rect();
			CommonBox rc = i.next();
			rect.top = (int)rc.top;
			rect.bottom = (int)rc.bottom;
			rect.left   = (int)rc.left;
			rect.right  = (int)rc.right;
			mRectsOfSelected.add(rect);
		}
				
		if (mRectsOfSelected.isEmpty()) {
			ReaderLog.p(tag, "nothing selected");
			ReadingViewGestureListener.mSelectContent = false;
			return false;
		}

		// Handles are placed while the boxes are still in page coordinates; with mark false each
		// handle adds the margins itself, so it lines up with the boxes after moveRects shifts
		// them.
		mFrontHandle.setHandlePosition(mRectsOfSelected.get(0), false, this);
		mTailHandle.setHandlePosition(mRectsOfSelected.get(mRectsOfSelected.size() - 1), false, this);
		moveRects(mRectsOfSelected);
		return true;
		}
		
	}
	
	/**
	 * Shifts the stored boxes by the change instead of recomputing them: a top margin going from
	 * 10 to 25 moves every box down by 15.
	 */
	public void onTopMarginChanged(int newMargin) {
		if (mTopMargin != newMargin) {
			int delta = newMargin - mTopMargin;
			moveSelectRectsVertically(delta); 
			mTopMargin = newMargin;
		}
	}

	public void onLeftMarginChanged(int newMargin) {
		if (mLeftMargin != newMargin) {
			int delta = newMargin - mLeftMargin;
			moveSelectRectsHorizontally(delta); 
			mLeftMargin = newMargin;
		}
	}
	
	/**
	 * Moves one end of the selection to the character under point and rebuilds the boxes and
	 * handles, while the other end keeps its value in mSelectedRange. A point that hits no
	 * character (-1) changes nothing. Otherwise the old boxes and handles are cleared first, so an
	 * empty range or an empty box list leaves no visible selection.
	 */
	public void moveHandle(int handle, Point point, boolean mark) {
		
		// Works on a copy so the caller's point keeps its view coordinates; with mark false the
		// margins are removed to give page coordinates for hitTest.
		Point localPoint = new Point(point);
		ReaderLog.p(tag, "moveHandle entry");
		
		if (!mark) {
			stripMargins(localPoint);
		}
		
		if (handle != FRONT_HANDLER && handle != TAIL_HANDLER) {
			ReaderLog.p(tag, "invalid handle moveHandle entry");
			return ;
		}
		
		long index;
		if (handle == FRONT_HANDLER) {
			// Dragging one end needs the other end's handle to be valid, i.e. a selection made
			// before by selectAll or hitTextRange.
			if (!mTailHandle.isValid()) {
				ReaderLog.e(tag, "tail handle is invalid!");
				return ;
			}
			ReaderLog.p(tag, "About to move front handle");
			index  = mPageWrapper.hitTest(localPoint);
		
			if(index == -1){
				ReaderLog.i("TXT_JAVA", "have not select any text! charIndex +:" + index);
				return;
			}else{
				unSelect();
				mSelectedRange.from = (int)index;
			}
		}else {
			if (!mFrontHandle.isValid()) {
				ReaderLog.e(tag, "front handle is invalid!");
				return ;
			}
			ReaderLog.p(tag, "About to move tail handle");
			index = mPageWrapper.hitTest(localPoint);
			if(index == -1){
				ReaderLog.i("TXT_JAVA", "have not select any text! charIndex :" + index);
				return;
			}else{
				unSelect();
				mSelectedRange.to = (int)index;
			}
		}
		if(mSelectedRange.isEmptyRange()){
			ReadingViewGestureListener.mSelectContent = false;
			return;
		}else{
		TPKTextRect  testRects = new TPKTextRect();
		mPageWrapper.nativeGetTextRects(mSelectedRange.from,mSelectedRange.to,testRects);
		Iterator<CommonBox> i = testRects.rects.iterator();
		while (i.hasNext()) {
			Rect rect  = new Rect();
			CommonBox rc = i.next();
			rect.top = (int)rc.top;
			rect.bottom = (int)rc.bottom;
			rect.left   = (int)rc.left;
			rect.right  = (int)rc.right;
			mRectsOfSelected.add(rect);
		}
		
		if (mRectsOfSelected.isEmpty()) {
			ReaderLog.p(tag, "nothing selected");
			ReadingViewGestureListener.mSelectContent = false;
			return;
		}

		// When mark is true, the handles take the box coordinates without adding margins.
		mFrontHandle.setHandlePosition(mRectsOfSelected.get(0), mark, this);
		mTailHandle.setHandlePosition(mRectsOfSelected.get(mRectsOfSelected.size() - 1), mark, this);
		moveRects(mRectsOfSelected);

		}
		
	}
	
	
	/**
	 * Selects the word under point through nativeGetWordRange and returns true only if it produced
	 * boxes. Unlike moveHandle, this shifts the caller's point in place when mark is false. The
	 * old selection is cleared before the hit test, so a miss leaves nothing selected, while
	 * mSelectedRange is replaced only on success.
	 */
	public boolean hitTextRange(Point point, boolean mark) {
		if (!mark) {
			stripMargins(point);
		}
			
		int x = point.x;
		int y = point.y;
		unSelect();
		ReaderLog.i("TXT_JAVA", "pt.x:" + x);
		ReaderLog.i("TXT_JAVA", "pt.y:" + y);
	
		long charIndex = mPageWrapper.hitTest(point);
		ReaderLog.i("TXT_JAVA", "mPageWrapper:" + mPageWrapper);
		ReaderLog.i("TXT_JAVA", "charIndex:" + charIndex);
		
		if(charIndex == -1){
			ReaderLog.i("TXT_JAVA", "have not select any text! charIndex +:" + charIndex);
			return false;	
		}	
		
		CommonLong startPos = new CommonLong();
		CommonLong endPos = new CommonLong();
		mPageWrapper.nativeGetWordRange(charIndex, startPos, endPos);
		Range mRange = new Range();
		mRange.from = (int)startPos.longValue;
		mRange.to = (int)endPos.longValue;
		
		ReaderLog.i("TXT_JAVA", "startPos.longValue:" + startPos.longValue);
		ReaderLog.i("TXT_JAVA", "endPos.longValue:" + endPos.longValue);
		if(mRange.isEmptyRange()){
			ReadingViewGestureListener.mSelectContent = false;
			return false;
		}else{
		TPKTextRect  testRects = new TPKTextRect();
		mPageWrapper.nativeGetTextRects(mRange.from,mRange.to,testRects);
		Iterator<CommonBox> i = testRects.rects.iterator();
		while (i.hasNext()) {
			Rect rect  = new Rect();
			CommonBox rc = i.next();
			rect.top = (int)rc.top;
			rect.bottom = (int)rc.bottom;
			rect.left   = (int)rc.left;
			rect.right  = (int)rc.right;
			mRectsOfSelected.add(rect);
		}

		if (mRectsOfSelected.isEmpty()) {
			ReaderLog.p(tag, "nothing selected");
			ReadingViewGestureListener.mSelectContent = false;
			return false;
		}

		mFrontHandle.setHandlePosition(mRectsOfSelected.get(0), mark, this);
		mTailHandle.setHandlePosition(mRectsOfSelected.get(mRectsOfSelected.size() - 1), mark, this);
		moveRects(mRectsOfSelected);
		mSelectedRange = mRange;
		return true;
		}
		
	}
	
	
	/**
	 * A handle hit wins over text and is tested on the unstripped point, because handles hold view
	 * coordinates. Otherwise the margin-stripped point is hit-tested, and it gives eContent only
	 * if its character lies in the selection.
	 */
	public HitStatus hitTest(Point point, boolean mark) {
		Point global = new Point(point);
		Point local = new Point(global);
		int focusedHandle = hitHandleTest(local, mark);
		HitStatus status;
		
		if (focusedHandle == INVALID_HANDLER) {
			
			if (!mark) {
				stripMargins(global);
			}
		
			long charIndex = mPageWrapper.hitTest(global);
			if (isInSelectedRange((int)charIndex)) {
				status = HitStatus.eContent;
				return status;
			}
		}else if(focusedHandle == 0){
			status = HitStatus.eFrontHandle;
			return status;
		}else{
			status = HitStatus.eTailHandle;
			return status;
		}
		
		return HitStatus.eNothing;
	}
	
	/**
	 * Half-open test: with from 10 and to 15, index 14 is inside and 15 is not. Without two valid
	 * handles nothing counts as selected.
	 */
	private boolean isInSelectedRange(int charIndex) {
		if (mFrontHandle.isValid() && mTailHandle.isValid()) {
			return charIndex >= mSelectedRange.from && charIndex < mSelectedRange.to;
		}
		
		return false;
	}
	
	public boolean isReadyForHitHandle() {
		if (mFrontHandle != null && mTailHandle != null) {
			if (mFrontHandle.isValid() && mTailHandle.isValid()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * When both handle boxes contain the point, distance is measured to the front handle's top end
	 * and the tail handle's bottom end, and a tie goes to the tail. For point (100, 50), a front
	 * at (90, 40) gives 200 and a tail bottom at (110, 70) gives 500, so the front wins.
	 */
	public int hitHandleTest(Point point, boolean mark) {
		if (!isReadyForHitHandle()) {
			return INVALID_HANDLER;
		}
		
		Point localPoint = new Point(point);
		
		boolean frontHandleHit = mFrontHandle.hit(localPoint);
		boolean tailHandleHit = mTailHandle.hit(localPoint);
		
		// One handle hit gives that handle; no hit gives INVALID_HANDLER.
		if (frontHandleHit != tailHandleHit) {
			return frontHandleHit ? FRONT_HANDLER : TAIL_HANDLER;
		} else if (frontHandleHit == tailHandleHit && !frontHandleHit) {
			return INVALID_HANDLER;
		} else {
			// both handles hit: pick the nearer one
			return (getSquareDist(localPoint, 
					new Point(mFrontHandle.getX(), mFrontHandle.getTop())) < 
						getSquareDist(localPoint, 
								new Point(mTailHandle.getX(), mTailHandle.getBottom()))) ? FRONT_HANDLER : TAIL_HANDLER;
		}
	}
	
	/**
	 * Squared distance is enough for comparing, so no square root is taken.
	 */
	private int getSquareDist(Point point1, Point point2) {
		int deltaX = point1.x - point2.x;
		int deltaY = point1.y - point2.y;
		
		return deltaX * deltaX + deltaY * deltaY;
	}
	
	/**
	 * With keepsLastStateIfNotHit true, a miss leaves mActivatedHandle as it was; the return value
	 * is always this call's own result.
	 */
	public int hitHandle(Point point, boolean marginsAccounted, boolean keepsLastStateIfNotHit) {
		int newState = hitHandleTest(point, marginsAccounted);
		if (newState != INVALID_HANDLER) {
			mActivatedHandle = newState;
		}
		else if (!keepsLastStateIfNotHit) {
			mActivatedHandle = newState;
		}
		
		return newState;
	}
	
	public int getActivatedHandle() {
		return mActivatedHandle;
	}
	
	/**
	 * Swaps edges in place so that left <= right and top <= bottom.
	 */
	public static void normalize(Rect rect) {
		if (rect.left > rect.right) {
			int t = rect.left;
			rect.left = rect.right;
			rect.right = t;
		}
		
		if (rect.top > rect.bottom) {
			int t = rect.top;
			rect.top = rect.bottom;
			rect.bottom = t;
		}
	}
	
	/**
	 * Clears boxes and handles only; mSelectedRange keeps its values.
	 */
	public void unSelect(){
		mRectsOfSelected.clear();
		mFrontHandle.clear();
		mTailHandle.clear();
	}
	
	/**
	 * A selection counts as present only while boxes are stored.
	 */
	public boolean haveSelected( ){
		if(!mRectsOfSelected.isEmpty()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Reads the stored range from the document wrapper, not the page.
	 */
	public String getSelectedContent( ) {
			CommonString content = new CommonString(); 
			mDocWrapper.nativeGetText(mSelectedRange.from,mSelectedRange.to,content);
			return content.result;
		
	}
	
	/**
	 * Draws merged copies, so the stored list keeps every box as the page returned it; each handle
	 * draws itself only when valid.
	 */
	@Override
	public void draw(Canvas canvas) {
		
		Paint myPaint = new Paint();
		myPaint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		
		ArrayList<Rect> mergedRects = mergeRects(mRectsOfSelected);
		
		for (Rect e : mergedRects) {
			canvas.drawRect(e, myPaint);
		}
		
		if (mFrontHandle != null) {
			mFrontHandle.draw(canvas, null);
		}
		
		if (mTailHandle != null) {
			mTailHandle.draw(canvas, null);
		}
	}
	
	/**
	 * Joins boxes that are next to each other in the list, have the same left and right, and touch
	 * or overlap vertically; (0,0,100,20) followed by (0,20,100,40) becomes (0,0,100,40). Boxes
	 * are copied, so the input list is unchanged, and a null or empty list is returned as is.
	 */
	private ArrayList<Rect> mergeRects(ArrayList<Rect> rects) {
		
		if (rects == null || rects.size() == 0) {
			return rects;
		}
		
		ArrayList<Rect> mergedRect = new ArrayList<Rect>();
		Rect lastRect = null;
		for (Rect e : rects) {
			if (null == lastRect) {
				lastRect = new Rect(e);
				mergedRect.add(lastRect);
				continue;
			}
			
			if (canMerge(lastRect, e)) {
				mergeY2X(lastRect, e);
			}
			else {
				lastRect = new Rect(e);
				mergedRect.add(lastRect);
			}
		}
		
		return mergedRect;
	}
	
	private boolean canMerge(Rect x, Rect y) {
		return x.bottom >= y.top && x.left == y.left && x.right == y.right;
	}
	
	/**
	 * Extends x down to y's bottom and keeps x's top.
	 */
	private boolean mergeY2X(Rect x, Rect y) {
			x.bottom = y.bottom;
		
		return true;
	}

	
	private void moveRects(List<Rect> rects) {
		for (Rect e : rects) {
			addMargins(e);
		}
	}
	
	private void addMargins(Point point) {
		point.x += mLeftMargin;
		point.y += mTopMargin;
	}
	
	private void stripMargins(Point point) {
		point.x -= mLeftMargin;
		point.y -= mTopMargin;
		
	}

	private void addMargins(Rect rect) {
		rect.left += mLeftMargin;
		rect.right += mLeftMargin;
		rect.top += mTopMargin;
		rect.bottom += mTopMargin;
	}
	
	private void moveSelectRectsVertically(int deltaY) {
		for (int i = 0; i < mRectsOfSelected.size(); i++) {
			Rect rt = mRectsOfSelected.get(i);
			rt.top += deltaY;
			rt.bottom += deltaY;
		}
	}
	
	private void moveSelectRectsHorizontally(int deltaX) {
		for (int i = 0; i < mRectsOfSelected.size(); i++) {
			Rect rt = mRectsOfSelected.get(i);
			rt.left += deltaX;
			rt.right += deltaX;
		}
	}
	
	/**
	 * Top comes from the first box and bottom from the last, so the list must run top to bottom;
	 * left and right are the extremes over all boxes. With nothing selected, returns false and
	 * leaves boundingBox untouched.
	 */
	public boolean getBoundingBoxOfSelected(Rect boundingBox) {
		if (!haveSelected()) {
			return false;
		}
				
		Rect firstRect = mRectsOfSelected.get(0);
		boundingBox.top = firstRect.top;
		boundingBox.bottom = mRectsOfSelected.get(mRectsOfSelected.size() - 1).bottom;
		boundingBox.left = firstRect.left;
		boundingBox.right = firstRect.right;
		for (Rect e : mRectsOfSelected) {
			if (e.left < boundingBox.left) {
				boundingBox.left = e.left;
			}
			
			if (e.right > boundingBox.right) {
				boundingBox.right = e.right;
			}
		}
		
		return true;
	}
	
	/**
	 * Front handle sits on the left edge of the first box.
	 */
	static class FrontHandle extends Handle {
		@Override
		public boolean setHandlePosition(Rect rect, boolean mark, ContentSelector parent) {
			super.setHandlePosition(rect, mark, parent);
			if (mark) {
				x = rect.left;
				top = rect.top;
				bottom = rect.bottom;
			}
			else {
				x = rect.left + leftMargin;
				top = rect.top + topMargin;
				bottom = rect.bottom + topMargin;
			}
			
			return true;
		}
		
		@Override
		public void draw(Canvas canvas, Rect rect) {
			if (isValid()) {
				super.drawFrontHandle(canvas, null ,rect);
			}
		}
	}
	
	/**
	 * Tail handle sits on the right edge of the last box.
	 */
	static class TailHandle extends Handle {
		@Override
		public boolean setHandlePosition(Rect rect, boolean mark,ContentSelector parent) {
			super.setHandlePosition(rect, mark, parent);
			if (mark) {
				x = rect.right;
				top = rect.top;
				bottom = rect.bottom;
			}
			else {
				x = rect.right + leftMargin;
				top = rect.top + topMargin;
				bottom = rect.bottom + topMargin;
			}
			
			return true;
		}
		
		@Override
		public void draw(Canvas canvas, Rect rect) {
			if (isValid()) {
				super.drawTailHandle(canvas, null , rect);
			}
		}
	}

	/**
	 * Margins are copied from the parent on each setHandlePosition, and the subclasses add them to
	 * the box unless mark is true.
	 */
	static abstract class Handle extends SelectionHandle {
		int leftMargin = 0;
		int topMargin = 0;

		public boolean setHandlePosition(Rect bounds, boolean mark, ContentSelector parent) {
			leftMargin = parent.mLeftMargin;
			topMargin = parent.mTopMargin;
			
			return true;
		}
		
		/**
		 * Plain vertical line; both subclasses override this with the SelectionHandle drawing.
		 */
		public void draw(Canvas canvas, Rect rect) {
			if (isValid()) {
				Paint myPaint = new Paint();
				myPaint.setColor(0xFF00FF00);
				canvas.drawLine(x, top, x, bottom, myPaint);
			}
		}
		
		/**
		 * Hit box around the handle line, widened sideways and lengthened at both ends by the
		 * expansion constants, so a touch near the line also counts.
		 */
		@Override
		public Rect getBoundingBox() {
			Rect boundingBox = new Rect();
			boundingBox.left = x - HORIZONTAL_EXPANSION_FOR_HIT_TEST;
			boundingBox.right = x + HORIZONTAL_EXPANSION_FOR_HIT_TEST;
			boundingBox.top = top - VERTICALAL_EXPANSION_FOR_HIT_TEST;
			boundingBox.bottom = bottom + VERTICALAL_EXPANSION_FOR_HIT_TEST;
			
			return boundingBox;
		}
		
	}

}
