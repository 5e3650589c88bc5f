/*
 * Runs the menu download off the calling thread and reports through the handler: message 0 on
 * success, -1 on failure or any exception.
 */
package com.galvovex.apabi.r2kphone.menu;

import android.os.Handler;

public class NaviThread implements Runnable {

	private Handler handler = null;

	public NaviThread(Handler handler) {
		this.handler = handler;
	}

	public void run() {
		boolean bDownload = false;

		try {
			bDownload = CustomDownloader.getInstance().fileDownload();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bDownload) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(-1);
		}

	}

}
