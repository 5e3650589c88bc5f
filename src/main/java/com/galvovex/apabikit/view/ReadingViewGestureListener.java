/*
 * Turns touch gestures on the reading view into reader actions. A confirmed single tap is mapped
 * to a 3×3 grid of screen cells, which either turns the page or shows the menu. Flings flip pages,
 * and scrolls feed a pending move, drag a page that follows the finger, or change screen
 * brightness. Long presses start text selection. Every action goes through the ReadingViewHandler
 * set with setGestureResponser. Most callbacks use that handler without a null check, so it must
 * be set before gestures arrive. onDown records in mDownEaten whether the press was consumed, and
 * onLongPress and onSingleTapConfirmed skip their work when it is set.
 */
package com.galvovex.apabikit.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.domain.settings.SlideEvent;
import com.galvovex.apabi.r2kClient.reading.book.R2KCKReadingDataType;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.common.MotionDirection;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;

import java.util.Calendar;

/**
 *@brief 实现点击事件，双击事件，触屏事件，滑屏事件等处理
 **/
public class ReadingViewGestureListener implements ReaderViewGestureDetector.OnDoubleTapListener,
        ReaderViewGestureDetector.OnGestureListener
{
    /**
     * Motion types returned by getSideAreaMotionType and dispatched in actAccording2MotionPos; -1
     * elsewhere means no action.
     */
    private static final int PREVIOUS_PAGE_MOTION = 1;
    private static final int NEXT_PAGE_MOTION = 2;
    private static final int MENU_MOTION = 3;

    /**
     * Codes for the nine tap cells, numbered row by row from the top-left; getPointTypeOnScreen
     * returns 0 for a point in no cell.
     */
    private static final int TOP_LEFT_ON_SCREEN_VIEW = 1;
    private static final int TOP_CENTER_SCREEN_VIEW = 2;
    private static final int TOP_RIGHT_ON_SCREEN_VIEW = 3;
    private static final int CENTER_LEFT_ON_SCREEN_VIEW = 4;
    private static final int CENTER_ON_SCREEN_VIEW = 5;
    private static final int CENTER_RIGHT_ON_SCREEN_VIEW = 6;
    private static final int BOTTOM_LEFT_ON_SCREEN_VIEW = 7;
    private static final int BOTTOM_CENTER_SCREEN_VIEW = 8;
    private static final int BOTTOM_RIGHT_ON_SCREEN_VIEW = 9;
    /**
     * Minimum pixel travel along an axis before a fling turns a page; a 39-pixel swipe is ignored.
     */
    private static final int DIST_FOR_FLIPPING = 40;

    /**
     * Fallback dimension for the brightness calculation when the display metric reads zero.
     */
    private static final int DEFAULT_SCREEN_HEIGHT = 480;
    /**
     * Milliseconds after operations are re-enabled during which isNormalOperationEnable still
     * reports false.
     */
    private static final int THRESHOLD_4_MULTITOUCH_STATE_TIMEOUT = 500;

    public static boolean mSelectContent = false;
    /**
     * Static flags written by onScroll and shared by all instances. mAdgustBright is set by a
     * near-vertical brightness drag and cleared when the scroll moves a page. slidVolume is only
     * ever set to true in this class. mIsMoveble mirrors the last checkMovable result.
     */
    public static boolean mAdgustBright = false;
    public static boolean slidVolume = false; // 是否调整音量
    public static boolean mIsMovePageing = false;

    public static boolean mIsMoveble = false;

    /**
     * isDistanceIgnorable treats a distance below mIgnorableDistance pixels as ignorable only
     * while mIsIgnorableDistanceUsed is true.
     */
    private int mIgnorableDistance = 5;
    private boolean mIsIgnorableDistanceUsed = false;
    /**
     * Time of the last page move in onScroll. onFling on movable pages flips only when at least
     * mTimeInterval4FlippingPage (80) ms have passed since then, so a fling within 80 ms of a drag
     * step does not also flip.
     */
    private long mLastScrollTime = 0;
    private int mTimeInterval4FlippingPage = 80;

    private ReadingViewHandler mReaderHandler = null;

    //屏幕分区
    private boolean mHasPartitionScreen = false;
    /**
     * Static cell rectangles, built lazily by partitionScreen and reused until
     * resetHasPartitionScreen is called.
     */
    private static Rect mTopLeftOnScreen;
    private static Rect mCenterLeftOnScreen;
    private static Rect mBottomLeftOnScreen;
    private static Rect mTopCenterOnScreen;
    private static Rect mCenterCenterOnScreen;
    private static Rect mBottomCenterOnScreen;
    private static Rect mTopRightOnScreen;
    private static Rect mCenterRightOnScreen;
    private static Rect mBottomRightOnScreen;
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    /**
     * Written by onDown and read by onLongPress and onSingleTapConfirmed, which do nothing when
     * the press was already consumed.
     */
    private boolean mDownEaten = false; //是否在执行onDown后的动作时，响应了onDown中的点击点

    private boolean mIsOperationEnabled = true; //判断在阅读页面是否禁止响应触屏事件，用于处理多点触摸
    /**
     * Stamped only when operations go from disabled to enabled. The initial 0 means the timeout is
     * already satisfied.
     */
    private long mLastNonMultiTouchTime = 0;

    /**
     * Must be called before any gesture callback, since those call the handler directly.
     */
    public void setGestureResponser(ReadingViewHandler readHandler)
    {
        mReaderHandler = readHandler;
    }

    public void setOperationState(boolean isOperationEnabled) {
        // Only the disabled-to-enabled transition restarts the quiet period. For example, enabling
        // at t=1000 ms forbids normal operations until t=1500 ms, and enabling again while already
        // enabled does not move the stamp.
        if (isOperationEnabled && !mIsOperationEnabled) {
            mLastNonMultiTouchTime = Calendar.getInstance().getTimeInMillis();
        }
        mIsOperationEnabled = isOperationEnabled;
    }

    public boolean isNormalOperationForbidden() {
        return !isNormalOperationEnable();
    }

    public boolean isNormalOperationEnable() {
        // Both conditions must hold: operations are enabled, and 500 ms have passed since the last
        // re-enable.
        return mIsOperationEnabled && isTimeoutFromLastNonMultiTouch();
    }

    /*
     *@see ReaderViewGestureDetector.OnGestureListener#onDown(MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        boolean ret = false;
        // Clearing the cache makes each new brightness drag start from the brightness current at
        // its own touch-down.
        mLightAdjustData = null;
        // Only the flag is checked here, not the 500 ms quiet period.
        if (!mIsOperationEnabled) { //防止多指触屏事件
            return ret;
        }
        ret = mReaderHandler.onDownClick(getPointOfMotionEvent(e));
        // A press the handler did not take, made while the selection menu is open, just closes the
        // menu. It counts as consumed, so the following tap or long press does nothing more.
        if (!ret && mReaderHandler.getSelectionCallBack().isMenuShowing()) {
            mReaderHandler.getSelectionCallBack().hideMenu();
            mDownEaten = true;
        }
        else {
            mDownEaten = ret;
        }

        return mDownEaten;
    }

    /*
     *@see ReaderViewGestureDetector.OnGestureListener#onSingleTapUp(MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean eaten = false;

        // Only acts when an annotation is activated; otherwise it returns false and the tap
        // proceeds to onSingleTapConfirmed handling.
        int annotationType = mReaderHandler.getTypeOfActivatedAnnotation();
        if (R2KCKReadingDataType.isAnnotationHit(annotationType)) {
            // A first tap closes an open menu; a tap with no menu open opens the edit menu over
            // the annotation. Either way the tap is eaten.
            if (isMenuShowing()) {
                mReaderHandler.getSelectionCallBack().hideMenu();
                eaten = true;
            }
            else {
                Rect rectAnnotationbox = new Rect();
                // The menu is shown only when the handler fills in a bounding box, but the tap is
                // eaten even when it does not.
                if (mReaderHandler.getBoundingBoxOfInvolved(rectAnnotationbox)) {
                    ReaderLog.t(
                            "rect of menu",
                            String.format("left %d , top %d , right %d, botttom %d",
                            rectAnnotationbox.left, rectAnnotationbox.top,
                            rectAnnotationbox.right, rectAnnotationbox.bottom), 1);
                    popupEditAnnotationsMenu(rectAnnotationbox);
                }
                eaten = true;
            }
        }

        return eaten;
    }

    /*
     *@see ReaderViewGestureDetector.OnGestureListener#onFling(MotionEvent,MotionEvent,float,float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean processed = true;
        // A forbidden fling is still reported as handled (true), so it is swallowed.
        if (isNormalOperationForbidden()) {
            return processed;
        }
        // A fling while search is shown only closes the search panel.
        if (mReaderHandler.isSearchShowing()) {
            mReaderHandler.showSearch(false);
            processed = false;
        }
        else if ((e1 == null) || (e2 == null)) {
            processed = false;
        }
        else if (!mReaderHandler.haveUnfinishedOperation())
        {
            // When pages do not follow the finger, the page turns by fling distance. Otherwise the
            // fixed-page path runs, but only if the last drag step was at least 80 ms ago.
            if (!mReaderHandler.shouldMovePageOnTouch()) {
                onFlingMotionEvent(e1, e2);
            }
            else {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - mLastScrollTime >= mTimeInterval4FlippingPage) {
                    processTouchForFixedStyleView(e1, e2);
                }
            }
        }

        return processed;
    }

    /**
     * Computes displacement as start minus end, so xDis is positive when the finger moved left.
     * When checkMovable refuses that displacement, the page is at an edge, and the gesture flips
     * the screen instead of moving it.
     */
    private void processTouchForFixedStyleView(MotionEvent e1, MotionEvent e2) {
        int  xDis = (int) (e1.getX() - e2.getX());
        int  yDis = (int) (e1.getY()-e2.getY());

        boolean isHorizontalDistIgnorable = isDistanceIgnorable(xDis);
        boolean isVerticalDistIgnorable = isDistanceIgnorable(yDis);
        // Only when exactly one axis is below the threshold is that axis zeroed, making the check
        // see a purely horizontal or vertical gesture. When both or neither axis is small, the
        // values pass unchanged.
        if (isHorizontalDistIgnorable != isVerticalDistIgnorable) {
            if (isHorizontalDistIgnorable) {
                xDis = 0;
            }
            if (isVerticalDistIgnorable) {
                yDis = 0;
            }
        }

        ReadingViewHandler.MovableState checkResult = mReaderHandler.checkMovable(xDis, yDis);
        if (ReadingViewHandler.MovableState.E_OK != checkResult) {
        	// Maps the refused direction to a flip type: leftward 1, upward 2, rightward 3,
        	// downward 4. Any other state leaves -1.
        	int motionType = -1;
        	if (ReadingViewHandler.MovableState.E_CANNOTMOVELEFTWARD == checkResult) {
        		motionType = 1; //向前翻页翻到了首页
        	}
        	else if (ReadingViewHandler.MovableState.E_CANNOTMOVERIGHTWARD == checkResult) {
        		motionType = 3; //向后翻页翻到了尾页
        	}
        	else if (ReadingViewHandler.MovableState.E_CANNOTMOVEUPWARD == checkResult) {
        	        motionType = 2;
        	}
        	else if (ReadingViewHandler.MovableState.E_CANNOTMOVEDOWNWARD == checkResult) {
        		motionType = 4; //向下翻页翻到了页尾
        	}

        	boolean previousMotion = false;
        	// A vertical type counts as previous when it is 2. A horizontal type is previous when
        	// (type is 1) XOR the habit setting. With the habit true, type 1 gives true XOR true =
        	// false, and type 3 gives false XOR true = true.
        	if (MotionDirection.isVertical(motionType)) {
        		previousMotion = 2 == motionType;
        	}
        	else {
        		previousMotion = 1 == motionType;
        		previousMotion = isLeftToRightConfig() ^ previousMotion; //根据翻页习惯
        	}

            mReaderHandler.flipScreen(motionType, previousMotion);
        }
    }

    /*
     *@see ReaderViewGestureDetector.OnGestureListener#onLongPress(MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e)
    {
        // A long press while search is shown only closes search. Selection starts only when
        // operations are allowed, onDown did not consume the press, and the handler supports text
        // selection.
        if (mReaderHandler.isSearchShowing()) {
            mReaderHandler.showSearch(false);
        }
        else if (e != null && !isNormalOperationForbidden() && !mDownEaten) {
            if (mReaderHandler.isTextSelectionSupported()) {
                doSelect(e);
            }
        }
    }

    private void doSelect(MotionEvent event) {
        mReaderHandler.onLongPress(getPointOfMotionEvent(event));
    }

    public void popupEditAnnotationsMenu(Rect rectAnnotation) {
    	// Any open menu is closed before the edit menu pops up, and it is positioned after it is
    	// shown.
    	if (mReaderHandler.getSelectionCallBack().isMenuShowing()) {
    		mReaderHandler.getSelectionCallBack().hideMenu();
    	}
    	mReaderHandler.getSelectionCallBack().popupMenuForAnnotationEdit();
    	mReaderHandler.getSelectionCallBack().setMenuPosition(rectAnnotation);
    }

    /*
     *@see ReaderViewGestureDetector.OnGestureListener#onScroll(MotionEvent,MotionEvent,float,float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Every path returns true, so the scroll is always consumed.
        if (isNormalOperationForbidden()) {
            return true;
        }
        if ((e1 == null) || (e2 == null)) {
            return true;
        }

        // A move the handler is waiting for takes precedence and receives the current point.
        if (mReaderHandler.isWaitingMoveEvent()) {
            mReaderHandler.onMove(getPointOfMotionEvent(e2));
        }
        else if (!mReaderHandler.shouldMovePageOnTouch()) {
        	// Volume and brightness handling is skipped while the volume view or pager is being
        	// dragged.
        	if (!VolumeView.mIsBeingDragged && !ViewPagerScroll.mIsBeingDragged) {
                // Both axes use total travel from the gesture's first point, not the per-call
                // distances.
                if (Math.abs((int) e1.getX() - e2.getX()) < Math.abs((int) e1.getY() - e2.getY())) {
                    slidVolume = true;
                }

                if (mReaderHandler.checkAdgustBrightnessable()) {
                    // Brightness needs vertical travel above 8× the horizontal; 10 px sideways
                    // needs more than 80 px vertically.
                    if (Math.abs((int) e1.getX() - e2.getX()) * 8 < Math.abs((int) e1.getY() - e2.getY())) {
                        mAdgustBright = true;
                        onScreenLight((int)e1.getY(), (int)e2.getY());
                        // The view is redrawn only once the vertical travel exceeds 20 px.
                        if (Math.abs(e1.getY() - e2.getY()) > 20){
                            mReaderHandler.getAnimationView().postInvalidate();
                        }
                    }
                }
        	}
        }
        else {
            mAdgustBright = false;
            // Movable pages use the per-call distances passed in, not total travel. The page moves
            // only when checkMovable returns E_OK, and the move time is recorded for the fling
            // throttle.
            int xDis = (int) distanceX;
            int yDis = (int) distanceY;
            ReadingViewHandler.MovableState checkResult =
                    mReaderHandler.checkMovable(xDis, yDis);
            if (ReadingViewHandler.MovableState.E_OK == checkResult) {
                mIsMovePageing = true;

                mIsMoveble = true;
                mReaderHandler.movePage(xDis, yDis);
                mLastScrollTime = Calendar.getInstance().getTimeInMillis();
            }
            else {
                mIsMoveble = false;
            }
        }

        return true;
    }

    /*
     *@see ReaderViewGestureDetector.OnGestureListener#onShowPress(MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    /**
     * 处理翻页
     * 
     * @param firstMotionEvent
     * @param currentMotionEvent
     */
    private void onFlingMotionEvent(MotionEvent firstMotionEvent,
            MotionEvent currentMotionEvent)
    {
        // 翻页
        SlideEvent slideEvent = SettingsInfo.getInstance().getCommonSettings()
                .getSlideEvent();

        // 横向滑动
        if (slideEvent.getSlideVertical() == 1)
        {
            // In slide mode 1 only horizontal travel counts, and it must reach 40 px.
            int downX = (int) firstMotionEvent.getX();
            int upX = (int) currentMotionEvent.getX();

            if (Math.abs(upX - downX) >= DIST_FOR_FLIPPING)
            {
                onHorizontalFling(downX, upX);
            }
        }
        else
        {
            // Other slide modes let the dominant axis decide.
            onFling(firstMotionEvent, currentMotionEvent);
        }
    }

    public void onFling(MotionEvent firstMotionEvent, MotionEvent currentMotionEvent)
    {
        int sX1 = (int) firstMotionEvent.getX();
        int sY1 = (int) firstMotionEvent.getY();
        int sX2 = (int) currentMotionEvent.getX();
        int sY2 = (int) currentMotionEvent.getY();

        int xDelta = Math.abs(sX2 - sX1);
        int yDelta = Math.abs(sY2 - sY1);

        // Needs 40 px on either axis. The larger axis wins, and a tie goes vertical: dx=50, dy=30
        // flips horizontally, and dx=30, dy=30 flips vertically.
        if ((xDelta >= DIST_FOR_FLIPPING) || (yDelta >= DIST_FOR_FLIPPING))
        {
            if (xDelta > yDelta)
            {
                onHorizontalFling(sX1, sX2);
            }
            else
            {
                onVerticalFling(sY1, sY2);
            }
        }
    }

    /**
     * 水平翻页
     * 
     * @param firstPointX
     * @param currentPointX
     */
    public void onHorizontalFling(int firstPointX, int currentPointX)
    {
        if (null != mReaderHandler)
        {
            // isUpScan means the finger moved right, giving type 1; leftward movement gives 3.
            boolean isUpScan = currentPointX > firstPointX;

            // With the habit true, a rightward swipe gives !(true XOR true) = previous page. With
            // the habit false, the same swipe gives the next page.
            boolean isPre = !(isUpScan ^ isLeftToRightConfig()); //根据翻页习惯

            // 当前页往左翻页，下一页往右后翻页
            int movableState = isUpScan ? 1 : 3;

            mReaderHandler.flipScreen(movableState, isPre);
        }
    }

    /**
     * 垂直翻页
     * 
     * @param firstPointY
     * @param currentPointY
     */
    public void onVerticalFling(int firstPointY, int currentPointY)
    {
        if (null != mReaderHandler)
        {
            // 翻页
            SlideEvent slideEvent = SettingsInfo.getInstance()
                    .getCommonSettings().getSlideEvent();

            // 纵向滑动以翻页
            if ((slideEvent.getSlideVertical() != 1)
                    && (slideEvent.getSlideVertical() != 3))
            {
                // Downward finger movement means previous page (type 2); upward means next page
                // (type 4).
                boolean isPre = (currentPointY > firstPointY);

                // 当前页往上翻页，下一页往下翻页
                int motionDirection = isPre ? 2 : 4;

                mReaderHandler.flipScreen(motionDirection, isPre);
            }
        }
    }
    
    /**
     * Per-drag brightness parameters, created on the first brightness scroll and cleared by
     * onDown.
     */
    private LightAdjustInfo mLightAdjustData = null;
    /**
     * startLightness holds the brightness at drag start, so each scroll step is computed from the
     * origin rather than added to the last result.
     */
    private static class LightAdjustInfo {
        public int changePerDot;
        public int viewHeight;
        public int startLightness;
        public LightAdjustInfo(int changePerDot, int viewHeight,
        		int startLightness) {
            super();
            this.changePerDot = changePerDot;
            this.viewHeight = viewHeight;
            this.startLightness = startLightness;
        }
    }

    private void onScreenLight(int firstPointY, int currentPointY) {
        // Positive when the finger moves up, which raises brightness.
        int dragDistance = firstPointY - currentPointY;

        int screenLightFactor = SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
        // Brightness stays within 50..255. Pushing past a limit only shows a toast and changes
        // nothing.
        if ((screenLightFactor >= 255) && (dragDistance > 0)){
            ReaderToast.getInstance().show(mReaderHandler.getReaderContext(), R.string.reader_settings_set_screen_light_reach_max, false);
        }
        else if ((screenLightFactor <= 50) && (dragDistance < 0)){
            ReaderToast.getInstance().show(mReaderHandler.getReaderContext(), R.string.reader_settings_set_screen_light_reach_min, false);
        }
        else {
	        new DisplayMetrics();
	        int viewHeightTmp = mReaderHandler.getReaderContext().getResources().getDisplayMetrics().widthPixels;
	        // A zero dimension falls back to 480.
	        int viewHeight = (viewHeightTmp == 0) ? DEFAULT_SCREEN_HEIGHT : viewHeightTmp;
	        // Parameters are rebuilt when none exist or when the measured dimension differs from
	        // the cached one.
	        if ((mLightAdjustData == null)
	                || (mLightAdjustData.viewHeight != viewHeight)) {
	            // Half the dimension is used as the full-range travel.
	            int tmpViewHeight = viewHeight >> 1;  //默认滑动到半个手机屏幕
	            if (tmpViewHeight == 0) {
	                tmpViewHeight = DEFAULT_SCREEN_HEIGHT;
	            }
	            // The 205 steps of range are spread over half the dimension, plus 9. For 1080 px,
	            // 205/540 = 0 in integer division, giving 9 px per step. For a dimension of 200,
	            // 205/100 = 2, giving 11.
	            int changePerDot = (255 - 50) / tmpViewHeight + 9;
	            mLightAdjustData = new LightAdjustInfo(changePerDot, viewHeightTmp,
	            		screenLightFactor);
	        }
	
	        // For example, starting at 120 and dragging up 90 px with 9 px per step gives 120 + 10
	        // = 130. The result is clamped to 50..255.
	        screenLightFactor = mLightAdjustData.startLightness + dragDistance
	                / mLightAdjustData.changePerDot;
	        if (screenLightFactor < 50) {
	            screenLightFactor = 50;
	        } else if (screenLightFactor > 255) {
	            screenLightFactor = 255;
	        }
	
	        // The setting is written only when the value changes.
	        if (screenLightFactor != SettingsInfo.getInstance()
	                .getCommonSettings().getScreenLightState()) {
	           
	            SettingsInfo.getInstance().getCommonSettings()
	                    .setScreenLightState(screenLightFactor);
	        }
        }
    }

    private boolean isDistanceIgnorable(int distance)
    {
        return (mIsIgnorableDistanceUsed && (Math.abs(distance) < mIgnorableDistance));
    }

    private boolean isTimeoutFromLastNonMultiTouch() {
        // For example, with the stamp at 1000 ms, now = 1499 gives false and now = 1500 gives
        // true.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        return ((currentTime - mLastNonMultiTouchTime) >= THRESHOLD_4_MULTITOUCH_STATE_TIMEOUT);
    }

    /*
     *@see ReaderViewGestureDetector.OnDoubleTapListener#onSingleTapConfirmed(MotionEvent)
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // Taps the handler reports as video touches are left alone here. Every path returns true.
        if (!mReaderHandler.isVideoTouchEvent(e)) {
            if (mReaderHandler.isSearchShowing()) {
                mReaderHandler.showSearch(false);
            }
            else {
                if (e != null) {
                    // A press consumed in onDown skips the area action.
                    if (!mDownEaten) {
                        if (isNormalOperationForbidden()) {
                            return true;
                        }

                        actAccording2MotionPos(e);
                    }
                }
            }
        }

        return true;
    }

    /**
     *@brief 点击区域事件分配
     **/
    private void actAccording2MotionPos(MotionEvent eventPos) {
        // getSideAreaMotionType records the tapped cell in extraClickInfo, and that cell later
        // supplies the flip direction.
        ExtraClickInfo extraClickInfo = new ExtraClickInfo();
        int motionType = getSideAreaMotionType(eventPos, extraClickInfo);
        // Page animation setting 3 turns the page through the click point. Other values use the
        // plain turn.
        final int PAGES_ANIMATION_TURNPAGES = 3;
        switch (motionType) {
            case PREVIOUS_PAGE_MOTION:
                // When the screen can move, the flip direction comes from the cell: a top-center
                // tap flips with direction 2, marked previous.
                if (ReadingViewHandler.getPageDatas().canMoveScreen()) {
                    mReaderHandler.flipScreen(extraClickInfo.getMotionDirection(),
                            true);
                }
                else {
                    switch (SettingsInfo.getInstance().getCommonSettings().getPageAnimation()) {
                        case PAGES_ANIMATION_TURNPAGES:
                            mReaderHandler.getSelectionCallBack().hideMenu();
                            ReadingViewHandler.getPageDatas().clickToPrePage(eventPos);
                            break;
                        default:
                            mReaderHandler.getSelectionCallBack().hideMenu();
                            ReadingViewHandler.getPageDatas().doPreTurnPage();
                            break;
                    }
                }
                break;
            case NEXT_PAGE_MOTION:
                if (ReadingViewHandler.getPageDatas().canMoveScreen()) {
                    mReaderHandler.flipScreen(extraClickInfo.getMotionDirection(),
                            false);
                }
                else {
                    switch (SettingsInfo.getInstance().getCommonSettings().getPageAnimation()) {
                        case PAGES_ANIMATION_TURNPAGES:
                            mReaderHandler.getSelectionCallBack().hideMenu();
                            ReadingViewHandler.getPageDatas().clickToNextPage(eventPos);
                            break;
                        default:
                            mReaderHandler.getSelectionCallBack().hideMenu();
                            ReadingViewHandler.getPageDatas().doNextTurnPage();
                            break;
                    }
                }
                break;
            case MENU_MOTION:
                mReaderHandler.getSelectionCallBack().showMenuAndTime();
                break;
            // -1 (no cell, or a null event) does nothing.
            default:;
        }
    }

    /**
     *@brief 通过点击位置信息，系统设置信息获取点击区域对应的事件类型.
     *@param[in] event 当前事件
     *@param[out] clickPos 当前事件参数位置信息
     *@return 对应事件类型
     **/
    private int getSideAreaMotionType(MotionEvent event, ExtraClickInfo clickPos) {
        // Stays -1 for a null event or a point in no cell, since type 0 matches no case.
        int motionWanted = -1; //初始化为错误值
        if (event == null) {
            return motionWanted;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        boolean isLeftToRightConfig = SettingsInfo.getInstance().getCommonSettings().getTurnPageArea().isNormalHabit();

        int clickedPosType = getPointTypeOnScreen(x, y);
        if (clickPos != null) {
            clickPos.clickedPosType = clickedPosType;
        }

        // The center column always maps to previous at the top and next at the bottom, and the
        // center cell opens the menu. The side columns swap with the habit: with the habit true
        // the left column is previous, with it false the left column is next.
        switch (clickedPosType) {
            case TOP_LEFT_ON_SCREEN_VIEW:
                motionWanted = isLeftToRightConfig ? PREVIOUS_PAGE_MOTION : NEXT_PAGE_MOTION;
                break;
            case TOP_CENTER_SCREEN_VIEW:
                motionWanted = PREVIOUS_PAGE_MOTION;
                break;
            case TOP_RIGHT_ON_SCREEN_VIEW:
                motionWanted = isLeftToRightConfig ? NEXT_PAGE_MOTION : PREVIOUS_PAGE_MOTION;
                break;
            case CENTER_LEFT_ON_SCREEN_VIEW:
                motionWanted = isLeftToRightConfig ? PREVIOUS_PAGE_MOTION : NEXT_PAGE_MOTION;
                break;
            case CENTER_ON_SCREEN_VIEW:
                motionWanted = MENU_MOTION;
                break;
            case CENTER_RIGHT_ON_SCREEN_VIEW:
                motionWanted = isLeftToRightConfig ? NEXT_PAGE_MOTION : PREVIOUS_PAGE_MOTION;
                break;
            case BOTTOM_LEFT_ON_SCREEN_VIEW:
                motionWanted = isLeftToRightConfig ? PREVIOUS_PAGE_MOTION : NEXT_PAGE_MOTION;
                break;
            case BOTTOM_CENTER_SCREEN_VIEW:
                motionWanted = NEXT_PAGE_MOTION;
                break;
            case BOTTOM_RIGHT_ON_SCREEN_VIEW:
                motionWanted = isLeftToRightConfig ? NEXT_PAGE_MOTION : PREVIOUS_PAGE_MOTION;
                break;
        }

        return motionWanted;
    }

    /*
     *@see ReaderViewGestureDetector.OnDoubleTapListener#onDoubleTap(MotionEvent)
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Returning false leaves double taps unconsumed here.
        return false;
    }
	
    /**
     *@brief 获取某像素点落在手机屏幕中的位置.
     *@param[in] posX 像素点的X坐标
     *@param[in] posY 像素点的Y坐标
     *@return 像素点落在手机屏幕中的位置
     **/
    private int getPointTypeOnScreen(int posX, int posY) {
        // Negative coordinates fall in no cell.
        if ((posX < 0) || (posY < 0)) {
            return 0;
        }

        int clickedPosType = 0;

        // 只计算一次
        partitionScreen();

        // Rect.contains includes the left and top edges and excludes the right and bottom edges,
        // so a point on a shared border belongs to the right or lower cell. Points at or beyond
        // the screen width or height match no cell and give 0.
        if (mTopLeftOnScreen.contains(posX, posY)) {
            clickedPosType = TOP_LEFT_ON_SCREEN_VIEW;
        }
        else if (mTopCenterOnScreen.contains(posX, posY)) {
            clickedPosType = TOP_CENTER_SCREEN_VIEW;
        }
        else if (mTopRightOnScreen.contains(posX, posY)) {
            clickedPosType = TOP_RIGHT_ON_SCREEN_VIEW;
        }
        else if (mCenterLeftOnScreen.contains(posX, posY)) {
            clickedPosType = CENTER_LEFT_ON_SCREEN_VIEW;
        }
        else if (mCenterCenterOnScreen.contains(posX, posY)) {
            clickedPosType = CENTER_ON_SCREEN_VIEW;
        }
        else if (mCenterRightOnScreen.contains(posX, posY)) {
            clickedPosType = CENTER_RIGHT_ON_SCREEN_VIEW;
        }
        else if (mBottomLeftOnScreen.contains(posX, posY)) {
            clickedPosType = BOTTOM_LEFT_ON_SCREEN_VIEW;
        }
        else if (mBottomCenterOnScreen.contains(posX, posY)) {
            clickedPosType = BOTTOM_CENTER_SCREEN_VIEW;
        }
        else if (mBottomRightOnScreen.contains(posX, posY)) {
            clickedPosType = BOTTOM_RIGHT_ON_SCREEN_VIEW;
        }

        return clickedPosType;
    }

    /**
     *@brief 手机屏幕分区
     **/
    private void partitionScreen() {
        // The cells are computed once and reused until resetHasPartitionScreen clears the flag.
        if (mHasPartitionScreen) { //此次手机屏幕分区后没有改变，不需要重新计算
            return;
        }

        mDisplayMetrics = mReaderHandler.getReaderContext().getResources().getDisplayMetrics();
        // Integer thirds put the remainder in the last column and row: a 1000 px width gives
        // columns 0–333, 333–666 and 666–1000.
        int onThirdWidth = mDisplayMetrics.widthPixels / 3;
        int onThirdHeight = mDisplayMetrics.heightPixels / 3;
        int twoThirdWidth = onThirdWidth * 2;
        int twoThirdHeight = onThirdHeight * 2;

        mTopLeftOnScreen = new Rect(0, 0, onThirdWidth, onThirdHeight);
        mTopCenterOnScreen = new Rect(onThirdWidth, 0, twoThirdWidth, onThirdHeight);
        mTopRightOnScreen = new Rect(twoThirdWidth, 0,
                mDisplayMetrics.widthPixels, onThirdHeight);

        mCenterLeftOnScreen = new Rect(0, onThirdHeight, onThirdWidth, twoThirdHeight);
        mCenterCenterOnScreen = new Rect(onThirdWidth, onThirdHeight, twoThirdWidth,
                twoThirdHeight);
        mCenterRightOnScreen = new Rect(twoThirdWidth, onThirdHeight,
                mDisplayMetrics.widthPixels, twoThirdHeight);

        mBottomLeftOnScreen = new Rect(0, twoThirdHeight, onThirdWidth,
                mDisplayMetrics.heightPixels);
        mBottomCenterOnScreen = new Rect(onThirdWidth, twoThirdHeight, twoThirdWidth,
                mDisplayMetrics.heightPixels);
        mBottomRightOnScreen = new Rect(twoThirdWidth, twoThirdHeight,
                mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        mHasPartitionScreen = true;
    }

    /**
     * The next tap recomputes the cells from the current display metrics.
     */
    public void resetHasPartitionScreen() {
        mHasPartitionScreen = false;
    }

    private Point getPointOfMotionEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels.
        return new Point((int) event.getX(), (int) event.getY());
    }

    /**
     * Carries the tapped cell from getSideAreaMotionType to the dispatch code.
     */
    public static class ExtraClickInfo {
        public int clickedPosType;

        /**
         * Left column gives 1, top center 2, right column 3 and bottom center 4; the center cell
         * and type 0 give -1. These are the same direction codes the fling paths pass to
         * flipScreen.
         */
        public int getMotionDirection() {
            int motionDirection = -1;
            switch (clickedPosType) {
                case TOP_LEFT_ON_SCREEN_VIEW:
                case CENTER_LEFT_ON_SCREEN_VIEW:
                case BOTTOM_LEFT_ON_SCREEN_VIEW:
                    motionDirection = 1;
                    break;
                case TOP_CENTER_SCREEN_VIEW:
                    motionDirection = 2;
                    break;
                case TOP_RIGHT_ON_SCREEN_VIEW:
                case CENTER_RIGHT_ON_SCREEN_VIEW:
                case BOTTOM_RIGHT_ON_SCREEN_VIEW:
                     motionDirection = 3;
                    break;
                case BOTTOM_CENTER_SCREEN_VIEW:
                    motionDirection = 4;
                    break;
            }

            return motionDirection;
        }

        public boolean isLeftClick() {
            boolean isLeftClick = false;
            switch (clickedPosType) {
                case TOP_LEFT_ON_SCREEN_VIEW:
                case CENTER_LEFT_ON_SCREEN_VIEW:
                case BOTTOM_LEFT_ON_SCREEN_VIEW:
                    isLeftClick = true;
                    break;
            }

            return isLeftClick;
        }

        public boolean isRightClick() {
            boolean isRightClick = false;
            switch (clickedPosType) {
                case TOP_RIGHT_ON_SCREEN_VIEW:
                case CENTER_RIGHT_ON_SCREEN_VIEW:
                case BOTTOM_RIGHT_ON_SCREEN_VIEW:
                    isRightClick = true;
                    break;
            }

            return isRightClick;
        }

        public boolean isTopClick() {
            return (clickedPosType == TOP_CENTER_SCREEN_VIEW);
        }

        public boolean isBottomClick() {
            return (clickedPosType == BOTTOM_CENTER_SCREEN_VIEW);
        }

        public boolean isHorizontalSideClick() {
            return (isLeftClick() || isRightClick());
        }

        public boolean isVerticalSideClick() {
            // Also true for type 0, since that is neither a side column nor the center cell.
            return (!isHorizontalSideClick() && (clickedPosType != CENTER_ON_SCREEN_VIEW));
        }
    }

    /*
     *@see ReaderViewGestureDetector.OnDoubleTapListener#onDoubleTapEvent(MotionEvent)
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Returning false leaves double-tap events unconsumed here.
        return false;
    }

    private boolean isLeftToRightConfig()
    {
    	// The setting is read on every call, so a change applies to the next gesture.
    	boolean isLeftToRightConfig = SettingsInfo.getInstance().getCommonSettings().getTurnPageArea().isNormalHabit();
    	return isLeftToRightConfig;
    }

	private boolean isMenuShowing()
	{
		return mReaderHandler.getSelectionCallBack().isMenuShowing();
	}
}
