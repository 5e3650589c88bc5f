/*
 * Runs the scan loop between the camera and the decode thread. The constructor starts the thread
 * and the preview and asks for the first frame. A failed decode asks for the next frame, and a
 * success goes to the activity. quitSynchronously stops the loop.
 */
package com.galvovex.apabi.r2kClient.zxing.utils;

import android.os.Handler;
import android.os.Message;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKQrCodeActivity;
import com.galvovex.apabi.r2kClient.zxing.camera.R2KCKCameraManager;
import com.google.zxing.Result;

/**
 * 扫码界面的消息处理：启动解码线程，解码失败时取下一帧，成功时交给界面处理
 */
public class R2KCKCaptureActivityHandler extends Handler {
	private final R2KCKQrCodeActivity activity;
	private final R2KCKDecodeThread decodeThread;
	private final R2KCKCameraManager cameraManager;
	private boolean decoding;
	/**
	 * Set by quitSynchronously; after that, every message is ignored.
	 */
	private boolean done;

	/**
	 * @param decodeMode 解码模式：0x100条形码，0x200二维码，可相加
	 */
	public R2KCKCaptureActivityHandler(R2KCKQrCodeActivity activity, R2KCKCameraManager cameraManager, int decodeMode) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new R2KCKDecodeThread(activity, decodeMode);
		decodeThread.start();
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (done) {
			return;
		}
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// Cleared so a later restart_preview message can request frames again.
			decoding = false;
			activity.handleDecode((Result) message.obj, message.getData());
		} else if (message.what == R.id.decode_failed) {
			// The decoding flag stays set here, so a restart_preview message does not request a
			// second frame.
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	public void quitSynchronously() {
		done = true;
		cameraManager.stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// Waits at most 500 ms for the decode thread to end.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops results the thread posted before it quit.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (!decoding) {
			decoding = true;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}
}
