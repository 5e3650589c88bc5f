package com.galvovex.apabikit.view.viewpage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.ZoomTouchResponser;

/**
 * Shows the previous, current and next page side by side and slides between them.
 * <br>
 * Every touch goes on to the handler, whose gestures (taps in the turn areas, flings) turn pages
 * through doNext and doPre. A drag along the paging axis moves the pages with the finger; let go
 * past half a page it turns, otherwise the pages slide back. A turn changes the page data at once
 * and only the slide is animated.
 */
public class ViewPagerScroll extends ViewGroup {
	/**
	 * True while a finger drags the pages.
	 */
	public static boolean mIsBeingDragged = false;

	private static final int PRE_ITEM = 0;
	private static final int CUR_ITEM = 1;
	private static final int NEXT_ITEM = 2;
	private static final int SCROLL_DURATION = 300;
	/**
	 * After a reflow turn the next neighbour is still being laid out, so a second turn waits this
	 * long.
	 */
	private static final int REFLOW_TURN_INTERVAL = 300;

	private ReadingViewHandler mHandler = null;
	private PageDatasDeal mPageDatas = null;
	private PagerAdapter mAdapter = null;
	private ImageView[] mItems = new ImageView[3];

	/** 5 fixed layout, 6 reflow. */
	private int mFileOpenType = 5;
	/** 1 TXT, 2 CEBX, 4 EPUB. */
	private int mFileType = 2;
	private int mCurrentItem = 0;
	/** 1 pages lie top to bottom, 2 left to right. */
	private int mDeriction = 2;
	/** 2 lets a vertical drag turn horizontal pages too. */
	private int mSlideVertical = 1;
	private int mMarginLeft, mMarginRight, mMarginTop, mMarginBottom;

	/** Where the current page stands along the paging axis, in pixels. */
	private int mScrollOffset = 0;
	private ValueAnimator mScroller = null;
	/** When the last reflow turn started; 0 before any. */
	private long mReflowScrollTime = 0;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mTracking = false;
	private boolean mTurnRequested = false;

