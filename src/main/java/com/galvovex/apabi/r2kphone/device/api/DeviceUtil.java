/*
 * Keeps the screen size and version set by init and joins them with the HTTP user agent into one
 * device string.
 */
package com.galvovex.apabi.r2kphone.device.api;

import com.galvovex.apabi.r2kphone.utils.HttpUtils;

public class DeviceUtil {

	private static int screenWidth;
	private static int screenHeight;
	private static String versionName;

	public static void init(int screenWidth, int screenHeight, String versionName) {
		DeviceUtil.screenHeight = screenHeight;
		DeviceUtil.screenWidth = screenWidth;
		DeviceUtil.versionName = versionName;
	}

	//格式：UserAgent#宽*高#版本号
	public static String getDeviceType() {
		// Before init runs, this yields 0*0 and null.
		return HttpUtils.getUserAgent() + "#" + DeviceUtil.screenWidth + "*" + screenHeight + "#" + versionName;
	}
}
