/*
 * Stand-in for the PhotoView library's PhotoViewAttacher (no registry serves it as a jar), with only
 * the member the app calls. It gives an ImageView pinch zoom (1x to 3x around the fingers) and pan
 * through the view's image Matrix, the image fitted to the view at 1x and kept on screen. Like the
 * modified copy the app was written against, it hands every touch event first to the view when the
 * view implements the project's own CallBackInterface.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final ScaleGestureDetector scaleDetector;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private Drawable shown;
	private int shownWidth;
	private int shownHeight;
	private float lastX;
	private float lastY;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		update();
	}

	@Override
	public void onGlobalLayout() {
		if (changed())
			update();
	}

	private boolean changed() {
		return imageView.getDrawable() != shown || imageView.getWidth() != shownWidth
				|| imageView.getHeight() != shownHeight;
	}

	/** Fits the current image into the view, centred, and drops any zoom. */
	private void update() {
		shown = imageView.getDrawable();
		shownWidth = imageView.getWidth();
		shownHeight = imageView.getHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		if (shown != null && shown.getIntrinsicWidth() > 0 && shown.getIntrinsicHeight() > 0
				&& shownWidth > 0 && shownHeight > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, shown.getIntrinsicWidth(), shown.getIntrinsicHeight()),
					new RectF(0, 0, shownWidth, shownHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		keepOnScreen();
	}

	private void pan(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		keepOnScreen();
	}

	/** An image smaller than the view stays centred; a larger one leaves no gap at its edges. */
	private void keepOnScreen() {
		if (shown == null) {
			apply();
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, shown.getIntrinsicWidth(), shown.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		suppMatrix.postTranslate(correction(displayRect.left, displayRect.right, imageView.getWidth()),
				correction(displayRect.top, displayRect.bottom, imageView.getHeight()));
		apply();
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (imageView instanceof CallBackInterface)
			((CallBackInterface) imageView).getll(ev);
		if (changed())
			update();
		scaleDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// The pan follows the centre of the fingers still down.
		int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i == skip)
				continue;
			x += ev.getX(i);
			y += ev.getY(i);
			n++;
		}
		if (n > 0) {
			x /= n;
			y /= n;
		}
		if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress())
			pan(x - lastX, y - lastY);
		lastX = x;
		lastY = y;
		// While zoomed in, a parent (a pager) must not take the drag away.
		ViewParent parent = imageView.getParent();
		if (parent != null && action == MotionEvent.ACTION_DOWN)
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		return true;
	}
}
