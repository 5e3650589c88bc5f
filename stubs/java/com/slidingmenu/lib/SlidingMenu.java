/*
 * Stand-in for the SlidingMenu library's SlidingMenu (no registry serves it as a jar), with only the
 * members the app calls. A working left-side menu: the menu view lies behind the activity's content,
 * and the content slides right to show it (toggle/showMenu/showContent, or a drag that starts at the
 * left margin when the touch mode is TOUCHMODE_MARGIN). A shadow is drawn at the content's left edge
 * and the menu fades in as it opens.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private static final int MARGIN_DP = 48;

	private final FrameLayout behind;
	private final FrameLayout above;
	private View menuView;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private Drawable shadow;
	private int behindOffset = -1;
	private int behindWidth = -1;
	private float fadeDegree;
	private boolean menuShowing;
	private float downX;
	private boolean dragging;
	private boolean canOpen;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** Only the left menu is offered. */
	public void setMode(int mode) {
		if (mode != LEFT)
			throw new IllegalStateException("Only SlidingMenu.LEFT is supported");
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId));
	}

	public void setShadowDrawable(Drawable d) {
		shadow = d;
		invalidate();
	}

	/** The part of the content that stays visible while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		behindWidth = -1;
		requestLayout();
	}

	/** The menu's width; it replaces an offset set before. */
	public void setBehindWidth(int width) {
		behindWidth = width;
		behindOffset = -1;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1)
			throw new IllegalStateException("The fade degree must be between 0.0f and 1.0f");
		fadeDegree = degree;
	}

	/**
	 * Moves the activity's content view (SLIDING_CONTENT) or its whole decor view (SLIDING_WINDOW)
	 * into the sliding layer and puts this menu in its place. Call it after setContentView.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null)
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		ViewGroup host = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		View content = host.getChildAt(0);
		host.removeView(content);
		host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (content.getBackground() == null)
			above.setBackgroundColor(Color.WHITE);
	}

	public void setMenu(int resId) {
		setMenu(LayoutInflater.from(getContext()).inflate(resId, behind, false));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		menuView = view;
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		requestLayout();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		slideTo(openWidth());
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int openWidth(int width) {
		if (behindWidth >= 0)
			return width > 0 ? Math.min(behindWidth, width) : behindWidth;
		if (behindOffset >= 0)
			return Math.max(0, width - behindOffset);
		return width;
	}

	private int openWidth() {
		return openWidth(getWidth());
	}

	private void slideTo(float x) {
		above.setTranslationX(x);
		int open = openWidth();
		behind.setAlpha(open > 0 ? 1 - fadeDegree * (1 - Math.min(1f, x / open)) : 1);
		behind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menu is only as wide as the part that opens.
		behind.measure(MeasureSpec.makeMeasureSpec(openWidth(getMeasuredWidth()), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		slideTo(menuShowing ? openWidth() : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = above.getTranslationX();
		if (shadow != null && shadowWidth > 0 && x > 0) {
			shadow.setBounds((int) x - shadowWidth, 0, (int) x, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			canOpen = false;
			if (menuShowing) {
				// A touch on the part of the content still in view closes the menu.
				dragging = downX >= above.getTranslationX();
			} else if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
				canOpen = true;
			} else {
				canOpen = touchModeAbove == TOUCHMODE_MARGIN
						&& downX <= MARGIN_DP * getResources().getDisplayMetrics().density;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Taps on the content go through; only a sideways drag starts sliding.
			if (!dragging && !menuShowing && canOpen
					&& ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				dragging = true;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached when no child took the touch: a drag from the margin may still open the menu.
		if (!dragging && !(ev.getActionMasked() == MotionEvent.ACTION_MOVE && canOpen
				&& ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()))
			return canOpen && !menuShowing;
		dragging = true;
		int open = openWidth();
		float start = menuShowing ? open : 0;
		float x = Math.max(0, Math.min(open, start + ev.getX() - downX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			behind.setVisibility(View.VISIBLE);
			above.setTranslationX(x);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (x > open / 2f && ev.getX() != downX) {
				showMenu();
			} else {
				showContent();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
