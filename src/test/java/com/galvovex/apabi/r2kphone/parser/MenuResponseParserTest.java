/*
 * Checks that MenuResponseParser, given the path of an XML file, fills its menus field. The Menus
 * count attribute is kept as a string, and each Menu element becomes an entry of vectormenus in
 * document order, with its title, description, link type taken from the Link type attribute, URL,
 * normal icon and start-page flag. The helper writes the XML to disk first, because parse reads
 * from a path.
 */
package com.galvovex.apabi.r2kphone.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The menu file that LoginActivity downloads and parses decides what the book client shows. */
@RunWith(RobolectricTestRunner.class)
public class MenuResponseParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 and closes the stream before parsing, so that the parser reads the
	 * whole file.
	 */
	private MenuResponseParser parse(String xml) throws Exception {
		File f = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		MenuResponseParser parser = new MenuResponseParser();
		parser.parse(f.getPath());
		return parser;
	}

	@Test
	public void readsEveryMenuWithItsLinkTypeStartPageAndIcon() throws Exception {
		MenuResponseParser parser = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<Menus count=\"3\">"
				+ "<Menu><Title>图书</Title><Description>电子书</Description>"
				+ "<Link type=\"books\">http://host/books</Link>"
				+ "<Icons><Normal>book.png</Normal></Icons></Menu>"
				+ "<Menu startpage=\"false\"><Title>报纸</Title><Link type=\"NewsPaper\">http://host/paper</Link></Menu>"
				+ "<Menu><Title>其他</Title><Link type=\"unknown\">x</Link></Menu>"
				+ "</Menus>");

		assertEquals("3", parser.menus.counts);
		assertEquals(3, parser.menus.vectormenus.size());
		MenuResponseParser.Menu books = parser.menus.vectormenus.get(0);
		assertEquals("图书", books.title);
		assertEquals("电子书", books.description);
		// A "books" type maps to BOOK and a "NewsPaper" type maps to NEWS.
		assertEquals(MenuResponseParser.LinkType.BOOK, books.linkType);
		assertEquals("http://host/books", books.url);
		assertEquals("book.png", books.icon);
		// No startpage attribute is present here, so the flag comes out true.
		assertTrue(books.startPage);
		MenuResponseParser.Menu paper = parser.menus.vectormenus.get(1);
		assertEquals(MenuResponseParser.LinkType.NEWS, paper.linkType);
		assertFalse(paper.startPage);
		// A Menu without a Description gives an empty string, not null.
		assertEquals("", paper.description);
		// A type such as "unknown" that matches no link type leaves linkType null.
		assertNull(parser.menus.vectormenus.get(2).linkType);
	}

	@Test
	public void aMissingFileLeavesNoMenus() {
		MenuResponseParser parser = new MenuResponseParser();
		// The method declares no exception, so parse reports an absent file only by leaving menus
		// null.
		parser.parse(new File(tmp.getRoot(), "absent.xml").getPath());
		assertNull(parser.menus);
	}
}
