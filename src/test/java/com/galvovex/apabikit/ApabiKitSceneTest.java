package com.galvovex.apabikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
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
	public void tearDown() {
		if (scene != null) {
			scene.onDestroy();
		}
	}

	private ApabiKitScene openBook(APABIKIT_PAGE_ANIMATION animation) throws Exception {
		File book = tmp.newFile("book.cebx");
		try (FileOutputStream out = new FileOutputStream(book)) {
			out.write("第一页\f第二页\n第二行\f第三页\n第二行\n第三行".getBytes(StandardCharsets.UTF_8));
		}
		Kit.getInstance().initialize(activity, tmp.newFolder("root").getPath());
		LinearLayout content = new LinearLayout(activity);
		activity.setContentView(content);

		ApabiKitScene s = ApabiKitScene.create(activity, content, APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX);
		assertNotNull(s);
		s.setSelectionCallBack(new Callback());
		s.waitReadingDataSaving();
		String path = book.getPath();
		assertEquals(APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL,
				s.open(path, path.substring(0, path.length() - 4) + "cvx", APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX));
		FileHistoryInfo history = new FileHistoryInfo();
		history.lastReadingMode = 1;
		s.setHistoryRecord(history);
		assertTrue(s.initReaderData());
		s.loadFromFile();
		s.startCatalogTask();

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
		PageDatasDeal pages = ReadingViewHandler.getPageDatas();
		long deadline = System.currentTimeMillis() + 30000;
		for (int i = 0; System.currentTimeMillis() < deadline; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Bitmap cur = pages.mCurPageData;
			if (i % 1000 == 999 && cur != null && countBars(cur) == lines) {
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
