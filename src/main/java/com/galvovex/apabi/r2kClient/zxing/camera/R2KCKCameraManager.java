/*
 * Holds one Camera for the scanner. openDriver opens it and binds the preview surface,
 * startPreview and stopPreview toggle the preview, requestPreviewFrame hands a single frame to a
 * handler, and closeDriver releases the camera.
 */
package com.galvovex.apabi.r2kClient.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 管理扫码用的相机：打开、预览，并把预览帧交给解码线程
 */
public class R2KCKCameraManager {
	private final Context context;
	private Camera camera;
	private Point cameraResolution;
	private boolean previewing;

	public R2KCKCameraManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// Opening again only rebinds the surface and rereads the preview size.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
		// 竖屏显示
		camera.setDisplayOrientation(90);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Release ends the preview, so the flag is reset to let a later startPreview run.
			previewing = false;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so no frame is sent after stopping.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览：帧数据（横屏的YUV）和宽高以message发给handler
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// Only the next frame is delivered, so each further frame must be requested again.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// The width goes in arg1, the height in arg2 and the frame bytes in obj.
					handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				}
			});
		}
	}

	/** 相机预览的分辨率（横屏：x为宽，y为高） */
	public Point getCameraResolution() {
		return cameraResolution;
	}
}
