/*
 * Plain stand-in for the Baidu map SDK's initializer (the real SDK is not served by any registry).
 * It only records that the SDK was initialised; there is no map service behind it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext();
	}
}
