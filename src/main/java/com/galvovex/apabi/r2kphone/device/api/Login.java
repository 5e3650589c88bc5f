/*
 * Sends a login form on a new thread for each call and passes the server's reply to
 * R2KCKDeviceXMLUtil.parserLogin with the caller's Handler.
 */
package com.galvovex.apabi.r2kphone.device.api;

import android.os.Handler;

import com.galvovex.apabi.r2kClient.device.utils.R2KCKDeviceXMLUtil;
import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.utils.HttpUtils;

import java.io.InputStream;
import java.util.HashMap;

public class Login {

	public static void login(final HashMap<String, String> hashMap, final Handler handler) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String loginUrl = Constance.getLoginUrl();
					InputStream inputStream = HttpUtils.postDatasGet(
							loginUrl, hashMap);

					R2KCKDeviceXMLUtil.parserLogin(inputStream, handler);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
