/*
 * Acts as a PDF page view that forwards nearly every PageView operation (scaling, zoom type,
 * offsets, paging, drawing and coordinate conversion) to the FixedTypePageView held in
 * mFixedTypePageViewImp. The constructor hands only page number and size to PageView, and the
 * delegate field starts null, so it must be assigned before any forwarding method runs.
 * Navigation, zoom and move calls follow the delegate call with invalidate() so the Android view
 * redraws; drawCurPage does this only on success. The view type id and the coordinate-system
 * answer are constants returned here rather than delegated.
 */
package com.galvovex.apabikit.view.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.memory.ViewMemHolder;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

public class PDFPageViewParent extends PageView {
    /**
     * No code in this class assigns the delegate, so a subclass or caller must set it before use;
     * setMemHolder is the only method here that checks it for null.
     */
    protected FixedTypePageView mFixedTypePageViewImp = null;

    /**
     * Only pageNum, width and height reach the PageView superclass; wrapper and viewConfig are
     * accepted but not read in this body.
     */
    public PDFPageViewParent(Context context, PDFDocWrapper wrapper, long pageNum, int width,
            int height, CustomViewConfig viewConfig) {
        super(context, pageNum, width, height);
    }

    @Override
    public void setMemHolder(ViewMemHolder memHolder) {
        // Logs and returns early instead of forwarding when the delegate is absent, so a memory
        // holder passed at that point is dropped, not kept.
        if (mFixedTypePageViewImp == null) {
            ReaderLog.e("PDFPageView", "Illegal state.");
            return;
        }
        mFixedTypePageViewImp.setMemHolder(memHolder);
    }

    @Override
    public PageRender getPageRender() {
        // Unlike setMemHolder, this and the remaining forwarders dereference the delegate with no
        // null check, so they require it to be assigned first.
        return mFixedTypePageViewImp.getPageRender();
    }

    @Override
    public void setExtraDrawer(ViewExtraDrawer drawer) {
        mFixedTypePageViewImp.setExtraDrawer(drawer);
    }

    @Override
    public void setViewBox(int width, int height) {
        mFixedTypePageViewImp.setViewBox(width, height);
    }

    @Override
    public Size getViewBox() {
        return mFixedTypePageViewImp.getViewBox();
    }

    @Override
    public boolean isPendingState() {
        return mFixedTypePageViewImp.isPendingState();
    }

    @Override
    public void setPendingState() {
        mFixedTypePageViewImp.setPendingState();
    }

    @Override
    public void clearPendingState() {
        mFixedTypePageViewImp.clearPendingState();
    }

    @Override
    public int getViewType() {
        // Constant type id 1 is returned directly; the delegate is not consulted.
        return 1;
    }

    @Override
    public long getCurPage() {
        return mFixedTypePageViewImp.getCurPage();
    }

    @Override
    public void setCurPage(long page) {
        mFixedTypePageViewImp.setCurPage(page);
    }

    @Override
    public float getScale() {
        return mFixedTypePageViewImp.getScale();
    }

    @Override
    public boolean isMaxScale() {
        return mFixedTypePageViewImp.isMaxScale();
    }

    @Override
    public boolean isMinScale() {
        return mFixedTypePageViewImp.isMinScale();
    }

    @Override
    public float getMaxScale() {
        return mFixedTypePageViewImp.getMaxScale();
    }

    @Override
    public float getMinScale() {
        return mFixedTypePageViewImp.getMinScale();
    }

    @Override
    public void adjustZoomFactorToValidRange() {
        mFixedTypePageViewImp.adjustZoomFactorToValidRange();
    }

    @Override
    public boolean setScale(float scale) {
        return mFixedTypePageViewImp.setScale(scale);

    }

    @Override
    public int getZoomType() {
        return mFixedTypePageViewImp.getZoomType();
    }

    @Override
    public void setZoomType(int type) {
        // Routes to the two-argument overload with bUpdate false, so the zoom type changes without
        // asking the delegate for an update.
        this.setZoomType(type, false);
    }

    public void setZoomType(int type, boolean bUpdate) {
        mFixedTypePageViewImp.setZoomType(type, bUpdate);
    }

    public void setZoomTypeWichCorrection(int type, ZoomTypeCorrectionInfo info) {
        mFixedTypePageViewImp.setZoomTypeWichCorrection(type, info);
    }

    @Override
    public boolean correctZoomType(ZoomTypeCorrectionInfo info) {
        return mFixedTypePageViewImp.correctZoomType(info);
    }

    @Override
    public float getOffsetX() {
        return mFixedTypePageViewImp.getOffsetX();
    }

    @Override
    public void setOffsetX(float offset) {
        mFixedTypePageViewImp.setOffsetX(offset);
    }

    @Override
    public float getOffsetY() {
        return mFixedTypePageViewImp.getOffsetY();
    }

    @Override
    public void setOffsetY(float offset) {
        mFixedTypePageViewImp.setOffsetY(offset);
    }

