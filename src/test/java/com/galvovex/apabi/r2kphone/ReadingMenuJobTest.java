package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.wuxi.R;
import com.galvovex.apabi.stubserver.StandInServer;

/** Started after a login, ReadingActivity downloads the menu, lists it with the magazine item and opens the first item; picking another opens it, the magazine signed for the user. */
@RunWith(RobolectricTestRunner.class)
public class ReadingMenuJobTest {

	@Test
	public void menuScreenListsTheDownloadedMenuAndOpensItsItems() throws Exception {
		Jobs.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("next", "mine")).setup().get();
		((EditText) login.findViewById(R.id.username_et)).setText("reader");
		((EditText) login.findViewById(R.id.password_et)).setText("123456");
		login.findViewById(R.id.commit_btn).performClick();
		Jobs.awaitStarted();
		ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class).setup().get();
		ListView menu = reading.findViewById(R.id.reading_menu_lv);
		Jobs.await(() -> menu.getAdapter() != null);

		assertEquals(5, menu.getAdapter().getCount());
		TextView title = reading.findViewById(R.id.title_tv);
		assertEquals("我的图书", title.getText().toString());
		assertEquals(Constance.getBookUrl(), shadowOf((WebView) reading.findViewById(R.id.webview)).getLastLoadedUrl());

		menu.performItemClick(null, 1, 1);
		assertEquals("我的报纸", title.getText().toString());
		assertEquals(Constance.getPaperUrl(), shadowOf((WebView) reading.findViewById(R.id.webview)).getLastLoadedUrl());

		// the magazine page is signed for the logged-in user: the server lets them in
		menu.performItemClick(null, 4, 4);
		assertEquals("期刊", title.getText().toString());
		assertEquals(200, StandInServer.get(shadowOf((WebView) reading.findViewById(R.id.webview)).getLastLoadedUrl()).getResponseCode());
	}
}
