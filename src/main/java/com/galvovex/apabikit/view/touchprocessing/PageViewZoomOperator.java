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

	abstract void onScale(MultiMotionParam param, PointF midPoint);

	abstract void onMultiTouchZoomingOver();

	/**
	 * Finger distances of two consecutive move events.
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