    @Override
    public void cloneContent(PageView other) {
        ReaderLog.e("PDFFixedView", "not implemented");
    }

    @Override
    public boolean isBegin() {
        return mFixedTypePageViewImp.isBegin();
    }

    @Override
    public boolean isEnd() {
        return mFixedTypePageViewImp.isEnd();
    }

    @Override
    public void prevPage(boolean history) {
        mFixedTypePageViewImp.prevPage(history);
        // The delegate changes the page first, then invalidate() schedules onDraw so the new page
        // shows; nextPage, gotoPage and both zoom handlers follow the same order.
        invalidate();
    }

    @Override
    public void nextPage(boolean history) {
        mFixedTypePageViewImp.nextPage(history);
        invalidate();
    }

    public boolean flipScreen(int direction, boolean mRstoreKernelPosition) {
        return mFixedTypePageViewImp.flipScreen(direction, mRstoreKernelPosition);
    }

    public boolean isSideReached(int type) {
        return mFixedTypePageViewImp.isSideReached(type);
    }

    @Override
    public void gotoPage(long page) {
        mFixedTypePageViewImp.gotoPage(page);
        invalidate();
    }

    @Override
    public void onPageZoomOut() {
        mFixedTypePageViewImp.onPageZoomOut();
        invalidate();
    }

    @Override
    public void onPageZoomIn() {
        mFixedTypePageViewImp.onPageZoomIn();
        invalidate();
    }

    @Override
    public boolean drawCurPage(boolean isFromcache, boolean isInvalidate, boolean isHasSearched) {
        // A failed draw returns false at once and skips invalidate(). On success the view is
        // invalidated only when isInvalidate is true, so a successful call with isInvalidate false
        // returns true without a redraw request.
        if (!mFixedTypePageViewImp.drawCurPage(isFromcache, isInvalidate, isHasSearched)) {
            return false;
        }
        if (isInvalidate) {
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public ReadingViewHandler.MovableState checkMovable(int distanceX, int distanceY) {
        return mFixedTypePageViewImp.checkMovable(distanceX, distanceY);
    }

    @Override
    public boolean movePage(int distanceX, int distanceY) {
        // Unlike drawCurPage, invalidate() runs whether or not the move succeeded, and the
        // delegate's result is returned unchanged.
        boolean res = mFixedTypePageViewImp.movePage(distanceX, distanceY);
        invalidate();
        return res;
    }

    @Override
    public void setContentBox(boolean isContentBox) {
        mFixedTypePageViewImp.setContentBox(isContentBox);
    }

    @Override
    public boolean getContentBox() {
        return mFixedTypePageViewImp.getContentBox();
    }

    @Override
    public Rect logicToClient(CommonRect rect) {
        // All logic, client and page conversions are computed by the delegate; this class keeps no
        // scale or offset state of its own, only the delegate reference.
        return mFixedTypePageViewImp.logicToClient(rect);
    }

    @Override
    public CommonRect clientToLogic(Rect rect) {
        return mFixedTypePageViewImp.clientToLogic(rect);
    }

    @Override
    public Point logicToClient(FloatPoint point) {
        return mFixedTypePageViewImp.logicToClient(point);
    }

    @Override
    public int logicToClient(float length) {
        return mFixedTypePageViewImp.logicToClient(length);
    }

    @Override
    public FloatPoint clientToLogic(Point point) {
        return mFixedTypePageViewImp.clientToLogic(point);
    }

    public int pageToLogic(int length) {
        // Carries no @Override, so it is reachable only through this PDF-specific type, not
        // through a PageView reference; the same holds for the Rect overload and getFitWidthScale.
        return mFixedTypePageViewImp.pageToLogic(length);
    }

    public CommonRect pageToLogic(Rect rect) {
        return mFixedTypePageViewImp.pageToLogic(rect);
    }

    @Override
    public void zeroOffsets() {
        mFixedTypePageViewImp.zeroOffsets();
    }

    @Override
    public boolean updateOffsetWhenCenteredAs(Point point, boolean redraw) {
        // The redraw flag is passed through unchanged, so any redraw here is left to the delegate
        // rather than an invalidate() in this class.
        return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(point, redraw);
    }

    @Override
    public Point logicToPage(FloatPoint doc) {
        return mFixedTypePageViewImp.logicToPage(doc);
    }

    @Override
    public boolean updateScales() {
        return mFixedTypePageViewImp.updateScales();
    }

    public float getFitWidthScale() {
        return mFixedTypePageViewImp.getFitWidthScale();
    }

    @Override
    public boolean getGotoPageState() {
        return mFixedTypePageViewImp.getGotoPageState();
    }

    @Override
    public boolean getOffsetFromClientToImage(Offset offset) {
        return mFixedTypePageViewImp.getOffsetFromClientToImage(offset);
    }

    @Override
    public boolean haveSameCoordsSystems() {
        // Fixed false rather than delegated, so callers see this view's coordinate systems as
        // different whatever the delegate's state.
        return false;
    }
}
