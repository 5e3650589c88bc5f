/*
 * Supplies a gallery with exactly one zoomable image view, sized to the bitmap passed to
 * setImageBitmap or, when none is set, to the reading area from the device utility. Each getView
 * call builds a fresh view and keeps it, so getScaleImageView returns the one built last.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.galvovex.apabi.r2kClient.device.R2KCKDeviceUtil;

public class R2KCKGalleryAdapter extends BaseAdapter
{
	private Context context;
	private Bitmap bitmap;
	/**
	 * Holds the view from the latest getView call; it stays null until the gallery first asks for
	 * a view.
	 */
	private R2KCKScaleImageView imageView;

	public R2KCKGalleryAdapter(Context context) 
	{
		this.context = context;
	}

	public void setImageBitmap(Bitmap bmp)
	{
		this.bitmap = bmp;
	}
	public R2KCKScaleImageView getScaleImageView()
	{
		return imageView;
	}

	@Override
	public int getCount() 
	{
		// The count is fixed at one, so getView never looks at position.
		return 1;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (bitmap == null)
		{ // 没有图片时按阅读区大小创建空视图
			imageView = new R2KCKScaleImageView(context, R2KCKDeviceUtil.screenWidth,
					R2KCKDeviceUtil.readingScreenHeight);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		}
		else
		{
			imageView = new R2KCKScaleImageView(context, bitmap.getWidth(),bitmap.getHeight());
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setImageBitmap(bitmap);
		}
		
		
		return imageView;
	}

}
