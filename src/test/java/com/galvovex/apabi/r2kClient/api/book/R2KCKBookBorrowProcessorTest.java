package com.galvovex.apabi.r2kClient.api.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiTokenXMLParser;
import com.galvovex.apabi.stubserver.StandInServer;

/** C4: borrowing a book asks the DRM processor for a licence; the stand-in grants none and the caller is told. */
@RunWith(RobolectricTestRunner.class)
public class R2KCKBookBorrowProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aBorrowIsRefusedAndNoLicenceIsStored() throws Exception {
		// R2KCKDownloadBook, the borrow's caller, loads the renderer library first
		System.loadLibrary("xekdpkmercepub");
		StandInServer.start();
		R2KCKApabiProtocal.orgID = "wxxqlib";
		String token;
		try (InputStream in = StandInServer.get(R2KCKApabiProtocal.login_Book("reader", "123456"), null).getInputStream()) {
			token = R2KCKApabiTokenXMLParser.getToken(in);
		}
		File voucher = new File(tmp.getRoot(), "b1002.cvx");
		R2KCKTriggerInfo trigger = new R2KCKTriggerInfo();

		String message = R2KCKBookBorrowProcessor.borrow(R2KCKApabiProtocal.getCfxUrl(token, "b1002", "dev1"),
				voucher.getPath(), trigger, "dev1", "b1002");

		// R2KCKDownloadBook takes any message longer than one character as a failed borrow
		assertEquals("Get cfx Request error", message);
		assertEquals("请求证书串失败", R2KCKBookInfo.download);
		assertFalse(voucher.exists());
	}
}
