/*
 * Checks the table of downloaded books that DBManager hands out. Rows are found by the pair of
 * user key (orgidAdduserid) and book id (fileUID). getbooks and getDatasAll take field, value and
 * operator triples as conditions. Each test opens the singleton on a new temporary folder and
 * closes it afterwards, so each test starts from an empty database.
 */
package com.galvovex.apabi.r2kutils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;

/**
 * The shelf's downloaded books are kept and found again the way the book screens ask for them.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DBTable table;

	/**
	 * init must run before getTable, because the table comes from the database that init opens.
	 */
	@Before
	public void open() {
		DBManager.getInstance().init(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), "r2k.db");
		table = DBManager.getInstance().getTable();
	}

	/**
	 * Closing the singleton lets the next test's init open its own file.
	 */
	@After
	public void close() {
		DBManager.getInstance().close();
	}

	private static R2KCKApabiDownBookInfo row(String user, String id, String title) {
		R2KCKApabiDownBookInfo book = new R2KCKApabiDownBookInfo();
		book.setOrgidAdduserid(user);
		book.setFileUID(id);
		book.setTitle(title);
		return book;
	}

	/**
	 * Returns a single row, or null when no row matches both conditions.
	 */
	private R2KCKApabiDownBookInfo find(String user, String id) {
		return (R2KCKApabiDownBookInfo) table.getbooks(R2KCKApabiDownBookInfo.class,
				"orgidAdduserid", user, "=", "fileUID", id, "=");
	}

	@Test
	public void aDownloadedBookIsSavedMarkedDoneAndFoundAgain() {
		// An id holding an escape such as "%2B" is stored and matched exactly as written.
		table.add(row("lib1u1", "m%2B1", "书一"));

		R2KCKApabiDownBookInfo book = find("lib1u1", "m%2B1");
		assertEquals("书一", book.getTitle());
		// A freshly added row reads back with completed set to "0".
		assertEquals("0", book.getCompleted());
		book.setCompleted("1");
		table.update(book);

		assertEquals("1", find("lib1u1", "m%2B1").getCompleted());
		// No row with completed "0" remains, so update changed the existing row instead of adding
		// a second one.
		assertEquals(0, table.getDatasAll(R2KCKApabiDownBookInfo.class, "completed", "0", "=").size());
	}

	@Test
	public void theSameBookOfTwoUsersStaysTwoRowsAndDeletingOneKeepsTheOther() {
		table.add(row("lib1u1", "m1", "a"));
		// Same fileUID under a second user key.
		table.add(row("lib1u2", "m1", "b"));

		// del removes only the row it is given; the other user's copy is checked below.
		table.del(find("lib1u1", "m1"));

		assertNull(find("lib1u1", "m1"));
		assertEquals("b", find("lib1u2", "m1").getTitle());
		List<R2KCKApabiDownBookInfo> all = table.getDatasAll(R2KCKApabiDownBookInfo.class);
		assertEquals(1, all.size());
	}
}
