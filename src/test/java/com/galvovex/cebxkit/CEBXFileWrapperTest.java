package com.galvovex.cebxkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonGotoDest;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

/** Opens, renders and searches a document through the cebxkit wrappers, as the reader does. */
@RunWith(RobolectricTestRunner.class)
public class CEBXFileWrapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CEBXFileWrapper file;

	@Before
	public void load() {
		System.loadLibrary("xekdpkmercepub");
		file = new CEBXFileWrapper();
		assertTrue(file.Init("", "", ""));
	}

	private CEBXDocWrapper open() throws Exception {
		File f = tmp.newFile("book.cebx");
		Files.write(f.toPath(), ("# 第一章\n春天来了\n\f第二页\n\f# 第三章\n河边的柳树\n")
				.getBytes(StandardCharsets.UTF_8));
		assertTrue(file.Open(f.getPath(), 0));
		assertEquals(CEBXFileWrapper.XEK_SECURITY_NONE, file.GetDocSecurityType(0));
		return file.OpenDoc(0);
	}

	@Test
	public void opensThreePagesWithTheirOutline() throws Exception {
		CEBXDocWrapper doc = open();

		assertEquals(3, doc.GetPageCount());
		CEBXOutlineWrapper outline = doc.GetOutline();
		assertEquals(2, outline.GetChildCount());
		CEBXOutlineElemWrapper second = outline.GetChildByIndex(1);
		CommonGotoDest dest = new CommonGotoDest();
		assertTrue(second.GetGotoDest(dest));
		assertEquals("第三章", second.GetTitle());
		assertEquals(3, dest.index);
	}

	@Test
	public void rendersAPageIntoTheBitmap() throws Exception {
		CEBXDocWrapper doc = open();
		CommonRect box = new CommonRect();
		assertTrue(doc.GetPageBox(2, CEBXDocWrapper.XEK_PAGEBOX_PHYSICALBOX, box));
		Bitmap bmp = Bitmap.createBitmap((int) box.right / 2, (int) box.bottom / 2, Bitmap.Config.ARGB_8888);

		assertTrue(doc.RenderPageOnBitmap(bmp, 2, 72, box, 0.5, 0.5, 0, 0));

		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		int dark = 0;
		for (int p : px) {
			if (p != 0xFFFFFFFF) {
				dark++;
			}
		}
		assertTrue(dark > 0);
		assertTrue(dark < px.length);
	}

	@Test
	public void findsAWordOnItsPage() throws Exception {
		CEBXDocWrapper doc = open();
		CommonSearchOption option = new CommonSearchOption();
		option.pattern = "柳树";

		assertNull(doc.FindTextInPage(1, option));
		assertEquals(CEBXDocWrapper.XEK_FIND_NOMATCHWORD, doc.GetLastFindRetcode());
		ArrayList<CommonSearchResult> hits = doc.FindTextInPage(3, option);
		assertNotNull(hits);
		assertEquals(1, hits.size());
		assertEquals(1, hits.get(0).rects.size());
	}

	@Test
	public void aMissingFileDoesNotOpen() {
		assertFalse(file.Open(new File(tmp.getRoot(), "none.cebx").getPath(), 0));
		assertNull(file.OpenDoc(0));
	}
}
