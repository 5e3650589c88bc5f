/*
 * Runs login and organization checks off the main thread. Each method starts a new thread, posts
 * the given map to a URL, and passes the response stream to an R2KCKDeviceXMLUtil parser, which
 * reports results through the given handler. Exceptions are only printed and are not passed to the
 * handler.
 */
package com.galvovex.apabi.r2kClient.user;

import android.os.Handler;

import com.galvovex.apabi.r2kClient.device.login.R2KCKConstance;
import com.galvovex.apabi.r2kClient.device.utils.R2KCKDeviceHttpUtil;
import com.galvovex.apabi.r2kClient.device.utils.R2KCKDeviceXMLUtil;

import java.io.InputStream;
import java.util.HashMap;

public class R2KCKLogin {

	public static void login(final String url, final HashMap<String, String> hashMap,
			final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = R2KCKDeviceHttpUtil.postDatasGet(url, hashMap);
					R2KCKDeviceXMLUtil.parserLogin(in, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 检查 orgId 是否有对应的组织机构
	 */
	public static void checkOrgId(final String orgId, final HashMap<String, String> hashMap,
			final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The organization id is appended directly to the base check URL.
					String url = R2KCKConstance.getCheckOrgId() + orgId;
					InputStream in = R2KCKDeviceHttpUtil.postDatasGet(url, hashMap);
					// orgId is passed along with the stream so the parser can relate its result to
					// the id that was checked.
					R2KCKDeviceXMLUtil.parserCheckOrgId(orgId, in, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
