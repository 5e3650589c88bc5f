/*
 * Keeps the screen size, reading height, app version and offline flag in static fields, and builds
 * device description strings and a local IP address from them. init must run first. Until then the
 * sizes are 0 and the version is null, so getDeviceType would give "Android-Portrait#0*0#null".
 */
package com.galvovex.apabi.r2kClient.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class R2KCKDeviceUtil {

	/**
	 * 手机Android端屏幕尺寸，需要初始化设置，也就是当前显示分辨率 分辨率=设容-虚拟键（无虚拟键则不预留）
	 */
	public static int screenHeight;
	public static int readingScreenHeight;
	public static int screenWidth;
	/** 版本号 **/
	private static String versionName;
	/**
	 * 离线容器
	 */
	public static boolean isOffline;

	public R2KCKDeviceUtil() {

	}

	public static void init(int width, int height, String versionName, boolean offline) {
		R2KCKDeviceUtil.screenHeight = height;

		int readingTab = 0;
		// 平板
		if (width > height) {
			// 阅读有tab的
			readingTab = 100;
		}
		// 手机
		else {
			readingTab = 252;
		}
		// Landscape (a strict width > height) reserves 100 pixels; any other shape, a square
		// included, reserves 252. So a 1080x1920 screen gives 1920 - 252 = 1668, and a 1920x1200
		// screen gives 1100.
		R2KCKDeviceUtil.readingScreenHeight = height - readingTab;

		R2KCKDeviceUtil.screenWidth = width;
		R2KCKDeviceUtil.versionName = versionName;
		R2KCKDeviceUtil.isOffline = offline;
	}

	private static final String DEVICE_TYPE_ANDROID_LARGE = "Android-XYZC-Large";
	private static final String DEVICE_TYPE_ANDROID_PORTRAIT = "Android-Portrait";

	public static String getDeviceId(Context context) {
		// The context is not used. The ID comes from the R2KCKConnecterInfo instance returned by
		// getInstance(), so it is only as current as that object.
		return R2KCKConnecterInfo.getInstance().getDeviceId();
	}

	/**
	 * 获取CPU状态信息
	 * 
	 * @return 当前总是返回空字符串
	 */
	public static String getCPUState() {
		return "";
	}

	/**
	 * 获取RAM状态信息
	 * 
	 * @return 当前总是返回空字符串
	 */
	public static String getRAMState() {
		return "";
	}

	/**
	 * 获取设备类型
	 * 
	 * @return 格式为 设备类型#宽*高#版本号
	 */
	public static String getDeviceType() {
		String ret = null;
		// Equal sides count as portrait. For example, 1080x1920 with version 1.0 gives
		// "Android-Portrait#1080*1920#1.0".
		if (screenWidth > screenHeight) {
			ret = DEVICE_TYPE_ANDROID_LARGE;
		} else {
			ret = DEVICE_TYPE_ANDROID_PORTRAIT;
		}

		ret = ret + "#" + screenWidth + "*" + screenHeight + "#" + versionName;

		return ret;
	}

	/**
	 * 获取设备类型
	 * 
	 * @return 格式为 传入的设备类型#宽*高#版本号
	 */
	public static String getWXDeviceType(String wxDeviceType) {
		String ret = wxDeviceType;

		ret = ret + "#" + screenWidth + "*" + screenHeight + "#" + versionName;

		return ret;
	}

	/**
	 * 获得本地的Ip地址
	 * 
	 * @return 本地IP地址，获取不到时为空字符串
	 */
	public static String getLocalIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String ip = "";
		// 判断wifi是否开启
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();

			ip = intToIp(ipAddress);
		}
		if (ip == null || ip.length() == 0 || "0.0.0.0".equalsIgnoreCase(ip)) {
			ip = "";
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							ip = inetAddress.getHostAddress().toString();
							return ip;
						}
					}
				}
			} catch (SocketException ex) {
				return ip;
			}
		}

		return ip;
	}

	private static String intToIp(int i) {
		// WifiInfo puts the first octet in the lowest byte, so bytes are read from low to high:
		// 0x0100A8C0 becomes 192.168.0.1. Masking with 0xFF also removes the sign extension that
		// >> adds on negative values.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}
}
