package com.galvovex.apabikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.APABIKIT_PAGE_ANIMATION;
import com.galvovex.apabikit.def.APABIKIT_PAGE_TYPE_FOR_LANDCAPE;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SegmentReference;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.apabikit.wrap.Kit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A CEBX book opened through ApabiKitScene in the order R2KCKReadingBookActivity uses, on the
 * native stand-in: pages hold 1, 2 and 3 lines, drawn as dark bars.
 */
@RunWith(RobolectricTestRunner.class)
public class ApabiKitSceneTest {
	private static final int DARK = 0xFF333333;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private ApabiKitScene scene;
	private int turns;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws InterruptedException {
		if (scene != null) {
			close(scene);
		}
	}

	/**
	 * Closes the book as the reader does and waits until its render thread has let go of the
	 * document.
	 */
	private void close(ApabiKitScene s) throws InterruptedException {
		s.onDestroy();
		scene = null;
		for (int i = 0; i < 2000 && !PageDatasDeal.isStoped; i++) {
			Thread.sleep(5);
		}
	}

	private static final String PAGES = "第一页\f第二页\n第二行\f第三页\n第二行\n第三行";

	private ApabiKitScene openBook(APABIKIT_PAGE_ANIMATION animation) throws Exception {
		return openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX, "book.cebx", animation);
	}

	private ApabiKitScene openBook(APABIKIT_DOC_TYPE type, String name, APABIKIT_PAGE_ANIMATION animation)
			throws Exception {
		return openBook(type, writeBook(name, PAGES), animation, newHistory());
	}

	/**
	 * The history the reader gives a book read for the first time.
	 */
	private static FileHistoryInfo newHistory() {
		FileHistoryInfo history = new FileHistoryInfo();
		history.lastReadingMode = 1;
		return history;
	}

	private File writeBook(String name, String text) throws Exception {
		File book = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(book)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return book;
	}

	/**
	 * Opens a book as R2KCKReadingBookActivity's OpenDocTask does: the scene is created and the
	 * book opened on a worker thread, the view is set up on the main thread.
	 */
	private ApabiKitScene openBook(final APABIKIT_DOC_TYPE type, File book, APABIKIT_PAGE_ANIMATION animation,
			final FileHistoryInfo history) throws Exception {
		File root = new File(tmp.getRoot(), "root");
		root.mkdirs();
		Kit.getInstance().initialize(activity, root.getPath());
		final LinearLayout content = new LinearLayout(activity);
		activity.setContentView(content);
		final String path = book.getPath();
		final ApabiKitScene[] created = new ApabiKitScene[1];
		final APABIKIT_DOC_OPEN_RETURN[] opened = new APABIKIT_DOC_OPEN_RETURN[1];
		Thread task = new Thread() {
			@Override
			public void run() {
				ApabiKitScene s = ApabiKitScene.create(activity, content, type);
				created[0] = s;
				s.setSelectionCallBack(new Callback());
				s.waitReadingDataSaving();
				opened[0] = s.open(path, path.substring(0, path.length() - 4) + "cvx", type);
				s.setHistoryRecord(history);
				if (s.initReaderData()) {
					s.loadFromFile();
					s.startCatalogTask();
				}
			}
		};
		task.start();
		task.join();
		ApabiKitScene s = created[0];
		assertNotNull(s);
		assertEquals(APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL, opened[0]);

		ApabiKitSettings settings = new ApabiKitSettings();
		settings.setAnimationType(animation);
		settings.setPageTypeForLandcape(APABIKIT_PAGE_TYPE_FOR_LANDCAPE.APABIKIT_PAGE_FIT_PAGE);
		settings.setTopPageMargin(10);
		settings.setBottomPageMargin(10);
		settings.setLeftPageMargin(20);
		settings.setRightPageMargin(20);
		s.updateSetting(settings);
		s.initAndRefreshView();
		scene = s;
		return s;
	}

	/**
	 * Lets the render thread work and hands its results to the main thread until the current page
	 * bitmap shows the given number of text lines. The results are taken at once, as a device's
	 * main thread would: the render thread gives the main thread 100 ms to swap its bitmap.
	 */
	private Bitmap waitForPage(int lines) throws InterruptedException {
		return waitForPage(lines, 0);
	}

	/**
	 * As waitForPage(lines), and also until the next page bitmap shows nextLines lines (0: not
	 * waited for), as a reader who turns once the next page is drawn.
	 */
	private Bitmap waitForPage(int lines, int nextLines) throws InterruptedException {
		PageDatasDeal pages = ReadingViewHandler.getPageDatas();
		long deadline = System.currentTimeMillis() + 30000;
		for (int i = 0; System.currentTimeMillis() < deadline; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Bitmap cur = pages.mCurPageData;
			Bitmap next = pages.mNextPageData;
			if (i % 1000 == 999 && cur != null && countBars(cur) == lines
					&& (nextLines == 0 || next != null && countBars(next) == nextLines)) {
				return cur;
			}
			Thread.yield();
		}
		throw new AssertionError("page with " + lines + " lines not shown");
	}

	private static int countBars(Bitmap page) {
		int[] row = new int[page.getWidth()];
		int bars = 0;
		boolean inBar = false;
		for (int y = 0; y < page.getHeight(); y++) {
			page.getPixels(row, 0, row.length, 0, y, row.length, 1);
			boolean dark = false;
			for (int px : row) {
				dark |= px == DARK;
			}
			if (dark && !inBar) {
				bars++;
			}
			inBar = dark;
		}
		return bars;
	}

	@Test
	public void opensShowsTurnsAndGoesToPage() throws Exception {
		ApabiKitScene s = openBook(APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE);
		assertEquals(3, s.getPageCount());
		assertEquals(1, s.getCurPageNo());
		Bitmap shown = waitForPage(1);
		s.flipScreen(1, true);
		assertEquals(1, s.getCurPageNo());
		PageView curView = (PageView) ReadingViewHandler.getPageDatas().mViewPager.getCurObject();
		assertSame(shown, curView.getPageBitmapData());

		s.flipScreen(3, false);
		assertEquals(2, s.getCurPageNo());
		assertEquals(1, turns);
		shown = waitForPage(2);
		assertSame(shown, curView.getPageBitmapData());

		PositionData dest = new PositionData();
		dest.index = 3;
		s.gotoPage(dest);
		assertEquals(3, s.getCurPageNo());
		waitForPage(3);
		assertEquals(3, s.getPageCount());
	}

	@Test
	public void txtOpensTurnsAndGoesToPage() throws Exception {
		ApabiKitScene s = openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT, "book.txt",
				APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE);
		// Until its own pagination ends, the book counts one page, not the last book's count.
		assertEquals(1, s.getPageCount());
		turnsAndGoesToLastPage(s);
	}

	@Test
	public void pdfOpensTurnsAndGoesToPage() throws Exception {
		ApabiKitScene s = openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_PDF, "book.pdf",
				APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE);
		turnsAndGoesToLastPage(s);
		// The reader clears the selection when a search starts; a PDF page has none to clear.
		s.clearTextSelector();
	}

	@Test
	public void epubOpensTurnsAndGoesToPage() throws Exception {
		turnsAndGoesToLastPage(openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_EPUB, "book.epub",
				APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE));
	}

	/**
	 * Turns forward as soon as the book is paged, without waiting for the next page to be drawn,
	 * and back, as the reader's page keys do, then goes to the last page as its seek bar does and
	 * presses next there, which leaves the last page shown.
	 */
	private void turnsAndGoesToLastPage(ApabiKitScene s) throws Exception {
		waitForPage(1);
		waitForPaged(s, 3);
		s.flipScreen(3, false);
		waitForPage(2);
		s.flipScreen(1, true);
		waitForPage(1);
		PositionData dest = new PositionData();
		dest.index = 3;
		s.gotoPage(dest);
		waitForPage(3);
		s.flipScreen(3, false);
		waitForPage(3);
		assertEquals(3, s.getCurPageNo());
	}

	/**
	 * The catalog of an EPUB book goes to its second chapter, on page 3, as the catalog screen
	 * does; previous then shows page 2, the last page of the chapter before.
	 */
	@Test
	public void epubCatalogChapterThenPrevious() throws Exception {
		ApabiKitScene s = openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_EPUB,
				writeBook("chapters.epub", "#第一章\n一\f第二页\n一\n二\f#第二章\n一\n二\n三\n四"),
				APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE, newHistory());
		waitForPaged(s, 3);
		waitForPage(2);
		CatalogData catalog = s.getCatalog();
		assertEquals(2, catalog.getChildren().size());
		PositionData chapter = catalog.getChildren().get(1).getPosition();
		chapter.indexIsFixedIndex = true;
		s.gotoPage(chapter);
		waitForPage(5);
		s.flipScreen(1, true);
		waitForPage(3);
	}

	/**
	 * On a TXT book of three chapters: the catalog comes to a CatalogCallback and goes to a
	 * chapter as the catalog screen does, a bookmark leads back to its page, and the history
	 * taken on close opens the book again at the page left.
	 */
	@Test
	public void txtCatalogBookmarkAndHistory() throws Exception {
		File book = writeBook("chapters.txt", "#第一章\f#第二章\n一\f#第三章\n一\n二");
		ApabiKitScene s = openPagedTxt(book);
		final CatalogData[] catalog = new CatalogData[1];
		s.startCatalogTask(new CatalogCallback() {
			@Override public void onUpdate(float progress) { }
			@Override public void onCatalogStart() { }
			@Override public void onCatalogEnd() { }
			@Override public void onCatalogResult(CatalogData data) { catalog[0] = data; }
		});
		for (int i = 0; i < 2000 && catalog[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertNotNull(catalog[0]);
		assertEquals(3, catalog[0].getChildren().size());
		assertEquals("第二章", catalog[0].getChildren().get(1).getTitle());
		PositionData chapter = catalog[0].getChildren().get(1).getPosition();
		chapter.indexIsFixedIndex = true;
		s.gotoPage(chapter);
		waitForPage(2);

		BookmarkRecord mark = s.createBookMarkInfo();
		s.flipScreen(3, false);
		waitForPage(3);
		s.gotoPage(mark);
		waitForPage(2);

		FileHistoryInfo left = s.getHistoryRecord();
		close(s);
		s = openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT, book, APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE, left);
		waitForPaged(s, 3);
		waitForPage(2);
		// the page number reads 1 while the page info is still being prepared
		for (int i = 0; i < 2000 && s.getCurPageNo() != 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertEquals(2, s.getCurPageNo());
	}

	/**
	 * On a TXT book with the key on pages 2 and 3: the search goes to the first hit and
	 * highlights it, next goes on to the second, previous comes back, as the reader's search bar
	 * does.
	 */
	@Test
	public void txtSearchNextPreviousAndHighlight() throws Exception {
		File book = writeBook("search.txt", "第一页\f第二页\n有书\f第三页\n有书\n第三行");
		ApabiKitScene s = openPagedTxt(book);
		waitForPage(1);
		ArrayList<APABIKIT_SEARCH_RESULT> results = startSearch(s, "书");
		waitForPage(2);
		assertTrue(highlighted());

		s.searchNext();
		waitForResults(results, 2);
		waitForPage(3);
		assertTrue(highlighted());

		s.searchPrevious();
		waitForResults(results, 3);
		waitForPage(2);
		assertEquals(APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT, results.get(2));
	}

	/**
	 * A PDF search hit comes in math coordinates and is highlighted on the screen the right way up.
	 */
	@Test
	public void pdfSearchHighlightsHit() throws Exception {
		ApabiKitScene s = openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_PDF, "find.pdf",
				APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE);
		waitForPage(1);
		startSearch(s, "第二行");
		waitForPage(2);
		assertTrue(highlighted());
	}

	/**
	 * Starts a search as the reader's search bar does and waits for its first result.
	 */
	private static ArrayList<APABIKIT_SEARCH_RESULT> startSearch(ApabiKitScene s, String key)
			throws InterruptedException {
		final ArrayList<APABIKIT_SEARCH_RESULT> results = new ArrayList<APABIKIT_SEARCH_RESULT>();
		s.setSearchCallback(new SearchCallback() {
			@Override public void onSearchResult(APABIKIT_SEARCH_RESULT result) { results.add(result); }
			@Override public void showSearch(boolean show) { }
			@Override public boolean isSearchShowing() { return true; }
		});
		assertTrue(s.startSearchInBook(key));
		waitForResults(results, 1);
		return results;
	}

	private static void waitForResults(ArrayList<APABIKIT_SEARCH_RESULT> results, int n) throws InterruptedException {
		for (int i = 0; i < 2000 && results.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertEquals(n, results.size());
	}

	/**
	 * Whether the current page view draws a search highlight over its content.
	 */
	private static boolean highlighted() {
		PageView view = ReadingViewHandler.getPageDatas().mCurPage;
		Bitmap page = ReadingViewHandler.getPageDatas().mCurPageData;
		Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		drawn.eraseColor(0xFFFFFFFF);
		view.drawSelectContent(new android.graphics.Canvas(drawn));
		for (int y = 0; y < drawn.getHeight(); y++) {
			for (int x = 0; x < drawn.getWidth(); x++) {
				int px = drawn.getPixel(x, y);
				if ((px & 0xFF) > ((px >> 16) & 0xFF) + 40) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * On a CEBX book, as the reader's selection popup does: the page's text is selected and
	 * copied, stored as a highlight, whose colour is changed and which is deleted after a tap on
	 * it; underline, strike-through and a note are kept on close and read back on reopening.
	 */
	@Test
	public void cebxSelectionAnnotationsKeptOnReopen() throws Exception {
		File book = writeBook("notes.cebx", PAGES);
		ApabiKitScene s = openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX, book,
				APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE, newHistory());
		Bitmap page = waitForPage(1);
		s.selectAll();
		assertEquals("第一页", s.getCurSelectedText());
		s.storeAsHighlight();
		assertEquals("[Highlight]", annotations(s));

		int[] bar = firstBar(page);
		tap(ReadingViewHandler.getPageDatas().mViewPager, bar[0], bar[1]);
		assertEquals(1, s.getTypeOfActivatedAnnotation());
		assertTrue(s.setColorOfActivatedAnnotation(0xFFFF0000));
		assertTrue(s.deleteAnnotation());
		assertEquals("[]", annotations(s));

		s.selectAll();
		s.storeAsUnderline();
		s.selectAll();
		s.storeAsDeleteline();
		s.selectAll();
		assertNotNull(s.createNote());
		// a mark holds its last element, and a range that starts there meets it
		SegmentReference mark = new SegmentReference();
		mark.startRefPos.paragraphIndex = 2;
		mark.startRefPos.elementIndex = 0;
		mark.endRefPos.paragraphIndex = 4;
		mark.endRefPos.elementIndex = 5;
		assertTrue(mark.contains(4, 5));
		assertTrue(mark.intersects(4, 5, 6, 0));
		close(s);
		s = openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX, book, APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE,
				newHistory());
		waitForPage(1);
		assertEquals("[DeleteLine, Note, UnderLine]", annotations(s));
	}

	/**
	 * The kinds of the book's annotations, sorted.
	 */
	private static String annotations(ApabiKitScene s) {
		ArrayList<String> kinds = new ArrayList<String>();
		for (ArrayList<com.galvovex.apabikit.def.BaseData> onPage : s.getReadingData(100).values()) {
			for (com.galvovex.apabikit.def.BaseData data : onPage) {
				kinds.add(data.getClass().getSimpleName());
			}
		}
		java.util.Collections.sort(kinds);
		return kinds.toString();
	}

	/**
	 * The middle of the first text bar of a page bitmap.
	 */
	private static int[] firstBar(Bitmap page) {
		for (int y = 0; y < page.getHeight(); y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				if (page.getPixel(x, y) == DARK) {
					int right = x;
					while (right < page.getWidth() && page.getPixel(right, y) == DARK) {
						right++;
					}
					return new int[] { (x + right) / 2, y + 2 };
				}
			}
		}
		throw new AssertionError("no text bar");
	}

	/**
	 * On a TXT book: a larger font is kept in the history, a theme colour and line spacing come
	 * with the settings, and the page animation switches to the curl, which turns a page, and back
	 * to the slide.
	 */
	@Test
	public void txtSettingsFontThemeSpacingAndAnimation() throws Exception {
		ApabiKitScene s = openPagedTxt(writeBook("settings.txt", PAGES));
		waitForPage(1);
		float scale = s.getHistoryRecord().lastReflowScale;
		s.onZoomIn();
		waitForPage(1);
		assertTrue(s.getHistoryRecord().lastReflowScale > scale);

		ApabiKitSettings settings = new ApabiKitSettings();
		settings.setAnimationType(APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_CURL);
		settings.backgroundColor = 0xFFCCE8CF;
		settings.lineSpace = 1.5f;
		s.updateSetting(settings);
		s.switchTurnPageAnimation();
		VolumeView volume = ReadingViewHandler.getPageDatas().mVolume;
		assertNotNull(volume);
		assertEquals(0xFFCCE8CF, ((android.graphics.drawable.ColorDrawable) volume.getBackground()).getColor());
		waitForPage(1, 2);
		s.flipScreen(3, false);
		waitForPage(2);

		settings.setAnimationType(APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE);
		s.updateSetting(settings);
		s.switchTurnPageAnimation();
		assertNull(ReadingViewHandler.getPageDatas().mVolume);
		waitForPage(2);

		// a slow pinch, a pixel a move, zooms too
		scale = ReadingViewHandler.getPageDatas().mCurPage.getScale();
		pinch(ReadingViewHandler.getPageDatas().mViewPager, 200, 260);
		assertTrue(ReadingViewHandler.getPageDatas().mCurPage.getScale() > scale);
	}

	/**
	 * Two fingers go down the given distance apart and move apart a pixel at a time.
	 */
	private static void pinch(android.view.View view, int from, int to) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, 0);
		touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
		for (int gap = from + 1; gap <= to; gap++) {
			touch(view, down, MotionEvent.ACTION_MOVE, gap);
		}
		touch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
		touch(view, down, MotionEvent.ACTION_UP, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One finger at the left, and a second the gap to its right (0: none). */
	private static void touch(android.view.View view, long down, int action, int gap) {
		int fingers = gap == 0 ? 1 : 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 20 + i * gap;
			at[i].y = view.getHeight() / 2f;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private ApabiKitScene openPagedTxt(File book) throws Exception {
		ApabiKitScene s = openBook(APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_TXT, book,
				APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE, newHistory());
		waitForPaged(s, 3);
		return s;
	}

	private static void waitForPaged(ApabiKitScene s, int pages) throws InterruptedException {
		for (int i = 0; i < 2000 && s.getPageCount() != pages; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertEquals(pages, s.getPageCount());
	}

	@Test
	public void dragPastHalfTurnsAndShortDragFallsBack() throws Exception {
		ApabiKitScene s = openBook(APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_SLIDE);
		waitForPage(1);
		android.view.View pager = ReadingViewHandler.getPageDatas().mViewPager;
		int w = pager.getWidth();
		assertTrue(w > 0);

		drag(pager, w - 10, w - 60);
		assertEquals(1, s.getCurPageNo());

		drag(pager, w - 10, w / 4);
		assertEquals(2, s.getCurPageNo());
	}

	@Test
	public void curlTapInTurnAreaTurnsPage() throws Exception {
		ApabiKitScene s = openBook(APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_CURL);
		waitForPage(1);
		VolumeView volume = ReadingViewHandler.getPageDatas().mVolume;
		assertNotNull(volume);
		int w = volume.getWidth();
		int h = volume.getHeight();

		tap(volume, w - 5, h - 5);
		assertEquals(2, s.getCurPageNo());
		waitForPage(2);

		// zooming in stops at the largest step
		for (int i = 0; i < 20; i++) {
			s.onZoomIn();
		}
		assertEquals(4f, ReadingViewHandler.getPageDatas().mCurPage.getScale(), 1e-4f);
	}

	/**
	 * A drag that comes to rest before the finger lifts, so it is no fling.
	 */
	private static void drag(android.view.View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			float x = fromX + (toX - fromX) * i / steps;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(android.view.View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	private class Callback implements SelectionCallback {
		@Override public void shadeRect(int top, int bottom) { }
		@Override public void setMenuPosition(Rect rect) { }
		@Override public void hideMenu() { }
		@Override public void popupMenuForAnnotationEdit() { }
		@Override public void onTurnPage() { turns++; }
		@Override public void popupMenuOnTextSelected(boolean b) { }
		@Override public void popupMenuOnNothingSelected() { }
		@Override public void onNoteClicked(Note note) { }
		@Override public void videoUnsupported(String s) { }
		@Override public boolean isMenuShowing() { return false; }
		@Override public void showMenuAndTime() { }
		@Override public void hideMenuAndTime() { }
	}
}
