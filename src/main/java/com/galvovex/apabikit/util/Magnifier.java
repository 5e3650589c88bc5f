/*
 * Builds and draws a round magnifying lens over a page image held as an ARGB int array.
 * setSourceImageData stores the pixels, and prepareData copies an 80 by 80 block centred on a
 * point into a reused bitmap, scales it 1.5 times to 120 by 120 and wraps it in an oval shader
 * drawable. onDraw then paints that drawable, plus an optional background bitmap, at the stored
 * corner. prepareData must run after setSourceImageData and before onDraw can show anything.
 * blendBeforeZoom is a separate static helper that tints a rectangle of a bitmap toward the
 * selected-text colour.
 */
package com.galvovex.apabikit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.common.GraphicDefaults;

public class Magnifier {

	private static final int DEFAULT_WIDTH = 80;
	private static final int DEFAULT_HEIGHT = 80;

    /**
     * Size in image pixels of the block copied for each lens; the lens on screen is this size
     * times mScaleFactor.
     */
    private final int mLittleWidth = DEFAULT_WIDTH;
    private final int mLittleHeight = DEFAULT_HEIGHT;

    private final float mScaleFactor = 1.5f;

	private int mImageWidth = 0;
	private int mImageHeight = 0;
	
	/**
	 * Row-major pixels, where index = y * mImageWidth + x; the array is kept as passed in.
	 */
	private int[] mImageData = null;

    // 放大前的预存缓冲区
    private Bitmap mSpaceForBeforeMagnified = null;
    // Temporary x and y targets for zooming
    private int mTempTargetX = 0;
    private int mTempTargetY = 0;

    /**
     * Set once valid dimensions arrive and never cleared, so a later call with a zero size keeps
     * the previous image.
     */
    private boolean mIsInitialized = false;

    // 放大后的图形
    private Drawable mBitmapAfterMagnified = null;

    // 放大后放大效果背景图
    private Bitmap mBackgroundAfterMagnified = null;

    /**
     * Horizontal shift of the lens from the point; zero keeps it centred across.
     */
    private final int mOffsetX = 0;
    // The magnifier is drawn 100 pixels above its original position
    private final int mOffsetY = 100;

    public boolean haveSourceImageData() {
    	return mIsInitialized;
    }

    /**
     * Rejects a zero width or height; otherwise stores the array and size and marks the lens
     * ready. The array must hold width * height entries for the copy loop's reads.
     */
    public boolean setSourceImageData(final int[] imgData,
    		final int imgWidth, final int imgHeight) {
    	if (imgWidth == 0 || imgHeight == 0) {
    		return false;
    	}

    	mImageWidth = imgWidth;
    	mImageHeight = imgHeight;

    	mImageData = imgData;

    	mIsInitialized = true;
    	return true;
    }

    public boolean haveBackgroundImage() {
    	return (mBackgroundAfterMagnified != null);
    }

    public void setBackgroundImage(final Bitmap bgImage) {
    	mBackgroundAfterMagnified = bgImage;
    }

    /**
     * 绘制放大后的图形及其背景效果
     * @param c, Canvas输出画布
     */
    public void onDraw(final Canvas c) {
        // Nothing is drawn until prepareData has built the lens drawable.
        if (!haveSourceImageData() ||
        	mBitmapAfterMagnified == null ) {
        	return;
        }

        Drawable bmpAfterMagnified = mBitmapAfterMagnified;
        if (bmpAfterMagnified != null) {
            // The matrix is saved and restored so that the translate to the lens corner does not
            // shift later drawing on this canvas.
            Matrix sc = c.getMatrix();
            c.translate(mTempTargetX, mTempTargetY);
            bmpAfterMagnified.draw(c);

            c.setMatrix(sc);

            drawCircleEffect(c);
        }
    }

    /**
     * Stretches the background bitmap over the 120 by 120 lens rectangle at the same corner, drawn
     * after the lens so that it lies on top.
     */
    private void drawCircleEffect(final Canvas c) {
    	if (mBackgroundAfterMagnified == null)  {
    		return;
    	}
    	
    	Paint p = new Paint();

    	Rect destRect = new Rect(mTempTargetX, mTempTargetY,
    			(int)(mLittleWidth*mScaleFactor) + mTempTargetX,
    	        (int)(mLittleHeight*mScaleFactor)+ mTempTargetY);
    	
    	c.drawBitmap(mBackgroundAfterMagnified, null, destRect, p);
    }

