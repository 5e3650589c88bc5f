package com.galvovex.apabikit.view;

import android.view.MotionEvent;

/**
 * Receives the up event that ends an unfinished touch operation.
 */
public interface IMotionEventReceiver {
	public boolean onMotionUp(MotionEvent event);
}
