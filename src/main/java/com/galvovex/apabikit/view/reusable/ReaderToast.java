/*
 * Shows Android toasts through one shared instance, dropping a request that arrives before the
 * previous toast's time window has passed. show records the time of each displayed toast, and
 * isTooShortFromLastShow compares that time with a window set by the length of the last toast
 * shown.
 */
package com.galvovex.apabikit.view.reusable;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

/**
 * 预定了“短”（1秒）和“长”（3秒）两种显示时长。这是因为一般不会有哪些地方需要自定义Toast的显示时长。
 * 注意：如果确实非这两者不可，那么需要修改这个类。
 */

public class ReaderToast {
	
	private static final long mTimeThresholdForShort = 1*1000L;// 1秒
	private static final long mTimeThresholdForLong = 3*1000L;// 3秒
	private long mLastTime = 0;
	private static long mTimeThreshold = mTimeThresholdForLong;

    private static ReaderToast mInstance = null;
    public static ReaderToast getInstance() {
    	if(mInstance != null){
    		return mInstance;
    	}else{
    		mInstance = new ReaderToast();
    		return mInstance;
    	}
		
	}

    public boolean show(Context context, String text, boolean shortOrLong) {
		boolean displayed = false;
		if (context != null // Invalid context
				&& text != null // Invalid text
				&& !isTooShortFromLastShow()){ // Too short from last show
			
            // true selects LENGTH_LONG with a 3000 ms window, false selects LENGTH_SHORT with 1000
            // ms; the window set here governs the next call.
            int duration = shortOrLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
			mTimeThreshold = shortOrLong ? mTimeThresholdForLong : mTimeThresholdForShort;
			setTime();// setTime一定要在show的前面
			
            Toast.makeText(context, text, duration).show();
            displayed = true;
		}

		return displayed;
	}
    
    /**
     * context must be non-null, because it is dereferenced here before show's own null check.
     */
    public boolean show(Context context, int strId, boolean shortOrLong) {
    	return this.show(context, context.getString(strId), shortOrLong);
    }
	
	// 判断上一次显示信息到这一次显示信息中间间隔多久的间隔时间是否小于规定的最小间隔时间
	private boolean isTooShortFromLastShow() {
		long nowTime = Calendar.getInstance().getTimeInMillis();	
		// Example: a long toast shown at 0 ms and a new request at 2000 ms gives 2000 < 3000, so
		// the request is dropped and show returns false.
		return (nowTime-mLastTime) < mTimeThreshold ? true : false;
	}
	
	private void setTime() {
		mLastTime = Calendar.getInstance().getTimeInMillis();
	}

}