	public ViewPagerScroll(Context context, ReadingViewHandler handler) {
		super(context);
		mHandler = handler;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Takes the vertical slide setting: 1 nothing, 2 turns pages, 3 adjusts the brightness.
	 */
	public void createCoordinateTrans(int slideVertical) {
		mSlideVertical = slideVertical;
	}

	public void setPageDatas(PageDatasDeal pageDatas) {
		mPageDatas = pageDatas;
	}

	public void setAdapter(PagerAdapter adapter) {
		for (int i = 0; i < mItems.length; i++) {
			if (mItems[i] != null && mAdapter != null) {
				mAdapter.destroyItem(this, mItems[i]);
			}
			mItems[i] = null;
		}
		mAdapter = adapter;
		if (adapter != null) {
			for (int i = 0; i < mItems.length; i++) {
				mItems[i] = adapter.instantiateItem(this, i);
			}
		}
		layoutItems();
	}

	public void setFileOpenType(int fileOpenType) {
		mFileOpenType = fileOpenType;
	}

	public void setFileType(int fileType) {
		mFileType = fileType;
	}

	/**
	 * Shows the given page at once, with no slide.
	 */
	public void setCurrentItem(int item) {
		mCurrentItem = item;
		setNoScroll();
	}

	public void setDeriction(int deriction) {
		mDeriction = deriction;
		layoutItems();
	}

	/**
	 * Puts the page bitmaps the page data holds now into the three page views.
	 */
	public void setPageBitmaps() {
		if (mAdapter == null || mPageDatas == null) {
			return;
		}
		setItemData(PRE_ITEM, mPageDatas.mPrePageData);
		setItemData(CUR_ITEM, mPageDatas.mCurPageData);
		setItemData(NEXT_ITEM, mPageDatas.mNextPageData);
	}

	private void setItemData(int index, Bitmap pageData) {
		if (mItems[index] != null) {
			mAdapter.setItemData(mItems[index], pageData);
		}
	}

	/**
	 * The page margins; a drag starting inside them does not move the pages.
	 */
	public void setViewMargin(int left, int right, int top, int bottom) {
		mMarginLeft = left;
		mMarginRight = right;
		mMarginTop = top;
		mMarginBottom = bottom;
	}

	/**
	 * A page was rendered (or its buffers swapped) for the given position; the page data holds the
	 * bitmaps, so all three views are refreshed from it.
	 */
	public void refreshPageDasta(int direction) {
		setPageBitmaps();
		for (ImageView item : mItems) {
			if (item != null) {
				item.postInvalidate();
			}
		}
	}

	/**
	 * Turns to the next page, or tells the reader the last page is reached.
	 */
	public void doNext() {
		turn(true, mScrollOffset);
	}

	public void doPre() {
		turn(false, mScrollOffset);
	}

	private void turn(boolean next, int fromOffset) {
		if (mPageDatas == null) {
			return;
		}
		mTurnRequested = true;
		if (next ? mPageDatas.isLastPage() : mPageDatas.isFirstPage()) {
			if (mAdapter != null) {
				if (next) {
					mAdapter.noticeLast(getContext(), mPageDatas.mCurPage);
				} else {
					mAdapter.noticeFirst(getContext(), mPageDatas.mCurPage);
				}
			}
			slideTo(fromOffset, 0);
			return;
		}
		if (isReflowTurnTooSoon()) {
			slideTo(fromOffset, 0);
			return;
		}
		mReflowScrollTime = SystemClock.uptimeMillis();
		if (next) {
			mPageDatas.doNext();
			mCurrentItem++;
		} else {
			mPageDatas.doPre();
			mCurrentItem--;
		}
		setPageBitmaps();
		// The new current page starts where it stood before the turn and slides to the middle.
		int sideOfPre = getSideOfPre();
		slideTo(fromOffset + (next ? -sideOfPre : sideOfPre) * getPageLength(), 0);
	}

	private boolean isReflowTurnTooSoon() {
		return mFileOpenType == 6 && mReflowScrollTime != 0
				&& SystemClock.uptimeMillis() - mReflowScrollTime < REFLOW_TURN_INTERVAL;
	}

	/**
	 * Stops any slide and shows the current page in place.
	 */
	public void setNoScroll() {
		if (mScroller != null) {
			mScroller.cancel();
			mScroller = null;
		}
		mScrollOffset = 0;
		layoutItems();
	}

	/**
	 * Lets the next reflow turn go at once, as after jumping to another page.
	 */
	public void resetReflowScrollTime() {
		mReflowScrollTime = 0;
	}

	/**
	 * Lets go of the page bitmaps before the page data recycles them.
	 */
	public void recyleData() {
		setNoScroll();
		mIsBeingDragged = false;
		mTracking = false;
		if (mAdapter != null) {
			for (ImageView item : mItems) {
				if (item != null) {
					mAdapter.setItemData(item, null);
				}
			}
		}
		mPageDatas = null;
	}

	/**
	 * The view of the current page.
	 */
	public ImageView getCurObject() {
		return mItems[CUR_ITEM];
	}

	private void slideTo(int from, int to) {
		if (mScroller != null) {
			mScroller.cancel();
		}
		mScrollOffset = from;
		layoutItems();
		if (from == to) {
			mScroller = null;
			return;
		}
		mScroller = ValueAnimator.ofInt(from, to);
		mScroller.setDuration(SCROLL_DURATION);
		mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mScrollOffset = (Integer) animation.getAnimatedValue();
				layoutItems();
			}
		});
		mScroller.start();
	}

	private boolean isHorizontal() {
		return mDeriction != 1;
	}

	private int getPageLength() {
		return isHorizontal() ? getWidth() : getHeight();
	}

	/**
	 * -1 when the previous page lies left (or above) of the current one, 1 when it lies right: a
	 * reader who turns pages right to left has the previous page on the right.
	 */
	private int getSideOfPre() {
		if (!isHorizontal()) {
			return -1;
		}
		return SettingsInfo.getInstance().getCommonSettings().getTurnPageArea().isNormalHabit() ? -1 : 1;
	}

	private void layoutItems() {
		int length = getPageLength();
		int sideOfPre = getSideOfPre();
		int[] slots = {sideOfPre, 0, -sideOfPre};
		for (int i = 0; i < mItems.length; i++) {
			ImageView item = mItems[i];
			if (item == null) {
				continue;
			}
			float pos = slots[i] * length + mScrollOffset;
			if (isHorizontal()) {
				item.setTranslationX(pos);
				item.setTranslationY(0);
			} else {
				item.setTranslationX(0);
				item.setTranslationY(pos);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (mPageDatas != null && mPageDatas.mCurPageData != null) {
			width = mPageDatas.mCurPageData.getWidth();
			height = mPageDatas.mCurPageData.getHeight();
		}
		width = resolveSize(width, widthMeasureSpec);
		height = resolveSize(height, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, r - l, b - t);
		}
		layoutItems();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
			mTracking = false;
			mTurnRequested = false;
			if (mScroller != null) {
				setNoScroll();
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!mTracking && canStartDrag(event)) {
				mTracking = true;
				mIsBeingDragged = true;
			}
			if (mTracking) {
				mScrollOffset = clampDrag(getDragDistance(event));
				layoutItems();
			}
		}

		mHandler.onTouchEvent(event);

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mTracking) {
				mTracking = false;
				mIsBeingDragged = false;
				if (!mTurnRequested) {
					settle(action == MotionEvent.ACTION_UP);
				}
			}
		}
		return true;
	}

	/**
	 * A drag starts when one finger moves past the touch slop along the paging axis (or, with
	 * vertical sliding set to turn pages, up or down), on a page that is not zoomed and outside
	 * the margins.
	 */
	private boolean canStartDrag(MotionEvent event) {
		if (event.getPointerCount() != 1 || mPageDatas == null || !mPageDatas.canScrollPage()
				|| ZoomTouchResponser.mIsZooming || ReadingViewGestureListener.mSelectContent
				|| mHandler.haveUnfinishedOperation() || isInMargin(mDownX, mDownY)) {
			return false;
		}
		float dx = Math.abs(event.getX() - mDownX);
		float dy = Math.abs(event.getY() - mDownY);
		if (isHorizontal()) {
			return (dx > mTouchSlop && dx > dy) || (mSlideVertical == 2 && dy > mTouchSlop && dy > dx);
		}
		return dy > mTouchSlop && dy > dx;
	}

	private boolean isInMargin(float x, float y) {
		return x < mMarginLeft || x > getWidth() - mMarginRight
				|| y < mMarginTop || y > getHeight() - mMarginBottom;
	}

	/**
	 * The finger's move along the paging axis. A vertical drag over horizontal pages moves them
	 * as the previous page lies: down brings the previous page.
	 */
	private int getDragDistance(MotionEvent event) {
		float dx = event.getX() - mDownX;
		float dy = event.getY() - mDownY;
		if (!isHorizontal()) {
			return (int) dy;
		}
		if (mSlideVertical == 2 && Math.abs(dy) > Math.abs(dx)) {
			return (int) (dy * -getSideOfPre());
		}
		return (int) dx;
	}

	/**
	 * No page is pulled in beyond the first or the last.
	 */
	private int clampDrag(int offset) {
		int sideOfPre = getSideOfPre();
		if (offset * sideOfPre < 0 && mPageDatas.isFirstPage()) {
			return 0;
		}
		if (offset * sideOfPre > 0 && mPageDatas.isLastPage()) {
			return 0;
		}
		int length = getPageLength();
		return Math.max(-length, Math.min(length, offset));
	}

	private void settle(boolean released) {
		int length = getPageLength();
		if (released && length > 0 && Math.abs(mScrollOffset) > length / 2) {
			turn(mScrollOffset * getSideOfPre() > 0, mScrollOffset);
		} else {
			slideTo(mScrollOffset, 0);
		}
	}
}
