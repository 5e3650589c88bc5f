/*
 * Lazily loads the menu slide animations and a fade animation, caching each in its own field so
 * later calls return the same Animation object. Each getter reads its Context only on its first
 * call and ignores it afterwards, even if it differs. The cache belongs to one instance.
 */
package com.galvovex.apabi.r2kClient.reading.book;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galvovex.apabi.r2kClient.R;

public class R2KCKAnimationLoader {
	
	/**
	 * Field names don't follow getter names: mShowTopAction backs getDownInAnimation,
	 * mHideTopAction backs getUpOutAnimation, and mHideActionStatusShowed backs
	 * getHideActionStatusShown.
	 */
	private Animation mShowAction = null;
	private Animation mHideAction = null;	
	private Animation mHideActionStatusShowed = null;	

	private Animation mAlphaAnimation = null;
	private Animation mShowTopAction = null;
	private Animation mHideTopAction = null;
	
	/**
	 * Loaded once and cached.
	 */
	public Animation getUpInAnimation(Context context) {
		if(mShowAction != null){
			return mShowAction;
		}
		mShowAction = AnimationUtils.loadAnimation(context, R.anim.menu_push_up_in);
		return mShowAction;
	}

	public Animation getDownOutAnimation(Context context) {
		if(mHideAction != null){
			return mHideAction;
		}
		mHideAction = AnimationUtils.loadAnimation(context,R.anim.menu_push_down_out);
		return mHideAction;
	}
	
	public Animation getDownInAnimation(Context context) {
		if(mShowTopAction != null){
			return mShowTopAction;
		}
		mShowTopAction = AnimationUtils.loadAnimation(context, R.anim.menu_push_down_in);
		return mShowTopAction;
	}
	
	public Animation getUpOutAnimation(Context context) {
		if(mHideTopAction != null){
			return mHideTopAction;
		}
		mHideTopAction = AnimationUtils.loadAnimation(context,R.anim.menu_push_up_out);
		return mHideTopAction;
	}

	public Animation getHideActionStatusShown(Context context) {
		if(this.mHideActionStatusShowed != null){
			return this.mHideActionStatusShowed;
		}
		
		mHideActionStatusShowed = AnimationUtils.loadAnimation(context, R.anim.menu_push_down_out_status_showed);
		return mHideActionStatusShowed;
	}
	
	/**
	 * context loads the fade-in animation and context_ loads the linear interpolator; both
	 * settings are applied once to the cached object, before its first return.
	 */
	public Animation getAlphaAnimation(Context context, Context context_) {
		if(mAlphaAnimation != null){
			return mAlphaAnimation;
		}
		
		mAlphaAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		mAlphaAnimation.setDuration(3);	//动画执行时间 3 毫秒
		mAlphaAnimation.setInterpolator(context_, android.R.anim.linear_interpolator);
		return mAlphaAnimation;
	}
}
