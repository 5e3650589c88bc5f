/*
 * Drives R2KCKNewspaperBookActivity under Robolectric against StandInServer: the sliding menu, the
 * recommended and category lists, search, shelf deletion, borrowing, the user and settings
 * screens, switching library and handing on scan results. Each test builds the activity through
 * launch() or signIn(), which pass the menu and user extras that MainActivity or the login would
 * give. The screens load over the network on other threads, so tests poll with waitFor, which also
 * runs the main looper. The fragments and R2KCKBookInfo keep their lists and flags in static
 * fields, which the assertions read directly and which setUp partly resets.
 */
package com.galvovex.apabi.r2kClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.GridView;
import android.widget.ToggleButton;
import android.view.View;
import java.io.File;
import java.util.Arrays;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBaseDownloadBook;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookShelvesFragment;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.user.R2KCKAboutActivity;
import com.galvovex.apabi.r2kClient.user.R2KCKSettingsActivity;
import com.galvovex.apabi.r2kClient.user.R2KCKSharedPrefrenceUtil;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.db.DBManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookRecommendFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookSearchFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookTypeFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookTypeListFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookTypeSecondFragment;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKPaperActivity;
import com.galvovex.apabi.r2kClient.user.R2KCKUserActivity;
import com.galvovex.apabi.r2kphone.LoginActivity;
import com.galvovex.apabi.r2kphone.MainActivity;
import com.galvovex.apabi.r2kphone.webviewwithdialog.WebViewWithDialog;
import com.galvovex.apabi.stubserver.StandInServer;

