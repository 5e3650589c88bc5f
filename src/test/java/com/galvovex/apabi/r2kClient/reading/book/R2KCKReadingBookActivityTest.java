package com.galvovex.apabi.r2kClient.reading.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKMenuParameter;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.reading.book.bookmark.R2KCKCatalogAndBookmarkActivity;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.view.ReadingViewHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The book reader as the shelf starts it, on an unprotected stand-in CEBX book (pages split by form
 * feeds, '#' lines are catalog entries) lying where the shelf keeps downloaded books.
 */
@RunWith(RobolectricTestRunner.class)
public class R2KCKReadingBookActivityTest {
	private static final String BOOK = "#第一章\n读书使人明智\f#第二章\n第二页没有那个词\f#第三章\n读书使人快乐";

	/** Readers still open when a test ends; they are closed after it. */
	private final List<ActivityController<R2KCKReadingBookActivity>> readers = new ArrayList<>();

	@After
	public void closeReaders() throws InterruptedException {
		settle();
		for (ActivityController<R2KCKReadingBookActivity> c : readers) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		settle();
	}

	@Before
	public void startClient() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the book client as the phone app opens it: user (password Base64 as the login keeps it) and app folder
		Intent client = new Intent(Intent.ACTION_VIEW);
		Bundle bundle = new Bundle();
		bundle.putStringArray("Users", new String[] {"wxxqlib", "reader",
				Base64.encodeToString("123456".getBytes(), Base64.DEFAULT)});
		bundle.putString("appRoot", "r2kForWuxi");
		client.putExtras(bundle);
		R2KCKMenuParameter.getData(client, RuntimeEnvironment.getApplication());
	}

	/** Lays the book down where the shelf looks for it and builds the shelf's intent. */
	private Intent shelfIntent(String id, String title) throws Exception {
		return shelfIntent(id, title, BOOK);
	}

	private Intent shelfIntent(String id, String title, String text) throws Exception {
		String uid = URLEncoder.encode(id);
		File book = new File(FileUtil.getCacheBooksInternalPath() + R2KCKBookInfo.orgid + R2KCKBookInfo.userid
				+ "/books/" + uid + "/" + uid + ".cebx");
		book.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(book)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), R2KCKReadingBookActivity.class);
		intent.putExtra("appRoot", FileUtil.getAppRootPath());
		intent.putExtra("filePath", book.toString());
		intent.putExtra("fileMetaID", uid);
		intent.putExtra("fileName", title);
		return intent;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the page renderer finish what it has in hand, as a reader does before closing a book. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private R2KCKReadingBookActivity open(Intent intent) throws InterruptedException {
		return start(intent).get();
	}

	/** Starts the reader and waits for the open task to hand the book to the screen. */
	private ActivityController<R2KCKReadingBookActivity> start(Intent intent) throws InterruptedException {
		ActivityController<R2KCKReadingBookActivity> c = Robolectric.buildActivity(R2KCKReadingBookActivity.class, intent).setup();
		readers.add(c);
		R2KCKReadingBookActivity a = c.get();
		SeekBar seek = (SeekBar) a.findViewById(R.id.gotopage);
		for (int i = 0; i < 100 && seek.getMax() == 0; i++) {
			idle();
			Thread.sleep(20);
		}
		assertFalse(a.isFinishing());
		return c;
	}

	/** Lets the background tasks (search) finish until the reader shows the given page. */
	private static void waitForPage(ApabiKitScene scene, int page) throws InterruptedException {
		for (int i = 0; i < 100 && scene.getCurPageNo() != page; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(page, scene.getCurPageNo());
	}

	private static void waitUntilShown(View v) throws InterruptedException {
		for (int i = 0; i < 100 && v.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(View.VISIBLE, v.getVisibility());
	}

	@Test
	public void openTurnSeekSwitchAndSearch() throws Exception {
		R2KCKReadingBookActivity a = open(shelfIntent("c5-book", "读书"));
		ApabiKitScene scene = a.getScene();
		assertEquals(3, scene.getPageCount());
		assertEquals(1, scene.getCurPageNo());

		// search in the book from here: the hit on page 1, the next on page 3, and back
		a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		a.findViewById(R.id.search).performClick();
		EditText input = (EditText) a.findViewById(R.id.common_search_content);
		input.requestFocus();
		shadowOf(a).setCurrentFocus(input);
		input.setText("读书");
		a.findViewById(R.id.sub_btn_common_search).performClick();
		View next = a.findViewById(R.id.sub_btn_common_next);
		View prev = a.findViewById(R.id.sub_btn_common_previous);
		waitUntilShown(next);
		assertEquals(1, scene.getCurPageNo());
		next.performClick();
		waitForPage(scene, 3);
		assertEquals(View.VISIBLE, prev.getVisibility());
		prev.performClick();
		waitForPage(scene, 1);
		assertEquals(View.VISIBLE, next.getVisibility());

		a.flipScreen(3, false);
		assertEquals(2, scene.getCurPageNo());

		// the menu shows where the reader is; the seek bar goes to a page
		a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
		SeekBar seek = (SeekBar) a.findViewById(R.id.gotopage);
		seek.setProgress(2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(3, scene.getCurPageNo());
		assertEquals("页码3/3", ((TextView) a.findViewById(R.id.progress_page)).getText().toString());
		assertEquals("第三章", ((TextView) a.findViewById(R.id.progress_title)).getText().toString());

		// fixed -> reflow -> fixed: the same page at the scale it fitted before
		float fitting = scene.getHistoryRecord().lastFixedScale;
		a.findViewById(R.id.switcher).performClick();
		assertEquals(APABIKIT_DOC_STRATEGY.DOC_REFLOW, scene.isFixedType());
		a.findViewById(R.id.switcher).performClick();
		assertEquals(APABIKIT_DOC_STRATEGY.DOC_FIXED, scene.isFixedType());
		assertEquals(3, scene.getCurPageNo());
		assertEquals(fitting, scene.getHistoryRecord().lastFixedScale, 1e-4f);
	}

	/** Presses a button of the reader's menu and starts the screen it asks for, as Android would. */
	private static ActivityController<R2KCKCatalogAndBookmarkActivity> openList(R2KCKReadingBookActivity a, int button) {
		a.findViewById(button).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(R2KCKCatalogAndBookmarkActivity.class.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(R2KCKCatalogAndBookmarkActivity.class, request).setup();
	}

	/** The list screen finishes; its result goes back to the reader. */
	private static void returnResult(R2KCKReadingBookActivity a, ActivityController<R2KCKCatalogAndBookmarkActivity> list) {
		R2KCKCatalogAndBookmarkActivity screen = list.get();
		assertTrue(screen.isFinishing());
		list.pause().stop().destroy();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static ListView list(ActivityController<R2KCKCatalogAndBookmarkActivity> c, int id) {
		return (ListView) c.get().findViewById(id);
	}

	@Test
	public void bookmarksAndCatalog() throws Exception {
		R2KCKReadingBookActivity a = open(shelfIntent("c6-book", "书签"));
		ApabiKitScene scene = a.getScene();
		a.flipScreen(3, false);
		assertEquals(2, scene.getCurPageNo());

		// a bookmark here, kept when the screen closes
		ActivityController<R2KCKCatalogAndBookmarkActivity> marks = openList(a, R.id.label);
		marks.get().findViewById(R.id.add).performClick();
		assertEquals(1, list(marks, R.id.label).getCount());
		marks.get().onBackPressed();
		marks.pause().stop().destroy();
		shadowOf(a).getNextStartedActivityForResult();

		// on page 3 the list shows it again; add one more, delete that one, jump back to page 2
		a.flipScreen(3, false);
		assertEquals(3, scene.getCurPageNo());
		marks = openList(a, R.id.label);
		ListView labels = list(marks, R.id.label);
		assertEquals(1, labels.getCount());
		marks.get().findViewById(R.id.add).performClick();
		assertEquals(2, labels.getCount());
		Fragment fragment = marks.get().getSupportFragmentManager().findFragmentById(R.id.catalogAndbookmark);
		fragment.onContextItemSelected(new RoboMenuItem(0) { // "delete this bookmark"
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
			}
		});
		assertEquals(1, labels.getCount());
		labels.performItemClick(labels.getAdapter().getView(0, null, labels), 0, 0);
		returnResult(a, marks);
		assertEquals(2, scene.getCurPageNo());

		// the catalog lists the chapters and goes to the one chosen
		ActivityController<R2KCKCatalogAndBookmarkActivity> catalog = openList(a, R.id.catalog);
		ListView chapters = list(catalog, R.id.view_catalog_list);
		assertEquals(3, chapters.getCount());
		View third = chapters.getAdapter().getView(2, null, chapters);
		assertEquals("第三章", ((TextView) third.findViewById(R.id.catalog_title)).getText().toString());
		third.performClick();
		returnResult(a, catalog);
		assertEquals(3, scene.getCurPageNo());
	}

	/**
	 * A point on character {@code ch} of text line {@code line} on the page shown, as a long press
	 * finds it, in pager coordinates: the stand-in draws line l from 36 + 24 l units down and char c
	 * from 36 + 12 c units across; the first dark pixel gives the scale and the offset.
	 */
	private static float[] textPoint(int line, int ch) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			idle();
			Bitmap page = ReadingViewHandler.getPageDatas().mCurPageData;
			if (page != null) {
				int w = page.getWidth();
				int[] px = new int[w * page.getHeight()];
				page.getPixels(px, 0, w, 0, 0, w, page.getHeight());
				int first = 0;
				while (first < px.length && px[first] != 0xFF333333) {
					first++;
				}
				if (first < px.length) {
					float scale = (first % w) / 36f;
					return new float[] {first % w + (12 * ch + 6) * scale, first / w + (24 * line + 36) * scale};
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("page not drawn");
	}

	private static void longPress(View view, float[] at) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		long up = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, at[0], at[1], 0));
		idle();
	}

	private static void tap(View view, float[] at) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Long-presses a character and presses the buttons of the popup that comes up, in order. */
	private static void select(R2KCKReadingBookActivity a, int line, int ch, int... buttons) throws InterruptedException {
		longPress(ReadingViewHandler.getPageDatas().mViewPager, textPoint(line, ch));
		for (int id : buttons) {
			a.findViewById(id).performClick();
		}
	}

	@Test
	public void selectCopyAnnotateAndReopen() throws Exception {
		Intent shelf = shelfIntent("c7-book", "标注");
		ActivityController<R2KCKReadingBookActivity> reader = start(shelf);
		R2KCKReadingBookActivity a = reader.get();
		DataAccessor data = DataAccessor.getInstance();

		select(a, 1, 0, R.id.reader_reading_mode_txt_selector_normal_button_copy);
		assertEquals("读", R2KCKClipboardUtil.getText(a));
		View pager = ReadingViewHandler.getPageDatas().mViewPager;
		tap(pager, textPoint(8, 4)); // off the text: the selection goes

		int annotate = R.id.reader_reading_mode_txt_selector_normal_button_annotation;
		select(a, 1, 1, annotate, R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button);
		select(a, 1, 2, annotate, R.id.reader_reading_mode_txt_selector_text_annotation_under_line_button);
		select(a, 1, 3, annotate, R.id.reader_reading_mode_txt_selector_text_annotation_delete_line_button);
		assertEquals(1, data.getAllHighlights().size());
		assertEquals(1, data.getAllUnderlines().size());
		assertEquals(1, data.getAllDeletelines().size());

		// a note only closes the popup
		select(a, 1, 4, R.id.reader_reading_mode_txt_selector_normal_button_note);
		assertEquals(View.GONE, a.getmSelectorLayout().getVisibility());

		// a tap on the highlight offers its colours; a tap on the underline deletes it (a tap hits
		// the line under the finger; a long press takes the line above, as the SDK widens each text
		// line by 24 units up and down, the stand-in's line height)
		tap(pager, textPoint(8, 4));
		tap(pager, textPoint(0, 1));
		a.findViewById(R.id.reader_reading_mode_txt_selector_button_color).performClick();
		GridView colours = (GridView) a.findViewById(R.id.reader_reading_mode_txt_note_and_annotation_grid_view);
		colours.performItemClick(null, 1, 1);
		// the highlight takes the colour and keeps its own transparency
		int green = a.getResources().getColor(R.color.reader_reading_mode_highlight_selector_color_value_green) & 0xFFFFFF;
		assertEquals(green, data.getAllHighlights().get(0).color & 0xFFFFFF);
		tap(pager, textPoint(0, 2));
		a.findViewById(R.id.reader_reading_mode_txt_selector_button_delete_annotation).performClick();
		assertEquals(0, data.getAllUnderlines().size());

		// closed on page 3 and opened again: there it is, with its annotations
		a.flipScreen(3, false);
		a.flipScreen(3, false);
		settle();
		reader.pause().stop().destroy();
		ApabiKitScene scene = open(shelf).getScene();
		assertEquals(3, scene.getCurPageNo());
		data = DataAccessor.getInstance();
		assertEquals(1, data.getAllHighlights().size());
		assertEquals(green, data.getAllHighlights().get(0).color & 0xFFFFFF);
		assertEquals(0, data.getAllUnderlines().size());
		assertEquals(1, data.getAllDeletelines().size());
	}

	@Test
	public void aBookWithoutChaptersShowsAnEmptyCatalogToGoBackFrom() throws Exception {
		ActivityController<R2KCKReadingBookActivity> first = start(shelfIntent("with-catalog", "有目录"));
		settle();
		first.pause().stop().destroy();
		R2KCKReadingBookActivity a = open(shelfIntent("no-catalog", "无目录", "第一页\f第二页"));
		ActivityController<R2KCKCatalogAndBookmarkActivity> catalog = openList(a, R.id.catalog);
		assertEquals(0, list(catalog, R.id.view_catalog_list).getCount());
		catalog.get().onBackPressed();
		returnResult(a, catalog);
		assertEquals(1, a.getScene().getCurPageNo());
	}

	@Test
	public void aBookThatDoesNotOpenClosesTheReader() throws Exception {
		Intent intent = shelfIntent("lost", "丢失");
		new File(intent.getStringExtra("filePath")).delete();
		ActivityController<R2KCKReadingBookActivity> c = Robolectric.buildActivity(R2KCKReadingBookActivity.class, intent).setup();
		for (int i = 0; i < 100 && !c.get().isFinishing(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}
}
