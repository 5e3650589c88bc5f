/*
 * Shows reading pages in a Gallery whose selected page image can be pinched, double-tapped and
 * panned. Touches first reach the pinch listener, which returns false so that onTouchEvent runs
 * next. onTouchEvent feeds the GestureDetector for double taps, snaps an enlarged image vertically
 * on release, and hands the event to Gallery, which calls onScroll. The shared imageView field is
 * reset from getSelectedView at each entry point. The callback from setReadingTouchCallBack is
 * called when a gesture shrinks an image at or below scale 1, so it must be set before such
 * gestures arrive.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.galvovex.apabi.r2kClient.device.R2KCKDeviceUtil;

public class R2KCKScaleGallery extends Gallery {
    /**
     * Receives every event from onTouchEvent; only onDoubleTap is overridden in its listener.
     */
    private GestureDetector gestureScanner;

    /**
     * Overwritten with the selected page on each gesture, so it always refers to the page touched
     * most recently.
     */
    private R2KCKScaleImageView imageView;
    /**
     * 当前图片的offsetX 绝对值
     */
    private float offsetX = 0;
    /**
     * 当前图片的offsetY 绝对值
     */
    private float offsetY = 0;

    /**
     * Largest pan distances, set by translatePos as bitmap size minus view size; for example, a
     * 1200-wide bitmap in an 800-wide view gives 400.
     */
    private float offsetXMAX = 0;
    private float offsetYMAX = 0;

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap switches between scaleRate and 1. With scaleRate 0.8, a scale of 1.5
            // returns to 0.8, a scale of 0.9 reports onMinScale, and a scale of 0.8 zooms to 1,
            // centred on the reading area over 200 ms.
            View view = getSelectedView();
            if (view instanceof R2KCKScaleImageView) {
                imageView = (R2KCKScaleImageView) view;
                if (imageView.getScale() > imageView.getScaleRate()) {
                    if (imageView.getScale() <= 1) {
                        System.out.println("退出放大页面");
                        touchCallBack.onMinScale();
                    } else
                        imageView.zoomTo(imageView.getScaleRate(), R2KCKDeviceUtil.screenWidth / 2,
                                R2KCKDeviceUtil.readingScreenHeight / 2, 200);
                } else
                    imageView.zoomTo(1, R2KCKDeviceUtil.screenWidth / 2, R2KCKDeviceUtil.readingScreenHeight / 2, 200);
            }

            return true;
        }

    }

    ;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View view = this.getSelectedView();
        if (view instanceof R2KCKScaleImageView) {
            imageView = (R2KCKScaleImageView) view;
            float[] v = new float[9];
            Matrix m = imageView.getImageMatrix();
            m.getValues(v);

            // The displayed size is the image size times the current scale; if it fits the reading
            // area, the gesture pages the Gallery instead of panning.
            float width = imageView.getScale() * imageView.getImageWidth();
            float height = imageView.getScale() * imageView.getImageHeight();

            if ((int) width <= R2KCKDeviceUtil.screenWidth && (int) height <= R2KCKDeviceUtil.readingScreenHeight)
                super.onScroll(e1, e2, distanceX, distanceY);
            else {
                // v[2] is the matrix x translation, so left and right are the image edges on
                // screen.
                float left = v[2];
                float right = left + width;

                Rect r = new Rect();
                imageView.getGlobalVisibleRect(r);

                // A positive distanceX moves content left. Horizontal panning is blocked while the
                // view is not flush with the screen's left edge or while the image's right edge is
                // already inside the screen; vertical movement always passes through.
                if (distanceX > 0) {
                    if (r.left > 0)
                        imageView.postTranslate(0, -distanceY);
                    else {
                        if (right < R2KCKDeviceUtil.screenWidth)
                            imageView.postTranslate(0, -distanceY);
                        else
                            imageView.postTranslate(-distanceX, -distanceY);
                    }
                } else if (distanceX < 0) {
                    if (r.right < R2KCKDeviceUtil.screenWidth)
                        imageView.postTranslate(0, -distanceY);
                    else {
                        if (left > 0)
                            imageView.postTranslate(0, -distanceY);
                        else
                            imageView.postTranslate(-distanceX, -distanceY);
                    }
                }
            }
        } else {
            super.onScroll(e1, e2, distanceX, distanceY);
        }

        // Returns false even after panning, so Gallery's scroll result is not reported.
        return false;
    }

    private ReadingTouch touchCallBack;

    public R2KCKScaleGallery(Context context) {
        super(context);
        gestureScanner = new GestureDetector(new MySimpleGesture());
    }

    public R2KCKScaleGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureScanner = new GestureDetector(new MySimpleGesture());
    }

    public R2KCKScaleGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor builds the pinch listener.
        gestureScanner = new GestureDetector(new MySimpleGesture());
        setOnTouchListener(new OnTouchListener() {
            float baseValue;
            float originalScale;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = R2KCKScaleGallery.this.getSelectedView();
                if (view instanceof R2KCKScaleImageView) {
                    imageView = (R2KCKScaleImageView) view;

                    // Each new touch clears the pinch baseline and records the starting scale, so
                    // each pinch scales relative to where it began.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        baseValue = 0;
                        originalScale = imageView.getScale();
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
                        // The first two-finger move only records the distance. Later moves zoom to
                        // originalScale times the ratio, so 200 px growing to 300 px turns scale
                        // 1.0 into 1.5. The focus getX(1)+x equals getX(0), the first pointer's
                        // position.
                        if (baseValue == 0) {
                            baseValue = value;
                        } else {
                            float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例
                            if (imageView.getScale() <= 1 && scale < 1) {
                                System.out.println("退出放大页面");
                                touchCallBack.onMinScale();
                            }
                            imageView.zoomTo(originalScale * scale, event.getX(1) + x, event.getY(1) + y);// 进行缩放
                        }
                    }
                }

                // Returning false lets the same event continue to onTouchEvent and the Gallery.
                return false;
            }
        });

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Skips Gallery's fling handling, so a fling does not move to another page by itself.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureScanner.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                View view = this.getSelectedView();
                if (view instanceof R2KCKScaleImageView) {
                    this.imageView = (R2KCKScaleImageView) view;

                    float width = imageView.getScale() * imageView.getImageWidth();
                    float height = imageView.getScale() * imageView.getImageHeight();

                    // Only images larger than the reading area are snapped back.
                    if ((int) width <= R2KCKDeviceUtil.screenWidth && (int) height <= R2KCKDeviceUtil.readingScreenHeight)
                        break;

                    float[] v = new float[9];
                    Matrix m = imageView.getImageMatrix();
                    m.getValues(v);

                    // v[5] is the y translation. A gap above is closed by moving up by top. A gap
                    // below is closed by moving down; for example, height 1500 with top -600 gives
                    // bottom 900, so a 1000 screen shifts it down 100 over 200 ms.
                    float top = v[5];
                    float bottom = top + height;

                    if (top > 0)
                        imageView.postTranslateDur(-top, 200);

                    Log.i("manga", "bottom:" + bottom);
                    if (bottom < R2KCKDeviceUtil.readingScreenHeight)
                        imageView.postTranslateDur(R2KCKDeviceUtil.readingScreenHeight - (bottom), 200);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 按offset边界限制位移后平移图片
     */
    private void postTranslate(float dx, float dy, boolean repaireOffset) {
        // Limits dx so the offset stays between 0 and -offsetXMAX. With offsetX 0, a maximum of
        // 100 and dx -150, tempX is -150, so dx becomes -100. A positive result is undone by
        // -offsetX. The y axis uses the same rules.
        float tempX = offsetX + dx;
        if (tempX == 0)
            dx = 0;
        else if (tempX > 0)
            dx = -offsetX;
        if (Math.abs(tempX) == offsetXMAX)
            dx = 0;
        else if (Math.abs(tempX) >= offsetXMAX)
            dx = -(offsetX + offsetXMAX);

        float tempY = offsetY + dy;
        if (tempY == 0)
            dy = 0;
        else if (tempY > 0)
            dy = -offsetY;

        if (Math.abs(tempY) == offsetYMAX)
            dy = 0;
        else if (Math.abs(tempY) >= offsetYMAX)
            dy = -(offsetY + offsetYMAX);

        imageView.postTranslate(dx, dy);
    }

    /**
     * Negates posX and posY, so positive positions move the image up and left within the limits
     * computed here.
     */
    public void translatePos(int posX, int posY, boolean repaireOffset, int bmpWidth, int bmpHeight) {
        View view = this.getSelectedView();
        if (view instanceof R2KCKScaleImageView)
            imageView = (R2KCKScaleImageView) view;

        offsetXMAX = bmpWidth - imageView.getWidth();
        offsetYMAX = bmpHeight - imageView.getHeight();

        postTranslate(-posX, -posY, repaireOffset);
    }

    public void setReadingTouchCallBack(ReadingTouch cb) {
        this.touchCallBack = cb;
    }

    public static interface ReadingTouch {
        public void onMaxScale();

        public void onMinScale();

    }

    /**
     * 获取当前图片缩放比例
     */
    public float getScaleImageViewScale() {
        // Reads the adapter's scale view, which may not be the page getSelectedView returns.
        R2KCKGalleryAdapter adapter = (R2KCKGalleryAdapter) getAdapter();
        R2KCKScaleImageView view = adapter.getScaleImageView();
        return view.getScale();
    }

    public void zoomIn() {
        R2KCKGalleryAdapter adapter = (R2KCKGalleryAdapter) getAdapter();
        R2KCKScaleImageView view = adapter.getScaleImageView();
        // Each call adds 0.2 to the scale, so 1.0 becomes 1.2 and then 1.4.
        view.zoomTo(view.getScale() + 0.2f);

    }

    public boolean zoomOut() {
        boolean isSetScale = false;
        R2KCKGalleryAdapter adapter = (R2KCKGalleryAdapter) getAdapter();
        R2KCKScaleImageView view = adapter.getScaleImageView();
        // Only resets a scale above 1; the return value tells the caller whether a reset happened.
        if (view.getScale() > 1) {
            view.zoomTo(1);
            isSetScale = true;
        }

        return isSetScale;
    }
}
