package com.galvovex.pdfkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonRect;

/** Opens, walks the outline of and renders a document through the pdfkit wrappers, as the reader does. */
@RunWith(RobolectricTestRunner.class)
public class PDFKitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PDFAPIWrapper api;

	@Before
	public void load() {
		System.loadLibrary("xekdpkmercepub");
		api = new PDFAPIWrapper();
		assertTrue(api.Init("", "", ""));
	}

	@Test
	public void opensThreePagesWithTheirOutlineAndRendersAPage() throws Exception {
		File f = tmp.newFile("book.pdf");
		Files.write(f.toPath(), "# 第一章\n春天来了\n\f第二页\n\f# 第三章\n河边的柳树\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(api.Open(f.getPath()));
		PDFDocWrapper doc = new PDFDocWrapper(api.GetDPKDoc());
		assertEquals(3, doc.GetPageCount());

		PDFOutlineWrapper outline = new PDFOutlineWrapper(doc.GetOutline());
		PDFOutlineItemInfo root = new PDFOutlineItemInfo();
		assertTrue(outline.GetNextItemInfo(0, root, PDFOutlineWrapper.DPK_TQ_ROOT) && root.haschild);
		PDFOutlineItemInfo first = new PDFOutlineItemInfo();
		assertTrue(outline.GetNextItemInfo(root.index, first, PDFOutlineWrapper.DPK_TQ_FIRSTCHILD));
		PDFOutlineItemInfo second = new PDFOutlineItemInfo();
		assertTrue(outline.GetNextItemInfo(first.index, second, PDFOutlineWrapper.DPK_TQ_NEXTSIBLING));
		assertEquals("第三章", second.title);
		assertEquals(3, outline.GetOutlineDestNum(second.index));
		assertFalse(outline.GetNextItemInfo(second.index, new PDFOutlineItemInfo(), PDFOutlineWrapper.DPK_TQ_NEXTSIBLING));

		PDFPageWrapper page = new PDFPageWrapper(doc.GetPage(3));
		CommonRect box = new CommonRect();
		assertTrue(page.GetPageBox(1, box));
		Bitmap bmp = Bitmap.createBitmap(120, 170, Bitmap.Config.ARGB_8888);
		assertTrue(doc.RenderPageOnBitmap(bmp, 3, 72, box, 0.2, 0.2, 0, 14));
		assertTrue(bmp.getPixel(10, 10) != 0xFFFFFFFF);
		assertEquals(0xFFFFFFFF, bmp.getPixel(100, 150));
	}

	@Test
	public void aMissingFileFailsToOpen() {
		assertFalse(api.Open(new File(tmp.getRoot(), "none.pdf").getPath()));
		assertEquals(0, api.GetDPKDoc());
	}
}
