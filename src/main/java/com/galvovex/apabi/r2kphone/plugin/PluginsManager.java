/*
 * Makes sure the client package is installed. When the package manager cannot find it,
 * checkPlugins loads plugin.zip through FileUtil.loadResource into the cache root, unzips it into
 * the plugins cache folder and installs the apk found there through PackageUtils.
 */
package com.galvovex.apabi.r2kphone.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.galvovex.apabi.r2kutils.FileUtil;

import java.io.File;

public class PluginsManager {

	private final static String PLUGIN_PAKAGENAME_HDPIC = "com.galvovex.apabi.r2kClient";
	private final static String PLUGIN_APKNAME_HDPIC = "r2kClient.apk";
	private final static String PLUGIN_ZIPNAME = "plugin.zip";

	public static void checkPlugins(Context context) {
		boolean isHasInstalled = checkPluginExist(context, PLUGIN_PAKAGENAME_HDPIC);
		if (!isHasInstalled) {
			String[] resourceName = { PLUGIN_ZIPNAME };
			FileUtil.loadResource(context, resourceName, FileUtil.getCacheRootPath());
			try {
				FileUtil.UnZipFolder(FileUtil.getCacheRootPath() + File.separator + PLUGIN_ZIPNAME,
						FileUtil.getCachePluginsPath());
			} catch (Exception e) {
				e.printStackTrace();
				// If unzipping fails, the install is not attempted.
				return;
			}
			PackageUtils.install(context, FileUtil.getCachePluginsPath() + File.separator + PLUGIN_APKNAME_HDPIC);
		}

	}

	private static boolean checkPluginExist(Context context, String pluginsPacketName) {
		if (pluginsPacketName == null || "".equals(pluginsPacketName))
			return false;
		ApplicationInfo info;
		try {
			// GET_UNINSTALLED_PACKAGES also finds a package that was uninstalled but kept its
			// data, and such a package counts as present here.
			info = context.getPackageManager().getApplicationInfo(pluginsPacketName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
		}
		return info != null;
	}

	public static void installAPK(Context context, String apkname, String pluginsPacketName) {
		// The apk is looked up by name directly in the external storage root.
		String pakFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + apkname;
		PackageUtils.install(context, pakFilePath);
	}
}
