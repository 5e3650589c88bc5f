/*
 * Follows a stored user from MainActivity's my tile into MineActivity. The stored credentials log
 * the user in, and MineActivity shows the name and zero use counters. Its tabs load the book and
 * integral URLs from Constance into the single WebView. Logout finishes the screen and clears the
 * stored password.
 */
package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.wuxi.R;

/** The "my" tile logs in the user stored before (its password encoded once at start); my resources, borrowed books, points and logout. */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryJobTest {

	@Test
	public void storedUserOpensMyLibraryWithItsTabsAndLogsOut() throws Exception {
		Jobs.server();
		SharedPrefrenceUtil.saveData(RuntimeEnvironment.getApplication(), "loginInfo", "username", "reader");
		// Saved here as plain text, unlike the encoded form other tests store. The login below
		// succeeding shows that start-up accepts this form.
		SharedPrefrenceUtil.saveData(RuntimeEnvironment.getApplication(), "loginInfo", "password", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Takes the activity intent that MainActivity started during setup, so awaitStarted below
		// sees only the one the tile opens.
		Jobs.nextStarted();
		main.findViewById(R.id.my_schoolroom_tv).performClick();
		Intent mineIntent = Jobs.awaitStarted();
		assertEquals(MineActivity.class.getName(), mineIntent.getComponent().getClassName());

		MineActivity mine = Robolectric.buildActivity(MineActivity.class, mineIntent).setup().get();
		assertEquals("reader", ((TextView) mine.findViewById(R.id.username_tv)).getText().toString());
		// Both counters read zero because no use time has been recorded in this run.
		assertEquals("使用本应用0天", ((TextView) mine.findViewById(R.id.use_day_tv)).getText().toString());
		assertEquals("阅读时长0分", ((TextView) mine.findViewById(R.id.use_time_tv)).getText().toString());

		mine.findViewById(R.id.mybook_tv).performClick();
		assertEquals(Constance.getContentBookUrl(), shadowOf((WebView) mine.findViewById(R.id.webview)).getLastLoadedUrl());
		mine.findViewById(R.id.myintegral_tv).performClick();
		assertEquals(Constance.getContentIntegralUrl(), shadowOf((WebView) mine.findViewById(R.id.webview)).getLastLoadedUrl());

		mine.findViewById(R.id.myresource_tv).performClick();
		mine.findViewById(R.id.exit_btn).performClick();
		assertTrue(mine.isFinishing());
		assertEquals("", SharedPrefrenceUtil.getData(mine, "loginInfo", "password", "x"));
	}
}
