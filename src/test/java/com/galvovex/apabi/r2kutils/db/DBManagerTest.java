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
import com.galvovex.apabi.r2kClient.reading.book.R2KCKBookHistory;
import com.galvovex.apabikit.def.FileHistoryInfo;

/**
 * The reading history of a book and the shelf's downloaded books are kept and found again the way the
 * reader and the book screens ask for them.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DBTable table;

	@Before
	public void open() {
		DBManager.getInstance().init(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), "r2k.db");
		table = DBManager.getInstance().getTable();
	}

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

	private R2KCKApabiDownBookInfo find(String user, String id) {
		return (R2KCKApabiDownBookInfo) table.getbooks(R2KCKApabiDownBookInfo.class,
				"orgidAdduserid", user, "=", "fileUID", id, "=");
	}

	@Test
	public void aBookHistoryIsSavedOnCloseAndUpdatedOnTheNextClose() {
		FileHistoryInfo read = new FileHistoryInfo();
		read.lastPageNumber = 12;
		read.lastReflowScale = 1.5f;
		read.lastReadingTime = 1700000000000L;
		assertNull(table.findObject(R2KCKBookHistory.class, "m%2B1"));
		R2KCKBookHistory history = new R2KCKBookHistory();
		history.setMetaID("m%2B1");
		history.setValue(read);
		table.add(history);

		R2KCKBookHistory found = (R2KCKBookHistory) table.findObject(R2KCKBookHistory.class, "m%2B1");
		assertEquals(12, found.lastPageNumber);
		assertEquals(1.5f, found.lastReflowScale, 0f);
		assertEquals(1700000000000L, found.lastReadingTime);
		read.lastPageNumber = 30;
		found.setValue(read);
		table.update(found);

		assertEquals(30, ((R2KCKBookHistory) table.findObject(R2KCKBookHistory.class, "m%2B1")).lastPageNumber);
		assertEquals(1, table.getDatasAll(R2KCKBookHistory.class).size());
	}

	@Test
	public void aDownloadedBookIsSavedMarkedDoneAndFoundAgain() {
		table.add(row("lib1u1", "m%2B1", "书一"));

		R2KCKApabiDownBookInfo book = find("lib1u1", "m%2B1");
		assertEquals("书一", book.getTitle());
		assertEquals("0", book.getCompleted());
		book.setCompleted("1");
		table.update(book);

		assertEquals("1", find("lib1u1", "m%2B1").getCompleted());
		assertEquals(0, table.getDatasAll(R2KCKApabiDownBookInfo.class, "completed", "0", "=").size());
	}

	@Test
	public void theSameBookOfTwoUsersStaysTwoRowsAndDeletingOneKeepsTheOther() {
		table.add(row("lib1u1", "m1", "a"));
		table.add(row("lib1u2", "m1", "b"));

		table.del(find("lib1u1", "m1"));

		assertNull(find("lib1u1", "m1"));
		assertEquals("b", find("lib1u2", "m1").getTitle());
		List<R2KCKApabiDownBookInfo> all = table.getDatasAll(R2KCKApabiDownBookInfo.class);
		assertEquals(1, all.size());
	}
}
