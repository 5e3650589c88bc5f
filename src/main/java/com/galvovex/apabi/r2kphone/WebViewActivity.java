/*
 * Shows one web page chosen by the url and tag extras and lets the page ask for login details
 * through a Js2Java bridge. Both bridge callbacks lead to sendInfo or login: sendInfo reads the
 * stored username and Base64-encoded password and sends them to the page as JSON, or starts
 * LoginActivity when either is empty. After login, onActivityResult calls sendInfo again if the
 * result carries return="true". The back key steps through web history before closing.
 */
package com.galvovex.apabi.r2kphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.js2java.Js2Java;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.webviewwithdialog.WebViewWithDialog;
import com.galvovex.apabi.r2kphone.wuxi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements Js2Java.OnJs2Java, View.OnClickListener{
	protected Context mContext;
	private LinearLayout root_layout;
	private TextView title_tv;
	private WebView webview;
	private WebViewWithDialog webDialog;
	private Js2Java js2Java;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		
		mContext = this;
		root_layout = (LinearLayout) findViewById(R.id.root_layout);
		title_tv = (TextView) findViewById(R.id.title_tv);
		
		findViewById(R.id.back_img).setOnClickListener(this);
		js2Java = new Js2Java();
		js2Java.setOnJs2Java(this);
		String url = getIntent().getStringExtra("url");
		String tag = getIntent().getStringExtra("tag");
		// If either extra is missing or the tag matches none of the three known tags, no page is
		// loaded and webview stays null, so back simply closes the screen.
		if(url != null && tag != null){
			if(tag.equals(MainActivity.PUBLISH)){
				title_tv.setText("资讯");
				loadingWebView(url, true);
			}else if(tag.equals(MainActivity.SEARCH)){
				title_tv.setText("馆藏查询");
				loadingWebView(url, false);
			}else if(tag.equals(MainActivity.ACTIVITY)){
				title_tv.setText("活动报名");
				loadingWebView(url, false);
			}
		}
	}
	private void loadingWebView(String url,boolean isLoadHeader) {
		// Replaces any earlier content with a new container; passing js2Java lets the page's
		// script calls reach this activity's callbacks.
		webDialog = new WebViewWithDialog(mContext);
		webDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		root_layout.removeAllViews();
		root_layout.addView(webDialog);
		webview = (WebView) webDialog.findViewById(R.id.webview);

		webDialog.loadUrl(url, isLoadHeader, js2Java);
	}
	/**
	 * 请求H5调用sendLoginInfo（）
	 */
	@Override
	public void sendLoginInfo() {
		sendInfo();
	}
	/**
	 * 登录功能
	 */
	@Override
	public void loginAndSendLoginInfo() {
		login();
	}
	/**
	 * 调转到登录页面
	 */
	private void login() {
		Intent intent = new Intent();
		intent.setClass(this ,LoginActivity.class);//登陆页面
		intent.putExtra("next", "webview");
		// onActivityResult does not check request code 13; it checks only the return extra.
		startActivityForResult(intent,13);
		// 添加动画效果
		ActivityAnimation.stackAnimation(WebViewActivity.this);
	}
	/**
	 * 调用H5的JS方法，传递用户名和密码
	 */
	private void sendInfo(){
		String username = SharedPrefrenceUtil.getData(WebViewActivity.this, "loginInfo", "username", "");
		String password = SharedPrefrenceUtil.getData(WebViewActivity.this, "loginInfo", "password", "");
		// The stored password is Base64 text; for example, a stored "YWJj" decodes to "abc" before
		// being sent.
		String decodedPassword = new String(Base64.decode(password.getBytes(), Base64.DEFAULT));
		// An empty username or decoded password counts as logged out and sends the user to the
		// login screen instead.
		if(username.equals("") || decodedPassword.equals("")){
			login();
		}else{
			// Nothing is sent when no page container has been created yet.
			if(webDialog != null){
				try {
					JSONObject json = new JSONObject();
					json.put("username",username);
					json.put("password", decodedPassword);
					webDialog.sendInfo(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 登录结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing extra or any value other than "true" leaves the page without credentials.
		if(data != null && data.hasExtra("return") && data.getStringExtra("return").equals("true")){
			sendInfo();//登录成功调用H5的JS，传递用户名和密码
		}
	}
	/**
	 * 按硬件返回键,返回调用webview的上一级页面，webview没有上一级页面的时候，关闭当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按手机返回按钮,返回调用webview的上一级页面，webview没有上一级页面的时候，关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
			// Consumes the key so the screen stays open while the page has history.
			webview.goBack();
			return true; 
		}else if (keyCode == KeyEvent.KEYCODE_BACK){//关闭当前界面
			finish();
			ActivityAnimation.stackBackAnimation(this);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			ActivityAnimation.stackBackAnimation(this);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// Only calls the default cleanup; no extra resources are released here.
		super.onDestroy();
	}

}
