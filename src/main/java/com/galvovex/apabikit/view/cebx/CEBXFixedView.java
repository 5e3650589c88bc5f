/*
 * Shows a fixed-layout CEBX document as an Android view by forwarding paging, zoom, offset and
 * coordinate-conversion calls to a FixedTypePageView built over a CEBXPageRender of the same
 * document wrapper. A ReadingDataUIMgr4Fixedflow adds reading data on top of the page. It is
 * initialized with this view and the page view in getReadingDataUIMgr, told of layout changes in
 * setCurPage, and drawn after the page in onDraw. Navigation and zoom methods call invalidate so
 * that onDraw repaints through the delegate. Margins and blank lengths are fixed at zero, and the
 * margin setters ignore their arguments.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.cebx.CEBXPageRender;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.cebx.readingdata.ReadingDataUIMgr4Fixedflow;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.memory.ViewMemHolder;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

public class CEBXFixedView extends CEBXFixedViewParent implements FixedflowRender {
    /**
     * Reading-data overlay manager, created in the constructor. It is drawn on each onDraw after
     * the page and re-initialized on every getReadingDataUIMgr call.
     */
    private ReadingDataUIMgr4Fixedflow mReadingDataUIMgr = null;
    /**
     * Delegate that holds the page state (current page, scale, zoom type, offsets, view box) and
     * does the drawing and coordinate mapping. It is built with the same total page count, view
     * size and config as the parent.
     */
    private FixedTypePageView mFixedTypePageViewImp = null;

    public CEBXFixedView(Context context, CEBXDocWrapper docWrapper, long totalPage, int viewWidth, int viewHeight, CustomViewConfig customConfig) {
        super(context, docWrapper, totalPage, viewWidth, viewHeight, customConfig);

        mReadingDataUIMgr = new ReadingDataUIMgr4Fixedflow(context, this);
        // The delegate gets its own CEBXPageRender wrapping the same docWrapper that was passed to
        // the parent constructor.
        mFixedTypePageViewImp = new FixedTypePageView(context, new CEBXPageRender(docWrapper), totalPage, viewWidth, viewHeight, customConfig);
    }

    @Override
    public void setMemHolder(ViewMemHolder memHolder) {
        // Instead of throwing, a missing delegate is logged and the memory holder is not set.
        if (mFixedTypePageViewImp == null)
            ReaderLog.e("CEBXFixedView", "Illegal state.");
        else
            mFixedTypePageViewImp.setMemHolder(memHolder);
    }

    @Override
    public void setExtraDrawer(ViewExtraDrawer extraDrawer) {
        mFixedTypePageViewImp.setExtraDrawer(extraDrawer);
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
    public ReadingDataUIMgr getReadingDataUIMgr() {

        // initialize runs on every call with this view and the delegate. If it fails, the caller
        // gets null rather than a manager that is not ready.
        if (!mReadingDataUIMgr.initialize(this, mFixedTypePageViewImp)) {
            return null;
        }

        return mReadingDataUIMgr;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public long getCurPage() {
        return mFixedTypePageViewImp.getCurPage();
    }

    @Override
    public void setCurPage(long curPage) {
        mFixedTypePageViewImp.setCurPage(curPage);
        // The overlay is told the layout changed only here. prevPage, nextPage and gotoPage move
        // the page without this notification and only invalidate.
        mReadingDataUIMgr.onLayoutChanged();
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
    public void setZoomType(int zoomType) {
        // The one-argument form is the two-argument form with correction turned off.
        setZoomType(zoomType, false);
    }

    @Override
    public void setZoomType(int zoomType, boolean bDoCorrection) {
        mFixedTypePageViewImp.setZoomType(zoomType, bDoCorrection);
    }

    @Override
    public void setZoomTypeWichCorrection(int zoomType, ZoomTypeCorrectionInfo correctionInfo) {
        mFixedTypePageViewImp.setZoomTypeWichCorrection(zoomType, correctionInfo);
    }

    @Override
    public boolean correctZoomType(ZoomTypeCorrectionInfo correctionInfo) {
        return mFixedTypePageViewImp.correctZoomType(correctionInfo);
    }

    @Override
    public float getOffsetX() {
        return mFixedTypePageViewImp.getOffsetX();
    }

    @Override
    public void setOffsetX(float offsetX) {
        mFixedTypePageViewImp.setOffsetX(offsetX);
    }

    @Override
    public float getOffsetY() {
        return mFixedTypePageViewImp.getOffsetY();
    }

    @Override
    public void setOffsetY(float offsetY) {
        mFixedTypePageViewImp.setOffsetY(offsetY);
    }

    @Override
    public void cloneContent(PageView destPage) {
        // Nothing is copied. destPage is left as it was, and only an error is logged.
        ReaderLog.e("CEBXFixedView", "not implemented");
    }

    @Override
    public boolean isBeginReached() {
        return mFixedTypePageViewImp.isBeginReached();
    }

    @Override
    public boolean isEndReached() {
        return mFixedTypePageViewImp.isEndReached();
    }

    @Override
    public void prevPage(boolean restoreX) {
        mFixedTypePageViewImp.prevPage(restoreX);
        // invalidate schedules onDraw, which paints the new page through the delegate.
        this.invalidate();
    }

    @Override
    public void nextPage(boolean restoreX) {
        mFixedTypePageViewImp.nextPage(restoreX);
        this.invalidate();
    }

    @Override
    public boolean flipScreen(int direction, boolean useHistory) {
        // Unlike prevPage and nextPage, this does not invalidate the view; repainting is left to
        // the caller.
        return mFixedTypePageViewImp.flipScreen(direction, useHistory);
    }

    @Override
    public boolean isSideReached(int side) {
        return mFixedTypePageViewImp.isSideReached(side);
    }

    @Override
    public void gotoPage(long pageNumber) {
        mFixedTypePageViewImp.gotoPage(pageNumber);
        this.invalidate();
    }

    @Override
    public void onPageZoomOut() {
        mFixedTypePageViewImp.onPageZoomOut();
        this.invalidate();
    }

    @Override
    public void onPageZoomIn() {
        mFixedTypePageViewImp.onPageZoomIn();
        this.invalidate();
    }

    @Override
    public void OnFontChanged() {
        mFixedTypePageViewImp.OnFontChanged();
    }

    @Override
    public boolean drawCurPage(boolean clearBG, boolean bRefresh, boolean forceRestore) {
        // If the delegate fails, false is returned at once and the view is not invalidated.
        boolean ret = mFixedTypePageViewImp.drawCurPage(clearBG, bRefresh, forceRestore);
        if (!ret)
            return false;

        // The delegate draws even when bRefresh is false, but the view is only scheduled for
        // repaint when bRefresh is true.
        if (bRefresh) {
            this.invalidate();
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order is parent, then page, then overlay, then brightness. Brightness is applied
        // last, after everything else has been drawn.
        super.onDraw(canvas);
        mFixedTypePageViewImp.onDraw(canvas);
        // Guards the overlay draw in case the manager is null.
        if (mReadingDataUIMgr != null) {
            mReadingDataUIMgr.draw(canvas, this);
        }

        // The light state is read from the global settings on every draw, so a settings change
        // shows at the next redraw.
        int lightState = SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
        setBrightness(canvas, lightState);
    }

    @Override
    public ReadingViewHandler.MovableState checkMovable(int offsetx, int offsety) {
        return mFixedTypePageViewImp.checkMovable(offsetx, offsety);
    }

    @Override
    public boolean movePage(int offsetx, int offsety) {
        // The view is invalidated even when the move fails, and the delegate's result is passed
        // back unchanged.
        boolean ret = mFixedTypePageViewImp.movePage(offsetx, offsety);
        this.invalidate();
        return ret;
    }

    @Override
    public void setContentBox(boolean contentBox) {
        mFixedTypePageViewImp.setContentBox(contentBox);
    }

    @Override
    public boolean getContentBox() {
        return mFixedTypePageViewImp.getContentBox();
    }

    @Override
    public Rect logicToClient(CommonRect lBox) {
        return mFixedTypePageViewImp.logicToClient(lBox);
    }

    @Override
    public Point logicToClientNoMargin(com.galvovex.apabikit.def.FloatPoint lPoint) {
        // This uses the same conversion as logicToClient(FloatPoint). Because this view's margins
        // are always zero, there is no margin to leave out.
        return mFixedTypePageViewImp.logicToClient(lPoint);
    }

    @Override
    public CommonRect clientToLogic(Rect cRect) {
        return mFixedTypePageViewImp.clientToLogic(cRect);
    }

    @Override
    public Point logicToClient(FloatPoint lPoint) {
        return mFixedTypePageViewImp.logicToClient(lPoint);
    }

    @Override
    public int logicToClient(float vlen) {
        return mFixedTypePageViewImp.logicToClient(vlen);
    }

    @Override
    public FloatPoint clientToLogic(Point cPoint) {
        return mFixedTypePageViewImp.clientToLogic(cPoint);
    }

    @Override
    public int pageToLogic(int vlen) {
        return mFixedTypePageViewImp.pageToLogic(vlen);
    }

    @Override
    public CommonRect pageToLogic(Rect pRect) {
        return mFixedTypePageViewImp.pageToLogic(pRect);
    }

    @Override
    public void zeroOffsets() {
        mFixedTypePageViewImp.zeroOffsets();
    }

    @Override
    public boolean updateOffsetWhenCenteredAs(Point cPoint, boolean force) {
        return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(cPoint, force);
    }

    @Override
    public Point logicToPage(FloatPoint lPoint) {
        return mFixedTypePageViewImp.logicToPage(lPoint);
    }

    @Override
    public boolean updateScales() {
        return mFixedTypePageViewImp.updateScales();
    }

    @Override
    public float getFitWidthScale() {
        return mFixedTypePageViewImp.getFitWidthScale();
    }

    @Override
    public boolean getGotoPageState() {
        return mFixedTypePageViewImp.getGotoPageState();
    }

    @Override
    public int getCurPageNo() {
        // The narrowing cast keeps only the low 32 bits of the long page number. For example, a
        // page above Integer.MAX_VALUE would come out negative.
        return (int) mFixedTypePageViewImp.getCurPage();
    }

    @Override
    public float getCurScale() {
        return mFixedTypePageViewImp.getCurScale();
    }

    @Override
    public CEBXDocWrapper getDocWrapper() {
        return mDocWrapper;
    }

    @Override
    public boolean getRightBottomPoint(FloatPoint dest) {
        CommonRect pageBox = new CommonRect();
        // Fills pageBox for the current page. On failure, dest is left untouched and false is
        // returned.
        if (!mFixedTypePageViewImp.getPageBox(getCurPage(), 2, pageBox)) {
            return false;
        }

        // For example, a box with right 595 and bottom 842 gives dest (595, 842).
        dest.x = pageBox.right;
        dest.y = pageBox.bottom;
        return true;
    }

    @Override
    public boolean getLeftTopPoint(FloatPoint dest) {
        CommonRect pageBox = new CommonRect();
        // Uses the same page box as getRightBottomPoint, but takes the opposite corner. For
        // example, left 0 and top 0 give dest (0, 0).
        if (!mFixedTypePageViewImp.getPageBox(getCurPage(), 2, pageBox)) {
            return false;
        }

        dest.x = pageBox.left;
        dest.y = pageBox.top;
        return true;
    }

    @Override
    protected int getHorizontalBlankLength() {
        // No blank gap is reserved around the page in either direction.
        return 0;
    }

    @Override
    protected int getVerticalBlankLength() {
        return 0;
    }

    /**
     * This view does not apply margins. Every setter ignores its values and the notify flag, and
     * every getter returns 0.
     */
    @Override
    public void setMargin(int left, int right, int top, int bottom) {
    }

    @Override
    public void setLeftMargin(int left, boolean notifySettingsChanged) {
    }

    @Override
    public void setRightMargin(int right, boolean notifySettingsChanged) {
    }

    @Override
    public void setTopMargin(int top, boolean notifySettingsChanged) {
    }

    @Override
    public void setBottomMargin(int bottom, boolean notifySettingsChanged) {
    }

    @Override
    public int getLeftMargin() {
        return 0;
    }

    @Override
    public int getRightMargin() {
        return 0;
    }

    @Override
    public int getTopMargin() {
        return 0;
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    @Override
    public boolean haveSameCoordsSystems() {
        // Returns false, so logic coordinates are reported as a different system from client
        // coordinates and must go through the conversion methods above.
        return false;
    }

    @Override
    public boolean getOffsetFromClientToImage(Offset dest) {
        // Fills dest through the delegate and returns the delegate's success flag.
        return mFixedTypePageViewImp.getOffsetFromClientToImage(dest);
    }
}
