package com.galvovex.apabikit.view.volume;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.ZoomTouchResponser;

/**
 * Shows the current page and turns pages with a page curl.
 * <br>
 * A corner of the page is lifted to a touch point and folded over along the line halfway between
 * the corner and that point: the page behind shows where the page has lifted, the back of the
 * folded part lies over it. A turn to the next page folds the current page away from the right
 * edge; a turn to the previous page unfolds the previous page over the current one. Taps and
 * flings reach the handler, which turns pages through the page data; a drag moves the corner with
 * the finger and turns the page when let go past the middle.
 */
public class VolumeView extends ImageView {
	/**
	 * True while a finger drags a page corner.
	 */
	public static boolean mIsBeingDragged = false;

	/**
	 * Set when the blurred whole page is ready to be drawn under a zoomed fixed page.
	 */
	public boolean mDrawFuzzyBitmap = false;

	private static final int CURL_DURATION = 400;
	private static final int FLAP_BACK_COLOR = 0xFFEEEEEE;

	private ReadingViewHandler mHandler = null;
	private PageDatasDeal mPageDatas = null;
	private int mViewWidth;
	private int mViewHeight;
	/** 1 fixed layout, 2 reflow. */
	private int mMode;

	/** The page on top; while curling, the one being folded. */
	private Bitmap mForeBitmap = null;
	/** The page under it. */
	private Bitmap mBackBitmap = null;
	private boolean mIsDrawBackColor = false;
	private boolean mIsMenuShowed = false;
	private int mBgColor = Color.WHITE;