    /**
     * 根据中心点设置放大镜在主视图中的左上角坐标
     * @param xTargetPos, int 中心点x坐标
     * @param yTargetPos, int 中心点y坐标
     */
    public void setTargetPos(final int xTargetPos, final int yTargetPos) {
        // Centres the 120-pixel lens on the point and lifts it 100 pixels: a point at (200, 300)
        // gives a corner of (140, 140).
        mTempTargetX = xTargetPos - (int) (DEFAULT_WIDTH * mScaleFactor) / 2 + mOffsetX;
        mTempTargetY = yTargetPos - (int) (DEFAULT_HEIGHT * mScaleFactor) / 2 - mOffsetY;
    }
    
    /**
     * Returns false without a source image; passing setTargetPos as false refreshes the content
     * but keeps the previous screen position.
     */
    public boolean prepareData(final int x, final int y, boolean setTargetPos) {
    	if (!haveSourceImageData()) {
    		return false;
    	}
    	
    	if ( setTargetPos ) {
    	     setTargetPos( x, y );
    	}
    	
    	final Bitmap bmData = scaleArea( x, y);
    	
    	doPrepareData(bmData);
    	return true;
    }
    
    private void doPrepareData(final Bitmap c) {
        // CLAMP repeats edge pixels outside the bitmap; the bounds match the bitmap size, so the
        // oval is inscribed in the 120 by 120 image.
        BitmapShader s = new BitmapShader(c, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        OvalShape shap = new OvalShape();
    	
        ShapeDrawable d = new ShapeDrawable(shap);
        d.getPaint().setShader(s);
        d.setBounds(0, 0, c.getWidth(), c.getHeight());

        mBitmapAfterMagnified = d;
    }

    private Bitmap scaleArea(final int x, final int y) { 
    
        final Bitmap r = copyDataFromCenter( x, y);

        // 80 * 1.5 = 120 in each direction; filtering is off, so pixels are enlarged without
        // smoothing.
        final int w = (int) (r.getWidth() * mScaleFactor);
        final int h = (int) (r.getHeight() * mScaleFactor);

        final Bitmap     bOutBmp = Bitmap.createScaledBitmap(r, w, h, false);

        return bOutBmp;
    }

    /**
     * Returns the shared 80 by 80 buffer, so each call overwrites the previous copy; scaleArea
     * scales it at once, before any later call.
     */
    private Bitmap copyDataFromCenter(final int x0, final int y0) {
    	int y = y0;
    	int x = x0;
    	final boolean inputIsCenter = true;
    	
    	int x1, y1, x2, y2;

        // x0, y0为数据中心点
    	if (inputIsCenter) {
    		// With halves of 40, a centre at (10, 500) gives x1 = -30, which is clipped to 0
    		// below, so only 50 columns are copied.
    		x1 = x - mLittleWidth/2;
    		x2 = x + mLittleWidth/2;
    		y1 = y - mLittleHeight/2;
    		y2 = y + mLittleHeight/2;
        } // x0, y0为数据左边界及上边界
    	else {
    		x1 = x;
    		x2 = x+ mLittleWidth;
    		y1 = y;
    		y2 = y+ mLittleHeight;
        }

    	if(x1 < 0) x1 = 0;
        if(y1 < 0) y1 = 0;

        if(x2 > mImageWidth ) x2 = mImageWidth;
        if(y2 > mImageHeight ) y2 = mImageHeight;
        
    	// Allocated on first use and reused for every later call.
    	if ( mSpaceForBeforeMagnified == null ) {
    	    mSpaceForBeforeMagnified = Bitmap.createBitmap(mLittleWidth,
    	    		mLittleHeight, Bitmap.Config.ARGB_8888 );
    	}
    	final int NH = y2-y1;
    	final int NW = x2-x1;

    	// Magnifier的边缘填充
    	final int NImageWidth = mSpaceForBeforeMagnified.getWidth();
		// Copied pixels always start at column 0 and row 0. The unused right-hand columns and
		// bottom rows are filled with the theme colour, made opaque.
		if ( NW < NImageWidth || NH < mSpaceForBeforeMagnified.getHeight() )
		{
			// Alpha is forced to 0xFF so that the padding is opaque whatever the theme value
			// holds.
			int k = SettingsInfo.getInstance().getCommonSettings().getTheme() |0xFF000000;
			final int NImageHeight = mSpaceForBeforeMagnified.getHeight();

			for (int j = 0; j < NImageHeight; j++) {
				// Rows within the copied height are filled from column NW onward; rows below it
				// are filled across the whole width.
				for (int i = (j < NH ? NW : 0); i < NImageWidth; i++) {
					mSpaceForBeforeMagnified.setPixel(i, j, k);
				}
			}
		}

		x = x1;
		y = y1;

		// Source index of the top-left copied pixel; each row then moves on by the full image
		// width.
		int pi = mImageWidth*y+x;
		
        for (int j = 0; j < NH; j++) {
            for (int i = 0; i < NW; i++) {
            	int v = mImageData[pi + i];
            	mSpaceForBeforeMagnified.setPixel(i, j, v);
            }
            pi += mImageWidth;
        }
        
    	return mSpaceForBeforeMagnified;
    }
    
	/**
	 * 绘图前将位图指定区域与选中文字颜色混合进行预处理
	 * 
	 * @param bmToProcess
	 *            Bitmap
	 * @param left
	 *            int
	 * @param top
	 *            int
	 * @param right
	 *            int
	 * @param bottom
	 *            int
	 */
	public static void blendBeforeZoom(final Bitmap bmToProcess, final int left, final int top,
			final int right, final int bottom) {
		int myLeft = left;
		int myTop = top;
		int myRight = right;
		int myBottom = bottom;

		// Left and top are clamped to 0 and right and bottom to the bitmap size; an empty or
		// inverted rectangle yields no pixels.
		if (myLeft < 0) {
			myLeft = 0;
		}
		if (myTop < 0) {
			myTop = 0;
		}
		if (myRight > bmToProcess.getWidth()) {
			myRight = bmToProcess.getWidth();
		}
		if (myBottom > bmToProcess.getHeight()) {
			myBottom = bmToProcess.getHeight();
		}

		// The colour keeps 64% of each channel; for example, a red of 200 becomes 128.
		final float percent = 0.36f;

		final int constRed = Color.red(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		final int constGrn = Color.green(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		final int constBlu = Color.blue(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);

		final int constRedPart = (int) (constRed * (1 - percent));
		final int constGreenPart = (int) (constGrn * (1 - percent));
		final int constBluePart = (int) (constBlu * (1 - percent));

		doAlphaBlend(myLeft, myTop, myRight, myBottom, bmToProcess, constRedPart,
				constGreenPart, constBluePart);
	}

	private static void doAlphaBlend(final int myLeft, final int myTop, final int myRight,
			final int myBottom, final Bitmap bmToProcess, final int constRedPart,
			final int constGreenPart, final int constBluePart) {
		for (int j = myTop; j < myBottom; j++) {
			for (int i = myLeft; i < myRight; i++) {
				final int pixel = bmToProcess.getPixel(i, j);

				final int red = (pixel & 0x00FF0000) >> 16;
				final int grn = (pixel & 0x0000FF00) >> 8;
				final int blu = (pixel & 0x000000FF);

				// The ORed shifts scale each channel down to about a quarter before the colour
				// part is added: for 255, 63|15|7|3 = 63, so a sum stays at most 63 + 163 = 226
				// and within a byte.
				final int resultR = (((red >> 2) | (red >> 4) | (red >> 5) | (red >> 6)) + constRedPart);
				final int resultG = (((grn >> 2) | (grn >> 4) | (grn >> 5) | (grn >> 6)) + constGreenPart);
				final int resultB = (((blu >> 2) | (blu >> 4) | (blu >> 5) | (blu >> 6)) + constBluePart);

				// The original alpha is dropped, so every result pixel is opaque.
				final int result = (resultR << 16) + (resultG << 8) + resultB | 0xFF000000;

				bmToProcess.setPixel(i, j, result);

			}
		}
	}
}
