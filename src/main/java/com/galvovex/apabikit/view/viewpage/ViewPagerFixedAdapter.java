package com.galvovex.apabikit.view.viewpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;

/**
 * Pages of a fixed layout: each position is a page view of the handler, which draws its rendered
 * bitmap centred, with the blurred whole page under it while zooming.
 */
public class ViewPagerFixedAdapter extends PagerAdapter {

	public ViewPagerFixedAdapter(ReadingViewHandler handler) {
		super(handler);
	}

	@Override
	protected ImageView createItem(Context context) {
		return mHandler.creatPageView();
	}

	@Override
	public void setItemData(ImageView item, Bitmap pageData) {
		((PageView) item).setPageData(pageData);
		item.invalidate();
	}
}
