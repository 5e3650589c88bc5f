/*
 * Wraps a JavaScript-enabled WebView with a GIF loading indicator that is shown when a page starts
 * and hidden when it finishes. loadUrl can expose a Js2Java object to page scripts and can add
 * connection headers. sendInfo passes a JSON object back by calling a page function.
 */
package com.galvovex.apabi.r2kphone.webviewwithdialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ant.liao.GifView;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kphone.js2java.Js2Java;
import com.galvovex.apabi.r2kphone.wuxi.R;

import org.json.JSONObject;

/**
 * 带加载提示的WebView：页面加载时显示加载动画，加载完成后隐藏。
 * 页面脚本通过 window.js2java 调用Js2Java，登录信息通过页面函数 wxxqlib_setLoginInfo(json) 传回页面。
 */
public class WebViewWithDialog extends FrameLayout {
	public static final String JS_INTERFACE = "js2java";
	public static final String JS_SET_LOGIN_INFO = "wxxqlib_setLoginInfo";

	private WebView webview;
	private GifView gifview;

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewWithDialog(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.webview_with_dialog, this, true);
		webview = (WebView) findViewById(R.id.webview);
		gifview = (GifView) findViewById(R.id.gifview);
		gifview.setGifImage(R.drawable.loding);
		// The indicator stays hidden until the first onPageStarted.
		gifview.setVisibility(View.GONE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				gifview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				gifview.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 加载页面；isLoadHeader为true时带上用户的连接信息（Cookie、User-Agent）
	 */
	@SuppressLint("JavascriptInterface")
	public void loadUrl(String url, boolean isLoadHeader, Js2Java js2java) {
		if (js2java != null) {
			// An interface added here becomes visible to scripts from the next page load on, so it
			// is registered before the load below.
			webview.addJavascriptInterface(js2java, JS_INTERFACE);
		}
		if (isLoadHeader) {
			webview.loadUrl(url, R2KCKConnecterInfo.getInstance().createHeaders());
		} else {
			webview.loadUrl(url);
		}
	}

	/**
	 * 把登录信息传给页面脚本，可在任意线程调用
	 */
	public void sendInfo(final JSONObject json) {
		webview.post(new Runnable() {
			@Override
			public void run() {
				// The JSON is inlined as the call's argument, so {"user":"a"} becomes
				// javascript:wxxqlib_setLoginInfo({"user":"a"}). Posting to the view runs the load
				// on its UI thread.
				webview.loadUrl("javascript:" + JS_SET_LOGIN_INFO + "(" + json.toString() + ")");
			}
		});
	}
}
