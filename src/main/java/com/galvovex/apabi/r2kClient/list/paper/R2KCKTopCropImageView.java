package com.galvovex.apabi.r2kClient.list.paper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A paper cover that fills its cell: the image is scaled until it covers the view, centred
 * across and cut off at the bottom, so the masthead at the top stays visible.
 */
public class R2KCKTopCropImageView extends ImageView {

	public R2KCKTopCropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public R2KCKTopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public R2KCKTopCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		cropTop();
		return changed;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		cropTop();
	}

	private void cropTop() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw <= 0 || vh <= 0) {
			return;
		}
		float scale = Math.max((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((vw - d.getIntrinsicWidth() * scale) / 2, 0);
		setImageMatrix(matrix);
	}
}
