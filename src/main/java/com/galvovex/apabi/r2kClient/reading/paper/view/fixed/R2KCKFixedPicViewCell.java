/*
 * An ImageView that draws a text tip and, on the first touch passed in through getll, decodes its
 * src file on a worker thread and shows the result. The worker keeps the bitmap in a weak
 * reference and posts to PagesLoadHandler, which on success calls setBigImage; that converts the
 * stored touch point to screen fractions, then to a bitmap offset, and after the next layout
 * scrolls the image matrix there through translatePos. ifReplace blocks a second load while one
 * runs or after an image is shown, and a failed decode clears it so a later touch retries.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvovex.apabi.r2kClient.device.R2KCKDeviceUtil;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPageDataParser;
import com.galvovex.apabikit.util.PerformanceAnalyzer;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.CallBackInterface;

/**
 * 扩展版面视图
 * 
 */
public class R2KCKFixedPicViewCell extends ImageView implements CallBackInterface {
	/**
	 * Drawn centred on every onDraw; cleared to empty once a non-empty src is set.
	 */
	private String tip = "数据加载中...";
	/** 是否加载成功 */
	private boolean loadSucess = true;
	private boolean ifReplace = false;
	private String src;

	/**
	 * Takes an equal share of a horizontal LinearLayout's width (zero width, weight 1) and its
	 * full height.
	 */
	public R2KCKFixedPicViewCell(Context context, String src) {
		super(context);

		this.context = context;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.weight = 1.0f;
		setLayoutParams(lp);
		this.src = src;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(35);
		// The tip is drawn before super.onDraw, so an opaque image drawn by the ImageView paints
		// over it.
		canvas.drawText(tip, getWidth() / 2 - 105, getHeight() / 2, paint);
		super.onDraw(canvas);
	}
	
	public String getSrc() {
		return src;
	}
	
	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setSrc(String src) {
		this.src = src;
		// A null or empty src switches the tip to the failure text and marks the load as failed.
		if (src == null || src.length() == 0){
			tip = "数据加载失败";
			setLoadSucess(false);
		} else {
			tip = "";
		}
	}

	/**
	 * 设置是否加载成功
	 */
	public void setLoadSucess(boolean loadSucess) {
		this.loadSucess = loadSucess;
	}

	/**
	 * @return 是否加载成功
	 */
	public boolean isLoadSucess() {
		return loadSucess;
	}

	/**
	 * 重新加载数据
	 */
	public void onReLoad() {
		// Restores the loading text and success flag, then redraws so the tip shows at once.
		loadSucess = true;
		tip = "数据加载中...";
		invalidate();
	}

	/**
	 * 显示大图
	 */
	private void setBigImage() {
		// Takes the bitmap from the weak reference filled by the loader thread.
		final Bitmap pageData = getBitmap();
		setImageBitmap(pageData);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeigth = getResources().getDisplayMetrics().heightPixels;
		// posX and posY still hold the raw touch point here: a touch at (360, 590) on a 720 x 1280
		// screen gives fractions 0.5 and 0.5, then on a 1500 x 2560 bitmap an offset of 750 - 360
		// = 390 and 1280 - 590 = 690.
		posPercentY = posY / (screenHeigth - 100);
		posPercentX = posX / screenWidth;

		posX = (pageData.getWidth() * posPercentX) - (screenWidth / 2);
		posY = (pageData.getHeight() * posPercentY) - ((screenHeigth - 100) / 2);

		ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (posPercentX != 0 && posPercentY != 0) {
					translatePos((int) posX, (int) posY,
							R2KCKDeviceUtil.screenWidth > R2KCKDeviceUtil.screenHeight,
							pageData.getWidth(), pageData.getHeight());
					posPercentY = posPercentX = 0;
				}
				// The listener removes itself after its first layout pass, whether or not it
				// translated.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// Keeps getll from starting another load once an image is shown.
		ifReplace = true;
	}

	/**
	 * 加载图片数据
	 */
	private class PageLoadThread implements Runnable {

		@Override
		public void run() {
			Message msg = Message.obtain();
			Bitmap pageData = parsePageData(src);
			if (pageData != null) {
				msg.what = 0;
			} else {
				msg.what = -1;
			}
			// Set on the worker thread; msg.obj keeps the bitmap strongly reachable while the
			// message waits in the queue.
			mBitmap = new WeakReference<Bitmap>(pageData);
			msg.obj = pageData;
			handler.sendMessage(msg);
		}
	}

