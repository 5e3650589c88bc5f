/*
 * A ViewPager that steps through a caller-supplied list of page views on its own and keeps a row
 * of dot indicators in step. start() builds one dot per page, installs an adapter over the list
 * and a listener that recolours the dots on every page change, then starts the timer. While
 * running, the timer runnable moves one page forward and reposts itself every interval.
 */
package com.galvovex.apabi.r2kphone.imgscroll;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片翻页控件，底部圆点指示当前页
 */
public class MyImgScroll extends ViewPager {
	private List<View> pages = new ArrayList<View>();
	private List<View> ovals = new ArrayList<View>();
	private int interval;
	private int focusedId;
	private int normalId;
	private boolean running;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Rescheduling stops once stopTimer clears running, or when there is at most one page.
			// With three pages the index goes 0, 1, 2 and then wraps back to 0.
			if (running && pages.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % pages.size(), true);
				handler.postDelayed(this, interval);
			}
		}
	};

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始轮播：每interval毫秒翻一页，ovalLayout中为每页加一个圆点（ovalLayoutId布局中的ovalLayoutItemId）
	 */
	public void start(Activity activity, List<View> pages, int interval, LinearLayout ovalLayout,
			int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
		// The list is kept by reference, and the adapter reads its size and items from this field
		// on each call.
		this.pages = pages;
		this.interval = interval;
		this.focusedId = focusedId;
		this.normalId = normalId;
		ovals.clear();
		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			for (int i = 0; i < pages.size(); i++) {
				View item = activity.getLayoutInflater().inflate(ovalLayoutId, ovalLayout, false);
				ovalLayout.addView(item);
				ovals.add(item.findViewById(ovalLayoutItemId));
			}
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return MyImgScroll.this.pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = MyImgScroll.this.pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showOval(position);
			}
		});
		showOval(0);
		startTimer();
	}

	private void showOval(int position) {
		for (int i = 0; i < ovals.size(); i++) {
			ovals.get(i).setBackgroundResource(i == position ? focusedId : normalId);
		}
	}

	public void startTimer() {
		// Removing any pending tick first means repeated start calls never leave two runnables
		// turning the pages.
		stopTimer();
		running = true;
		handler.postDelayed(next, interval);
	}

	public void stopTimer() {
		running = false;
		handler.removeCallbacks(next);
	}
}
