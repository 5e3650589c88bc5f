/*
 * Pages are stacked at one place and moved only by translation. Each held page sits one page
 * length per position away from the current one, shifted by mOffset while dragging or sliding.
 * Finger movement along the paging axis sets mOffset, and on release settle decides whether
 * mCurItem changes. populate then keeps just the current page and its neighbours, and slideToRest
 * animates mOffset back to 0.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvovex.apabi.r2kClient.reading.paper.controller.R2KCKDataCenter;
import com.galvovex.apabi.r2kClient.reading.paper.controller.R2KCKImageCacheMgr;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedPicViewCell;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedViewerTaskInfo;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKPagerAdapter;

/**
 * The pager of the paper reader. It keeps the layouts of the current page and its two neighbours
 * (made by the R2KCKPagerAdapter), slides them with the finger, and a drag past a quarter of the
 * page turns it: the data center is told (doNext/doPre) and so is the callback (onTurnPage). A tap
 * goes to the callback with the current page's layout. As the data center's UiUpdater it puts each
 * rendered page into its cell.
 */
public class R2KCKViewPagerScroll extends ViewGroup implements R2KCKDataCenter.UiUpdater {

	public interface ViewPagerTouchEventCallBack {
		void onTurnPage(int position);

		void onViewCellClicked(MotionEvent e, boolean mIsPortrait, LinearLayout objectChild, int mCurItem);

		void refreshOnPage(MotionEvent e, boolean mIsPortrait, LinearLayout objectChild, int mCurItem);
	}

	private static final int SCROLL_DURATION = 250;

	private final boolean mIsPortrait;
	private final int mTouchSlop;
	private ViewPagerTouchEventCallBack mCallBack;
	private R2KCKPagerAdapter mAdapter;
	/** 1 pages lie top to bottom, 2 left to right. */
	private int mDeriction = 2;
	private int mCurItem = 0;
	/**
	 * Keyed by page position. After populate, only the current position and its existing
	 * neighbours are held.
	 */
	private final SparseArray<LinearLayout> mItems = new SparseArray<LinearLayout>();
	/**
	 * Measured in pixels along the paging axis. It is negative after dragging left or up, toward
	 * the next page.
	 */
	private float mOffset = 0;
	private float mDownX, mDownY;
	private boolean mDragging = false;
	private ValueAnimator mScroller;

	public R2KCKViewPagerScroll(Context context, boolean isPortrait) {
		super(context);
		mIsPortrait = isPortrait;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewPagerTouchEventCallBack(ViewPagerTouchEventCallBack callBack) {
		mCallBack = callBack;
	}

	public void setDeriction(int deriction) {
		mDeriction = deriction;
		layoutItems();
	}

	public void setAdapter(R2KCKPagerAdapter adapter) {
		// The old adapter gets its pages back before the new one builds fresh ones.
		if (mAdapter != null) {
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
			}
		}
		mItems.clear();
		mAdapter = adapter;
		populate();
	}

	public void setCurrentItem(int item) {
		mCurItem = item;
		// A running slide would keep overwriting mOffset, so it is stopped before mOffset is
		// reset.
		stopScroll();
		mOffset = 0;
		populate();
	}

	/** Forgets the page layouts after they were removed (removeAllViews). */
	public void recyleData() {
		stopScroll();
		mItems.clear();
		mOffset = 0;
		mDragging = false;
	}