/** The book client as the home screen's reading tile opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class R2KCKNewspaperBookActivityTest {
	/**
	 * The activity built last, by launch() or signIn(); title() and the helpers that search views
	 * read from it.
	 */
	private R2KCKNewspaperBookActivity activity;

	/**
	 * Runs before each test, so every test starts with the server running, external storage
	 * mounted and firstLogin set, whatever the test before it left behind.
	 */
	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// the phone's storage card, where the app keeps its files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process: the screen builds its fragments on its first start
		R2KCKBookInfo.firstLogin = true;
	}

	/** The extras MainActivity gives the client: menu, user (password Base64 as kept by the login) and session. */
	private R2KCKNewspaperBookActivity launch() {
		// An empty Intent has no extras, so the merge in the overload adds nothing to the default
		// bundle.
		return launch(new Intent());
	}

	private R2KCKNewspaperBookActivity launch(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), R2KCKNewspaperBookActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		Bundle bundle = new Bundle();
		// Title, Type and Url are parallel arrays, one entry per menu item; index 3 is the LINK
		// entry, whose page URL comes from the r2k.server system property.
		bundle.putStringArray("Title", new String[] { "读书", "看报", "我的", "书目检索" });
		bundle.putStringArray("Type", new String[] { "BOOK", "NEWS", "USER", "LINK" });
		bundle.putStringArray("Url", new String[] { "", "", "", System.getProperty("r2k.server") + "webpac/search.cfm" });
		bundle.putStringArray("icon", new String[] { "", "", "", "", null });
		bundle.putString("appRoot", "r2kForWuxi");
		// The password is encoded with the DEFAULT flag, which ends the text with a line break,
		// unlike the NO_WRAP value the login hands on in the library switch test.
		bundle.putStringArray("Users", new String[] { "wxxqlib", "reader", Base64.encodeToString("123456".getBytes(), Base64.DEFAULT) });
		bundle.putString("jsessionid", "");
		intent.putExtras(bundle);
		// Merged after the default bundle, so a caller's extras overwrite any key of the same name
		// and add new ones, as the scan result keys do.
		intent.putExtras(extras);
		// the phone app's login has set the connection to the library
		R2KCKConnecterInfo.getInstance().setOrgId("wxxqlib");
		// setup() runs create, start, resume and makes the window visible, so the views are laid
		// out and positions such as the title bar's bottom are already set when the tests read
		// them.
		activity = Robolectric.buildActivity(R2KCKNewspaperBookActivity.class, intent).setup().get();
		return activity;
	}

	/**
	 * Polls up to 200 times; each round sleeps 50 ms of real time, letting network threads work,
	 * then advances the main looper clock 50 ms to run what they posted, so a condition has about
	 * 10 s to hold. The last check fails the test if it never did.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.call());
	}

	/** The text of the latest toast (the client's own toast view). */
	static String toast() {
		// Null when no toast has been shown; otherwise reads the TextView with id message in the
		// toast's view, so it only gives text for toasts built with that layout.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	private TextView title() {
		return (TextView) activity.findViewById(R.id.text_title);
	}

	/**
	 * Passes the child at that position as the clicked view and the position as the id, then idles
	 * the main looper so fragment changes and started activities are visible to the next
	 * assertion.
	 */
	private static void click(ListView lv, int position) {
		lv.performItemClick(lv.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuFromTheExtrasSwitchesBetweenEntries() throws Exception {
		launch();
		// The menu is a static view on R2KCKSlidingMenuParameter, built by the activity during
		// setup.
		ListView lv = (ListView) R2KCKSlidingMenuParameter.menu.findViewById(R.id.reading_menu_lv);
		// Four rows, one per Title entry in the extras.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("图书推荐", title().getText().toString());
		// Row 3 is the LINK entry; the title switches to its menu label.
		click(lv, 3);
		assertEquals("书目检索", title().getText().toString());
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.rl_content);
		// The newest page added to the content area is its last child.
		View page = content.getChildAt(content.getChildCount() - 1);
		assertTrue(page instanceof WebViewWithDialog);
		// the page lies below the title bar, which stays in sight
		View titleBar = activity.findViewById(R.id.title_bar);
		assertTrue(titleBar.getBottom() > 0);
		assertEquals(titleBar.getBottom(), page.getTop());
		// The NEWS and USER rows open other activities; getNextStartedActivity takes each intent
		// off the queue, so the two checks see one intent each, and by the end the book screen is
		// finishing.
		click(lv, 1);
		assertEquals(R2KCKPaperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(lv, 2);
		assertEquals(R2KCKUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recommendedCategoriesAndLoadMore() throws Exception {
		launch();
		// The recommended list is loaded asynchronously; two rows means the first page from the
		// server arrived.
		waitFor(() -> R2KCKBookRecommendFragment.list.size() == 2);
		// pull up: the next page is empty and the list says so
		R2KCKBookRecommendFragment.booklistview.onScroll(null, 0, 3, 3);
		R2KCKBookRecommendFragment.booklistview.onScrollStateChanged(null, 0);
		waitFor(() -> "已经没有更多数据了".equals(toast()));
		activity.findViewById(R.id.rb_sort).performClick();
		// The category list stays null until its first load, so the check tests for null before
		// its size.
		waitFor(() -> R2KCKBookTypeFragment.list != null && R2KCKBookTypeFragment.list.size() == 2);
		click(R2KCKBookTypeFragment.mListView, 0);
		// Opening the first category shows its subcategories in a grid and takes the category's
		// name as title.
		waitFor(() -> R2KCKBookTypeSecondFragment.mGridView.getAdapter().getCount() == 2);
		assertEquals("文学", title().getText().toString());
		R2KCKBookTypeSecondFragment.mGridView.performItemClick(null, 0, 0);
		waitFor(() -> R2KCKBookTypeListFragment.list.size() == 2);
		assertEquals("小说", title().getText().toString());
		// Back from the book list returns one level, to the subcategory grid with the category
		// title.
		activity.findViewById(R.id.category_back).performClick();
		assertEquals("文学", title().getText().toString());
	}

	@Test
	public void searchByKeyAndEmptyKey() throws Exception {
		launch();
		activity.findViewById(R.id.rb_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView edit = (TextView) activity.findViewById(R.id.search_top_edit);
		edit.setText("运河");
		// The search action of the keyboard starts the search, as the user pressing its search key
		// would.
		edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> R2KCKBookSearchFragment.list.size() == 1);
		assertEquals("运河诗抄", R2KCKBookSearchFragment.list.get(0).getTitle());
		R2KCKBookSearchFragment.booksearchlistview.performItemClick(null, 0, 0);
		assertEquals("图书详情", title().getText().toString());
		// The search tab is shown again and the key cleared; the right title-bar button searches
		// with the empty key, which empties the result list.
		activity.findViewById(R.id.rb_search).performClick();
		edit.setText("");
		activity.findViewById(R.id.paper_imgbtn_right).performClick();
		waitFor(() -> "没有符合条件的图书".equals(toast()));
		assertEquals(0, R2KCKBookSearchFragment.list.size());
	}

	/**
	 * Looks up the stored download record for user reader of wxxqlib: the key column joins org id
	 * and user id ("wxxqlib" + "reader"), and the file id is matched exactly; null when no such
	 * record exists.
	 */
	private static R2KCKApabiDownBookInfo row(String id) {
		return (R2KCKApabiDownBookInfo) DBManager.getInstance().getTable().getbooks(R2KCKApabiDownBookInfo.class,
				"orgidAdduserid", "wxxqlibreader", "=", "fileUID", id, "=");
	}

	@Test
	public void detailBorrowRefusedShelfAndDelete() throws Exception {
		launch();
		// the shelf: the borrowed history, a book downloaded before can be deleted after a long press
		DBManager.getInstance().getTable().add(R2KCKBaseDownloadBook.no_add_getBookInfo("b1001", "江南旧事"));
		activity.findViewById(R.id.rb_newspaper).performClick();
		waitFor(() -> R2KCKBookShelvesFragment.mDragGridView.getCount() == 2);
		GridView grid = R2KCKBookShelvesFragment.mDragGridView;
		// A long press puts the shelf into delete mode, which shows the complete_title bar.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.complete_title).getVisibility());
		// a second tap before the shelf is refreshed deletes no other book
		grid.getChildAt(0).findViewById(R.id.bookshlvews_item_delete).performClick();
		grid.getChildAt(0).findViewById(R.id.bookshlvews_item_delete).performClick();
		// Afterwards the shelf shows exactly one book and the b1001 record is gone from the
		// database.
		waitFor(() -> grid.getCount() == 1 && row("b1001") == null);
		// detail of a recommended book and borrow: the licence is refused, the screen says so
		activity.findViewById(R.id.rb_recommend).performClick();
		waitFor(() -> R2KCKBookRecommendFragment.list.size() == 2);
		// Opens the detail page of the second recommended book, whose borrow then fails.
		R2KCKBookRecommendFragment.booklistview.performItemClick(null, 1, 1);
		assertEquals("图书详情", title().getText().toString());
		View borrow = activity.findViewById(R.id.type_book_detail_show_down_bt);
		borrow.performClick();
		// Waits for the refusal toast and for the borrow button to be shown again, ready for
		// another try.
		waitFor(() -> toast() != null && borrow.getVisibility() == View.VISIBLE);
		// A refused borrow leaves no download record behind.
		assertNull(row("b1002"));
	}

	/** The phone's login screen started by this intent: the user signs in, and the client that the login starts opens. */
	private R2KCKNewspaperBookActivity signIn(Intent toLogin, String user, String password) throws Exception {
		// The login is built from the intent it was started with, so the extras decide where the
		// sign-in leads next.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((TextView) login.findViewById(com.galvovex.apabi.r2kphone.wuxi.R.id.username_et)).setText(user);
		((TextView) login.findViewById(com.galvovex.apabi.r2kphone.wuxi.R.id.password_et)).setText(password);
		login.findViewById(com.galvovex.apabi.r2kphone.wuxi.R.id.commit_btn).performClick();
		// The intent the login started is the client's launch intent, with the user and session
		// the login put into it.
		return activity = Robolectric.buildActivity(R2KCKNewspaperBookActivity.class, started(login)).setup().get();
	}

	private static Intent started(Activity from) throws Exception {
		// peekNextStartedActivity only looks, so the wait does not use up the intent that the next
		// line takes off the queue.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The user screen, from the client's sliding menu. */
	private ActivityController<R2KCKUserActivity> userScreen() {
		// The USER row is found by its index in R2KCKBookInfo.type, the static copy of the Type
		// extras, so the helper works whatever the menu order is.
		click((ListView) R2KCKSlidingMenuParameter.menu.findViewById(R.id.reading_menu_lv), Arrays.asList(R2KCKBookInfo.type).indexOf("USER"));
		return Robolectric.buildActivity(R2KCKUserActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
	}

	@Test
	public void userSettingsAboutSwitchLibraryAndSignOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the reading tile's login to one library, then sign out and log in to another
		signIn(new Intent().putExtra("next", MainActivity.READING), "guest", "guest");
		ActivityController<R2KCKUserActivity> guest = userScreen();
		guest.get().findViewById(R.id.exit_btn).performClick();
		// Sign out goes back to a screen of the app's own package, with type 2 in its extras.
		Intent signOut = shadowOf(guest.get()).getNextStartedActivity();
		assertEquals(app.getPackageName(), signOut.getComponent().getPackageName());
		assertEquals(2, signOut.getIntExtra("type", 0));
		// The guest's user screen is torn down before the next sign-in, so it does not stay open
		// next to the second user's.
		guest.pause().stop().destroy();
		// The sign-out intent starts the login of the second user, as the app itself would.
		signIn(signOut, "reader", "123456");
		// bookNum is set once the borrowed list of the new user arrives; the user screen's count
		// line reads it.
		waitFor(() -> R2KCKBookInfo.bookNum == 2);
		R2KCKUserActivity user = userScreen().get();
		assertEquals("目前已借阅 2 本书籍", ((TextView) user.findViewById(R.id.borrow_book_tv)).getText().toString());
		// the first visit has no open time yet: nothing is counted
		assertEquals("阅读时长 0 分", ((TextView) user.findViewById(R.id.use_time_tv)).getText().toString());
		// settings: clear the paper cache, auto update off
		user.findViewById(R.id.ll_setting).performClick();
		R2KCKSettingsActivity settings = Robolectric.buildActivity(R2KCKSettingsActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		// A cached paper page, paper p01 and issue i01, that the clean action must delete.
		File page = new File(FileUtil.getCachePaperPath("p01", "i01"), "1.cebx");
		page.createNewFile();
		settings.findViewById(R.id.clean_layout).performClick();
		assertFalse(page.exists());
		assertEquals("缓存已清除", toast());
		ToggleButton auto = (ToggleButton) settings.findViewById(R.id.tgb_switch);
		// Flipping the toggle stores its new state as the text "true" or "false" under isAuto in
		// the auto_update preferences.
		auto.setChecked(!auto.isChecked());
		assertEquals(String.valueOf(auto.isChecked()), R2KCKSharedPrefrenceUtil.getData(app, "auto_update", "isAuto", ""));
		// feedback goes to the server
		settings.findViewById(R.id.suggest_layout).performClick();
		R2KCKAboutActivity about = Robolectric.buildActivity(R2KCKAboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		((TextView) about.findViewById(R.id.suggest_et)).setText("希望多些新书");
		about.findViewById(R.id.send_email).performClick();
		waitFor(() -> about.isFinishing());
		assertEquals("发送成功，感谢您对我们的支持", toast());
		// The server keeps each feedback it got; the newest ends with a bar and the text typed.
		assertTrue(StandInServer.start().getFeedback().get(StandInServer.start().getFeedback().size() - 1).endsWith("|希望多些新书"));
		// both libraries are listed; the current one stays, the other one is logged in to again
		Spinner libraries = (Spinner) user.findViewById(R.id.spinner);
		assertEquals(2, libraries.getCount());
		assertEquals("示范图书馆", libraries.getItemAtPosition(0));
		assertEquals("无锡新区图书馆", libraries.getItemAtPosition(1));
		// Position 1 is the library the user is signed in to, so asking to switch to it is refused
		// with a toast.
		libraries.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		user.findViewById(R.id.chang_orgid).performClick();
		assertEquals("要切换的机构为当前机构", toast());
		libraries.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		user.findViewById(R.id.chang_orgid).performClick();
		Intent change = shadowOf(user).getNextStartedActivity();
		assertEquals("com.galvovex.apabi.r2kphone.LoginActivity", change.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, change).setup().get();
		// The login started for the other library passes on the org id, user and NO_WRAP Base64
		// password of the earlier guest sign-in.
		assertArrayEquals(new String[] { "demolib", "guest", Base64.encodeToString("guest".getBytes(), Base64.NO_WRAP) },
				started(login).getStringArrayExtra("Users"));
	}

	@Test
	public void aScannedPaperLeavesForThePaperScreenAndTheBookScreenOpensAgain() throws Exception {
		launch();
		waitFor(() -> R2KCKBookRecommendFragment.list.size() == 2);
		R2KCKSlidingMenuParameter.menu.findViewById(R.id.reading_menu_scancode).performClick();
		ShadowActivity.IntentForResult scanning = shadowOf(activity).getNextStartedActivityForResult();
		// A scan result of type paper reaches the book screen as the scan screen would send it
		// back.
		shadowOf(activity).receiveResult(scanning.intent, Activity.RESULT_OK, new Intent().putExtra("result", 1)
				.putExtra("type", "paper").putExtra("orgid", "wxxqlib").putExtra("metaid", "metaid=p1"));
		assertTrue(activity.isFinishing());
		assertEquals(R2KCKPaperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the home screen opens the book screen again in the same process
		launch();
		// The new activity's fragment manager holds seven fragments after the second start.
		assertEquals(7, activity.getFragmentManager().getFragments().size());
		waitFor(() -> R2KCKBookRecommendFragment.list.size() == 2);
	}

	@Test
	public void scannedBookOfAnotherLibraryIsRefused() throws Exception {
		// the user screen passes a scan on like this
		launch(new Intent().putExtra("result", 1).putExtra("orgid", "demolib").putExtra("metaid", "metaid=b1002"));
		assertEquals("请登录正确的图书馆后再扫描", toast());
		// The refused book is not stored.
		assertNull(row("b1002"));
	}
}
