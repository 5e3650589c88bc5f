/*
 * Plain stand-in for the Umeng update SDK (no registry serves it). There is no update server
 * behind it, so a check never finds a newer version and nothing is downloaded or installed.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "no update service, " + context.getPackageName() + " stays as it is");
	}
}
