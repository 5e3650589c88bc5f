/*
 * Shows the pages of one newspaper period in a paging reader. A worker thread loads the period's
 * page rows from the local database, downloading them first when none are stored, and posts a
 * result code to a handler on the UI thread. That handler builds the pager and the bottom bar
 * viewer, then starts a second load whose handler passes the pages to the shared data center so
 * page images begin loading. The threads and handlers share the pages list and the ifGoBack flag;
 * back navigation sets the flag so no further load is started. Viewer and pager callbacks turn
 * page indices into pager items, halving them in landscape.
 */
package com.galvovex.apabi.r2kClient.reading.paper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.agent.R2KCKAgent;
import com.galvovex.apabi.r2kClient.download.paper.R2KCKDownloadPaperMgr;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaperPage;
import com.galvovex.apabi.r2kClient.reading.paper.controller.R2KCKDataCenter;
import com.galvovex.apabi.r2kClient.reading.paper.controller.R2KCKImageCacheMgr;
import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKViewPagerScroll;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedPicViewCell;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedPicViewer;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKPagerAdapter;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKViewPagerFixedAdapter;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPerformanceAnalyzer;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.ImageUtils;
import com.galvovex.apabi.r2kutils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class R2KCKReadingPaperActivity extends Activity implements
		R2KCKFixedPicViewer.MenuCallBack, R2KCKViewPagerScroll.ViewPagerTouchEventCallBack {
	/**
	 * Static, and passed unchanged to the data center when image loading starts.
	 */
	public static int dataStyle;
	private R2KCKFixedPicViewer viewer = null;
	private ViewGroup contentView = null;
	/**
	 * Built during field initialisation, so it is bound to the thread that creates the activity;
	 * it is also handed to the download manager.
	 */
	private PagesLoadHandler handler = new PagesLoadHandler();
	private PaperPagesLoadHandler paperPageshandler = new PaperPagesLoadHandler();
	public static final int REQUEST_CODE = 16;
	/**
	 * Static, so it is overwritten from the intent each time an instance is created.
	 */
	public static String paperId;
	public LinearLayout llContentParent;
	public String time;
	private String paperName;
	private R2KCKViewPagerScroll viewPager;
	private R2KCKPagerAdapter pagerAdapter;
	private List<R2KCKPage> pages;// 页面集合
	private DBManager paperDBInstance;
	private String logMes = "ReadingPaperActivity";
	private String periodID;
	/**
	 * Set only by onBackPressed; each worker thread checks it before querying or downloading, and
	 * the handlers check it before acting.
	 */
	private boolean ifGoBack = false;
	private R2KCKDownloadPaperMgr dm;
	List<R2KCKPaperPage> objs;

	/**
	 * Filled by the global layout listener once the content container has been measured.
	 */
	private int mHeaderViewWidth;

	private int mHeaderViewHeight;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FileUtil.initFileDir();
		// Runs before the viewer is built, because the viewer reads time and paperName.
		initParams();
		contentView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.fixed_viewer_layout, null);
		initBottomBarView();
		setContentView(contentView);
		loadDatas();
	}

	// 绑定底部控制条控件
	private void initBottomBarView() {
		viewer = getViewer(0);
		viewer.setPublishedTime(time);
		viewer.setPaperName(paperName);
		viewer.setMenuCallBack(this);
		contentView.addView(viewer.getLayoutContent());
	}

	// 获取参数，初始化参数
	private void initParams() {
		paperDBInstance = DBManager.getInstance();
		// All four values come from the launching intent's extras, so the intent must carry a
		// bundle with these keys.
		paperId = getIntent().getExtras().getString("paperId");
		periodID = getIntent().getExtras().getString("periodId");
		time = getIntent().getExtras().getString("periodTime");
		paperName = getIntent().getExtras().getString("papername");
		dm = new R2KCKDownloadPaperMgr(this, handler);
		dm.setPeriodID(periodID);
	}

	private R2KCKFixedPicViewer getViewer(int type) {
		return new R2KCKFixedPicViewer(this, type);
	}

	/**
	 * 页面销毁执行的一些操作
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.i(logMes, "报纸阅读Activity-------->onDestroy()  ");
		// Resets the shared last position, so the next reader opens at the first page.
		R2KCKFixedPicViewer.lastPosition = 0;
		destory();
	}

	// 加载数据，获得版面集合
	private void loadDatas() {
		// The database query and any download block, so they run off the UI thread.
		new Thread(new PagesLoadThread()).start();
		Log.i(logMes, "PagesLoadThread() 开启");
	}

	private class PagesLoadThread implements Runnable {
		public void run() {
			if (!ifGoBack) {
				Message msg = getPages();
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Builds a new pages list on each call, so callers read the pages field only after it returns.
	 * If the query finds rows, they are copied without downloading: with 4 stored rows, pages
	 * holds 4 entries and what is 0. Otherwise a download is attempted and the query is repeated.
	 */
	private Message getPages() {
		pages = new ArrayList<R2KCKPage>();
		objs = paperDBInstance.getTable().getDatasAll(R2KCKPaperPage.class,
				"periodId", periodID, "=");
		Message msg = Message.obtain();
		if (objs == null || objs.size() == 0) {
			// Blocks the calling thread until the download manager reports success or failure.
			boolean isSuccess = dm.downloadPaper();
			if (isSuccess) {
				objs = paperDBInstance.getTable().getDatasAll(
						R2KCKPaperPage.class, "periodId", periodID, "=");
				for (Object obj : objs) {
					R2KCKPaperPage page = (R2KCKPaperPage) obj;
					pages.add(page);
				}
				if (objs.size() > 0) {
					// 说明有报纸信息
					msg.what = 0;
				} else {
					// 执行后还是没有报纸
					msg.what = -1;
				}
				return msg;
			} else {
				// 更新失败
				msg.what = -1;
				return msg;
			}
		} else {
			for(Object obj:objs){
				pages.add((R2KCKPage)obj);
			}
			// On this branch objs is non-empty, so the result is 0.
			msg.what = objs.size() > 0 ? 0 : -1;

		}
		return msg;
	}

	// 界面的消息句柄
	@SuppressLint("HandlerLeak")
	private class PagesLoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ifGoBack) {
				finish();
			}
			// A result of -1 means the download failed or still produced no rows.
			if (msg.what == -1) {
				// 当前页面直接显示没有相应的资源
				toastShow("暂时没有相应的资源");
				Log.i(logMes, "暂时没有相应的资源");
				finish();
			} else {
				llContentParent = (LinearLayout) contentView
						.findViewById(R.id.view_parent);

				// onGlobalLayout runs on every layout pass. The listener removes itself only after
				// both dimensions are positive, so a zero-sized first pass keeps it registered.
				llContentParent.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// getting width & height of
								// the layout after it has
								// been drawn
								// will be called multiple
								// times
								mHeaderViewHeight = llContentParent.getHeight();
								mHeaderViewWidth = llContentParent.getWidth();
								if (mHeaderViewHeight > 0 && mHeaderViewWidth > 0) {
									llContentParent.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								}
							}
						});
				// 设置阅读器的滚动类
				viewPager = new R2KCKViewPagerScroll(
						R2KCKReadingPaperActivity.this, true);
				viewPager
						.setViewPagerTouchEventCallBack(R2KCKReadingPaperActivity.this);
				viewPager.setDeriction(2);
				int totalNum = pages.size();
				if (totalNum == 0) {
					toastShow("暂时没有报纸版面");
					Log.i(logMes, "OnGlobalLayoutListener----->  "
							+ pages.size());
					return;
				}
				// The last argument is true when the page count is odd. For example, 5 pages give
				// true and 4 give false.
				pagerAdapter = new R2KCKViewPagerFixedAdapter(
						R2KCKReadingPaperActivity.this, totalNum,
						llContentParent.getWidth(),
						llContentParent.getHeight(), isLandscape(),
						pages.size() % 2 == 0 ? false : true);
				viewPager.setAdapter(pagerAdapter);
				llContentParent.addView(viewPager);
				viewPager.setCurrentItem(0);

				viewer.setPages(pages);
				viewer.setPaperId(paperId);
				viewer.setPeriodID(periodID);
				viewer.open();
				// Runs getPages a second time. The rows now exist locally, so no download happens,
				// but the pages field is replaced by a new list.
				new Thread(new PaperPagesLoadThread()).start();
				Log.i(logMes, " PaperPagesLoadThread() 开启");
			}
		}
	}

	// 当前线程加载报纸的版面内容
	private class PaperPagesLoadThread implements Runnable {
		public void run() {
			// Starts the performance analyzer before the second page load.
			R2KCKPerformanceAnalyzer.getInstance().start();
			if (!ifGoBack) {
				Message msg = getPages();
				paperPageshandler.sendMessage(msg);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class PaperPagesLoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ifGoBack) {
				finish();
			}
			if (msg.what == -1) {
				toastShow("没有相应的资源");
				finish();
			} else {
				// The data center sends its page updates to this pager.
				R2KCKDataCenter.getInstance().setUiUpdater(viewPager);
				if (!ifGoBack) {
					// 调用数据管理器的开始加载的方法
					R2KCKDataCenter.getInstance().start(
							getApplicationContext(), 0, pages,
							llContentParent.getWidth(),
							llContentParent.getHeight(), dataStyle,
							isLandscape());
					Log.i(logMes, "开启加载报纸页面线程" + pages.size());
					// Passes the viewer the list from the second load, because getPages replaced
					// the one it was given earlier.
					viewer.setPages(pages);
				}
			}
		}
	}

	public void toastShow(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNavigationItemClickedListener(int which) {
		if (viewPager != null) {
			// In landscape each pager item holds two pages. Page 5 becomes item 5 / 2 = 2, the
			// item that shows pages 4 and 5.
			if (isLandscape()) {
				viewPager.setCurrentItem(which / 2);
				R2KCKDataCenter.getInstance().gotoPage(which / 2);
				onTurnPage(which / 2);
			} else {
				viewPager.setCurrentItem(which);
				R2KCKDataCenter.getInstance().gotoPage(which);
				onTurnPage(which);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// The base call finishes the activity. The flag then stops any pending load, and the
		// cleanup releases cached images.
		super.onBackPressed();
		Log.i(logMes, "手机返回");
		ifGoBack = true;
		onContentDestory();
	}

	
	/**
	 * 页面销毁执行的一些操作
	 */
	private void destory() {
		// Called from both onContentDestory and onDestroy, so a single exit through back press
		// runs it twice.
		time = null;
		R2KCKImageCacheMgr.getInstance().clearCache();
		ImageUtils.cleanup();
		R2KCKDataCenter.getInstance().onDestory();
		System.gc();
	}

	private boolean isLandscape() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// A square screen counts as portrait, because width must be strictly greater than height.
		return metrics.widthPixels > metrics.heightPixels;
	}

	@Override
	public void onTurnPage(int position) {
		if (viewer != null) {
			viewer.onTurnPage(position);
		}
	}

	@Override
	public void onContentDestory() {
		Log.i(logMes, "退出当前报纸阅读。。。。。");
		destory();
		finish();
	}

	@Override
	public void onViewCellClicked(MotionEvent e, boolean mIsPortrait,
			LinearLayout objectChild, int mCurItem) {
		int pos = 0;
		R2KCKFixedPicViewCell cell = (R2KCKFixedPicViewCell) objectChild
				.getChildAt(pos);
		if (cell != null && cell.getSrc() != null
				&& cell.getSrc().length() == 0) {
		}
	}

	/**
	 * Picks the cell that was tapped and reloads it only if it has no image source and has not
	 * finished loading. Portrait always uses the first child.
	 */
	@Override
	public void refreshOnPage(MotionEvent e, boolean mIsPortrait,
			LinearLayout objectChild, int mCurItem) {
		int pos = 0;
		if (mIsPortrait) {
			pos = 0;
			R2KCKFixedPicViewCell cell = (R2KCKFixedPicViewCell) objectChild
					.getChildAt(pos);
			// 重新加载图片的信息(从网络或者从本地)
			if (cell != null
					&& (cell.getSrc() == null || cell.getSrc().length() == 0)
					&& !cell.isLoadSucess()) {
				// 页面加载未完成 在加载页面的情况下点击屏幕这里执行的加载图片资源的操作
				cell.onReLoad();
				// Activity中页面加载完成之前点击屏幕重新加载，
				R2KCKDataCenter.getInstance().refreshOnePage(mCurItem, pos);
			}
		} else {
			// In landscape the tap's side chooses the cell. On a 1200-pixel-wide pager, a tap at x
			// = 700 picks child 1 and a tap at x = 400 picks child 0.
			if (e.getX() > (viewPager.getWidth() / 2))
				pos = 1;
			else
				pos = 0;
			R2KCKFixedPicViewCell cell = (R2KCKFixedPicViewCell) objectChild
					.getChildAt(pos);
			// 重新加载图片的信息(从网络或者从本地)
			if (cell != null
					&& (cell.getSrc() == null || cell.getSrc().length() == 0)
					&& !cell.isLoadSucess()) {
				// 页面加载未完成 在加载页面的情况下点击屏幕这里执行的加载图片资源的操作
				cell.onReLoad();
				// Activity中页面加载完成之前点击屏幕重新加载，
				R2KCKDataCenter.getInstance().refreshOnePage(mCurItem, pos);
			}
		}
	}

	private void onR2KAgent(int position) {
		if (this.pages != null && this.pages.size() > position) {
			try {
				JSONObject extres = new JSONObject();
				extres.put("page", String.valueOf(position));
				String eventID = "openPaperPage";
				String res_id = pages.get(position).paperId;
				extres.put("periodid", pages.get(0).periodId);
				extres.put("resid", res_id);
				R2KCKAgent.onEvent(eventID, extres);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPeroidsRefreshed(List<R2KCKPage> pages) {
		// An empty or null refresh leaves the current pager content in place.
		if (pages == null || pages.size() == 0) {
			toastShow("没有相应的资源");
		} else {
			// Clears the pager's views and data before the new list is installed.
			viewPager.removeAllViews();
			viewPager.recyleData();
			this.pages = pages;
			Log.i(logMes, "onPeroidsRefreshed---->" + pages.size());
			JSONObject extres = new JSONObject();
			String res_id = paperId;
			try {
				extres.put("resid", res_id);
				extres.put("periodid", pages.get(0).periodId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The data center receives the new pages before the pager and viewer return to the
			// shared last position.
			R2KCKDataCenter.getInstance().updatePageDatas(pages);
			viewPager.setCurrentItem(R2KCKFixedPicViewer.lastPosition);
			R2KCKDataCenter.getInstance().gotoPage(
					R2KCKFixedPicViewer.lastPosition);
			onTurnPage(R2KCKFixedPicViewer.lastPosition);
			int totalNum = pages.size();
			Log.i(logMes, "onPeroidsRefreshed----->  " + pages.size());
			// A fresh adapter sized for the new page count replaces the old one, using the same
			// odd-count rule as the first setup.
			R2KCKPagerAdapter adapter = new R2KCKViewPagerFixedAdapter(
					R2KCKReadingPaperActivity.this, totalNum,
					llContentParent.getWidth(), llContentParent.getHeight(),
					isLandscape(), pages.size() % 2 == 0 ? false : true);
			viewPager.setAdapter(adapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the request code or result code is.
		Log.i(logMes, "onActivityResult()");
		// Reloads pages on a worker thread, downloading if none are stored, and then refreshes
		// the pager with them on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				getPages();
				runOnUiThread(new Runnable() {
					public void run() {
						// Reads the pages field that getPages has just replaced. The refresh runs
						// on the UI thread because it changes views.
						onPeroidsRefreshed(pages);
					}
				});
			}
		}).start();
	}

	@Override
	public void onZoomIn() {

	}

}
