package com.galvovex.apabi.r2kClient.list.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.GridView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKMenuParameter;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.db.DBManager;
import com.galvovex.apabi.stubserver.StandInServer;
import com.galvovex.apabi.stubserver.StubServer;

/** The newspaper screen as the client's menu opens it, against the stand-in server found by discovery. */
@RunWith(RobolectricTestRunner.class)
public class R2KCKPaperActivityTest {
	private static ActivityController<R2KCKPaperActivity> controller;

	/**
	 * The stand-in server, answering discovery on the loopback interface, on a group of its own so
	 * that test runs side by side on this machine do not answer each other.
	 */
	public static StubServer server() throws IOException {
		StubServer server = StandInServer.start();
		if (System.getProperty("r2k.discovery") == null) {
			String group = "239.255." + (1 + server.getPort() % 254) + "." + (1 + server.getPort() / 254 % 254);
			System.setProperty("r2k.discovery", group);
			server.startDiscovery(group);
		}
		return server;
	}

	/** The extras the phone app gives the client (menu, user, session), for this user of wxxqlib. */
	public static R2KCKPaperActivity launch(String user) throws Exception {
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh install: no issue stored yet
		DBManager.getInstance().init(RuntimeEnvironment.getApplication(), FileUtil.getCacheRootPath(), R2KCKMenuParameter.DB_NAME);
		R2KCKConnecterInfo.getInstance().setOrgId("wxxqlib");
		R2KCKConnecterInfo.getInstance().setName(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), R2KCKPaperActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("Title", new String[] { "读书", "看报" });
		bundle.putStringArray("Type", new String[] { "BOOK", "NEWS" });
		bundle.putStringArray("Url", new String[] { "", "" });
		bundle.putStringArray("icon", new String[] { "", "", null });
		bundle.putString("appRoot", "r2kForWuxi");
		bundle.putStringArray("Users", new String[] { "wxxqlib", user, Base64.encodeToString("123456".getBytes(), Base64.DEFAULT) });
		bundle.putString("jsessionid", "");
		intent.putExtras(bundle);
		controller = Robolectric.buildActivity(R2KCKPaperActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * The subscribed tab once the recommended papers are in. The tab's thread waits seconds (no time
	 * under Robolectric) before its broadcast: here it waits until the tab's fragment is made, and
	 * until what is given has happened.
	 */
	private static R2KCKDynamicGridView openSubscribed(R2KCKPaperActivity activity, Callable<Boolean> meanwhile)
			throws Exception {
		final GridView recommended = find(activity, R.id.paper_recommend_gridview);
		waitFor(() -> recommended.getChildCount() == 3);
		Field lock = LocalBroadcastManager.class.getDeclaredField("mLock");
		lock.setAccessible(true);
		synchronized (lock.get(null)) {
			activity.findViewById(R.id.rb_newspaper).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(meanwhile);
		}
		return find(activity, R.id.dynamicGridView);
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.call());
	}

	public static String id(Adapter adapter, int position) {
		return ((R2KCKPaper) adapter.getItem(position)).id;
	}

	/** A view of a tab's fragment, once the fragment is there. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(R2KCKPaperActivity activity, int id) throws Exception {
		waitFor(() -> activity.findViewById(id) != null);
		return (T) activity.findViewById(id);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void theScreenFindsItsServerByDiscoveryAndRegistration() throws Exception {
		R2KCKConnecterInfo.getInstance().setServerIp(null);
		R2KCKPaperActivity activity = launch("reader");
		final GridView recommended = find(activity, R.id.paper_recommend_gridview);
		waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 3);
		String base = server().getBaseUrl();
		assertEquals(base.substring(0, base.length() - 1), R2KCKConnecterInfo.getInstance().getServerIp());
	}

	@Test
	public void subscribeUnsubscribeCategoriesAndSearch() throws Exception {
		// guest has subscribed to nothing
		final R2KCKPaperActivity activity = launch("guest");
		final GridView recommended = find(activity, R.id.paper_recommend_gridview);
		waitFor(() -> recommended.getChildCount() == 3);
		// subscribe 江南晚报 from the recommended grid; the answer comes after the subscribed tab
		// opened, before its grid is filled by the local broadcast
		recommended.getChildAt(1).findViewById(R.id.subscription_img).performClick();
		final R2KCKDynamicGridView subscribed = openSubscribed(activity,
				() -> recommended.getChildAt(1).findViewById(R.id.paper_subscribed).getVisibility() == View.VISIBLE);
		waitFor(() -> subscribed.getChildCount() == 1);
		assertEquals("p02", id(subscribed.getAdapter(), 0));
		// a long press shows the delete icons; the icon unsubscribes
		subscribed.getOnItemLongClickListener().onItemLongClick(subscribed, subscribed.getChildAt(0), 0, 0);
		touch(subscribed, MotionEvent.ACTION_UP, 10, 10);
		waitFor(() -> subscribed.getChildAt(0).findViewById(R.id.item_delete).getVisibility() == View.VISIBLE);
		subscribed.getChildAt(0).findViewById(R.id.item_delete).performClick();
		waitFor(() -> subscribed.getAdapter().getCount() == 0);

		// categories: the subjects, then the papers of one
		activity.findViewById(R.id.rb_sort).performClick();
		final GridView sorts = find(activity, R.id.sort_gridview);
		waitFor(() -> sorts.getChildCount() == 3);
		sorts.performItemClick(sorts.getChildAt(1), 1, 1);
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("SortType") != null);
		final GridView category = (GridView) activity.getFragmentManager().findFragmentByTag("SortType").getView()
				.findViewById(R.id.paper_recommend_gridview);
		waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 1);
		assertEquals("p02", id(category.getAdapter(), 0));

		// search by a word of the name
		activity.findViewById(R.id.rb_search).performClick();
		final GridView results = find(activity, R.id.paper_search_result);
		activity.search_edit.setText("法制");
		activity.search_edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		assertEquals("p03", id(results.getAdapter(), 0));

		// the phone is turned: the screen is built again and the category loads the same subject
		controller.recreate();
		final GridView again = (GridView) controller.get().getFragmentManager().findFragmentByTag("SortType").getView()
				.findViewById(R.id.paper_recommend_gridview);
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
		assertEquals("p02", id(again.getAdapter(), 0));
	}

	@Test
	public void theOrderDraggedInTheSubscribedGridIsKept() throws Exception {
		R2KCKPaperActivity activity = launch("reader");
		final GridView recommended = find(activity, R.id.paper_recommend_gridview);
		waitFor(() -> recommended.getChildCount() == 3);
		recommended.getChildAt(1).findViewById(R.id.subscription_img).performClick();
		waitFor(() -> recommended.getChildAt(1).findViewById(R.id.paper_subscribed).getVisibility() == View.VISIBLE);
		final R2KCKDynamicGridView grid = openSubscribed(activity, () -> true);
		waitFor(() -> grid.getChildCount() >= 2 && "p02".equals(id(grid.getAdapter(), grid.getChildCount() - 1)));
		// a long press lifts the last paper; let go over the first cell, it comes first
		final int last = grid.getChildCount() - 1;
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(last), last, 0);
		View first = grid.getChildAt(0);
		float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		touch(grid, MotionEvent.ACTION_MOVE, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
		assertEquals("p02", id(grid.getAdapter(), 0));

		// the order outlives the screen
		controller.pause().stop().destroy();
		final R2KCKDynamicGridView again = openSubscribed(launch("reader"), () -> true);
		waitFor(() -> again.getChildCount() == last + 1);
		assertEquals("p02", id(again.getAdapter(), 0));
		controller.pause().stop().destroy();
	}
}
