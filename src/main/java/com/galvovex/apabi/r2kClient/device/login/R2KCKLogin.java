/*
 * Each call starts a new thread that posts the form map to the login URL and passes the response
 * to the parser, which reports through the handler. If the post throws, no message is sent.
 */
package com.galvovex.apabi.r2kClient.device.login;

import android.os.Handler;

import com.galvovex.apabi.r2kutils.HttpUtils;

import java.io.InputStream;
import java.util.HashMap;

public class R2KCKLogin {
	public static void login(final HashMap<String, String> hashMap, final Handler handler) {
		 
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String _url = R2KCKConstance.getloginTestUrl();
					InputStream inputStream = HttpUtils.postDatasGet(_url, hashMap);
					R2KCKLoginXMLParser.parserLogin(inputStream, handler);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
