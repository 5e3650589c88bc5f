/*
 * Stand-in for the GifView library's view (no registry serves it as a jar), with only the members
 * the app calls: it shows the image of a drawable resource, first frame only.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}
}
