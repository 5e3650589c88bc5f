/*
 * Runs barcode decoding on a dedicated looper thread. The constructor turns the mode bits into a
 * ZXing POSSIBLE_FORMATS hint. run() prepares a Looper, builds an R2KCKDecodeHandler from the
 * activity and hints, opens the latch and starts looping. getHandler blocks until that handler
 * exists, so the thread must be started before anyone asks for it, or the caller waits
 * indefinitely.
 */
package com.galvovex.apabi.r2kClient.zxing.utils;

import android.os.Handler;
import android.os.Looper;

import com.galvovex.apabi.r2kClient.R2KCKQrCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：在自己的Looper上运行R2KCKDecodeHandler
 */
public class R2KCKDecodeThread extends Thread {
	public static final int BARCODE_MODE = 0x100;
	public static final int QRCODE_MODE = 0x200;

	private final R2KCKQrCodeActivity activity;
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	public R2KCKDecodeThread(R2KCKQrCodeActivity activity, int decodeMode) {
		this.activity = activity;
		EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		// The modes are bit flags and may be combined: BARCODE_MODE | QRCODE_MODE (0x300) selects
		// the nine 1D formats plus QR_CODE, while a mode with neither bit leaves the format set
		// empty.
		if ((decodeMode & BARCODE_MODE) != 0) {
			formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
					BarcodeFormat.CODE_128, BarcodeFormat.ITF));
		}
		if ((decodeMode & QRCODE_MODE) != 0) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
	}

	public Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new R2KCKDecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
