package com.galvovex.epubkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

/** Opens and searches a document chapter by chapter through the epubkit wrappers, as the reader does. */
@RunWith(RobolectricTestRunner.class)
public class EPUBKitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private EPUBAPIWrapper api;

	@Before
	public void load() {
		System.loadLibrary("xekdpkmercepub");
		api = new EPUBAPIWrapper();
		assertTrue(api.Init("", "", ""));
	}

	private EPUBPageWrapper page(EPUBDocWrapper doc, int chapterNo) {
		EbParseLayoutResult result = new EbParseLayoutResult();
		EPUBPageWrapper page = doc.GetChapter(chapterNo).GetPage(1, result);
		assertEquals(0, result.ret);
		return page;
	}

	@Test
	public void opensThreeChaptersAndFindsAWordInItsChapter() throws Exception {
		File f = tmp.newFile("book.epub");
		Files.write(f.toPath(), "# 第一章\n春天来了\n\f第二页\n\f# 第三章\n河边的柳树\n".getBytes(StandardCharsets.UTF_8));
		EPUBDocWrapper doc = api.OpenDoc(f.getPath());
		assertNotNull(doc);
		assertEquals(0, api.getEncryptMethod().getType());
		assertEquals(3, doc.GetChapterCount());
		EPUBOutlineWrapper outline = doc.GetOutline();
		assertEquals(3, outline.GetNextChild(outline.GetFirstChild()).GetDest().chapterNo);

		CommonSearchOption option = new CommonSearchOption();
		option.pattern = "柳树";
		assertNull(page(doc, 1).FindTextInPage(option));
		ArrayList<CommonSearchResult> hits = page(doc, 3).FindTextInPage(option);
		assertEquals(1, hits.size());
		assertEquals(1, hits.get(0).rects.size());
	}

	@Test
	public void aMissingFileFailsToOpen() {
		assertNull(api.OpenDoc(new File(tmp.getRoot(), "none.epub").getPath()));
	}
}
