package com.galvovex.apabikit.view.viewpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galvovex.apabikit.view.ReadingViewHandler;

/**
 * Pages of reflowed text: a plain image of each rendered page over the theme background. The
 * image keeps a matrix so a pinch can scale it until the page is rendered again.
 */
public class ViewPagerAdapter extends PagerAdapter {

	public ViewPagerAdapter(ReadingViewHandler handler) {
		super(handler);
	}

	@Override
	protected ImageView createItem(Context context) {
		ImageView item = new ImageView(context);
		item.setScaleType(ImageView.ScaleType.MATRIX);
		return item;
	}

	@Override
	public void setItemData(ImageView item, Bitmap pageData) {
		item.setImageBitmap(pageData);
	}
}
