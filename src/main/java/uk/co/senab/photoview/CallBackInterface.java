package uk.co.senab.photoview;

import android.view.MotionEvent;

/**
 * Callback that receives a touch event.
 */
public interface CallBackInterface {
    /**
     * Returns nothing, so the implementation cannot report the event as consumed.
     */
    public void getll(MotionEvent ev);
}
