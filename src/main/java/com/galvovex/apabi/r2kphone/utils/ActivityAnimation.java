/*
 * Applies paired activity transitions: stackAnimation after opening another activity, and
 * stackBackAnimation when returning to the main one, right after startActivity or finish.
 */
package com.galvovex.apabi.r2kphone.utils;

import android.app.Activity;

import com.galvovex.apabi.r2kphone.wuxi.R;

public class ActivityAnimation
{

	/**
	 * 打开新的activity时动画效果
	 * 
	 * */
	public static void stackAnimation(Activity activity)
	{
		activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
	}

	/**
	 * 返回主activity时动画效果
	 * 
	 * */
	public static void stackBackAnimation(Activity activity)
	{
		activity.overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

}
