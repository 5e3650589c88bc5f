/*
 * Forwards two JavaScript calls to an OnJs2Java listener. Both methods call the listener without a
 * null check, so setOnJs2Java must run before the page calls in.
 */
package com.galvovex.apabi.r2kphone.js2java;

import android.webkit.JavascriptInterface;

public class Js2Java {
	private OnJs2Java onJs2Java;
	
	public void setOnJs2Java(OnJs2Java onJs2Java) {
		this.onJs2Java = onJs2Java;
	}
	
	@JavascriptInterface
	public void wxxqlib_getLoginInfo(){
		onJs2Java.sendLoginInfo();
	}
	
	@JavascriptInterface
	public void wxxqlib_getLoginInfo_error(){
		onJs2Java.loginAndSendLoginInfo();
	}
	
	public interface OnJs2Java{
		public void sendLoginInfo();
		public void loginAndSendLoginInfo();
	}
	
}
