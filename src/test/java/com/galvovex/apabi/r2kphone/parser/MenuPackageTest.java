package com.galvovex.apabi.r2kphone.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.apabi.stubserver.StandInServer;

/** P7: the menu package the reading tile downloads is a zip whose XML gives the client its menus. */
@RunWith(RobolectricTestRunner.class)
public class MenuPackageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theServedMenuXmlGivesTheMenusAndAnUnchangedPackageIsNotSentAgain() throws Exception {
		String base = StandInServer.start().getBaseUrl();
		HttpURLConnection con = StandInServer.get(base + "r2k/menu.zip", "null");
		assertEquals(200, con.getResponseCode());
		String lastModified = con.getHeaderField("Last-Modified");
		File xml = null;
		boolean bookIcon = false;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StandInServer.body(con)))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				File f = new File(tmp.getRoot(), e.getName());
				Files.copy(zip, f.toPath());
				if (e.getName().endsWith(".xml")) {
					xml = f;
				}
				bookIcon |= e.getName().equals("book.png");
			}
		}
		MenuResponseParser parser = new MenuResponseParser();
		parser.parse(xml.getPath());

		assertEquals("4", parser.menus.counts);
		MenuResponseParser.Menu books = parser.menus.vectormenus.get(0);
		assertEquals(MenuResponseParser.LinkType.BOOK, books.linkType);
		assertTrue(books.startPage);
		assertTrue(books.url.startsWith(base));
		assertEquals("book.png", books.icon);
		assertTrue(bookIcon);
		assertFalse(parser.menus.vectormenus.get(1).startPage);
		assertEquals(MenuResponseParser.LinkType.NEWS, parser.menus.vectormenus.get(1).linkType);
		assertEquals(304, StandInServer.get(base + "r2k/menu.zip", lastModified).getResponseCode());
	}
}
