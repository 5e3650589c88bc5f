package com.galvovex.txtkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.commondef.CommonInt;

/** Opens and searches a text document through the txtkit wrappers, as the TXT reader does. */
@RunWith(RobolectricTestRunner.class)
public class TXTKitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TXTAPIWrapper api;

	@Before
	public void load() {
		System.loadLibrary("xekdpkmercepub");
		api = new TXTAPIWrapper();
		assertTrue(api.init("", ""));
	}

	@Test
	public void opensThreePagesAndFindsAWordOnItsPage() throws Exception {
		File f = tmp.newFile("book.txt");
		Files.write(f.toPath(), "# 第一章\n春天来了\n\f第二页\n\f# 第三章\n河边的柳树\n".getBytes(StandardCharsets.UTF_8));
		TXTDocWrapper doc = api.CreateDoc(f.getPath());
		assertNotNull(doc);
		assertEquals(0, doc.nativeOpen(tmp.newFolder("book").getPath(), 2, TXTTextConverter.getTextConverter(), 1024 * 1024));
		assertEquals(3, doc.getPageCount());
		TPKDocInfo info = new TPKDocInfo();
		doc.nativeGetDocInfo(info);
		assertEquals(2, info.catalogs.size());

		TPKSearchOption option = new TPKSearchOption();
		option.pattern = "柳树";
		TPKSearchResultManager found = new TPKSearchResultManager();
		assertEquals(0, doc.nativeSearchText(option, found, new CommonInt(), 0, null));
		assertEquals(1, found.resultList.size());
		assertEquals(3, doc.getPageNumByPos(found.resultList.get(0).textPos));
	}

	@Test
	public void aMissingFileFailsToOpen() {
		assertNull(api.CreateDoc(new File(tmp.getRoot(), "none.txt").getPath()));
	}
}
