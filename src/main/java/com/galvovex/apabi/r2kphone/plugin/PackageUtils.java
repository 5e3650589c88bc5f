/*
 * Hands an APK file to the system installer through an ACTION_VIEW intent with the package-archive
 * MIME type.
 */
package com.galvovex.apabi.r2kphone.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class PackageUtils {

	/**
	 * 调用系统安装程序安装apk
	 */
	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
