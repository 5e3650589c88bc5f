/*
 * Runs the book section as one activity that keeps seven book fragments in a single container and
 * switches between them by hiding every fragment and then showing one, while also setting the top
 * bar. onCreate sets firstLogin so that the first SelectionFragment call creates and adds all the
 * fragments. It then wires the views, starts a background login, deletes unfinished download rows
 * and handles any scan result in the launch intent. Scan results also come back through
 * onActivityResult; book codes queue a download and paper codes go to the paper activity. Shared
 * state lives in static fields of R2KCKBookInfo and in the shelves fragment's static handler. On
 * start the activity also moves rows and cached book files from an older table and folder layout
 * to a per-user one.
 */
package com.galvovex.apabi.r2kClient;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBaseActivity;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBaseDownloadBook;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookDetailFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookLogin;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookRecommendFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookSearchFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookShelvesAdapter;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookShelvesFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookTypeFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookTypeListFragment;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookTypeSecondFragment;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKPaperActivity;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiBookInfo;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.db.DBManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;

public class R2KCKNewspaperBookActivity extends R2KCKBaseActivity implements
		View.OnClickListener {
	private WebView webview;
	private RadioButton ra_mybook_bt, ra_type_bt, ra_recommend_bt,
			ra_search_bt;
	public ImageButton book_top_imgbtn_right, book_top_imgbtn_left;
	public EditText book_search_edittext;
	public TextView book_top_title;
	public ImageView book_searchtopbarimage_bt, category_back;
	public LinearLayout booksearch_linear;
	private Fragment bookshelvesFragment, bookrecommendFragment,
			booktypeFragment, booksearchFragment, booktypeSecondFragment,
			booktypeNextlistFragment, book_detailFragment;
	/**
	 * Must be set before the first SelectionFragment call, because every transaction is begun from
	 * it.
	 */
	FragmentManager fgManager;
	/**
	 * Category level that the category tab reopens: 2 for the root, 4 for the second level and 5
	 * for the list. SelectionFragment updates it, and onClick passes it back.
	 */
	public int booktypecheck = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newspaper_book);
		fgManager = getFragmentManager();
		// Forces the next SelectionFragment call to create and add the fragments. onBackPressed
		// sets it again before finishing, so a new instance rebuilds them.
		R2KCKBookInfo.firstLogin = true;
		// Index -1 matches no case, so only the creation step runs and nothing is shown. The
		// SelectionFragment(1) that Initview reaches through defaultCheck then hides all the new
		// fragments and shows the recommendations.
		SelectionFragment(-1);
		Initview();
		R2KCKMenuParameter.getData(getIntent(), getApplicationContext());
		// Runs on its own thread and reports to the static handlers of the shelves fragment and
		// its adapter.
		login();
		// Cases 4 and 5 of SelectionFragment read preferences through this static field. The
		// earlier calls in onCreate only use indexes -1 and 1, which do not touch it.
		R2KCKBookInfo.activity = this;
		R2KCKSlidingMenuParameter.initSlidingMenu(this, "bookreading",
				"BOOK");
		// Deletes rows for unfinished downloads before Downbook may queue a new one.
		chushihua();
		// The launch intent can carry a scan result itself; Downbook ignores it unless its
		// "result" extra is 1.
		Downbook(getIntent());
		checkUpdate();
	}

	private void login() {
		R2KCKBookInfo.beforeDown = 0;
		R2KCKBookLogin loginTask = new R2KCKBookLogin(
				R2KCKBookShelvesFragment.bookShlvesHandler,
				R2KCKBookShelvesAdapter.bookShlvesHandler, "");
		Thread loginThread = new Thread(loginTask);
		loginThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the QR request with RESULT_OK. The "type" extra selects the path: a book
		// reuses Downbook, and a paper forwards orgid and metaid to the paper activity with result
		// 1, then closes this activity.
		if (requestCode == R2KCKBookInfo.QRREQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			String type = data.getStringExtra("type");
			if (type.equals("book")) {
				Downbook(data);
			} else if (type.equals("paper")) {
				Intent intent = new Intent(R2KCKNewspaperBookActivity.this,
						R2KCKPaperActivity.class);
				intent.putExtra("result", 1);
				intent.putExtra("orgid", data.getStringExtra("orgid"));
				intent.putExtra("metaid", data.getStringExtra("metaid"));
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * 初始化控件
	 */
	public void Initview() {
		// complete_title is stored in a static field so that SelectionFragment and other classes
		// can reach it. defaultCheck at the end needs every view found first.
		category_back = (ImageView) findViewById(R.id.category_back);
		ra_mybook_bt = (RadioButton) findViewById(R.id.rb_newspaper);
		ra_recommend_bt = (RadioButton) findViewById(R.id.rb_recommend);
		ra_type_bt = (RadioButton) findViewById(R.id.rb_sort);
		ra_search_bt = (RadioButton) findViewById(R.id.rb_search);
		book_search_edittext = (EditText) findViewById(R.id.search_top_edit);
		book_top_imgbtn_right = (ImageButton) findViewById(R.id.paper_imgbtn_right);
		book_top_imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
		book_top_title = (TextView) findViewById(R.id.text_title);
		booksearch_linear = (LinearLayout) findViewById(R.id.searchbar);
		book_searchtopbarimage_bt = (ImageView) findViewById(R.id.search_top_delete_btn);
		R2KCKBookInfo.complete_title = (TextView) findViewById(R.id.complete_title);
		ra_mybook_bt.setOnClickListener(this);
		ra_recommend_bt.setOnClickListener(this);
		ra_type_bt.setOnClickListener(this);
		ra_search_bt.setOnClickListener(this);
		book_top_imgbtn_left.setOnClickListener(this);
		category_back.setOnClickListener(this);
		R2KCKBookInfo.complete_title.setOnClickListener(this);
		defaultCheck();
	}

	/**
	 * 根据RadioButton的监听判定当前RadioButton是否被选中来加载Fragment
	 */
	public void SelectionFragment(int index) {
		// Index codes: 0 shelves, 1 recommendations, 2 category root, 3 search, 4 second category
		// level, 5 category list, 6 book detail. Root tabs show the menu button on the left, and
		// nested pages show category_back instead.
		FragmentTransaction transaction = fgManager.beginTransaction();
		hideFragments(transaction);
		// Runs once per firstLogin. All seven fragments are added to the same container, and later
		// calls only hide or show them.
		if (R2KCKBookInfo.firstLogin) {
			bookshelvesFragment = new R2KCKBookShelvesFragment();
			bookrecommendFragment = new R2KCKBookRecommendFragment();
			booktypeFragment = new R2KCKBookTypeFragment();
			booksearchFragment = new R2KCKBookSearchFragment();
			booktypeSecondFragment = new R2KCKBookTypeSecondFragment();
			booktypeNextlistFragment = new R2KCKBookTypeListFragment();
			book_detailFragment = new R2KCKBookDetailFragment();
			transaction.add(R.id.show_fragment, bookshelvesFragment);
			transaction.add(R.id.show_fragment, bookrecommendFragment);
			transaction.add(R.id.show_fragment, booktypeFragment);
			transaction.add(R.id.show_fragment, booksearchFragment);
			transaction.add(R.id.show_fragment, booktypeSecondFragment);
			transaction.add(R.id.show_fragment, booktypeNextlistFragment);
			transaction.add(R.id.show_fragment, book_detailFragment);
			R2KCKBookInfo.firstLogin = false;
		}
		switch (index) {
		case 0:
			// The shelves page shows the "complete" title only while the shelves are in delete
			// mode.
			if (R2KCKBookInfo.isShowDelete) {
				R2KCKBookInfo.complete_title.setVisibility(View.VISIBLE);
			} else {
				R2KCKBookInfo.complete_title.setVisibility(View.GONE);
			}
			book_top_imgbtn_left.setVisibility(View.VISIBLE);
			category_back.setVisibility(View.GONE);
			book_top_imgbtn_right.setVisibility(View.GONE);
			book_top_title.setText("我的图书");
			book_top_title.setVisibility(View.VISIBLE);
			booksearch_linear.setVisibility(View.GONE);
			transaction.show(bookshelvesFragment);
			break;
		case 1:
			book_top_imgbtn_left.setVisibility(View.VISIBLE);
			category_back.setVisibility(View.GONE);
			book_top_imgbtn_right.setVisibility(View.GONE);
			book_top_title.setText("图书推荐");
			book_top_title.setVisibility(View.VISIBLE);
			booksearch_linear.setVisibility(View.GONE);
			R2KCKBookInfo.complete_title.setVisibility(View.GONE);
			transaction.show(bookrecommendFragment);
			break;
		case 2:
			book_top_title.setText("分类");
			category_back.setVisibility(View.GONE);
			book_top_title.setVisibility(View.VISIBLE);
			book_top_imgbtn_left.setVisibility(View.VISIBLE);
			book_top_imgbtn_right.setVisibility(View.GONE);
			booksearch_linear.setVisibility(View.GONE);
			R2KCKBookInfo.complete_title.setVisibility(View.GONE);
			transaction.show(booktypeFragment);
			booktypecheck = 2;
			break;
		case 3:
			book_top_imgbtn_left.setVisibility(View.VISIBLE);
			category_back.setVisibility(View.GONE);
			book_top_title.setVisibility(View.GONE);
			book_top_imgbtn_left.setVisibility(View.VISIBLE);
			book_top_imgbtn_right.setVisibility(View.VISIBLE);
			// Only the search page shows the right button, using the search icon beside the search
			// bar.
			book_top_imgbtn_right
					.setBackgroundResource(R.drawable.menu_search);
			booksearch_linear.setVisibility(View.VISIBLE);
			R2KCKBookInfo.complete_title.setVisibility(View.GONE);
			transaction.show(booksearchFragment);
			break;
		case 4:
			// The title comes from the "bookfirsttype" preferences and falls back to "分类" when no
			// name is stored. This depends on R2KCKBookInfo.activity being set.
			SharedPreferences firstsp = R2KCKBookInfo.activity
					.getSharedPreferences("bookfirsttype",
							Activity.MODE_PRIVATE);
			String textfirst = firstsp.getString(
					"book_type_name", "分类");
			book_top_title.setText(textfirst);
			book_top_title.setVisibility(View.VISIBLE);
			book_top_imgbtn_left.setVisibility(View.GONE);
			category_back.setVisibility(View.VISIBLE);
			book_top_imgbtn_right.setVisibility(View.GONE);
			booksearch_linear.setVisibility(View.GONE);
			R2KCKBookInfo.complete_title.setVisibility(View.GONE);
			transaction.show(booktypeSecondFragment);
			booktypecheck = 4;
			break;
		case 5:
			SharedPreferences secondsp = R2KCKBookInfo.activity
					.getSharedPreferences("booktype", Activity.MODE_PRIVATE);
			String text = secondsp.getString("book_type_name",
					"分类");
			book_top_title.setText(text);
			transaction.show(booktypeNextlistFragment);
			booktypecheck = 5;
			book_top_title.setVisibility(View.VISIBLE);
			book_top_imgbtn_left.setVisibility(View.VISIBLE);
			R2KCKBookInfo.complete_title.setVisibility(View.GONE);
			book_top_imgbtn_left.setVisibility(View.GONE);
			category_back.setVisibility(View.VISIBLE);
			book_top_imgbtn_right.setVisibility(View.GONE);
			booksearch_linear.setVisibility(View.GONE);
			break;
		case 6:
			// This reaches into the detail fragment's static layout, so the fragment's view must
			// already exist when index 6 is selected.
			R2KCKBookDetailFragment.zLinearLayout.setVisibility(View.VISIBLE);
			book_top_title.setText("图书详情");
			book_top_imgbtn_left.setVisibility(View.GONE);
			category_back.setVisibility(View.VISIBLE);
			book_top_title.setVisibility(View.VISIBLE);
			book_top_imgbtn_right.setVisibility(View.GONE);
			R2KCKBookInfo.complete_title.setVisibility(View.GONE);
			booksearch_linear.setVisibility(View.GONE);
			// Each detail field is read from the "bookDetail" preferences with a placeholder
			// default. The cover URL defaults to an empty string.
			SharedPreferences sp = getSharedPreferences("bookDetail",
					Activity.MODE_PRIVATE);
			String book_detail_title = sp.getString("book_detail_title",
					"图书名字");
			String book_detail_bookid = sp.getString("book_detail_bookid",
					"图书id");
			String book_detail_publisher = sp.getString("book_detail_publisher",
					"图书出版社");
			String book_detail_creator = sp.getString("book_detail_creator",
					"图书作者");
			String book_detail_publishDate = sp.getString(
					"book_detail_publishDate", "图书出版日期");
			String book_detail_abstractInfo = sp.getString(
					"book_detail_abstractInfo", "图书简介");
			String book_detail_coverUrl = sp.getString("book_detail_coverUrl",
					"");
			((R2KCKBookDetailFragment) book_detailFragment).updataUI(
					book_detail_bookid, book_detail_title, book_detail_title,
					book_detail_coverUrl, book_detail_abstractInfo,
					book_detail_publishDate, book_detail_publisher,
					book_detail_creator);
			transaction.show(book_detailFragment);
			break;
		default:
			break;
		}

		/**
		 * 以下为当退到当前活动时其他的隐藏
		 */
		if (index == 0 || index == 1
				|| index == 2 || index == 3
				|| index == 4
				|| index == 5) {
			// For indexes 0 to 5 the detail fragment is hidden again in this transaction. For 6 it
			// stays shown, and for -1 nothing is hidden here.
			transaction.hide(book_detailFragment);
		}
		// The add, hide and show steps are applied together by this one commit.
		transaction.commit();
	}

	/**
	 * 在事务开始时隐藏所有已创建的 Fragment
	 * 
	 * @param transaction
	 *            Fragment 事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks only matter on the first call, before the fragments exist. After that
		// all seven fields are set.
		if (bookshelvesFragment != null) {
			transaction.hide(bookshelvesFragment);
		}
		if (bookrecommendFragment != null) {
			transaction.hide(bookrecommendFragment);
		}
		if (booktypeFragment != null) {
			transaction.hide(booktypeFragment);
		}
		if (booksearchFragment != null) {
			transaction.hide(booksearchFragment);
		}
		if (booktypeSecondFragment != null) {
			transaction.hide(booktypeSecondFragment);
		}
		if (booktypeNextlistFragment != null) {
			transaction.hide(booktypeNextlistFragment);
		}
		if (book_detailFragment != null) {
			transaction.hide(book_detailFragment);
		}
	}

	/**
	 * 被调用时分组默认状态的选择方法
	 */
	public void defaultCheck() {
		// SelectionFragment(1) already sets the same top bar state, so the setters below leave it
		// as case 1 did. The extra steps are the tab labels and checking the recommend button.
		SelectionFragment(1);// 默认加载推荐
		ra_mybook_bt.setText("我的图书");
		ra_recommend_bt.setText("推荐");
		ra_type_bt.setText("分类");
		ra_search_bt.setText("搜索");
		book_top_imgbtn_left.setVisibility(View.VISIBLE);
		category_back.setVisibility(View.GONE);
		book_top_imgbtn_right.setVisibility(View.GONE);
		book_top_title.setText("图书推荐");
		book_top_title.setVisibility(View.VISIBLE);
		booksearch_linear.setVisibility(View.GONE);
		ra_recommend_bt.setChecked(true);// 推荐被选中
	}

	@Override
	public void onClick(View v) {
		// Tab buttons map to SelectionFragment indexes. category_back walks up the category
		// levels, and the left button toggles the sliding menu.
		int viewID = v.getId();
		if (viewID == R.id.rb_newspaper) {// 我的图书被点击
			SelectionFragment(0);
		} else if (viewID == R.id.rb_recommend) {// 推荐被点击
			SelectionFragment(1);
		} else if (viewID == R.id.rb_sort) {// 分类被点击
			// Tapping the category tab while any category level is visible does nothing, so the
			// current level stays. Otherwise the tab returns to the last level; for example,
			// leaving level 5 for search and tapping the tab again calls SelectionFragment(5).
			if ((booktypeFragment == null || !booktypeFragment.isVisible())
					&& (booktypeSecondFragment == null || !booktypeSecondFragment
							.isVisible())
					&& (booktypeNextlistFragment == null || !booktypeNextlistFragment
							.isVisible())) {
				SelectionFragment(booktypecheck);
			}
		} else if (viewID == R.id.rb_search) {// 搜索被点击
			SelectionFragment(3);
		} else if (viewID == R.id.category_back) {// 返回上一层
			// Steps up one level: list (5) to second level (4), second level to root (2), and
			// detail to R2KCKBookInfo.bookDetail_back.
			if (booktypeNextlistFragment != null
					&& booktypeNextlistFragment.isVisible()) {
				SelectionFragment(4);
			} else if (booktypeSecondFragment != null
					&& booktypeSecondFragment.isVisible()) {
				SelectionFragment(2);
			} else if (book_detailFragment != null
					&& book_detailFragment.isVisible()) {
				SelectionFragment(R2KCKBookInfo.bookDetail_back);
			}
		} else if (viewID == R.id.imgbtn_left) {
			R2KCKSlidingMenuParameter.menu.toggle();
		} else if (viewID == R.id.complete_title && R2KCKBookInfo.isShowDelete) {
			R2KCKBookInfo.isShowDelete = false;
			R2KCKBookShelvesAdapter
					.setIsShowDelete(R2KCKBookInfo.isShowDelete);
		} else {
			// Reached by any other view with this listener, including complete_title outside
			// delete mode.
			Toast.makeText(getApplicationContext(),
					R2KCKBookInfo.SYSTEM_ERROR, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// The order of checks decides what back does: leave the nested category levels first, then
		// shelves delete mode, then book detail, and finish only when none of these apply.
		if (booktypeNextlistFragment != null
				&& booktypeNextlistFragment.isVisible()) {
			SelectionFragment(4);
		} else if (booktypeSecondFragment != null
				&& booktypeSecondFragment.isVisible()) {
			SelectionFragment(2);
		} else if (bookshelvesFragment != null
				&& bookshelvesFragment.isVisible()
				&& R2KCKBookInfo.isShowDelete == true) {
			R2KCKBookInfo.isShowDelete = false;
			R2KCKBookShelvesAdapter.setIsShowDelete(R2KCKBookInfo.isShowDelete);
		} else if (book_detailFragment != null
				&& book_detailFragment.isVisible()) {
			SelectionFragment(R2KCKBookInfo.bookDetail_back);
		} else if (webview != null && webview.canGoBack()) {
			webview.goBack();
		} else {
			// Resets the flag so that the next instance of the activity recreates its fragments.
			R2KCKBookInfo.firstLogin = true;
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * 扫一扫下载
	 * 
	 * @param data
	 *            request result
	 */
	public void Downbook(Intent data) {
		// Only a "result" extra of 1 counts as a scan result; the default 0 skips everything.
		int exits = data.getIntExtra("result", 0);
		if (exits == 1) {
			// Switches to the shelves tab first, where the download will appear.
			SelectionFragment(0);
			ra_mybook_bt.setChecked(true);
			String book_id = data.getStringExtra("metaid");
			// Drops the first seven characters of metaid; for example "abcdefg42" becomes "42".
			book_id = book_id.substring(7, book_id.length());
			String org_id = data.getStringExtra("orgid");
			// A code from another organisation only shows a toast and queues nothing.
			if (!org_id.equals(R2KCKApabiProtocal.orgID)) {
				R2KCKToast.makeText(R2KCKNewspaperBookActivity.this,
						R2KCKBookInfo.GET_WRONG_ORGID, Toast.LENGTH_SHORT)
						.show();
			} else {
				R2KCKBookInfo.bookID = book_id;
				// ExeccuteBook queries by R2KCKBookInfo.bookID, so the assignment just above must
				// come first.
				R2KCKApabiDownBookInfo book = ExeccuteBook();
				if (book != null) {
					R2KCKToast.makeText(R2KCKNewspaperBookActivity.this,
							R2KCKBookInfo.AFTER_DOWNLOAD_BOOK,
							Toast.LENGTH_SHORT).show();
				} else {
					Log.i("loh", R2KCKBookInfo.bookID);
					// Static markers describing this download, which other book classes read.
					R2KCKBookInfo.beforeDown = 1;
					R2KCKBookInfo.bookTitle = "扫码下载";
					R2KCKBookInfo.downloadfrom = 2;
					R2KCKToast.makeText(R2KCKNewspaperBookActivity.this,
							R2KCKBookInfo.DOING_DOWNLOAD_BOOK,
							Toast.LENGTH_SHORT).show();
					// Copied into finals so that the thread adds the values as they were here,
					// even if the static fields change meanwhile.
					final String addBookID = R2KCKBookInfo.bookID;
					final String addBookTitle = R2KCKBookInfo.bookTitle;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Inserts the download row off the UI thread, then sends message 1 to
							// the shelves handler.
							DBManager db = DBManager.getInstance();
							if (db != null) {
								if (db.getTable() != null) {
									db.getTable().add(
											R2KCKBaseDownloadBook.getBookInfo(
													addBookID,
													addBookTitle));
									R2KCKBookShelvesFragment.bookShlvesHandler
											.sendEmptyMessage(1);
								}
							}
						}
					}).start();
					// Message 19 with the book id is sent at once from this thread, so it may
					// reach the handler before or after the insert thread's message 1.
					Message message = new Message();
					message.obj = R2KCKBookInfo.bookID;
					message.what = 19;
					R2KCKBookShelvesFragment.bookShlvesHandler
							.sendMessage(message);
				}
			}
		}
	}

	/**
	 * 执行查询book是否下载
	 */
	private R2KCKApabiDownBookInfo ExeccuteBook() {
		// Finds a downloaded row whose orgidAdduserid equals orgid followed by userid (orgid "A"
		// and userid "7" give "A7") and whose fileUID equals the URL-encoded bookID. It returns
		// null when DBManager or its table is unavailable.
		DBManager db = DBManager.getInstance();
		R2KCKApabiDownBookInfo book = null;
		if (db != null) {
			if (db.getTable() != null) {
				book = (R2KCKApabiDownBookInfo) db
						.getTable()
						.getbooks(
								R2KCKApabiDownBookInfo.class,
								"orgidAdduserid",
								new StringBuilder(String.valueOf(R2KCKBookInfo.orgid))
										.append(R2KCKBookInfo.userid)
										.toString(),
								"=",
								"fileUID",
								URLEncoder.encode(R2KCKBookInfo.bookID),
								"=");
			}
		}
		return book;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Runs only while the old R2KCKApabiBookInfo table exists. The thread copies each old row into
	 * the new format, keeping fileUID, title and completed, then drops the old table, so later
	 * starts skip this block. It then copies the cached book files into a per-user folder.
	 */
	private void checkUpdate() {
		DBManager db = DBManager.getInstance();
		if (db != null) {
			if (db.exitsTable(R2KCKApabiBookInfo.class)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						DBManager db = DBManager.getInstance();
						if (db != null) {
							if (db.getTable() != null) {
								List<R2KCKApabiBookInfo> old_book_list = db
										.getTable().getDatasAll(
												R2KCKApabiBookInfo.class);
								if (old_book_list != null) {
									for (int i = 0; i < old_book_list.size(); i++) {
										if (db.getTable() != null) {
											db.getTable()
													.add(R2KCKBaseDownloadBook
															.getBookInfo_move(
																	old_book_list
																			.get(i)
																			.getFileUID(),
																	old_book_list
																			.get(i)
																			.getTitle(),
																	old_book_list
																			.get(i)
																			.getCompleted()));
										}
									}
								}
							}
							db.dropTable(R2KCKApabiBookInfo.class);
						}
						// With cache path P, orgid "A" and userid "7", this builds P + "A7/books".
						// The old folder is P + "books".
						String newPath = new StringBuilder(String.valueOf(
								FileUtil.getCacheBooksInternalPath())).append(
								R2KCKBookInfo.orgid).append(R2KCKBookInfo.userid)
								.append("/").append("books").toString();
						FileUtil.checkDir(newPath);
						String oldPath = new StringBuilder(String.valueOf(
								FileUtil.getCacheBooksInternalPath()))
								.append("books").toString();
						FileUtil.checkDir(oldPath);
						// The files are copied, and the old folder is left in place.
						main_copy(oldPath, newPath);
					}
				}).start();
			}
		}
	}

	/**
	 * Copies each entry of fl into file recursively. Files are rewritten under the same name, and
	 * directories are recreated and descended into. An exception on one file is printed and the
	 * loop moves on to the next entry.
	 */
	public void copy(File[] fl, File file) {
		if (!file.exists()) {
			file.mkdir();
		}
		for (int i = 0; i < fl.length; i++) {
			if (fl[i].isFile()) {
				try {
					FileInputStream fis = new FileInputStream(fl[i]);
					FileOutputStream out = new FileOutputStream(new File(
							new StringBuilder(String.valueOf(file.getPath()))
									.append(File.separator)
									.append(fl[i].getName()).toString()));
					int count = fis.available();
					byte[] data = new byte[count];
					if (fis.read(data) != -1) {
						out.write(data);
					}
					out.close();
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fl[i].isDirectory()) {
				File des = new File(new StringBuilder(String.valueOf(file
						.getPath())).append(File.separator)
						.append(fl[i].getName()).toString());
				des.mkdir();
				copy(fl[i].listFiles(), des);
			}
		}

	}

	/**
	 * Copies only when the source is an existing directory. Either outcome is just printed to
	 * standard output.
	 */
	public void main_copy(String sourFolder, String desFolder) {

		File sourFile = new File(sourFolder);
		if (sourFile.isDirectory() && sourFile.exists()) {
			File desFile = new File(desFolder);
			desFile.mkdir();
			copy(sourFile.listFiles(), desFile);
			System.out.println("文件夹复制成功！");
		} else {
			System.out.println("源文件夹不存在");
		}
	}
	
	/**
	 * Deletes every download row whose completed column is "0", so downloads left unfinished by an
	 * earlier run do not remain on the shelves.
	 */
	private void chushihua() {
		DBManager db = DBManager.getInstance();
		if (db != null) {
			if (db.getTable() != null) {
				List<R2KCKApabiDownBookInfo> books = db.getTable().getDatasAll(R2KCKApabiDownBookInfo.class, "completed", "0", "=");
				if (books != null) {
					for (int i = 0; i < books.size(); i++) {
						R2KCKApabiDownBookInfo book = books.get(i);
						if (book != null) {
							db.getTable().del(book);
						}
					}
				}
			}
		}
	}
}