	private PagesLoadHandler handler = new PagesLoadHandler();

	/**
	 * 加载图片处理器类
	 */
	private class PagesLoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				setBigImage();
			} else {
				// A failed decode clears the flag, so the next touch starts a new load.
				ifReplace = false;
			}
		}
	}

	private WeakReference<Bitmap> mBitmap;

	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		if (mBitmap != null) {
			bitmap = mBitmap.get();
		}

		if (bitmap == null) {
			cleanup();
		}
		return bitmap;
	}

	public void cleanup() {

		if (mBitmap != null) {
			Bitmap c = mBitmap.get();
			if (c != null) {
				mBitmap = null;
			}
		}
	}

	Context context;

	/**
	 * 解析文件数据
	 * 
	 * @param filePath
	 * @return
	 */
	private Bitmap parsePageData(String filePath) {
		PerformanceAnalyzer.getInstance().start(); // 性能分析
		int screenHeigth = getResources().getDisplayMetrics().heightPixels;
		// Always passes the screen height and twice it, in either orientation.
		Bitmap bm = R2KCKPageDataParser.getBigData(context, filePath, screenHeigth,
				screenHeigth * 2);
		return bm;
	}

	public static final int STYLE_LEFT = 0;// 左半版面
	public static final int STYLE_RIGHT = 1;// 右半版面
	public static final int STYLE_SINGNAL_CENTER = 100;// 单个居中版面

	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	private float offsetXMAX = 0.0f;
	private float offsetYMAX = 0.0f;

	/**
	 * The current bitmap matrix
	 */
	protected Matrix mSuppMatrix = new Matrix();
	/**
	 * The base matrix is the matrix that is computed to display the original
	 * bitmap.
	 */
	protected Matrix mBaseMatrix = new Matrix();

	private final Matrix mDisplayMatrix = new Matrix();

	public void translatePos(int transX, int transY, boolean isLeftHalf,
			int bmpWidth, int bmpHeight) {
		// How far the bitmap extends past the view, e.g. a 1500-wide bitmap in a 720-wide view
		// gives 780.
		offsetXMAX = bmpWidth - this.getWidth();
		offsetYMAX = bmpHeight - this.getHeight();
		// Both shifts are negated before clamping.
		postTranslate(-transX, -transY, isLeftHalf);

	}

	private float posX, posY, posPercentX, posPercentY;

	/**
	 * Clamps each shift so offsetX + dx stays within [-offsetXMAX, 0]: a positive total snaps back
	 * to 0 and a total beyond the maximum snaps to -offsetXMAX. With offsetX 0 and a maximum of
	 * 780, dx -390 stays -390 and dx -900 becomes -780; y is handled the same way.
	 */
	private void postTranslate(float dx, float dy, boolean repaireOffset) {

		float temp;
		temp = offsetX + dx;
		if (temp == 0) {
			dx = 0;
		} else if (temp > 0) {
			dx = -offsetX;
		}

		if (Math.abs(temp) == offsetXMAX) {
			dx = 0;
		} else if (Math.abs(temp) >= offsetXMAX)
			dx = -(offsetX + offsetXMAX);

		temp = offsetY + dy;
		if (temp == 0) {
			dy = 0;
		} else if (temp > 0) {
			dy = -offsetY;
		}

		if (Math.abs(temp) == offsetYMAX) {
			dy = 0;
		} else if (Math.abs(temp) >= offsetYMAX)
			dy = -(offsetY + offsetYMAX);

		postTranslate(dx, dy);
	}

	/**
	 * The supplementary matrix is applied after the base one; mDisplayMatrix is reused, so every
	 * caller gets the same object.
	 */
	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * Shifts add up in mSuppMatrix, and the combined matrix is applied to the view on each call.
	 */
	public void postTranslate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	public void getll(MotionEvent ev) {
		// Records the touch point, then decodes off the UI thread. Only happens while no load is
		// running and no image has been shown.
		if (ifReplace == false){
			ifReplace = true;
			posX = ev.getX();
			posY = ev.getY();
			new Thread(new PageLoadThread()).start();
		}
	}
}
