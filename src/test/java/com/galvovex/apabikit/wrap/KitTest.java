/*
 * Checks end to end that, once Kit is initialised against a temporary root folder, a CEBX document
 * opened through ApabiKitDoc reports its page count and renders a page to a Bitmap with painted
 * pixels. The test writes its own document, saves the rendered page as PNG, decodes it back and
 * scans it for any pixel that is not opaque white.
 */
package com.galvovex.apabikit.wrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galvovex.apabikit.ApabiKitDoc;
import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.commondef.CommonRect;

/** Kit.initialize is what makes Doc and Scene usable; the paper reader then renders pages through ApabiKitDoc. */
@RunWith(RobolectricTestRunner.class)
public class KitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void initializedKitRendersAPageOfACebxDocumentToAnImageFile() throws Exception {
		File root = tmp.newFolder("kit");
		assertTrue(Kit.getInstance().initialize(RuntimeEnvironment.getApplication(), root.getPath()));
		// The default fonts come from the assets.
		assertTrue(new File(Kit.getInstance().getGbFontPath()).length() > 0);

		File book = tmp.newFile("paper.cebx");
		try (FileOutputStream out = new FileOutputStream(book)) {
			// Two form-feed characters split the text into three parts, matching the page count of
			// 3 asserted after opening.
			out.write("# 头版\n要闻一\n要闻二\f# 第二版\n本地新闻\f第三版\n".getBytes(StandardCharsets.UTF_8));
		}
		ApabiKitDoc doc = ApabiKitDoc.create(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX);
		assertNotNull(doc);
		assertEquals(APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL,
				doc.open(book.getPath(), APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX));
		assertEquals(3, doc.getPageCount());

		Bitmap page = doc.getPageData(1, 300, 400, new CommonRect());
		// The document is closed before the bitmap is checked, so the test requires the returned
		// Bitmap to stay usable after close.
		doc.close();
		assertNotNull(page);
		File png = new File(tmp.getRoot(), "page1.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			assertTrue(page.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		Bitmap back = BitmapFactory.decodeFile(png.getPath());
		assertEquals(page.getWidth(), back.getWidth());
		boolean inked = false;
		// Both loops stop at the first pixel that differs from 0xFFFFFFFF, opaque white in ARGB,
		// so an all-white page fails the assertion.
		for (int y = 0; y < back.getHeight() && !inked; y++) {
			for (int x = 0; x < back.getWidth() && !inked; x++) {
				inked = back.getPixel(x, y) != 0xFFFFFFFF;
			}
		}
		assertTrue("the text lines are painted", inked);
		ApabiKitDoc.destroy(doc);
	}
}
