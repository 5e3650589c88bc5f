package com.galvovex.apabikit.view.viewpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.reusable.ReaderToast;

/**
 * Makes the page views of a ViewPagerScroll: one each for the previous, current and next page,
 * showing the bitmaps the renderer produced.
 */
public abstract class PagerAdapter {
	protected ReadingViewHandler mHandler = null;

	public PagerAdapter(ReadingViewHandler handler) {
		mHandler = handler;
	}

	/**
	 * Creates the view for one of the three positions (0 previous, 1 current, 2 next) and adds
	 * it to the container.
	 */
	public ImageView instantiateItem(ViewGroup container, int position) {
		ImageView item = createItem(container.getContext());
		container.addView(item);
		return item;
	}

	protected abstract ImageView createItem(Context context);

	/**
	 * Shows a page bitmap in a view made by instantiateItem.
	 */
	public abstract void setItemData(ImageView item, Bitmap pageData);

	public void destroyItem(ViewGroup container, ImageView item) {
		container.removeView(item);
	}

	/**
	 * Tells the reader the first page is reached.
	 */
	public void noticeFirst(Context context, PageView curPage) {
		ReaderToast.getInstance().show(context, curPage.getPromptIdForBeginReached(), false);
	}

	/**
	 * Tells the reader the last page is reached.
	 */
	public void noticeLast(Context context, PageView curPage) {
		ReaderToast.getInstance().show(context, curPage.getPromptIdForEndReached(), false);
	}
}
