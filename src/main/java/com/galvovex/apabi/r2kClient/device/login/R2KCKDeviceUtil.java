/*
 * Keeps the screen size and version set through init, and builds a device type string from the
 * HTTP client's user agent. The size and version in that string are literals, not the values
 * passed to init.
 */
package com.galvovex.apabi.r2kClient.device.login;

import com.galvovex.apabi.r2kutils.HttpUtils;

public class R2KCKDeviceUtil {

	/**
	 * 手机Android端屏幕尺寸，需要初始化设置，也就是当前显示分辨率，分辨率=设容-虚拟键（无虚拟键则不预留）
	 */
	private static int screenHeight;
	private static int screenWidth;
	/** 版本号 **/
	private static String versionName;

	public R2KCKDeviceUtil() {

	}

	public static void init(int width, int height, String versionName) {
		R2KCKDeviceUtil.screenHeight = height;
		R2KCKDeviceUtil.screenWidth = width;
		R2KCKDeviceUtil.versionName = versionName;
	}

	/**
	 * 获取设备类型
	 * @return 格式为 UserAgent#320*568#v1.0
	 */
	public static String getDeviceType() {
		String ret = null;
		ret = HttpUtils.getUserAgent();
		ret = ret + "#320*568#v1.0";
		return ret;
	}

}
