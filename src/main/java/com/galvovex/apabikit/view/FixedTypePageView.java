/*
 * Shows one fixed-layout page at a time, scaled and scrolled inside a view of mViewWidth by
 * mViewHeight pixels, and handles zoom steps, page turns and screen-sized scrolling. The outer
 * class holds the page number, scale and zoom type. It hands offsets, page geometry and drawing to
 * a Drawer, here a BufferedDrawer, whose offsets are page pixels measured from the page
 * rectangle's top-left. Page boxes come from the PageRender in document units and become pixels
 * through dots-per-unit times the current scale, so a scale change must happen before the page
 * rectangle is recomputed. Changes of page, scale, box type or smoothing call cleanBufferedBitmap
 * to mark the buffered image for refresh.
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.common.MotionDirection;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonRect;

public class FixedTypePageView extends PageView {
    private static final String TAG = "FixedTypePageView";
    /**
     * Ascending zoom steps searched by onPageZoomIn and onPageZoomOut. The first entry is the
     * lowest value setScale accepts, and the last entry, 4, is the maximum scale throughout this
     * class, so the array must stay sorted for the step searches and bound checks to hold.
     */
    private float[] mScaleArray = {0.01f, 0.02f, 0.04f, 0.06f, 0.08f,
            0.1f, 0.25f, 0.5f, 0.75f, 1, 1.5f, 2f, 2.5f, 3, 4};

    protected float mFixedScale = 1.0f;    //current display scale
    /**
     * Written only by BufferedDrawer.updateScales from the current page box and view size. It
     * stays 0 until that runs, so isMinScale and adjustZoomFactorToValidRange give meaningful
     * results only after a page has been laid out.
     */
    private float mMinScale; // min display scale according to current orientation
    /**
     * Pixel size of the current page rectangle at the current scale, written by the drawer's
     * drawCurPage and updatePageRect. correctZoomType asks the drawer for the rectangle instead
     * while either size is still 0.
     */
    private int mPageWidth;
    private int mPageHeight;
    /**
     * Zoom type code. This class assigns only 1, 2 and 4: every manual zoom step sets 4,
     * orientation picks between 1 and 2, and only types 1 and 2 let updateScales snap the scale to
     * the minimum.
     */
    private int mZoomType = 2;
    private static final float DELTA_SCALE = 0.001f;    //consider that two float numbers are equal if numbers has difference less than this number
    /**
     * Pixel slack within which isSideReached treats the view edge as touching the page edge, so
     * flipScreen turns the page once 10 pixels or fewer remain on that side.
     */
    private static final int DISTANCE_FOR_MOVABLE_CHECK = 10;
    /**
     * Below this product of dots-per-unit and scale, the client-to-logic and page-to-logic
     * conversions refuse to divide and return null or 0.
     */
    private static final float MIN_DIVDER = (float) 0.000001;
    protected PageRender mPageRender = null;
    /**
     * Consulted only by updateScales, and only when the view is wider than it is tall.
     */
    private CustomViewConfig mCustomConfig = null;
    /**
     * One-based page number; gotoPage accepts only values from 1 to mPageCount.
     */
    protected int mCurPageNum = 1;
    protected boolean mIsContentBox = false;
    /**
     * Smallest offset change, in pixels, on either axis that BufferedDrawer.updateOffset needs
     * before it stores new offsets and redraws.
     */
    private float mRefreshDistanceLowBound = 5.0f;
    /**
     * Cleared while the view is in the pending state and passed to the renderer through
     * getSmoothParamForRender.
     */
    protected boolean mUseSmooth = true;


    /**
     * Every offset, page-rectangle and coordinate-conversion call is forwarded to this drawer. It
     * reads and writes the outer fields mPageWidth, mPageHeight, mMinScale and mFixedScale, so
     * both sides share one layout state.
     */
    protected Drawer mDrawStrategy = new BufferedDrawer();

    public void setCustomViewConfig(CustomViewConfig config) {
        mCustomConfig = config;
    }

    @Override
    public PageRender getPageRender() {
        return mPageRender;
    }

    @Override
    public boolean isPendingState() {
        // Pending and smoothing are inverse flags: the view is pending exactly when mUseSmooth is
        // false.
        return !mUseSmooth;
    }

    @Override
    public void setPendingState() {
        setSmoothFlag(false);
    }

    @Override
    public void clearPendingState() {
        setSmoothFlag(true);
    }

    public FixedTypePageView(Context context, PageRender pageRender, long pageCount, int mViewWidth, int mViewHeight) {
        super(context, pageCount, mViewWidth, mViewHeight);
        this.mPageRender = pageRender;
    }

    public FixedTypePageView(Context context, PageRender pageRender, long mPageCount, int mViewWidth, int mViewHeight, CustomViewConfig customConfig) {
        super(context, mPageCount, mViewWidth, mViewHeight);
        this.mPageRender = pageRender;
        setCustomViewConfig(customConfig);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public long getCurPage() {
        return mCurPageNum;
    }

    @Override
    public void setCurPage(long mCurPage) {
        // An unchanged page number does nothing. Unlike gotoPage, no range check is made here and
        // the scales are not recomputed; only the buffer is flagged.
        if (mCurPageNum != mCurPage) {
            this.mCurPageNum = (int) mCurPage;
            if (mDrawStrategy != null) {
                mDrawStrategy.cleanBufferedBitmap();
            }
        }
    }

    @Override
    public float getScale() {
        return mFixedScale;
    }

    @Override
    public boolean isMaxScale() {
        // Compared against the last and largest table entry, 4, so any scale at or above 4 counts
        // as maximal.
        return mFixedScale >= mScaleArray[mScaleArray.length - 1];
    }

    @Override
    public boolean isMinScale() {
        return mFixedScale <= getMinScale();
    }

    @Override
    public float getMaxScale() {
        return mScaleArray[mScaleArray.length - 1];
    }

    @Override
    public float getMinScale() {
        return this.mMinScale;
    }

    @Override
    public void adjustZoomFactorToValidRange() {
        // Clamps from below to the page-dependent mMinScale rather than to the first table entry,
        // so the result lies between that minimum and 4. Unlike setScale, this does not flag the
        // buffered image.
        if (mFixedScale < getMinScale()) {
            mFixedScale = getMinScale();
        }

        float maxScale = mScaleArray[mScaleArray.length - 1];
        if (mFixedScale > maxScale) {
            mFixedScale = maxScale;
        }
    }

    @Override
    public boolean setScale(float scale) {
        boolean isSuccess = true;
        // Out-of-range values are clamped to 0.01..4 and still applied, and false reports the
        // clamp: 5 stores 4 and returns false.
        if (scale < mScaleArray[0]) {
            isSuccess = false;
            scale = mScaleArray[0];
        } else {
            float maxScale = mScaleArray[mScaleArray.length - 1];
            if (scale > maxScale) {
                isSuccess = false;
                scale = maxScale;
            }
        }

        float tmpPre = mFixedScale;
        mFixedScale = scale;
        // The buffer is flagged only when the scale moves by at least DELTA_SCALE, so going from
        // 1.0 to 1.0005 keeps the old image.
        if (Math.abs(tmpPre - mFixedScale) >= DELTA_SCALE) {
            if (mDrawStrategy != null) {
                mDrawStrategy.cleanBufferedBitmap();
            }
        }

        return isSuccess;
    }

    @Override
    public int getZoomType() {
        return mZoomType;
    }

    @Override
    public void setZoomType(int zoomType) {
        setZoomType(zoomType, false);
    }

    /**
     * Change zoom type.
     *
     * @param zoomType    type of zoom mode
     * @param correctType if it is needed correct zoom type according to the page and view sizes
     */
    public void setZoomType(int zoomType, boolean correctType) {
        // With correction on, the given type is stored first and then replaced by whatever
        // correctZoomType derives. The argument survives only if correction stops early because
        // the page rectangle or the view size is unavailable.
        if (!correctType) {
            mZoomType = zoomType;
        } else {
            setZoomTypeWichCorrection(zoomType, null);
        }
    }

    public void setZoomTypeWichCorrection(int zoomType, ZoomTypeCorrectionInfo correctionInfo) {
        mZoomType = zoomType;
        correctZoomType(correctionInfo);
    }

    @Override
    public boolean correctZoomType(ZoomTypeCorrectionInfo correctionInfo) {
        // Uses the cached page size, or asks the drawer for the page rectangle when either cached
        // dimension is 0. It returns false if that rectangle cannot be read or the view has no
        // size. Sizes within one pixel count as equal: a 1080-wide view and a 1079-wide page match
        // on width, giving type 1 in landscape or 2 in portrait. A height match alone gives 2, and
        // anything else gives 4.
        boolean bResult = false;
        do {
            int siZoomTypeOriginalValue = mZoomType;
            int pageWidth = mPageWidth;
            int pageHeight = mPageHeight;
            if (pageWidth == 0 || pageHeight == 0) {
                Rect rectPage = new Rect();
                if (!mDrawStrategy.getPageRect(rectPage)) {
                    break;
                }
                pageWidth = rectPage.width();
                pageHeight = rectPage.height();
            }
            bResult = true;
            if (mViewWidth != 0 && mViewHeight != 0) {
                if (isNearlyEqual(mViewWidth, pageWidth)) {
                    boolean isHorizontType = isHorizontalOrientation();
                    mZoomType = isHorizontType ? 1 : 2;
                } else if (isNearlyEqual(mViewHeight, pageHeight)) {
                    mZoomType = 2;
                } else {
                    mZoomType = 4;
                }
            } else {
                bResult = false;
            }

            // corrected is set to true when the type came out unchanged and false when it changed.
            // It is never set when the page rectangle could not be read.
            if (correctionInfo != null) {
                correctionInfo.corrected = (siZoomTypeOriginalValue == mZoomType) ? true : false;
            }
        } while (false);
        return bResult;
    }

    @Override
    public float getOffsetX() {
        return mDrawStrategy.getOffsetX();
    }

    @Override
    public void setOffsetX(float offsetX) {
        mDrawStrategy.setOffsetX(offsetX);
    }

    @Override
    public float getOffsetY() {
        return mDrawStrategy.getOffsetY();
    }

    @Override
    public void setOffsetY(float offsetY) {
        mDrawStrategy.setOffsetY(offsetY);
    }

    @Override
    public void cloneContent(PageView from) {
        super.cloneContent(from);
        mCurPageNum = (int) from.getCurPage();
        mFixedScale = from.getScale();
        setOffsetX(from.getOffsetX());
        setOffsetY(from.getOffsetY());
        mZoomType = from.getZoomType();
    }

    /**
     * Moves the view over the page by the given deltas and redraws.
     *
     * @param offsetX pixel offset along X direction
     * @param offsetY pixel offset along Y direction
     */
    public void computeOffset(float offsetX, float offsetY) {
        // The deltas are added to the current offsets. The drawer ignores a move of 5 pixels or
        // less on both axes and redraws otherwise.
        mDrawStrategy.updateOffset(offsetX, offsetY, true);
    }

    @Override
    public boolean isBeginReached() {
        return mCurPageNum <= 1;
    }

    @Override
    public boolean isEndReached() {
        return mCurPageNum >= mPageCount;
    }

    /*
     * From a page, jump to previous one.
     */
    @Override
    public void prevPage(boolean force) {
        // From page 1 this asks for page 0, which the range check in gotoPage rejects, so nothing
        // happens. The force flag is not consulted.
        gotoPage(mCurPageNum - 1);
    }

    /*
     * From a page, jump to next one.
     */
    @Override
    public void nextPage(boolean force) {
        // The force flag is not consulted; at the last page nothing happens.
        if (mCurPageNum != mPageCount)
            gotoPage(mCurPageNum + 1);
    }

    /**
     * Turns to the neighbouring page when the view is within 10 pixels of the page edge named by
     * side, and otherwise scrolls one screen-sized step toward that edge. After a turn the new
     * page is shown from the opposite part: side 1 shows its right part, 2 its bottom, 3 its left
     * and 4 its top. Returns true only when something moved or was redrawn.
     */
    public boolean flipScreen(int side, boolean isPre) {
        boolean isRefreshed = false;
        do {
            // Refreshes mPageRect and clamps the offsets so the distance checks below use the
            // current page geometry.
            mDrawStrategy.updatePageRect(true);
            if (isSideReached(side)) {
                if (isPre) {
                    if (isBegin()) {
                        break;
                    }

                    // The number changes before updateScales runs, so a failed update leaves the
                    // new page number in place and returns false. Unlike gotoPage, no buffer flag
                    // is raised here.
                    mCurPageNum -= 1;
                    if (!updateScales()) {
                        break;
                    }
                } else {
                    if (isEnd()) {
                        break;
                    }

                    mCurPageNum += 1;
                    if (!updateScales()) {
                        break;
                    }
                }

                switch (side) {
                    case 1:
                        showRightPart();
                        break;
                    case 2:
                        showBottomPart();
                        break;
                    case 3:
                        showLeftPart();
                        break;
                    case 4:
                        showTopPart();
                        break;
                    default:
                        break;
                }

                isRefreshed = true;
            } else {
                boolean vertical = MotionDirection.isVertical(side);
                int viewSize = vertical ? mViewHeight : mViewWidth;
                // Sides 1 and 2 measure from the page's left or top edge, so for them the step is
                // negated to move the view back toward that edge.
                isRefreshed = showScreen(vertical, side, viewSize,
                        (side == 1 || side == 2) ? true : false);
            }
        } while (false);
        return isRefreshed;
    }

    private boolean showLeftPart() {
        // Zeroed offsets are kept because drawCurPage gets alreadySetLayout true. They are then
        // only clamped or centred by repairOffset.
        mDrawStrategy.setOffsetX(0);
        return drawCurPage(true, true, false);
    }

    private boolean showTopPart() {
        mDrawStrategy.setOffsetY(0);
        return drawCurPage(true, true, false);
    }

    private boolean showRightPart() {
        boolean isRefreshed = false;
        do {
            Rect pageRect = new Rect();
            if (!mDrawStrategy.getPageRect(pageRect)) {
                break;
            }

            // Puts the view's right edge on the page rectangle's right edge: with right at 1500
            // and a 1000-pixel view, the offset becomes 500.
            int offset = pageRect.right - mViewWidth;
            setOffsetX(offset);
            isRefreshed = drawCurPage(true, true, false);
        } while (false);
        return isRefreshed;
    }

    private boolean isNearlyEqual(int one, int two) {
        // Tolerates one pixel of rounding: 1080 and 1081 are equal, while 1080 and 1082 are not.
        return (Math.abs(one - two) <= 1);
    }

    private boolean showBottomPart() {
        boolean isRefreshed = false;
        do {
            Rect pageRect = new Rect();
            if (!mDrawStrategy.getPageRect(pageRect)) {
                break;
            }

            // Puts the view's bottom edge on the page rectangle's bottom edge: with bottom at 2400
            // and a 1600-pixel view, the offset becomes 800.
            int offset = pageRect.bottom - mViewHeight;
            setOffsetY(offset);
            isRefreshed = drawCurPage(true, true, false);
        } while (false);
        return isRefreshed;
    }

    /**
     * Splits the remaining distance to the page edge into the fewest steps no longer than one
     * view, then moves by a single step. flipScreen only gets here after isSideReached has failed,
     * so the distance is above 10 pixels.
     */
    private boolean showScreen(boolean isVertical, int side, int viewSize, boolean addOffset) {
        boolean isRefreshed = false;
        do {
            if (viewSize == 0) {
                break;
            }

            int distance = mDrawStrategy.getDistanceOf(side);
            // A distance of 250 with a 100-pixel view gives 3 steps. A distance of 0 would give 0
            // steps and no move.
            int scrNum = ceiling(distance, viewSize);
            if (scrNum == 0) {
                break;
            }

            // The +1 makes up for integer truncation so the steps together cover the whole
            // distance: 250 / 3 + 1 = 84, and 3 × 84 = 252.
            scrNum = (distance / scrNum) + 1;

            if (addOffset) {
                scrNum = -scrNum;
            }

            drawMovedOnOneDimension(scrNum, isVertical);

            isRefreshed = true;
        } while (false);
        return isRefreshed;
    }

    private void drawMovedOnOneDimension(int scrNum, boolean vertical) {
        if (vertical) {
            drawMoved(0, scrNum);
        } else {
            drawMoved(scrNum, 0);
        }
    }

    /**
     * The move is skipped when ensureMemoryIsReady reports 2, the same state that drawCurPage logs
     * as memory not ready.
     */
    private void drawMoved(int x, int y) {
        if (ensureMemoryIsReady() != 2) {
            mDrawStrategy.updateOffset(x, y, true);
        }
    }

    // x / y rounded up
    private int ceiling(int x, int y) {
        // Integer ceiling for positive y: 25 and 10 give (25 + 9) / 10 = 3, while 20 and 10 give
        // 2.
        return (x + y - 1) / y;
    }

    public boolean isSideReached(int side) {
        // An unknown side gets distance 0 from getDistanceOf and therefore always counts as
        // reached.
        return mDrawStrategy.getDistanceOf(side) <= DISTANCE_FOR_MOVABLE_CHECK;
    }

    /*
     * From a current page, goto specified page
     */
    @Override
    public void gotoPage(long mCurPage) {
        // Requests outside 1..mPageCount, or for the current page, are ignored. mIsGoingToPage
        // stays true for the duration so getGotoPageState can report it, and it is reset on both
        // the failure and the success path.
        if (mCurPage >= 1 && mCurPage <= mPageCount && mCurPageNum != mCurPage) {
            mIsGoingToPage = true;
            mCurPageNum = (int) mCurPage;
            if (mDrawStrategy != null) {
                mDrawStrategy.cleanBufferedBitmap();
                if (!this.updateScales()) {
                    mIsGoingToPage = false;
                    return;
                }
            }

            // useHistory false lays the page out afresh. Types 1 and 2 snap to the minimum scale,
            // and the offset resets to 0 on each axis where the page is at least as large as the
            // view.
            drawCurPage(false, true, true);
            mIsGoingToPage = false;
        }
    }

    @Override
    public void onPageZoomOut() {
        int nScale;
        // At the minimum, within DELTA_SCALE, only a toast is shown and nothing else changes.
        if (Math.abs(mFixedScale - mMinScale) < DELTA_SCALE) {
            Context context = getContext();
            ReaderToast.getInstance().show(context,
                    R.string.error_zoomout, false);
            return;
        }
        float newScale = mFixedScale;
        // Searches from the top for the largest step below the current scale: from 1.5 it picks 1.
        // At 0.01 or less no step qualifies, so newScale keeps the current value.
        for (nScale = mScaleArray.length - 1; nScale >= 0; nScale--)
            if (mScaleArray[nScale] < newScale) {
                newScale = mScaleArray[nScale];
                break;
            }

        boolean reachMax = false;
        // A step at or below the page minimum is replaced by the minimum itself. The zoom type
        // then follows orientation, 1 when the view is wider than tall and 2 otherwise, instead of
        // 4.
        if (newScale <= mMinScale) {
            newScale = mMinScale;
            reachMax = true;
        }

        mFixedScale = newScale;
        if (!reachMax) {
            mZoomType = 4;
        } else {
            boolean isHorizontType = isHorizontalOrientation();
            mZoomType = isHorizontType ? 1 : 2;
        }
        mDrawStrategy.cleanBufferedBitmap();
        // alreadySetLayout is true here, so updateScales does not override the new scale even for
        // types 1 and 2.
        drawCurPage(true, true, true);

    }

    private boolean isHorizontalOrientation() {
        return mViewWidth > mViewHeight;
    }

    @Override
    public void onPageZoomIn() {
        int nScale;
        // At the maximum, within DELTA_SCALE, only a toast is shown.
        if (Math.abs(mFixedScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE) {
            Context context = getContext();
            ReaderToast.getInstance().show(context,
                    R.string.error_zoomin, false);
            return;
        }
        float newScale = mFixedScale;
        // Takes the first table step above the current scale: from 1.2 that is 1.5, and from 0.3
        // it is 0.5. A scale already above 4 finds no step and is pulled back to 4 by the clamp
        // below.
        for (nScale = 0; nScale < mScaleArray.length; nScale++)
            if (mScaleArray[nScale] > newScale) {
                newScale = mScaleArray[nScale];
                break;
            }
        mFixedScale = newScale;

        if (mFixedScale > mScaleArray[mScaleArray.length - 1])
            mFixedScale = mScaleArray[mScaleArray.length - 1];
        // the new zoom type if user zooms is always user defined zoom
        mZoomType = 4;
        mDrawStrategy.cleanBufferedBitmap();
        drawCurPage(true, true, true);
    }

    @Override
    public void OnFontChanged() {
        if (mDrawStrategy != null) {
            mDrawStrategy.cleanBufferedBitmap();
        }
    }

    @Override
    public boolean drawCurPage(boolean useHistory, boolean invalidate, boolean prompt) {
        boolean isSuccess = false;
        if (mDrawStrategy != null) {
            // The base-class draw runs first, then memory is checked. State 2 skips the drawer
            // with an error log and returns false. State 0 flags the buffer for a full refresh
            // first. Any other state draws with the current buffer flag.
            super.drawCurPage(useHistory, invalidate, prompt);
            int memoryState = ensureMemoryIsReady();
            if (memoryState == 2) {
                ReaderLog.e(TAG, "memory not ready for draw.");
            } else {
                if (memoryState == 0) {
                    mDrawStrategy.cleanBufferedBitmap();
                }
                isSuccess = mDrawStrategy.drawCurPage(useHistory, invalidate, prompt);
            }
        }
        return isSuccess;
    }

    @Override
    public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
        return mDrawStrategy.checkMovable(dx, dy);
    }

    @Override
    public boolean movePage(int dx, int dy) {
        boolean isMoved = false;
        // The gesture flag is cleared directly rather than through setSmoothFlag, so no buffer
        // refresh is requested. The method returns true whenever memory is usable, even if the
        // drawer ignored a move of 5 pixels or less.
        mUseSmooth = false;
        if (ensureMemoryIsReady() != 2) {
            mDrawStrategy.updateOffset(dx, dy, true);
            isMoved = true;
        }
        return isMoved;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paint order is base content, then the page image, then any extra drawer, so an overlay
        // always ends up above the page.
        super.onDraw(canvas);
        if (mDrawStrategy != null) {
            mDrawStrategy.onDraw(canvas);
        }
        if (mExtraDrawer != null) {
            mExtraDrawer.draw(canvas);
        }
    }

    /**
     * Keeps the scroll offsets, the page rectangle in pixels at the current scale, and a
     * BuffRectManager that records which part of the page the pixel memory from mMemHolder covers.
     * mNeedRefreshBitmap starts true and is raised again by cleanBufferedBitmap.
     */
    class BufferedDrawer implements Drawer {
        private float mOffsetX = 0.0f;
        private float mOffsetY = 0.0f;
        private Rect mPageRect = new Rect(0, 0, 0, 0);
        private BuffRectManager mBuffManager = new BuffRectManager();
        private boolean mNeedRefreshBitmap = true;

        public void setOffsetX(float offsetX) {
            mOffsetX = offsetX;
        }

        public void setOffsetY(float offsetY) {
            mOffsetY = offsetY;
        }

        public float getOffsetX() {
            return mOffsetX;
        }

        public float getOffsetY() {
            return mOffsetY;
        }

        public void zeroOffsets() {
            setOffsetX(0);
            setOffsetY(0);
        }

        /**
         * The visible area in page-pixel coordinates: the page rectangle's origin plus the
         * truncated offsets, with the view's size. With the page at (0, 0) and offsets (120.7,
         * 40), it spans left 120 and top 40.
         */
        private Rect getViewRect() {
            Rect rect = new Rect();

            rect.left = mPageRect.left + (int) getOffsetX();
            rect.top = mPageRect.top + (int) getOffsetY();
            rect.right = rect.left + mViewWidth;
            rect.bottom = rect.top + mViewHeight;

            return rect;
        }

        /**
         * Spreads any memory beyond one screen (mViewWidth × mViewHeight ints) over the sides that
         * should be buffered ahead. It fails when memory is missing or smaller than one screen,
         * and clears all expansions when it holds exactly one screen. Type 2 expands nothing. Type
         * 1 expands only vertically, toward the side where page remains beyond the view. Other
         * types expand all four sides equally.
         */
        private boolean updateBuffFactor() {
            boolean isSuccess = false;
            do {
                if (mMemHolder == null) {
                    break;
                }

                int[] buff = mMemHolder.getMemory();
                if (buff == null) {
                    break;
                }

                int treatedbuffLength = mViewWidth * mViewHeight;
                if (buff.length < treatedbuffLength) {
                    break;
                }

                if (buff.length == treatedbuffLength) {
                    mBuffManager.clearAllExpands();
                    isSuccess = true;
                    break;
                }


                int zoomType = getZoomType();

                if (zoomType == 2) {
                    mBuffManager.clearAllExpands();
                } else if (zoomType == 1) {
                    mBuffManager.mLeftExpandFactor.isUsed = false;
                    mBuffManager.mRightExpandFactor.isUsed = false;

                    Rect wholePage = new Rect();
                    getPageRect(wholePage);

                    Rect rectView = getViewRect();


                    // When the view reaches the page top, only the bottom grows and takes all
                    // spare memory. A 1000×2000 view (2,000,000 ints) with 3,000,000 ints gets a
                    // factor of 0.5.
                    if (wholePage.top >= rectView.top) {
                        mBuffManager.mTopExpandFactor.isUsed = false;

                        mBuffManager.mBtmExpandFactor.isUsed = true;
                        float tmpFactor = ((float) (buff.length - treatedbuffLength)) / (float) treatedbuffLength;
                        mBuffManager.mBtmExpandFactor.factor = tmpFactor;
                    } else if (wholePage.bottom < rectView.bottom) {

                        mBuffManager.mTopExpandFactor.isUsed = true;
                        float tmpFactor = ((float) (buff.length - treatedbuffLength)) / (float) treatedbuffLength;
                        mBuffManager.mTopExpandFactor.factor = tmpFactor;

                        mBuffManager.mBtmExpandFactor.isUsed = false;
                    } else {

                        mBuffManager.mTopExpandFactor.isUsed = true;
                        mBuffManager.mBtmExpandFactor.isUsed = true;

                        // Spare memory is split between top and bottom, hence the doubled divisor.
                        // The same 1000×2000 view with 3,000,000 ints gets 1,000,000 / 4,000,000 =
                        // 0.25 per side, a buffer 1.5 screens tall.
                        float tmpFactor = ((float) (buff.length - treatedbuffLength)) / (float) (treatedbuffLength << 1);
                        mBuffManager.mTopExpandFactor.factor = tmpFactor;
                        mBuffManager.mBtmExpandFactor.factor = tmpFactor;
                    }
                } else {

                    mBuffManager.mLeftExpandFactor.isUsed = true;
                    mBuffManager.mRightExpandFactor.isUsed = true;
                    mBuffManager.mTopExpandFactor.isUsed = true;
                    mBuffManager.mBtmExpandFactor.isUsed = true;

                    float times = (float) buff.length / (float) treatedbuffLength;
                    // Area grows with the square of each dimension's growth, so each side gets
                    // half of sqrt(times) − 1. For times 1.5, sqrt is about 1.2247 and each side
                    // about 0.1124, and 1.2247 × 1.2247 ≈ 1.5 screens.
                    float tmpFactor = ((float) Math.sqrt(times) - 1) / 2;
                    mBuffManager.mTopExpandFactor.factor = tmpFactor;
                    mBuffManager.mBtmExpandFactor.factor = tmpFactor;
                    mBuffManager.mLeftExpandFactor.factor = tmpFactor;
                    mBuffManager.mRightExpandFactor.factor = tmpFactor;
                }

                float fLeft = mBuffManager.mLeftExpandFactor.isUsed ? mBuffManager.mLeftExpandFactor.factor : 0.0f;
                float fRight = mBuffManager.mRightExpandFactor.isUsed ? mBuffManager.mRightExpandFactor.factor : 0.0f;
                float fHor = 1.0f + fLeft + fRight;

                float fTop = mBuffManager.mTopExpandFactor.isUsed ? mBuffManager.mTopExpandFactor.factor : 0.0f;
                float fBotton = mBuffManager.mBtmExpandFactor.isUsed ? mBuffManager.mBtmExpandFactor.factor : 0.0f;
                float fVer = 1.0f + fTop + fBotton;


                // Final check that the expanded area, truncated to int, fits in buff.length. If it
                // does not, the factors stay set but false is returned.
                if ((int) (treatedbuffLength * fHor * fVer) > buff.length) {
                    ReaderLog.e(TAG, "calculation error.");
                    break;
                }

                isSuccess = true;
            } while (false);
            return isSuccess;
        }

        /**
         * Order matters here. Scales are recomputed first, then the page rectangle is derived at
         * the resulting scale, then offsets are reset for a new layout and clamped. With
         * alreadySetLayout false, updateScales may snap the scale for types 1 and 2, so the
         * rectangle must come after it.
         */
        public boolean drawCurPage(boolean alreadySetLayout, boolean redraw, boolean needUpDateMemery) {
            boolean isSuccess = false;
            do {
                CommonRect pageBox = new CommonRect();

                updateScales(pageBox, !alreadySetLayout);

                mPageRect = logicToPage(pageBox);

                mPageWidth = mPageRect.width();
                mPageHeight = mPageRect.height();

                if (!alreadySetLayout) {
                    setOffsetForNewPage();
                }

                repairOffset();

                setTextColor();

                if (prepareBufferedArea(pageBox, needUpDateMemery)) {
                    if (redraw) {
                        invalidate();
                    }
                } else {
                    break;
                }

                isSuccess = true;
            } while (false);

            return isSuccess;
        }

        public boolean updateScales(boolean needDealMemory) {
            CommonRect pageBox = new CommonRect();
            return updateScales(pageBox, needDealMemory);
        }

        /**
         * The minimum is the scale fitting both dimensions when the view is portrait. In landscape
         * it is the fit-width scale, unless a custom config asks for a landscape zoom type other
         * than 1. A 1080×1920 view and a 540×1200-pixel page give min(2.0, 1.6) = 1.6. Returns
         * false only when the page box cannot be read, leaving mMinScale unchanged.
         */
        private boolean updateScales(CommonRect pageBox, boolean needUpdateMemory) {
            boolean isSuccess = false;
            do {
                if (!getPageBox(mCurPageNum, pageBox)) {
                    break;
                }

                pageBox.normalize();

                float mDocUnitToDots = getDotsPerDocUnit();
                // Sizes here are at scale 1 and use the uncached dots-per-unit, so the minimum
                // does not depend on the current zoom.
                float pageWidth = (pageBox.right - pageBox.left) * mDocUnitToDots;
                float pageHeight = (pageBox.bottom - pageBox.top) * mDocUnitToDots;
                boolean isHorizontType = (isHorizontalOrientation());

                float widthScale = mViewWidth / pageWidth;

                if (!isHorizontType) {
                    mMinScale = Math.min(widthScale, mViewHeight / pageHeight);
                } else if (mCustomConfig == null) {
                    mMinScale = widthScale;
                } else {
                    if (mCustomConfig.getZoomTypeForLandscape() == 1) {
                        mMinScale = widthScale;
                    } else {
                        mMinScale = Math.min(widthScale, mViewHeight / pageHeight);
                    }
                }

                // Snapping to the minimum is limited to fresh layouts with type 1 or 2, so type 4
                // keeps the user's chosen scale.
                boolean needUpdate = needUpdateMemory && ((mZoomType == 1) || (mZoomType == 2));

                if (needUpdate) {
                    setScale(mMinScale);
                }

                isSuccess = true;
            } while (false);
            return isSuccess;
        }

        private void setOffsetForNewPage() {
            // The offset resets only on axes where the page fills the view; smaller axes are
            // centred by repairOffset right after.
            if (mPageWidth >= mViewWidth) {
                setOffsetX(0);
            }

            if (mPageHeight >= mViewHeight) {
                setOffsetY(0);
            }
        }

        /**
         * On an axis where the page is larger than the view, the offset is clamped to 0..page −
         * view: page 1500, view 1000 and offset 620 give 500. Otherwise the offset becomes the
         * negative half-difference in integer arithmetic: page 800 and view 1000 give −100, which
         * centres the page.
         */
        private void repairOffset() {
            if (mPageWidth > mViewWidth) {
                if (mOffsetX < 0.0f) {
                    mOffsetX = 0;
                }
                if (mOffsetX > mPageWidth - mViewWidth) {
                    mOffsetX = mPageWidth - mViewWidth;
                }
            } else {
                mOffsetX = (mPageWidth - mViewWidth) / 2;
            }

            if (mPageHeight > mViewHeight) {
                if (mOffsetY < 0.0f) {
                    mOffsetY = 0;
                }
                if (mOffsetY > mPageHeight - mViewHeight) {
                    mOffsetY = mPageHeight - mViewHeight;
                }
            } else {
                mOffsetY = (mPageHeight - mViewHeight) / 2;
            }
        }

        /**
         * Blits the int pixel memory, using the buffered rectangle's width as row stride, at that
         * rectangle's position relative to the view. When the rectangle is empty, the page is laid
         * out and invalidated instead. An Exception from the blit shows a data-parse toast and an
         * Error shows a memory toast; neither propagates.
         */
        public void onDraw(Canvas canvas_screen) {
            int[] buffTmp = mMemHolder.getMemory();
            if (buffTmp == null) {
                return;
            }

            Paint p = new Paint();

            Rect viewRect = getViewRect();
            Rect treatedBuffRect = mBuffManager.getBuffRectInPageCoord();
            if (treatedBuffRect.isEmpty()) {
                drawCurPage(true, true, false);
            } else {
                // offset of the buffered rect's left-top from the view's left-top
                Point leftTopOfBitMap = mBuffManager.getLeftTopOfBuffRect();
                // Negative values mean the buffer starts above or left of the view: buffer top 500
                // and view top 800 give moveY −300.
                int moveX = leftTopOfBitMap.x - viewRect.left;
                int moveY = leftTopOfBitMap.y - viewRect.top;

                try {
                    int width = mBuffManager.getBuffRectWidth();
                    int height = mBuffManager.getBuffRectHeight();

                    canvas_screen.drawBitmap(buffTmp, 0, width, moveX, moveY, width, height, false, p);
                } catch (Exception e) {
                    Context context = getContext();
                    ReaderToast.getInstance().show(context,
                            R.string.error_data_parse_error, false);
                } catch (Error e) {
                    Context context = getContext();
                    ReaderToast.getInstance().show(context,
                            R.string.error_memory_exhausted, false);
                }

            }
        }

        private boolean isBufferedAreaNeedUpdated(CommonRect pageRect) {
            boolean isNeedUpdated = true;
            do {
                if (mNeedRefreshBitmap) {
                    break;
                }

                Rect pageBoxClient = logicToPage(pageRect);

                Point offSetX = new Point(pageBoxClient.left, pageBoxClient.top);
                Point pointClient = offSetX;
                pointClient.x = (int) (getOffsetX() + pointClient.x);
                pointClient.y = (int) (getOffsetY() + pointClient.y);

                Rect rectClient = new Rect();
                rectClient.left = pointClient.x;
                rectClient.top = pointClient.y;
                rectClient.right = rectClient.left + mViewWidth;
                rectClient.bottom = rectClient.top + mViewHeight;

                Rect rectBuffPage = mBuffManager.getBuffRectInPageCoord();
                if (rectBuffPage.contains(rectClient)) {
                    isNeedUpdated = false;
                    break;
                }

                Rect pageBox = logicToPage(pageRect);
                if (rectBuffPage.contains(pageBox)) {
                    isNeedUpdated = false;
                    break;
                }


                Rect intersectOfPageAndView = pageBox;
                intersectOfPageAndView.intersect(rectClient);
                if (rectBuffPage.contains(intersectOfPageAndView)) {
                    isNeedUpdated = false;
                    break;
                }
            } while (false);

            return isNeedUpdated;
        }

        private boolean prepareBufferedArea(CommonRect pageBox, boolean needMemory) {
            return true;
        }

        public void refreshOnOffsetUpdated() {
            drawCurPage(true, true, true);
        }

        /**
         * Subtracting the negated delta adds it to the offset. The new float offset is compared
         * with the truncated old one, so a change of 5 pixels or less on both axes is dropped
         * whole: from offset 100, a delta of 3 leaves 100, while a delta of 8 stores 108 and
         * redraws. Dropped deltas do not accumulate across calls.
         */
        public void updateOffset(float dDeltaOffsetX, float dDeltaOffsetY, boolean bNeedRefresh) {
            float dOffsetX = getOffsetX();
            float dOffsetY = getOffsetY();

            dOffsetX -= -dDeltaOffsetX;
            dOffsetY -= -dDeltaOffsetY;

            int tmpOffsetX = (int) getOffsetX();
            int tmpOffsetY = (int) getOffsetY();

            if ((Math.abs(dOffsetX - tmpOffsetX) > mRefreshDistanceLowBound) || (Math.abs(dOffsetY - tmpOffsetY) > mRefreshDistanceLowBound)) {
                setOffsetX((int) dOffsetX);
                setOffsetY((int) dOffsetY);

                if (bNeedRefresh) {
                    refreshOnOffsetUpdated();
                }
            }
        }

        /**
         * Only raises the refresh flag; no drawing happens here.
         */
        public void cleanBufferedBitmap() {
            mNeedRefreshBitmap = true;
        }

        /**
         * Holds one expansion factor per side and the buffered rectangle in page pixels.
         * getLeftTopOfBuffRect returns the same Point object each time, so a caller that keeps it
         * sees later changes.
         */
        class BuffRectManager {
            private ExpandFactorInfo mTopExpandFactor = new ExpandFactorInfo(0.0f, false);
            private ExpandFactorInfo mBtmExpandFactor = new ExpandFactorInfo(0.0f, false);
            private ExpandFactorInfo mLeftExpandFactor = new ExpandFactorInfo(0.0f, false);
            private ExpandFactorInfo mRightExpandFactor = new ExpandFactorInfo(0.0f, false);

            private Rect mBuffRect = new Rect(0, 0, 0, 0);
            private Point mLeftTopOfBuffRect = new Point(0, 0);

            public void clearAllExpands() {
                mBuffManager.mLeftExpandFactor.isUsed = false;
                mBuffManager.mRightExpandFactor.isUsed = false;
                mBuffManager.mTopExpandFactor.isUsed = false;
                mBuffManager.mBtmExpandFactor.isUsed = false;
            }

            /**
             * Grows the view rectangle by factor × view size on each used side, clips it to
             * rectPage, and fails if there is no overlap or the clipped area exceeds the memory. A
             * 1000×2000 view with top and bottom factors of 0.25 reaches 500 pixels above and
             * below before clipping.
             */
            public boolean updateBuffRect(Rect rectPage) {
                boolean isSuccess = false;

                do {
                    if (mMemHolder == null) {
                        break;
                    }

                    int[] buff = mMemHolder.getMemory();
                    if (buff == null) {
                        ReaderLog.e(TAG, "memory is null!");
                        break;
                    }

                    if (!updateBuffFactor()) {
                        ReaderLog.e(TAG, "failed to update expand factor");
                        break;
                    }

                    int leftExpandLength = 0;
                    if (mLeftExpandFactor.isUsed) {
                        leftExpandLength = (int) (mViewWidth * mLeftExpandFactor.factor);
                    }

                    int rightExpandLength = 0;
                    if (mRightExpandFactor.isUsed) {
                        rightExpandLength = (int) (mViewWidth * mRightExpandFactor.factor);
                    }

                    int topExpandLength = 0;
                    if (mTopExpandFactor.isUsed) {
                        topExpandLength = (int) (mViewHeight * mTopExpandFactor.factor);
                    }

                    int bottonExpandLength = 0;
                    if (mBtmExpandFactor.isUsed) {
                        bottonExpandLength =(int) (mViewHeight * mBtmExpandFactor.factor);
                    }

                    Rect rectView = getViewRect();
                    Point leftTopOfView = new Point(rectView.left, rectView.top);

                    // the view rect expanded on each used side
                    mBuffRect.left = leftTopOfView.x - leftExpandLength;
                    mBuffRect.top = leftTopOfView.y - topExpandLength;
                    mBuffRect.right = leftTopOfView.x + mViewWidth + rightExpandLength;
                    mBuffRect.bottom = leftTopOfView.y + mViewHeight + bottonExpandLength;

                    if (!mBuffRect.intersect(rectPage)) {
                        ReaderLog.e(TAG, "buffrect not intersects with page rect!");
                        break;
                    }

                    if (mBuffRect.width() * mBuffRect.height() > buff.length) {
                        ReaderLog.e(TAG, "not enough memory for holding ,disastor!");
                        break;
                    }

                    isSuccess = true;
                } while (false);
                return isSuccess;
            }

            /**
             * A copy is returned, so callers may change it without moving the stored rectangle.
             */
            public Rect getBuffRectInPageCoord() {
                Rect cloned = new Rect(mBuffRect);
                return cloned;
            }

            public int getBuffRectWidth() {
                return mBuffRect.right - mBuffRect.left;
            }

            public int getBuffRectHeight() {
                return mBuffRect.bottom - mBuffRect.top;
            }

            public Rect getBuffRectInClientCoord() {
                return pageToClient(mBuffRect);
            }

            /**
             * Shifts by the truncated offsets and allocates a new Rect on every call.
             */
            public Rect pageToClient(Rect pageRect) {
                Rect clientRect = new Rect();

                int offsetX = (int) getOffsetX();
                int offsetY = (int) getOffsetY();

                clientRect.left = pageRect.left + offsetX;
                clientRect.right = pageRect.right + offsetX;
                clientRect.top = pageRect.top + offsetY;
                clientRect.bottom = pageRect.bottom + offsetY;

                return clientRect;
            }

            public Point getLeftTopOfBuffRect() {
                mLeftTopOfBuffRect.x = mBuffRect.left;
                mLeftTopOfBuffRect.y = mBuffRect.top;
                return mLeftTopOfBuffRect;
            }

        }

        /**
         * Treats centeredP as the page-pixel point to centre. With the page rectangle at (0, 0), a
         * 1000×1600 view and centre (600, 900), the offsets become (100, 100) before repairOffset
         * clamps or centres them. Always returns true.
         */
        public boolean updateOffsetWhenCenteredAs(Point centeredP,
                                                  boolean bNeedRefresh) {

            Point page = new Point(centeredP.x - mViewWidth / 2, centeredP.y - mViewHeight / 2);
            Point pdoc = new Point(mPageRect.left, mPageRect.top);

            setOffsetX((int) (page.x - pdoc.x));
            setOffsetY((int) (page.y - pdoc.y));
            repairOffset();
            if (bNeedRefresh) {
                drawCurPage(true, true, true);
            }
            return true;
        }

        /**
         * Refreshes mPageRect and the cached page size at the current scale without touching the
         * scale. Offsets are clamped only on request.
         */
        public boolean updatePageRect(boolean needCorrectOffset) {
            boolean isSuccess = false;
            do {
                if (!getPageRect(mPageRect)) {
                    break;
                }
                mPageWidth = mPageRect.width();
                mPageHeight = mPageRect.height();

                if (needCorrectOffset) {
                    repairOffset();
                }

                isSuccess = true;
            } while (false);
            return isSuccess;
        }

        /**
         * Reads the current page box, full or content as set by mIsContentBox, and writes its
         * pixel rectangle at the current scale into rRect. Returns false when the renderer
         * supplies no box for the page.
         */
        public boolean getPageRect(Rect rRect) {
            boolean isSuccess = false;
            do {
                CommonRect rect = new CommonRect();
                if (!getPageBox(mCurPageNum, rect)) {
                    break;
                }
                rect.normalize();

                if (logicToPage(rect, rRect) == null) {
                    break;
                }

                isSuccess = true;
            } while (false);
            return isSuccess;
        }

        /**
         * Pixels between a view edge and the matching page edge: side 1 left, 2 top, 3 right, 4
         * bottom. A positive value means page remains beyond the view on that side; any other side
         * gives 0.
         */
        public int getDistanceOf(int side) {

            int distance = 0;
            Rect viewRect = getViewRect();

            switch (side) {
                case 1:
                    distance = viewRect.left - mPageRect.left;
                    break;
                case 2:
                    distance = viewRect.top - mPageRect.top;
                    break;
                case 3:
                    distance = mPageRect.right - viewRect.right;
                    break;
                case 4:
                    distance = mPageRect.bottom - viewRect.bottom;
                    break;
                default:
                    break;
            }

            return distance;
        }

        /**
         * Uses the same offset onDraw uses to place the buffer, and always succeeds.
         */
        public boolean getDistanceFromImageToView(Offset imageOffset) {

            boolean isSuccess = false;
            do {
                Point leftTopOfBitMap = mBuffManager.getLeftTopOfBuffRect();
                Rect viewRect = getViewRect();
                int moveX = leftTopOfBitMap.x - viewRect.left;
                int moveY = leftTopOfBitMap.y - viewRect.top;

                imageOffset.x = moveX;
                imageOffset.y = moveY;
                isSuccess = true;
            } while (false);

            return isSuccess;
        }

        /**
         * Document units go to view pixels by multiplying by dots-per-unit × scale and subtracting
         * the page origin plus offsets. Adding 0.5 before truncating rounds half up only for
         * non-negative results, because int casts truncate toward zero.
         */
        public Rect logicToClient(CommonRect docRect) {
            Rect result = new Rect();

            float factor = getDotsPerDocUnitFromCache();
            float scale = getScale();
            float factorTmp = factor * scale;
            float offsetX = getOffsetX() + mPageRect.left;
            float offsetY = getOffsetY() + mPageRect.top;

            result.left = (int) (docRect.left * factorTmp - offsetX + 0.5f);
            result.top = (int) (docRect.top * factorTmp - offsetY + 0.5f);
            result.right = (int) (docRect.right * factorTmp - offsetX + 0.5f);
            result.bottom = (int) (docRect.bottom * factorTmp - offsetY + 0.5f);

            return result;
        }

        /**
         * Returns null when dots-per-unit × scale is below MIN_DIVDER. Otherwise it adds the page
         * origin and truncated offsets, then divides by that product.
         */
        public CommonRect clientToLogic(Rect clientRect) {
            CommonRect result = new CommonRect();

            do {
                float mDocUnitToDots = getDotsPerDocUnitFromCache();
                float scale = getScale();
                float factorTmp = mDocUnitToDots * scale;
                if (Math.abs(factorTmp) < MIN_DIVDER) {
                    ReaderLog.e("CalculateError", "ZERO Devider !");
                    result = null;
                } else {

                    int offsetX = (int) getOffsetX() + mPageRect.left;
                    int offsetY = (int) getOffsetY() + mPageRect.top;

                    result.left = (clientRect.left + offsetX) / factorTmp;
                    result.top = (clientRect.top + offsetY) / factorTmp;
                    result.right = (clientRect.right + offsetX) / factorTmp;
                    result.bottom = (clientRect.bottom + offsetY) / factorTmp;
                }
            } while (false);
            return result;
        }

        public Point logicToClient(FloatPoint docPt) {
            Point ret = new Point();

            float factor = getDotsPerDocUnitFromCache();
            float scale = getScale();
            float factorTmp = factor * scale;
            int offsetX = (int) getOffsetX() + mPageRect.left;
            int offsetY = (int) getOffsetY() + mPageRect.top;

            ret.x = (int) (docPt.x * factorTmp - offsetX + 0.5f);
            ret.y = (int) (docPt.y * factorTmp - offsetY + 0.5f);

            return ret;
        }

        public FloatPoint clientToLogic(Point clientPt) {
            FloatPoint ret = new FloatPoint();

            float factor = getDotsPerDocUnitFromCache();
            float scale = getScale();
            float factorTmp = factor * scale;
            if (Math.abs(factorTmp) < MIN_DIVDER) {
                ReaderLog.e("CalculateError", "ZERO Devider !");
                ret = null;
            } else {

                int offsetX = (int) getOffsetX() + mPageRect.left;
                int offsetY = (int) getOffsetY() + mPageRect.top;

                ret.x = (clientPt.x + offsetX) / factorTmp;
                ret.y = (clientPt.y + offsetY) / factorTmp;
            }

            return ret;
        }

        /**
         * Deltas are negated into offset direction. Any move is allowed while the offset on that
         * axis is strictly inside its scroll range, and any mostly-horizontal move is allowed.
         * Only under type 1 is a vertical move refused: E_CANNOTMOVEUPWARD at offsetY 0 with
         * positive deltaY, E_CANNOTMOVEDOWNWARD at the bottom limit with negative deltaY.
         */
        public ReadingViewHandler.MovableState checkMovable(int XMovingDelta, int YMovingDelta) {
            ReadingViewHandler.MovableState ret;
            do {
                int deltaX = -XMovingDelta;
                int deltaY = -YMovingDelta;

                int offsetX = (int) getOffsetX();
                int offsetY = (int) getOffsetY();

                if (0 != deltaX && offsetX > 0 && offsetX < mPageWidth - mViewWidth) {
                    ret = ReadingViewHandler.MovableState.E_OK;
                    break;
                }

                if (0 != deltaY && offsetY > 0 && offsetY < mPageHeight - mViewHeight) {
                    ret = ReadingViewHandler.MovableState.E_OK;
                    break;
                }

                if(Math.abs(deltaX) > Math.abs(deltaY)){
                    ret = ReadingViewHandler.MovableState.E_OK;
                    break;
                } else if (!isFitWidth()) {
                    ret = ReadingViewHandler.MovableState.E_OK;
                    break;
                } else {
                    if (offsetY == 0 && deltaY > 0) {
                        ret = ReadingViewHandler.MovableState.E_CANNOTMOVEUPWARD;
                        break;
                    }

                    if (offsetY == mPageHeight - mViewHeight && deltaY < 0) {
                        ret = ReadingViewHandler.MovableState.E_CANNOTMOVEDOWNWARD;
                        break;
                    }
                }
                ret = ReadingViewHandler.MovableState.E_OK;
            } while (false);

            return ret;
        }

        /**
         * Height of the buffered rectangle, which can be less than the memory could hold after
         * clipping to the page.
         */
        public int getImageHeight() {
            return mBuffManager.getBuffRectHeight();
        }

        public int getImageWidth() {
            return mBuffManager.getBuffRectWidth();
        }

    }

    @Override
    public void setContentBox(boolean flag) {
        // The page rectangle depends on the box type, so the buffer is flagged on change only.
        if (mIsContentBox != flag) {
            this.mIsContentBox = flag;
            mDrawStrategy.cleanBufferedBitmap();
        }
    }

    @Override
    public boolean getContentBox() {
        return mIsContentBox;
    }

    @Override
    public Rect logicToClient(CommonRect docRect) {
        return mDrawStrategy == null ? null : mDrawStrategy.logicToClient(docRect);
    }

    @Override
    public CommonRect clientToLogic(Rect clientRect) {
        return mDrawStrategy == null ? null : mDrawStrategy.clientToLogic(clientRect);
    }

    @Override
    public Point logicToClient(FloatPoint docPt) {
        return mDrawStrategy == null ? null : mDrawStrategy.logicToClient(docPt);
    }

    /**
     * Converts a length, not a position, so no offset applies, and it truncates instead of
     * rounding: 10 units at 3 dots and scale 1.5 give 45.
     */
    @Override
    public int logicToClient(float docLen) {
        int result;
        float factor = getDotsPerDocUnitFromCache();
        float scale = getScale();
        float factorTmp = factor * scale;
        result = (int) (docLen * factorTmp);

        return result;
    }

    @Override
    public FloatPoint clientToLogic(Point clientPt) {
        return mDrawStrategy == null ? null : mDrawStrategy.clientToLogic(clientPt);
    }

    /**
     * Inverse of the length conversion, truncated toward zero; it returns 0 when the product is
     * too small to divide by.
     */
    public int pageToLogic(int length) {
        int result;
        float factor = getDotsPerDocUnitFromCache();
        float scale = getScale();
        float factorTmp = factor * scale;
        if (Math.abs(factorTmp) < MIN_DIVDER) {
            ReaderLog.e("CalculateError", "ZERO Devider !");
            result = 0;
        } else {
            result = (int) (length / factorTmp);
        }
        return result;
    }

    /**
     * Divides each page-pixel edge by the factor that logicToPage multiplies by, undoing it up to
     * rounding without any offset. Returns null when the factor is too small.
     */
    public CommonRect pageToLogic(Rect pageRect) {
        CommonRect result = new CommonRect();
        float factor = getDotsPerDocUnitFromCache();
        float scale = getScale();
        float factorTmp = factor * scale;
        if (Math.abs(factorTmp) < MIN_DIVDER) {
            ReaderLog.e("CalculateError", "ZERO Devider !");
            result = null;
        } else {
            result.left = pageRect.left / factorTmp;
            result.right = pageRect.right / factorTmp;
            result.top = pageRect.top / factorTmp;
            result.bottom = pageRect.bottom / factorTmp;
        }
        return result;
    }

    @Override
    public void zeroOffsets() {
        setOffsetX(0);
        setOffsetY(0);
    }

    @Override
    public boolean updateOffsetWhenCenteredAs(Point centeredP, boolean bNeedRefresh) {
        return mDrawStrategy.updateOffsetWhenCenteredAs(centeredP, bNeedRefresh);
    }

    @Override
    public Point logicToPage(FloatPoint docPt) {
        float scale = getScale();
        return new Point(logicToPage(docPt.x, scale), logicToPage(docPt.y, scale));
    }

    /**
     * Rounds by adding 0.5: 10 units at 2.5 dots and scale 1 give 25, while 0.3 units give (int)
     * 1.25 = 1.
     */
    private int logicToPage(float docCoord, float scale) {
        return (int) (getDotsPerDocUnitFromCache() * docCoord * scale + 0.5f);
    }

    private Rect logicToPage(CommonRect logicRect) {
        Rect pageRect = new Rect();
        return logicToPage(logicRect, pageRect);
    }

    private Rect logicToPage(CommonRect logicRect, Rect destRect) {
        float scale = getScale();
        destRect.left = logicToPage(logicRect.left, scale);
        destRect.top = logicToPage(logicRect.top, scale);
        destRect.right = logicToPage(logicRect.right, scale);
        destRect.bottom = logicToPage(logicRect.bottom, scale);
        return destRect;
    }

    /**
     * The buffer is flagged only on an actual change, since the render smoothing parameter changes
     * with the flag.
     */
    private void setSmoothFlag(boolean useSmooth) {
        if (mUseSmooth != useSmooth) {
            mUseSmooth = useSmooth;
            mDrawStrategy.cleanBufferedBitmap();
        }
    }

    @Override
    public boolean updateScales() {
        boolean isSuccess = true;
        if (!mDrawStrategy.updateScales(true)) {
            isSuccess = false;
        } else {
            float minScale = getMinScale();
            if (getCurScale() < minScale) {
                setScale(minScale);
            }
        }
        return isSuccess;
    }

    protected interface Drawer {

        void updateOffset(float dDeltaOffsetX, float dDeltaOffsetY,
                          boolean bNeedRefresh);

        float getOffsetX();

        float getOffsetY();

        void setOffsetX(float offsetX);

        void setOffsetY(float offsetY);

        void refreshOnOffsetUpdated();

        void zeroOffsets();

        void onDraw(Canvas canvas);

        boolean drawCurPage(boolean useHistory, boolean invalidate, boolean prompt);

        void cleanBufferedBitmap();

        boolean updatePageRect(boolean neesCorrectOffset);

        boolean getPageRect(Rect rect);

        int getDistanceOf(int side);

        Rect logicToClient(CommonRect docRect);

        Point logicToClient(FloatPoint docPt);

        CommonRect clientToLogic(Rect clientPt);

        FloatPoint clientToLogic(Point clientPt);

        ReadingViewHandler.MovableState checkMovable(int XMovingDelta,
                                                     int YMovingDelta);

        boolean updateOffsetWhenCenteredAs(Point centeredP,
                                           boolean bNeedRefresh);

        boolean updateScales(boolean needDealMemory);

        public int getImageHeight();

        public int getImageWidth();

        public boolean getDistanceFromImageToView(Offset imageOffset);
    }


    /**
     * factor is a fraction of the view width or height added on one side; isUsed decides whether
     * that side counts at all.
     */
    private static class ExpandFactorInfo {
        float factor;
        boolean isUsed;

        public ExpandFactorInfo(float factor, boolean isUsed) {
            this.factor = factor;
            this.isUsed = isUsed;
        }
    }

    /**
     * Computed at scale 1 without changing mMinScale or the current scale; returns 0 when the page
     * box cannot be read.
     */
    public float getFitWidthScale() {
        CommonRect pageBox = new CommonRect();
        boolean res = this.getPageBox(mCurPageNum, pageBox);
        if (!res) {
            ReaderLog.e(TAG, "GetPageBox failed when getFitWidthScale");
            return 0;
        }
        pageBox.normalize();
        float mDocUnitToDots = getDotsPerDocUnit();
        float pageWidth = (pageBox.right - pageBox.left) * mDocUnitToDots;
        float scaleWidth = mViewWidth / pageWidth;
        return scaleWidth;
    }

    @Override
    public boolean getGotoPageState() {
        return mIsGoingToPage;
    }

    private boolean isFitWidth() {
        return getZoomType() == 1;
    }

    public float getCurScale() {
        return mFixedScale;
    }

    /**
     * The rectangle is normalized even when the renderer reports failure, and the renderer's
     * result is returned unchanged.
     */
    public boolean getPageBox(long pageNo, int pageBoxType, CommonRect rect) {
        boolean ok = false;
        ok = mPageRender.getPageBox(pageNo, pageBoxType, rect);
        rect.normalize();
        return ok;
    }

    protected boolean getPageBox(long pageNo, CommonRect rect) {
        // Box type 2 when content-box mode is on and 0 otherwise.
        int boxType = mIsContentBox ? 2 : 0;
        return getPageBox(pageNo, boxType, rect);
    }

    protected void setTextColor() {
        // Set to opaque black before every layout pass of the drawer.
        mPageRender.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
    }

    protected long getSmoothParamForRender() {
        return mPageRender.getSmoothParamForRender(mUseSmooth);
    }

    /**
     * Gets the number of pixels that correspond to one logical unit.
     *
     * @return The number of pixels per logical unit.
     */
    protected float getDotsPerDocUnit() {
        float mmsPerLogicUnit = mPageRender.getMmsPerDocUnit();
        return LengthConverter.milliMetersToDots(mmsPerLogicUnit, getDensityDpi());
    }

    /**
     * Computed once and then reused by all conversions, while updateScales and getFitWidthScale
     * read the uncached value.
     */
    private float getDotsPerDocUnitFromCache() {
        if (!mDocUnitToDotsGot) {
            mDocUnitToDots = getDotsPerDocUnit();
            mDocUnitToDotsGot = true;
        }

        return mDocUnitToDots;
    }

    @Override
    public boolean getImageInfo(Magnifiable.ImageInfo imageInfo) {
        boolean isSuccess = true;
        int[] buff = mMemHolder.getMemory();
        if (buff == null) {
            isSuccess = false;
        } else {
            imageInfo.buffer = buff;
            imageInfo.width = mDrawStrategy.getImageWidth();
            imageInfo.height = mDrawStrategy.getImageHeight();
        }

        return isSuccess;
    }

    @Override
    public boolean haveSameCoordsSystems() {
        boolean ret = false;

        return ret;
    }

    @Override
    public boolean getOffsetFromClientToImage(Offset imageOffset) {
        boolean isSuccess = false;
        do {
            isSuccess = mDrawStrategy.getDistanceFromImageToView(imageOffset);

        } while (false);

        return isSuccess;
    }

}