	/** Makes the layouts of the current page and its neighbours and drops the others. */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		mAdapter.startUpdate(this);
		// Walks backwards because removeAt shifts the later indexes.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			int pos = mItems.keyAt(i);
			// Also drops positions the adapter no longer has, in case its count shrank.
			if (Math.abs(pos - mCurItem) > 1 || pos >= mAdapter.getCount()) {
				mAdapter.destroyItem(this, pos, mItems.valueAt(i));
				mItems.removeAt(i);
			}
		}
		// At position 0 only pages 0 and 1 are made, since -1 fails the range check.
		for (int pos = mCurItem - 1; pos <= mCurItem + 1; pos++) {
			if (pos >= 0 && pos < mAdapter.getCount() && mItems.get(pos) == null) {
				mItems.put(pos, mAdapter.instantiateItem(this, pos, null, mDeriction));
			}
		}
		mAdapter.finishUpdate(this);
		layoutItems();
	}

	@Override
	public void refreshUi(R2KCKFixedViewerTaskInfo task, boolean doublePage, int style) {
		LinearLayout item = mItems.get(task.getPosition());
		// Rendered results for pages no longer held are dropped.
		if (item == null) {
			return;
		}
		// In double-page mode the task's index picks which of the two cells gets the image;
		// otherwise the first child is used.
		View child = item.getChildAt(doublePage ? task.getIndex() : 0);
		if (child instanceof R2KCKFixedPicViewCell) {
			R2KCKFixedPicViewCell cell = (R2KCKFixedPicViewCell) child;
			cell.setSrc(task.getFilePath());
			Bitmap bitmap = R2KCKImageCacheMgr.getInstance().getBitmapFromMemCache(task.getImageKey());
			// When the image is not in the memory cache, only the source path is set.
			if (bitmap != null) {
				cell.setImageBitmap(bitmap);
			}
			cell.invalidate();
		}
	}

	private boolean isHorizontal() {
		return mDeriction != 1;
	}

	private int getPageLength() {
		return isHorizontal() ? getWidth() : getHeight();
	}

	private void layoutItems() {
		int length = getPageLength();
		for (int i = 0; i < mItems.size(); i++) {
			// With a width of 1080, current page 5 and an offset of -300, page 5 sits at -300,
			// page 6 at 780 and page 4 at -1380.
			float pos = (mItems.keyAt(i) - mCurItem) * length + mOffset;
			mItems.valueAt(i).setTranslationX(isHorizontal() ? pos : 0);
			mItems.valueAt(i).setTranslationY(isHorizontal() ? 0 : pos);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every child gets the full size of this view and is laid out at the origin; layoutItems
		// then moves them into place.
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
		layoutItems();
	}

	private float getDrag(MotionEvent ev) {
		return isHorizontal() ? ev.getX() - mDownX : ev.getY() - mDownY;
	}

	private float getCross(MotionEvent ev) {
		return isHorizontal() ? ev.getY() - mDownY : ev.getX() - mDownX;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Only a one-finger drag that goes beyond the slop, and further along the paging axis
			// than across it, is taken from the children. Pinches and cross drags still reach
			// them.
			if (ev.getPointerCount() == 1 && Math.abs(getDrag(ev)) > mTouchSlop
					&& Math.abs(getDrag(ev)) > Math.abs(getCross(ev))) {
				mDragging = true;
			}
		} else if (action == MotionEvent.ACTION_UP && !mDragging) {
			// Reached when a child took the gesture. When no child did, onTouchEvent sees the
			// ACTION_UP instead.
			onTap(ev);
		}
		// Returning true takes the rest of the gesture away from the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!mDragging && Math.abs(getDrag(ev)) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Clamped to one page either way, so a 1500-pixel drag on a 1080-wide page gives
				// 1080.
				mOffset = Math.max(-getPageLength(), Math.min(getPageLength(), getDrag(ev)));
				layoutItems();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mDragging) {
				mDragging = false;
				settle();
			} else if (action == MotionEvent.ACTION_UP) {
				onTap(ev);
			}
		}
		return true;
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		stopScroll();
	}

	private void onTap(MotionEvent ev) {
		LinearLayout item = mItems.get(mCurItem);
		if (mCallBack != null && item != null) {
			mCallBack.onViewCellClicked(ev, mIsPortrait, item, mCurItem);
			mCallBack.refreshOnPage(ev, mIsPortrait, item, mCurItem);
		}
	}

	/** Turns the page when it was dragged past a quarter of its length, else slides it back. */
	private void settle() {
		int length = getPageLength();
		// On a 1080-wide page the drag must exceed 270 pixels.
		if (mAdapter != null && length > 0 && Math.abs(mOffset) > length / 4f) {
			boolean next = mOffset < 0;
			// At either end the adapter shows its notice and the page slides back.
			if (next && mCurItem >= mAdapter.getCount() - 1) {
				mAdapter.noticeLast(getContext());
			} else if (!next && mCurItem <= 0) {
				mAdapter.noticeFirst(getContext());
			} else {
				if (next) {
					mCurItem++;
					// Keeps the pages where they are on screen after mCurItem moves. An offset of
					// -400 on a 1080-wide page becomes 680, which slideToRest then animates to 0.
					mOffset += length;
					R2KCKDataCenter.getInstance().doNext();
				} else {
					mCurItem--;
					mOffset -= length;
					R2KCKDataCenter.getInstance().doPre();
				}
				// Drops the page that is now two positions away and makes the new neighbour.
				populate();
				if (mCallBack != null) {
					mCallBack.onTurnPage(mCurItem);
				}
			}
		}
		slideToRest();
	}

	private void slideToRest() {
		stopScroll();
		mScroller = ValueAnimator.ofFloat(mOffset, 0);
		mScroller.setDuration(SCROLL_DURATION);
		mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Float) animation.getAnimatedValue();
				layoutItems();
			}
		});
		mScroller.start();
	}

	private void stopScroll() {
		if (mScroller != null) {
			mScroller.cancel();
			mScroller = null;
		}
	}
}
