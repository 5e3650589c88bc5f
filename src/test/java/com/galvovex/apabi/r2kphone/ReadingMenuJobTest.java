package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.wuxi.R;

/** P9: started after a login, ReadingActivity downloads the menu, lists it with the magazine item and opens the first item; picking another opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingMenuJobTest {

	@Test
	public void menuScreenListsTheDownloadedMenuAndOpensItsItems() throws Exception {
		String base = Jobs.server();
		R2KCKConnecterInfo.getInstance().setName("reader");
		R2KCKConnecterInfo.getInstance().setMenuurl(base + "r2k/menu.zip");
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
	}
}
