/*
 * Runs on the decode thread's looper. Each decode message carries one landscape frame, which is
 * turned to portrait, cropped to the activity's scan rect and read by MultiFormatReader. The
 * outcome goes back to the activity's handler, and a quit message stops the looper.
 */
package com.galvovex.apabi.r2kClient.zxing.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKQrCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * 在解码线程上解码一帧预览：转成竖屏，取扫描框内的部分，交给zxing识别
 */
public class R2KCKDecodeHandler extends Handler {
	private final R2KCKQrCodeActivity activity;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	private boolean running = true;

	public R2KCKDecodeHandler(R2KCKQrCodeActivity activity, Map<DecodeHintType, Object> hints) {
		this.activity = activity;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			running = false;
			// Ends the looper loop so the decode thread can finish; the running flag makes the
			// handler ignore messages still queued.
			Looper.myLooper().quit();
		}
	}

	/**
	 * @param data 横屏的预览帧（YUV，亮度在前）
	 */
	private void decode(byte[] data, int width, int height) {
		// 顺时针转90度成竖屏，扫描框的位置是竖屏的
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Only the first width * height bytes, the luminance, are copied. With width 4 and
				// height 3, the pixel at x 0, y 0 goes to index 0 * 3 + 3 - 0 - 1 = 2.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		Result rawResult = null;
		Rect rect = activity.getCropRect();
		try {
			// Width and height are swapped for the rotated image, and the crop rect is taken in
			// its portrait coordinates.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, rect.left,
					rect.top, rect.width(), rect.height(), false);
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有可识别的码
		} finally {
			// Reset after every attempt so no state carries into the next frame.
			multiFormatReader.reset();
		}
		Handler handler = activity.getHandler();
		if (handler != null) {
			if (rawResult != null) {
				Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
			} else {
				Message.obtain(handler, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
