/*
 * A long click goes to the grid's own listener, which starts the drag. startDrag draws the cell
 * into a bitmap, which dispatchDraw paints above the children, and hides the cell through the
 * adapter's visibility map. onTouchEvent moves that bitmap with the finger. Each time the finger
 * is over another reorderable cell, it moves the item in the adapter and hides the new position
 * instead. Up or cancel clears mDragPosition, mHover and mEditMode together and rebinds every
 * cell.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * A grid whose cells can be moved by dragging: a long press lifts the cell (the grid is in edit
 * mode while it is held), and moving it over another cell moves the items in the adapter, which
 * must be a R2KCKBaseDynamicGridAdapter.
 */
public class R2KCKDynamicGridView extends GridView {
	/**
	 * While mDragPosition is NONE no drag is running, and touch events go to GridView unchanged.
	 */
	private static final int NONE = -1;

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	private OnDragListener mDragListener;
	private AdapterView.OnItemLongClickListener mUserLongClickListener;
	private boolean mEditMode = false;
	private boolean mWobbleInEditMode = true;
	private int mDragPosition = NONE;
	private Bitmap mHover;
	/**
	 * mHoverLeft and mHoverTop are the bitmap's top-left corner in grid coordinates; mLastX and
	 * mLastY are the last finger position.
	 */
	private float mHoverLeft, mHoverTop, mLastX, mLastY;

	public R2KCKDynamicGridView(Context context) {
		super(context);
		init();
	}

	public R2KCKDynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public R2KCKDynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// super is called directly because the override below only stores the caller's listener.
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mUserLongClickListener != null) {
					mUserLongClickListener.onItemLongClick(parent, view, position, id);
				}
				// The drag starts whatever the caller's listener returns. Returning true consumes
				// the long click.
				startDrag(position, view);
				return true;
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		// The listener is stored, not installed, so it only runs from the grid's own long-click
		// handler, just before a drag starts.
		mUserLongClickListener = listener;
	}

	public void setOnDragListener(OnDragListener listener) {
		mDragListener = listener;
	}

	public void setWobbleInEditMode(boolean wobbleInEditMode) {
		mWobbleInEditMode = wobbleInEditMode;
	}

	public boolean isEditMode() {
		return mEditMode;
	}

	/**
	 * Fades the cell at this position out once; the cell comes back when the animation ends.
	 */
	public void removeItemAnimation(int position) {
		// getChildAt counts only the children on screen, so the adapter position is offset by the
		// first visible position. An off-screen position gives null, and nothing animates.
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child != null) {
			AlphaAnimation fade = new AlphaAnimation(1f, 0f);
			fade.setDuration(300);
			child.startAnimation(fade);
		}
	}

	private R2KCKBaseDynamicGridAdapter getGridAdapter() {
		return (R2KCKBaseDynamicGridAdapter) getAdapter();
	}

	private void startDrag(int position, View view) {
		// A cell with zero width or height cannot back a bitmap, so no drag starts and edit mode
		// stays off.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		mEditMode = true;
		mDragPosition = position;
		mHover = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mHover));
		mHoverLeft = view.getLeft();
		mHoverTop = view.getTop();
		// The map entry keeps the position hidden whenever the adapter rebinds it. Setting the
		// view invisible hides it at once.
		getGridAdapter().getViewVisibilityMap().put(position, false);
		view.setVisibility(View.INVISIBLE);
		// Each child on screen now rocks between -2 and 2 degrees about its centre, taking 180 ms
		// per swing, until up or cancel clears the animations. Cells bound later do not wobble.
		if (mWobbleInEditMode) {
			for (int i = 0; i < getChildCount(); i++) {
				RotateAnimation wobble = new RotateAnimation(-2f, 2f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				wobble.setDuration(180);
				wobble.setRepeatMode(Animation.REVERSE);
				wobble.setRepeatCount(Animation.INFINITE);
				getChildAt(i).startAnimation(wobble);
			}
		}
		if (mDragListener != null) {
			mDragListener.onDragStarted(position);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// When no drag is running, the last point is updated on every event. The first move after
		// a long press therefore measures from where the finger was, not from a stale point.
		if (action == MotionEvent.ACTION_DOWN || mDragPosition == NONE) {
			mLastX = ev.getX();
			mLastY = ev.getY();
		}
		if (mDragPosition == NONE) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// For example, a last x of 100 and a new x of 112 move the bitmap 12 px to the right.
			mHoverLeft += ev.getX() - mLastX;
			mHoverTop += ev.getY() - mLastY;
			mLastX = ev.getX();
			mLastY = ev.getY();
			// The target cell is the one under the finger, not the one under the bitmap.
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (target != INVALID_POSITION && target != mDragPosition && getGridAdapter().canReorder(target)) {
				int old = mDragPosition;
				// The map is cleared and only the target is hidden, because after the move the
				// dragged item sits at the target position.
				getGridAdapter().getViewVisibilityMap().clear();
				getGridAdapter().getViewVisibilityMap().put(target, false);
				// The item is removed at old and inserted at target, shifting the items between
				// them: A B C D dragged from 0 to 2 gives B C A D.
				getGridAdapter().reorderItems(old, target);
				mDragPosition = target;
				if (mDragListener != null) {
					mDragListener.onDragPositionsChanged(old, target);
				}
			}
			invalidate();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Clearing the map and calling notifyDataSetChanged makes the hidden cell visible
			// again when it is rebound.
			mDragPosition = NONE;
			mHover = null;
			mEditMode = false;
			getGridAdapter().getViewVisibilityMap().clear();
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).clearAnimation();
			}
			((BaseAdapter) getGridAdapter()).notifyDataSetChanged();
			invalidate();
		}
		// During a drag every event is consumed, so GridView neither scrolls nor clicks.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The bitmap is drawn after the children so it appears above them.
		super.dispatchDraw(canvas);
		if (mHover != null) {
			canvas.drawBitmap(mHover, mHoverLeft, mHoverTop, null);
		}
	}
}
