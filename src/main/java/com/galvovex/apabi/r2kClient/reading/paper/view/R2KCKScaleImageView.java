package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * A page image that can be zoomed and moved. The scale is that of the image's own pixels (1 shows
 * them one to one); the scale rate is the one that fits the whole image into the view, which is
 * where a new image starts.
 */
public class R2KCKScaleImageView extends ImageView {
	private int imageWidth;
	private int imageHeight;
	private Matrix matrix = new Matrix();
	private final float[] values = new float[9];

	public R2KCKScaleImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.MATRIX);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
		}
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** The scale at which the whole image fits the view. */
	public float getScaleRate() {
		if (imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
			return 1f;
		}
		return Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
	}

	public float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void fit() {
		float rate = getScaleRate();
		matrix.setScale(rate, rate);
		matrix.postTranslate((getWidth() - imageWidth * rate) / 2, (getHeight() - imageHeight * rate) / 2);
		setImageMatrix(matrix);
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms to the scale around the point (cx, cy) of the view, which stays where it is. */
	public void zoomTo(float scale, float cx, float cy) {
		float factor = scale / getScale();
		matrix.postScale(factor, factor, cx, cy);
		setImageMatrix(matrix);
	}

	/** The same zoom in steps over the given milliseconds. */
	public void zoomTo(final float scale, final float cx, final float cy, final float durationMs) {
		final float from = getScale();
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / durationMs);
				zoomTo(from + (scale - from) * t, cx, cy);
				if (t < 1f) {
					post(this);
				}
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/** Moves the image down by dy in steps over the given milliseconds. */
	public void postTranslateDur(final float dy, final float durationMs) {
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			private float done = 0;

			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / durationMs);
				postTranslate(0, dy * t - done);
				done = dy * t;
				if (t < 1f) {
					post(this);
				}
			}
		});
	}
}
