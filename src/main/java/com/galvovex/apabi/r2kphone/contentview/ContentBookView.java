/*
 * Shows a web page in a WebViewWithDialog and hands it the stored login when the page asks through
 * Js2Java. open builds the view and getLayoutContent returns it to the caller. sendInfo either
 * posts the credentials into the page as JSON or starts LoginActivity when none are stored.
 */
package com.galvovex.apabi.r2kphone.contentview;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;

import com.galvovex.apabi.r2kphone.LoginActivity;
import com.galvovex.apabi.r2kphone.js2java.Js2Java;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.webviewwithdialog.WebViewWithDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentBookView extends ContentView implements Js2Java.OnJs2Java {

	private Activity context;
	private Js2Java js2Java;
	private WebViewWithDialog webDialog;

	public ContentBookView(Activity context) {
		super(context);
		this.context = context;
		js2Java = new Js2Java();
		// Registers this view as the callback, so page requests arrive at sendLoginInfo and
		// loginAndSendLoginInfo.
		js2Java.setOnJs2Java(this);
	}

	/**
	 *@方法名: loadingWebView
	 *@功能说明:使用WebView加载URL菜单界面
	 *@param url
	 *@return void 
	 */
	private void loadingWebView(String url) {
		// A new view is made on every call, so getLayoutContent returns null before open and the
		// latest view after it.
		webDialog = new WebViewWithDialog(context);
		webDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		webDialog.loadUrl(url, false, js2Java);
	}

	@Override
	public boolean open(String param) {
		loadingWebView(param);
		return true;
	}

	@Override
	public int getContentType() {
		return BOOK_CONTENT;
	}

	@Override
	public ViewGroup getLayoutContent() {
		return webDialog;
	}

	@Override
	public void refresh(String param) {

	}

	@Override
	public void onDestory() {

	}

	@Override
	public void sendLoginInfo() {
		sendInfo();
	}

	@Override
	public void loginAndSendLoginInfo() {
		login();
	}

	/**
	 * 
	 *@方法名: login
	 *@功能说明:启动登录界面
	 *@return void 
	 */
	private void login() {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		intent.putExtra("next", "myinfo");
		// Uses request code 14 with next=myinfo; the result goes to the hosting Activity's
		// onActivityResult, not to this view.
		context.startActivityForResult(intent, 14);
		ActivityAnimation.stackAnimation(context);
	}

	@Override
	public void sendInfo() {

		String username = SharedPrefrenceUtil.getData(context, "loginInfo", "username", "");
		String password = SharedPrefrenceUtil.getData(context, "loginInfo", "password", "");
		// The stored password is Base64 text, and decoding an empty value gives an empty string,
		// so the check below still catches a missing password.
		password = new String(Base64.decode(password.getBytes(), Base64.DEFAULT));

		if (username.equals("") || password.equals("")) {
			login();
		} else {
			// Before open has run there is no page to receive the login, so nothing is sent and no
			// error is raised.
			if (webDialog != null) {
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					json.put("password", password);
					webDialog.sendInfo(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
