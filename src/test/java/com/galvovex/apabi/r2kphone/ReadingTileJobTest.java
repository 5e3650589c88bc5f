/*
 * Walks the reading tile from MainActivity through LoginActivity to the book client. The tile
 * starts login with next set to READING. A successful login starts R2KCKNewspaperBookActivity by
 * class name with ACTION_VIEW, and passes the library, user and encoded password in Users, the
 * five menu types in Type, and icon paths from the unzipped menu package. The login screen then
 * finishes itself.
 */
package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;

import com.galvovex.apabi.r2kphone.wuxi.R;

/** The reading tile asks for a login, downloads the menu package and opens the book client with the menu and the user. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTileJobTest {

	@Test
	public void readingTileLogsInDownloadsTheMenuAndOpensTheBookClient() throws Exception {
		Jobs.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.reading_tv).performClick();
		// nextStarted is used rather than awaitStarted because the login screen is started right
		// away, with no server round trip.
		Intent toLogin = Jobs.nextStarted();
		assertEquals(MainActivity.READING, toLogin.getStringExtra("next"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.username_et)).setText("reader");
		((EditText) login.findViewById(R.id.password_et)).setText("123456");
		login.findViewById(R.id.commit_btn).performClick();
		// awaitStarted polls because the client is started only after the login and menu download
		// replies arrive.
		Intent client = Jobs.awaitStarted();

		assertEquals("com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity", client.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, client.getAction());
		assertArrayEquals(new String[] {"wxxqlib", "reader", "MTIzNDU2"}, client.getStringArrayExtra("Users"));
		assertEquals(Arrays.asList("BOOK", "NEWS", "PUBLISH", "USER", "MAGAZINE"), Arrays.asList(client.getStringArrayExtra("Type")));
		assertTrue(client.getStringArrayExtra("icon")[0].endsWith("MenuInfo/unzip/menu/book.png"));
		assertTrue(login.isFinishing());
	}
}
