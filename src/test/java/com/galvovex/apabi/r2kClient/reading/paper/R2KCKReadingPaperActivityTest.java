package com.galvovex.apabi.r2kClient.reading.paper;

import static com.galvovex.apabi.r2kClient.list.paper.R2KCKPaperActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKPaperActivity;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKPaperActivityTest;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedPicViewCell;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedPicViewer;

/** Reading an issue of 新区日报 (two pages, stand-in CEBX) opened from the recommended grid. */
@RunWith(RobolectricTestRunner.class)
public class R2KCKReadingPaperActivityTest {
	private R2KCKReadingPaperActivity reader;

	/** The cell of the page the pager shows. */
	private R2KCKFixedPicViewCell shown() {
		ViewGroup pager = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.view_parent)).getChildAt(0);
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getTranslationX() == 0) {
				return (R2KCKFixedPicViewCell) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			}
		}
		return null;
	}

	private boolean rendered(String periodId, int page) {
		R2KCKPage p = R2KCKFixedPicViewer.pages.get(page);
		return shown() != null && shown().getDrawable() != null && p.periodId.equals(periodId)
				&& shown().getSrc() != null && shown().getSrc().endsWith("/" + p.pageNumber + ".cebx");
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Whether the article shown has this text (its headline). */
	private boolean shows(String text) {
		ViewGroup contents = (ViewGroup) reader.findViewById(R.id.article_detail_contents);
		for (int i = 0; i < contents.getChildCount(); i++) {
			if (contents.getChildAt(i) instanceof TextView && ((TextView) contents.getChildAt(i)).getText().toString().equals(text)) {
				return contents.isShown();
			}
		}
		return false;
	}

	@Test
	public void pagesTurnNavigationArticlesAndCalendar() throws Exception {
		R2KCKPaperActivity papers = R2KCKPaperActivityTest.launch("reader");
		final GridView recommended = R2KCKPaperActivityTest.find(papers, R.id.paper_recommend_gridview);
		waitFor(() -> recommended.getChildCount() == 3);
		recommended.performItemClick(recommended.getChildAt(0), 0, 0);
		reader = Robolectric.buildActivity(R2KCKReadingPaperActivity.class, shadowOf(papers).getNextStartedActivity())
				.setup().get();
		// page 1 downloaded and rendered to an image
		waitFor(() -> R2KCKFixedPicViewer.pages != null && R2KCKFixedPicViewer.pages.size() == 2 && rendered("p01-0908", 0));

		// a swipe to the left turns to page 2
		View pager = ((ViewGroup) reader.findViewById(R.id.view_parent)).getChildAt(0);
		float right = pager.getWidth() * 0.8f, left = pager.getWidth() * 0.2f, mid = pager.getHeight() / 2f;
		touch(pager, MotionEvent.ACTION_DOWN, right, mid);
		touch(pager, MotionEvent.ACTION_MOVE, right - 60, mid);
		touch(pager, MotionEvent.ACTION_MOVE, left, mid);
		touch(pager, MotionEvent.ACTION_UP, left, mid);
		waitFor(() -> R2KCKFixedPicViewer.lastPosition == 1 && rendered("p01-0908", 1));

		// page navigation: the list of pages, back to page 1
		reader.findViewById(R.id.fixed_navigation).performClick();
		final ListView pages = (ListView) reader.findViewById(R.id.gridview_pages_layout);
		waitFor(() -> pages.getChildCount() == 2);
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		waitFor(() -> R2KCKFixedPicViewer.lastPosition == 0 && rendered("p01-0908", 0));

		// the articles of page 1, the first one, then a swipe to the next
		reader.findViewById(R.id.articles_all).performClick();
		final ListView articles = (ListView) reader.findViewById(R.id.articles_layout);
		waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 2);
		articles.performItemClick(articles.getChildAt(0), 0, 0);
		waitFor(() -> shows("新区图书馆新馆开放"));
		// the author line in its colour (the resource's value, not its id)
		ViewGroup parts = (ViewGroup) reader.findViewById(R.id.article_detail_contents);
		int author = 0;
		for (int i = 0; i < parts.getChildCount(); i++) {
			if (parts.getChildAt(i) instanceof TextView && ((TextView) parts.getChildAt(i)).getText().toString().startsWith("作者")) {
				author = ((TextView) parts.getChildAt(i)).getCurrentTextColor();
			}
		}
		assertEquals(reader.getResources().getColor(R.color.artical_imageDescribe), author);
		View contents = reader.findViewById(R.id.article_detail_contents);
		touch(contents, MotionEvent.ACTION_DOWN, 400, 300);
		touch(contents, MotionEvent.ACTION_UP, 200, 300);
		waitFor(() -> shows("秋季读书节启动"));
		reader.findViewById(R.id.article_detail_back).performClick();

		// the calendar: the days with an issue, then the issue of 7 September
		reader.findViewById(R.id.btnDate).performClick();
		final View calendar = reader.findViewById(R.id.calendar);
		waitFor(() -> calendar.isShown() && calendar.getWidth() > 0);
		// the month's issues come in the background
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// September 2015 starts on a Tuesday: the 7th is the Monday of the second week
		float w = calendar.getWidth() / 7f, h = calendar.getHeight() / 7f;
		touch(calendar, MotionEvent.ACTION_DOWN, 1.5f * w, 2.5f * h);
		touch(calendar, MotionEvent.ACTION_UP, 1.5f * w, 2.5f * h);
		waitFor(() -> R2KCKFixedPicViewer.pages.size() == 2 && rendered("p01-0907", 0));
		assertEquals("2015-09-07", R2KCKFixedPicViewer.time);
		assertTrue(reader.findViewById(R.id.goneLayout).getVisibility() != View.VISIBLE);
	}
}
