/*
 * Shows the user profile screen: reading time and days of use, subscribed and borrowed counts, and
 * a spinner of recently used libraries loaded from the local database. Picking a library in the
 * spinner sets the library field. The organisation switch, the login-result handler and
 * getParams_2 all read that field, so they act on the last selection. The switch and sign-out both
 * hand off to the phone app's login activity with different type extras and close this screen. A
 * QR scan result and a handler message route to the book or paper screens. Several paths set the
 * shared R2KCKBookInfo.firstLogin flag to true before leaving.
 */
package com.galvovex.apabi.r2kClient.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kClient.R2KCKSlidingMenuParameter;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKPaperActivity;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKPapersInfo;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kutils.Base64;
import com.galvovex.apabi.r2kutils.db.DBManager;
import com.lidroid.xutils.DbUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class R2KCKUserActivity extends Activity implements View.OnClickListener {

	private DbUtils db;
	private TextView use_time_tv, use_day_tv, username_tv, borrow_news_tv,
			borrow_book_tv, scan_book_tv, scan_paper_tv;
	/**
	 * Recent libraries in database order; index i matches spinner position i because the adapter
	 * list is built from this list in the same order.
	 */
	private List<R2KCKRecentlyLibrary> libs;
	private Spinner spinner;
	private ProgressDialog dialog;
	/**
	 * Library last picked in the spinner; null until a selection is made.
	 */
	private R2KCKRecentlyLibrary library;
	/**
	 * Request code matched in onActivityResult; results with any other code are ignored.
	 */
	private final static int QRREQUEST_CODE = 55;
	/**
	 * Runs on the main thread and closes any progress dialog first. A what of -1 shows a failure
	 * toast. Any other value treats msg.obj as the new token: it stores the selected library's
	 * uid, password and that token under loginInfo, names the connector after the uid and opens
	 * the book screen on a cleared task. The success path reads library, so it expects a selection
	 * to exist.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == -1) {
				R2KCKToast.makeText(R2KCKUserActivity.this, "机构切换失败", Toast.LENGTH_SHORT).show();
			} else {
				R2KCKBookInfo.firstLogin=true;
				String token = (String) msg.obj;
				R2KCKSharedPrefrenceUtil.saveData(R2KCKUserActivity.this,
						"loginInfo", "username", library.getUid());
				R2KCKSharedPrefrenceUtil.saveData(R2KCKUserActivity.this,
						"loginInfo", "password", library.getPwd());
				R2KCKSharedPrefrenceUtil.saveData(R2KCKUserActivity.this,
						"loginInfo", "token", token);

				R2KCKConnecterInfo.getInstance().setName(library.getUid());
				R2KCKSharedPrefrenceUtil.saveConnecterInfo(R2KCKUserActivity.this);
				Intent login_intent = new Intent(R2KCKUserActivity.this,
						R2KCKNewspaperBookActivity.class);
				login_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(login_intent);
				finish();// 让该Activity失效，销毁它
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user);
		initLayout();
		// When the database or its table is missing, the spinner gets no adapter and libs stays
		// null.
		if (DBManager.getInstance() == null
				|| DBManager.getInstance().getTable() == null) {
		} else {
			libs = DBManager.getInstance().getTable()
					.getDatasAll(R2KCKRecentlyLibrary.class);
			if (libs != null && libs.size() > 0) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < libs.size(); i++) {
					list.add(libs.get(i).getOrgName());
					System.out.println("机构：" + libs.get(i).getOrgName());
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.simple_spinner_list_item, list);
				spinner.setAdapter(adapter);
			}
		}
		// Attached even when there are no libraries; with no adapter there is no selection, so
		// library stays null.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				library = libs.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Records this visit's use before the labels are filled, so the shown time and day count
		// include it.
		saveTimeAndDay();
		R2KCKSlidingMenuParameter.initSlidingMenu(this, "user", "USER");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with this request code is handled; data must then carry a type
		// extra, because type.equals is called on it.
		if (requestCode == QRREQUEST_CODE
				&& resultCode == R2KCKUserActivity.this.RESULT_OK) {
			Intent intent = new Intent();
			String type = data.getStringExtra("type");
			// A book result sets firstLogin before opening the combined newspaper-book screen; a
			// paper result opens the paper list without touching the flag.
			if (type.equals("book")) {
				R2KCKBookInfo.firstLogin=true;
				intent.setClass(R2KCKUserActivity.this, R2KCKNewspaperBookActivity.class);
			} else if (type.equals("paper")) {
				intent.setClass(R2KCKUserActivity.this, R2KCKPaperActivity.class);
			}
			// Both targets get result 1 and the scanned orgid and metaid extras, copied as given.
			intent.putExtra("result", 1);
			intent.putExtra("orgid", data.getStringExtra("orgid"));
			intent.putExtra("metaid", data.getStringExtra("metaid"));
			startActivity(intent);
			finish();
		}
	}

	private void initLayout() {
		findViewById(R.id.exit_btn).setOnClickListener(this);
		findViewById(R.id.menu_img).setOnClickListener(this);
		findViewById(R.id.ll_setting).setOnClickListener(this);
		findViewById(R.id.spinner_img).setOnClickListener(this);
		findViewById(R.id.chang_orgid).setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.spinner);
		use_day_tv = (TextView) findViewById(R.id.use_day_tv);
		use_time_tv = (TextView) findViewById(R.id.use_time_tv);
		username_tv = (TextView) findViewById(R.id.username_tv);
		// Name comes from the loginInfo preferences, or is empty when none is stored.
		String userName=R2KCKSharedPrefrenceUtil.getData(this, "loginInfo", "username","");
		if(userName!=null){
			username_tv.setText(userName);
		}
		borrow_news_tv = (TextView) findViewById(R.id.borrow_news_tv);
		// Per-user preferences file named by organisation id followed by user id, e.g. orgid "A"
		// and userid "7" give file "A7"; qrPaperNum is read from it below.
		SharedPreferences sp = getSharedPreferences(R2KCKBookInfo.orgid
				+ R2KCKBookInfo.userid, Context.MODE_PRIVATE);
		// Paper and book counts show whatever the static fields hold at the moment this screen is
		// built.
		borrow_news_tv.setText("目前已订阅 " + R2KCKPapersInfo.paperNum
				+ " 份报纸");
		borrow_book_tv = (TextView) findViewById(R.id.borrow_book_tv);
		borrow_book_tv.setText("目前已借阅 " + R2KCKBookInfo.bookNum
				+ " 本书籍");
		// Scanned-book count: the number of downloaded-book rows whose title is the scan marker
		// and whose orgidAdduserid equals orgid+userid. It stays 0 without a database.
		long qrBookNum = 0;
		DBManager bookDb = DBManager.getInstance();
		if (bookDb != null && bookDb.getTable() != null) {
			qrBookNum = bookDb.getTable().getObjectCount(
					R2KCKApabiDownBookInfo.class, "title", "扫码下载",
					"orgidAdduserid", R2KCKBookInfo.orgid + R2KCKBookInfo.userid);
		}
		scan_book_tv = (TextView) findViewById(R.id.scan_book_tv);
		scan_book_tv.setText("扫描借阅图书 " + qrBookNum + " 次");
		// Defaults to 0 when this user has no stored count.
		int qrPaperNum = sp.getInt("qrPaperNum", 0);
		scan_paper_tv = (TextView) findViewById(R.id.scan_news_tv);
		scan_paper_tv.setText("扫描借阅报纸 " + qrPaperNum + " 次");
	}

	/**
	 * Reads use_time and use_day from the time preferences as strings; an empty value means 0.
	 * Values of 60 or more are shown as hours to one decimal, rounded half up: 95 gives 95/60 =
	 * 1.5833…, shown as 1.6 hours, while 59 stays as 59 minutes.
	 */
	private void setTimeAndDay() {
		String user_time = R2KCKSharedPrefrenceUtil.getData(this, "time", "use_time", "");
		long time = 0;
		if (!user_time.equals("")) {
			time = Long.parseLong(user_time);
		}
		if (time / 60 > 0) {
			double mhour = time * 1.0D / 60D;
			String s = mhour + "";
			// Building the BigDecimal from the double's string form keeps the printed digits, so
			// setScale rounds the value as printed rather than its binary expansion.
			BigDecimal bd = new BigDecimal(s);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			use_time_tv.setText("阅读时长 " + bd + " 小时 ");
		} else {
			use_time_tv.setText("阅读时长 " + time + " 分");
		}
		String use_day = R2KCKSharedPrefrenceUtil.getData(this, "time", "use_day", "");
		int day = 0;
		if (!use_day.equals("")) {
			day = Integer.parseInt(use_day);
		}
		use_day_tv.setText("使用本应用 " + day + " 天");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.spinner_img) {
			// The arrow image opens the spinner's dropdown as if the spinner itself had been
			// tapped.
			spinner.performClick();
		} else if (id == R.id.chang_orgid) {
			/* 切换机构 */
			changenOrgId();
		} else if (id == R.id.ll_setting) {
			startActivity(new Intent(this, R2KCKSettingsActivity.class));
		} else if (id == R.id.menu_img) {
			R2KCKSlidingMenuParameter.menu.toggle();
		} else if (id == R.id.exit_btn) {
			// Sign out hands control to the phone app's login activity. Type 2 marks this
			// case apart from the organisation switch, which sends type 1.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName componentName = new ComponentName(
					getPackageName(),
					"com.galvovex.apabi.r2kphone.LoginActivity");
			intent.setComponent(componentName);
			intent.putExtra("type", 2);
			startActivity(intent);
			finish();
		}
	}

	private void changenOrgId() {
		// Nothing happens until a library has been selected in the spinner.
		// Choosing the current organisation only shows a toast.
		if (library == null) {
			return;
		}
		// Compares the connector's current organisation id with the selected one. A different id
		// sends type 1 with the library's org id, uid and password to the login activity and
		// closes this screen.
		if (R2KCKConnecterInfo.getInstance().getOrgId()
				.equals(library.getOrgId())) {
			R2KCKToast.makeText(this, "要切换的机构为当前机构", Toast.LENGTH_SHORT).show();
		} else {
			R2KCKBookInfo.firstLogin=true;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName componentName = new ComponentName(
					getPackageName(),
					"com.galvovex.apabi.r2kphone.LoginActivity");
			intent.setComponent(componentName);
			intent.putExtra("type", 1);
			intent.putExtra("library", library.getOrgId());
			intent.putExtra("username", library.getUid());
			intent.putExtra("password", library.getPwd());
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Builds login form fields from the selected library, with the password's platform-default
	 * bytes Base64-encoded; library must be non-null.
	 */
	private HashMap<String, String> getParams_2() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("j_username", library.getUid());
		map.put("j_password", Base64.encodeBytes((library.getPwd()).getBytes()));
		map.put("j_orgid", library.getOrgId());
		return map;
	}

	/* 保存阅读时间 */
	public void saveTimeAndDay() {
		// Saves the day and time usage and stamps open_time with R2KCKSaveUseTimeUtils.getDate(),
		// then refreshes the labels. The saves come first so the labels include them.
		Context context = R2KCKUserActivity.this;
		R2KCKSaveUseTimeUtils.saveUseDay(context);
		R2KCKSaveUseTimeUtils.saveUseTime(context);
		R2KCKSharedPrefrenceUtil.saveData(context, "time", "open_time", R2KCKSaveUseTimeUtils.getDate());
		setTimeAndDay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets firstLogin whenever this screen is destroyed, including after finish() on any of
		// the exit paths above.
		R2KCKBookInfo.firstLogin=true;
	}
}
