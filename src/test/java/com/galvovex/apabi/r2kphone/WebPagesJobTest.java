/*
 * Follows the search tile into WebViewActivity and the page's JavaScript bridge. The search URL is
 * built from the server's base address. Calling the bridge's login-info method starts
 * LoginActivity for a result with next set to "webview". A RESULT_OK reply carrying return "true"
 * then makes the page load a javascript: URL. That URL calls JS_SET_LOGIN_INFO with the user and
 * the password in its typed form rather than its stored form.
 */
package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.js2java.Js2Java;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.webviewwithdialog.WebViewWithDialog;
import com.galvovex.apabi.r2kphone.wuxi.R;

/** The search tile opens its page; the page's script asking for the login info is sent to login first, then gets it. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

	@Test
	public void searchPageGetsTheLoginInfoAfterLoggingIn() throws Exception {
		String base = Jobs.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lib_search_tv).performClick();
		Intent search = Jobs.nextStarted();
		// The search URL is the server base followed by the demolib path to the webpac search
		// page.
		assertEquals(base + "demolib/View/demolib/webpac/searchindex.jsp", Constance.getSearchUrl());

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, search).setup().get();
		assertEquals("馆藏查询", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
		WebView web = page.findViewById(R.id.webview);
		assertEquals(Constance.getSearchUrl(), shadowOf(web).getLastLoadedUrl());

		// Fetches the bridge object from the WebView's shadow by the name the page script uses,
		// and calls it as the script would.
		Js2Java script = (Js2Java) shadowOf(web).getJavascriptInterface(WebViewWithDialog.JS_INTERFACE);
		script.wxxqlib_getLoginInfo();
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("webview", login.getStringExtra("next"));

		// Stores the credentials as if LoginActivity had saved them, with the password in its
		// encoded form, before the result is delivered.
		SharedPrefrenceUtil.saveData(page, "loginInfo", "username", "reader");
		SharedPrefrenceUtil.saveData(page, "loginInfo", "password", "MTIzNDU2");
		shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("return", "true"));
		Jobs.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertEquals("javascript:" + WebViewWithDialog.JS_SET_LOGIN_INFO + "({\"username\":\"reader\",\"password\":\"123456\"})",
				shadowOf(web).getLastLoadedUrl());
	}
}
