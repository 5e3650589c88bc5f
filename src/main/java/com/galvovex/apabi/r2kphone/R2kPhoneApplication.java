/*
 * Initializes the Baidu map SDK when the application starts, before its activities run.
 */
package com.galvovex.apabi.r2kphone;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

/**
 * 应用的Application类，启动时初始化百度地图SDK
 */

public class R2kPhoneApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		SDKInitializer.initialize(this);
	}
}
