package com.galvovex.apabi.r2kClient.download.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.Manifest;
import android.app.Application;

import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiTokenXMLParser;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.stubserver.StandInServer;

/**
 * C4: downloading a book first borrows it through R2KCKBookBorrowProcessor; the DRM stand-in grants no
 * licence, so the borrow is refused and the download reports it without storing a licence.
 */
@RunWith(RobolectricTestRunner.class)
public class R2KCKDownloadBookTest {

	@Test
	public void aBorrowIsRefusedAndTheDownloadSaysSo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		StandInServer.start();
		R2KCKApabiProtocal.orgID = "wxxqlib";
		R2KCKBookInfo.orgid = "wxxqlib";
		R2KCKBookInfo.userid = "reader";
		String token;
		try (InputStream in = StandInServer.get(R2KCKApabiProtocal.login_Book("reader", "123456"), null).getInputStream()) {
			token = R2KCKApabiTokenXMLParser.getToken(in);
		}

		String result = new R2KCKDownloadBook(app, "b1002", token).DownloadCebxBook();

		assertEquals("BorrowFailed", result);
		assertEquals("请求证书串失败", R2KCKBookInfo.download);
		assertFalse(new File(FileUtil.getCacheBooksInternalPath() + "wxxqlibreader/books/b1002/b1002.cvx").exists());
	}
}
