/*
 * The footer is inflated and added once, at construction, and starts hidden. onScroll records
 * whether the last row is on screen. When scrolling stops there, onScrollStateChanged shows the
 * footer and calls onLoad. The isLoading flag blocks further loads until the caller calls
 * complateLoad.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galvovex.apabi.r2kClient.R;

/**
 * 上拉加载更多的ListView：滑到底部停下时显示底部的加载提示并通知IsLoadingListener
 */
public class R2KCKBookListview extends ListView implements AbsListView.OnScrollListener {
	private View footer;
	private int lastVisibleItem;
	private int totalItemCount;
	private boolean isLoading = false;
	private IsLoadingListener listener;

	public R2KCKBookListview(Context context) {
		super(context);
		initView(context);
	}

	public R2KCKBookListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public R2KCKBookListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.refresh_footer, null);
		// The footer is added as not selectable. It counts in totalItemCount, so the end of the
		// list is reached only when the footer itself is visible.
		addFooterView(footer, null, false);
		colseView();
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This is one past the last visible index. For example, first 10 with 5 visible gives 15,
		// which equals a total of 15 once the footer is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The check runs only when the list settles to idle. isLoading stops a second stop at the
		// bottom from calling onLoad again while a load is running.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			showFooter(View.VISIBLE);
			if (listener != null) {
				listener.onLoad();
			}
		}
	}

	private void showFooter(int visibility) {
		footer.findViewById(R.id.pull_to_refresh_progress).setVisibility(visibility);
		footer.findViewById(R.id.pull_to_refresh_text).setVisibility(visibility);
	}

	/**
	 * 隐藏底部的加载提示
	 */
	public void colseView() {
		showFooter(View.GONE);
	}

	/**
	 * 加载完成，可以再次加载
	 */
	public void complateLoad() {
		// If complateLoad is never called, the list never asks for another load.
		isLoading = false;
		colseView();
	}

	public void setOnLoadingListener(IsLoadingListener listener) {
		this.listener = listener;
	}

	public interface IsLoadingListener {
		void onLoad();
	}
}
