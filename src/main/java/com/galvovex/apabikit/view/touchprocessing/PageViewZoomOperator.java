package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabikit.view.ReadingViewHandler;

/**
 * Zooms the page shown while two fingers pinch.
 */
public abstract class PageViewZoomOperator {
	protected ReadingViewHandler mHandler = null;

	public PageViewZoomOperator(ReadingViewHandler handler) {
		mHandler = handler;
	}

	/**
	 * False for a step too small to take, so the caller keeps measuring from lastLen.
	 */
	abstract boolean onScale(MultiMotionParam param, PointF midPoint);

	abstract void onMultiTouchZoomingOver();

	/**
	 * Finger distances of the last step taken and of the current move event.
	 */
	public static class MultiMotionParam {
		public int lastLen;
		public int currentLen;

		/**
		 * For example, fingers moving from 200 px to 220 px apart give 1.1.
		 */
		public float getLastRatio() {
			return (float) currentLen / lastLen;
		}
	}
}