	private boolean mCurling = false;
	private boolean mCurlNext = true;
	/** Whether the page data has already turned for the curl under way. */
	private boolean mCommitted = false;
	private PointF mCorner = new PointF();
	private PointF mTouch = new PointF();
	private ValueAnimator mAnimator = null;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mTracking = false;
	private boolean mTurnRequested = false;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * mode: 1 for fixed-layout pages, 2 for reflowed pages.
	 */
	public VolumeView(Context context, ReadingViewHandler handler, int width, int height, int mode) {
		super(context);
		mHandler = handler;
		mViewWidth = width;
		mViewHeight = height;
		mMode = mode;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ImageView.ScaleType.MATRIX);
		mEdgePaint.setStyle(Paint.Style.STROKE);
		mEdgePaint.setStrokeWidth(2);
		mEdgePaint.setColor(0x55000000);
	}

	public void setPageDatasDeal(PageDatasDeal pageDatas) {
		mPageDatas = pageDatas;
	}

	/**
	 * fore is the page shown on top, back the page under it.
	 */
	public void setBitmaps(Bitmap fore, Bitmap back) {
		mForeBitmap = fore;
		mBackBitmap = back;
	}

	/**
	 * Takes the page bitmaps the page data holds now: the current page, or during a curl the two
	 * pages the curl lies between.
	 */
	public void refreshPageDatas() {
		if (mPageDatas == null) {
			return;
		}
		if (!mCurling) {
			mForeBitmap = mPageDatas.mCurPageData;
			mBackBitmap = mPageDatas.mCurPageData;
		} else if (mCurlNext) {
			mForeBitmap = mCommitted ? mPageDatas.mPrePageData : mPageDatas.mCurPageData;
			mBackBitmap = mCommitted ? mPageDatas.mCurPageData : mPageDatas.mNextPageData;
		} else {
			mForeBitmap = mCommitted ? mPageDatas.mCurPageData : mPageDatas.mPrePageData;
			mBackBitmap = mCommitted ? mPageDatas.mNextPageData : mPageDatas.mCurPageData;
		}
	}

	/**
	 * true paints the back of a folded page in a plain colour, false shows the page through it
	 * faintly.
	 */
	public void setIsDrawBackColor(boolean isDrawBackColor) {
		mIsDrawBackColor = isDrawBackColor;
	}

	/**
	 * While a menu shows, a drag does not lift the page.
	 */
	public void setIsMenuShowed(boolean isMenuShowed) {
		mIsMenuShowed = isMenuShowed;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		mBgColor = color;
	}

	public void toastShow(String text) {
		ReaderToast.getInstance().show(getContext(), text, false);
	}

	/**
	 * Folds the current page away to show the next; called just before the page data turns. e is
	 * the tap that asked for it, or null. A drag under way goes on from where the finger left it.
	 */
	public void clickToNextPage(MotionEvent e) {
		mTurnRequested = true;
		if (!(mCurling && mCurlNext)) {
			startCurl(true, e == null ? mViewHeight : e.getY());
			mTouch.set(mCorner);
		}
		// The page data turns right after this; the two bitmaps stay the ones the curl lies between.
		mCommitted = true;
		animateTouchTo(-mViewWidth, mCorner.y, true);
	}

	/**
	 * Unfolds the previous page over the current one; called just before the page data turns.
	 */
	public void clickToPrePage(MotionEvent e) {
		mTurnRequested = true;
		if (!(mCurling && !mCurlNext)) {
			startCurl(false, e == null ? mViewHeight : e.getY());
			mTouch.set(-mViewWidth, mCorner.y);
		}
		mCommitted = true;
		animateTouchTo(mCorner.x, mCorner.y, true);
	}

	/**
	 * A touch in the upper half lifts the top corner, any other the bottom corner.
	 */
	private void startCurl(boolean next, float y) {
		stopAnimation();
		mCurling = true;
		mCurlNext = next;
		mCommitted = false;
		mCorner.set(mViewWidth, y < mViewHeight / 2 ? 0 : mViewHeight);
		refreshPageDatas();
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private void animateTouchTo(final float x, final float y, final boolean endsCurl) {
		stopAnimation();
		final float fromX = mTouch.x;
		final float fromY = mTouch.y;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(CURL_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				mTouch.set(fromX + (x - fromX) * f, fromY + (y - fromY) * f);
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled && endsCurl) {
					mCurling = false;
					mCommitted = false;
					refreshPageDatas();
					invalidate();
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mViewWidth, widthMeasureSpec),
				resolveSize(mViewHeight, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
			mTracking = false;
			mTurnRequested = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!mTracking && canStartDrag(event)) {
				boolean next = event.getX() < mDownX;
				if (next ? !mPageDatas.isLastPage() : !mPageDatas.isFirstPage()) {
					mTracking = true;
					mIsBeingDragged = true;
					startCurl(next, mDownY);
				}
			}
			if (mTracking) {
				followFinger(event.getX(), event.getY());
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

	private boolean canStartDrag(MotionEvent event) {
		if (event.getPointerCount() != 1 || mPageDatas == null || mIsMenuShowed
				|| !mPageDatas.canScrollPage() || ZoomTouchResponser.mIsZooming
				|| ReadingViewGestureListener.mSelectContent || mHandler.haveUnfinishedOperation()) {
			return false;
		}
		float dx = Math.abs(event.getX() - mDownX);
		return dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY);
	}

	/**
	 * The next page's corner sits under the finger; the previous page's fold line follows the
	 * finger, so its corner lies as far beyond the finger as the finger is from the left edge.
	 */
	private void followFinger(float x, float y) {
		if (mCurlNext) {
			mTouch.set(Math.min(x, mCorner.x - 1), y);
		} else {
			mTouch.set(Math.min(2 * x - mViewWidth, mCorner.x - 1), y);
		}
		invalidate();
	}

	/**
	 * Let go past the middle the page turns, otherwise it falls back.
	 */
	private void settle(boolean released) {
		boolean turn = released && (mCurlNext ? mTouch.x < mViewWidth / 2 : mTouch.x > 0);
		if (turn && mCurlNext) {
			mPageDatas.clickToNextPage(null);
		} else if (turn) {
			mPageDatas.clickToPrePage(null);
		} else if (mCurlNext) {
			animateTouchTo(mCorner.x, mCorner.y, true);
		} else {
			animateTouchTo(-mViewWidth, mCorner.y, true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mCurling) {
			drawPage(canvas, mForeBitmap, true);
			return;
		}
		float nx = mCorner.x - mTouch.x;
		float ny = mCorner.y - mTouch.y;
		float len = (float) Math.sqrt(nx * nx + ny * ny);
		if (len < 1) {
			drawPage(canvas, mForeBitmap, true);
			return;
		}
		nx /= len;
		ny /= len;
		float mx = (mCorner.x + mTouch.x) / 2;
		float my = (mCorner.y + mTouch.y) / 2;

		// The page behind, then the part of the top page that still lies flat.
		drawPage(canvas, mBackBitmap, false);
		Path flat = clipPage(mx, my, nx, ny);
		if (flat != null) {
			canvas.save();
			canvas.clipPath(flat);
			drawPage(canvas, mForeBitmap, false);
			canvas.restore();
		}

		// The folded part: the lifted part of the page mirrored over the fold line.
		Path lifted = clipPage(mx, my, -nx, -ny);
		if (lifted != null) {
			Matrix mirror = new Matrix();
			float d = 2 * (mx * nx + my * ny);
			mirror.setValues(new float[] {
					1 - 2 * nx * nx, -2 * nx * ny, d * nx,
					-2 * nx * ny, 1 - 2 * ny * ny, d * ny,
					0, 0, 1 });
			lifted.transform(mirror);
			canvas.save();
			canvas.clipPath(lifted);
			canvas.drawColor(mIsDrawBackColor ? FLAP_BACK_COLOR : mBgColor);
			if (!mIsDrawBackColor && mForeBitmap != null && !mForeBitmap.isRecycled()) {
				canvas.concat(mirror);
				mPaint.setAlpha(60);
				canvas.drawBitmap(mForeBitmap, 0, 0, mPaint);
				mPaint.setAlpha(255);
			}
			canvas.restore();
			canvas.drawPath(lifted, mEdgePaint);
		}
	}

	/**
	 * The part of the page on the side of the line through (mx, my) that the normal (nx, ny)
	 * points away from, or null when nothing of the page lies there.
	 */
	private Path clipPage(float mx, float my, float nx, float ny) {
		float[][] corners = { {0, 0}, {mViewWidth, 0}, {mViewWidth, mViewHeight}, {0, mViewHeight} };
		Path path = new Path();
		int points = 0;
		for (int i = 0; i < 4; i++) {
			float[] a = corners[i];
			float[] b = corners[(i + 1) % 4];
			float sa = (a[0] - mx) * nx + (a[1] - my) * ny;
			float sb = (b[0] - mx) * nx + (b[1] - my) * ny;
			if (sa <= 0) {
				points = addPoint(path, points, a[0], a[1]);
			}
			if ((sa < 0 && sb > 0) || (sa > 0 && sb < 0)) {
				float t = sa / (sa - sb);
				points = addPoint(path, points, a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t);
			}
		}
		if (points < 3) {
			return null;
		}
		path.close();
		return path;
	}

	private int addPoint(Path path, int points, float x, float y) {
		if (points == 0) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
		return points + 1;
	}

	/**
	 * A page on its background: a fixed page centred as its own size allows and under the zoom
	 * matrix, with the blurred whole page under it once ready; a reflowed page under the image
	 * matrix a pinch may have set.
	 */
	private void drawPage(Canvas canvas, Bitmap page, boolean current) {
		canvas.drawColor(mBgColor);
		if (page == null || page.isRecycled()) {
			return;
		}
		canvas.save();
		if (mMode == 1 && mPageDatas != null) {
			int contentWidth = mPageDatas.getPageViewWidth();
			int contentHeight = mPageDatas.getPageViewHeight();
			if (contentWidth <= 0 || contentWidth > mViewWidth) {
				contentWidth = mViewWidth;
			}
			if (contentHeight <= 0 || contentHeight > mViewHeight) {
				contentHeight = mViewHeight;
			}
			canvas.translate((mViewWidth - contentWidth) / 2, (mViewHeight - contentHeight) / 2);
			canvas.clipRect(0, 0, contentWidth, contentHeight);
			if (current && mDrawFuzzyBitmap && mPageDatas.mFuzzyBitmap != null
					&& !mPageDatas.mFuzzyBitmap.isRecycled()) {
				canvas.drawBitmap(mPageDatas.mFuzzyBitmap, mPageDatas.mFuzzyMatrix, mPaint);
			}
			canvas.drawBitmap(page, current ? mPageDatas.mClearMatrix : new Matrix(), mPaint);
		} else {
			canvas.drawBitmap(page, current ? getImageMatrix() : new Matrix(), mPaint);
		}
		canvas.restore();
	}
}
