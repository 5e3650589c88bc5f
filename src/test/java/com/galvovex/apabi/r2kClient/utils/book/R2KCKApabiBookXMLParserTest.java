/*
 * Checks that R2KCKApabiBookXMLParser keeps records across calls. Parsing page one and then page
 * two of the same search, served by StandInServer, adds to mRecordList instead of replacing it.
 * totalCount reports the server's total.
 */
package com.galvovex.apabi.r2kClient.utils.book;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.stubserver.StandInServer;

/** The e-book service's book lists, read page by page as the list screens load more. */
@RunWith(RobolectricTestRunner.class)
public class R2KCKApabiBookXMLParserTest {

	@Test
	public void loadingMoreAppendsTheNextPageOfASearch() throws Exception {
		StandInServer.start();
		// orgID is a static field, so this value stays set for any later test in the same JVM
		// unless something resets it.
		R2KCKApabiProtocal.orgID = "wxxqlib";
		R2KCKApabiBookXMLParser parser = new R2KCKApabiBookXMLParser();

		// The first argument is the page, which is 2 in the second call below. With one record per
		// page and a total of 2, page one yields exactly one record.
		parser.parse(R2KCKApabiProtocal.getSearchBookUrl(1, "林清", 1));
		assertEquals(2, parser.totalCount);
		assertEquals(1, parser.mRecordList.size());
		parser.parse(R2KCKApabiProtocal.getSearchBookUrl(2, "林清", 1));

		// Records keep page order: index 0 comes from page one and index 1 from page two.
		assertEquals(2, parser.mRecordList.size());
		R2KCKApabiDownBookInfo first = (R2KCKApabiDownBookInfo) parser.mRecordList.get(0);
		assertEquals("b1001", first.getFileUID());
		assertEquals("江南旧事", first.getTitle());
		assertEquals("太湖出版社", first.getPublisher());
		assertEquals("一部写江南小镇人家的长篇小说。", first.getAbstractInfo());
		assertEquals("b1004", ((R2KCKApabiDownBookInfo) parser.mRecordList.get(1)).getFileUID());
	}
}
