package com.galvovex.apabi.r2kClient.list.paper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Network state and the lists the screens keep as serialized files in the app's private files.
 */
public class R2KCKCommonUtil {

	/**
	 * 0 without a connected network, else 1 for Wi-Fi and 3 for any other network.
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
		if (active == null || !active.isConnected()) {
			return 0;
		}
		return active.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 3;
	}

	public static boolean fileIsExists(Context context, String name) {
		return new File(context.getFilesDir(), name).exists();
	}

	/**
	 * The object stored under name, or null when there is none or it cannot be read.
	 */
	public static Object DeSerFile(Context context, String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void SerFile(Context context, String name, Object obj) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
