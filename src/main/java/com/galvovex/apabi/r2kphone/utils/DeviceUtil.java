/*
 * Holds the screen size and version name given to init and joins them with the HTTP user agent as
 * "agent#width*height#version"; before init they show as 0 and null.
 */
package com.galvovex.apabi.r2kphone.utils;

public class DeviceUtil {
	private static String versionName;
	private static int screenHeight;
	private static int screenWidth;
	
	public static void init(int width,int height,String versionName){
		screenHeight = height;
		screenWidth = width;
		DeviceUtil.versionName = versionName;
	}
	public static String getDeviceType(){
		return HttpUtils.getUserAgent() + "#" + screenWidth + "*" + screenHeight + "#" + versionName;
	}

}
