/*
 * Shows one newspaper page as a large bitmap in a scalable gallery, with a menu viewer that can
 * switch pages or periods. onCreate builds the views, and initParams reads the intent extras,
 * attaches the viewer and calls loadDatas(-1). Each loadDatas bumps loadSeq and starts a
 * PageLoadThread, which fetches the page file when a page list and a real position exist, decodes
 * it and posts the bitmap to PagesLoadHandler on the UI thread. The handler drops any result whose
 * sequence no longer matches loadSeq, so only the newest load is shown, and after the next layout
 * it scrolls the gallery toward the tapped point. Menu callbacks from the viewer either reload a
 * page or set a result and finish.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.agent.R2KCKAgent;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.device.R2KCKDeviceUtil;
import com.galvovex.apabi.r2kClient.device.R2KCKTimeAndSign;
import com.galvovex.apabi.r2kClient.device.utils.R2KCKDeviceHttpUtil;
import com.galvovex.apabi.r2kClient.download.R2KCKCEBXDownloadCenter;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.reading.paper.R2KCKReadingPaperActivity;
import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKGalleryAdapter;
import com.galvovex.apabi.r2kClient.reading.paper.view.R2KCKScaleGallery;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPageDataParser;
import com.galvovex.apabi.r2kClient.utils.paper.R2KCKPerformanceAnalyzer;
import com.galvovex.apabi.r2kutils.FileUtil;

import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定版报纸查看器类
 * 
 */
public class R2KCKFixedPicScaleViewerActivity extends Activity implements
		R2KCKFixedPicViewer.MenuCallBack, View.OnTouchListener, R2KCKScaleGallery.ReadingTouch {

	/**
	 * Created while the activity is constructed, so it handles messages on the UI thread; this is
	 * what lets loader threads hand bitmaps to the views.
	 */
	private PagesLoadHandler handler = new PagesLoadHandler(); // 线程处理器
	/**
	 * Bitmap accepted by the latest load; recycled when another page is requested or the activity
	 * is torn down.
	 */
	private Bitmap pageData = null; // 版式图像数据
	private ViewGroup contentView = null; // 内容视图
	private LinearLayout dialogView = null; // 提示视图
	private TextView reget = null;
	private ViewGroup menuView = null;
	private R2KCKFixedPicViewer viewer = null; // 定版文件查看器
	private List<R2KCKPage> pages = null; // 版面数据
	private String time = null; // 时间
	private int screenWidth; // 屏幕宽
	private int screenHeigth; // 屏幕高
	private int dataStyle; // 数据类型
	/**
	 * Position passed to the latest loadDatas; the retry button reloads it, and -1 stands for the
	 * file given as "src".
	 */
	private int downloadIndex = -2; // 下载页面的序号
	private RelativeLayout bigPaper_layout; // 版式视图
	private R2KCKGalleryAdapter adapter; // 数据适配器
	private String filePath;
	private R2KCKScaleGallery gallery;
	/**
	 * Incremented by each load and by destory; a decoded bitmap is shown only if it carries the
	 * current value.
	 */
	private int loadSeq = 0; // 当前加载序号

	/**
	 * First the tap point read from the intent, later overwritten with the scroll offset in bitmap
	 * pixels.
	 */
	private float posX, posY;
	private float posPercentX, posPercentY;
	private R2KCKTimeAndSign ts = new R2KCKTimeAndSign();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		System.gc();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeigth = getResources().getDisplayMetrics().heightPixels;

		contentView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.fixed_viewer_scale_layout, null);
		setContentView(contentView);

		gallery = (R2KCKScaleGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		adapter = new R2KCKGalleryAdapter(this);
		gallery.setAdapter(adapter);

		dialogView = (LinearLayout) findViewById(R.id.dialog_layout);
		reget = (TextView) findViewById(R.id.reget);
		reget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDatas(downloadIndex);
			}
		});

		initParams();
	}

	/**
	 * 初始化参数
	 */
	private void initParams() {
		// Reads index, posX, posY, src and periodTime from the launching intent, so getExtras must
		// not be null; the float positions are truncated to whole pixels.
		int index = getIntent().getExtras().getInt("index");
		posX = (int) getIntent().getExtras().getFloat("posX");
		posY = (int) getIntent().getExtras().getFloat("posY");

		// The screen height minus 100 is used as the page height here and in the handler, e.g. y
		// 590 on a 1280-high screen gives 590 / 1180 = 0.5.
		posPercentY = posY / (screenHeigth - 100);
		posPercentX = posX / screenWidth;

		filePath = getIntent().getExtras().getString("src");
		time = getIntent().getStringExtra("periodTime");

		viewer = getViewer(index);
		viewer.setMenuCallBack(this);
		menuView = (ViewGroup) findViewById(R.id.menu_parent);
		menuView.addView(viewer.getLayoutContent());

		viewer.setPages(pages);
		// 设置纸质报纸ID
		viewer.setPaperId(R2KCKReadingPaperActivity.paperId);
		viewer.open();
		bigPaper_layout = (RelativeLayout) viewer.getLayoutContent()
				.findViewById(R.id.bigPaper_layout);
		// -1 makes the loader decode the file at filePath instead of fetching a page.
		loadDatas(-1);
	}

	/**
	 * 加载数据
	 * 
	 * @param p
	 */
	private void loadDatas(int p) {
		downloadIndex = p;
		// The progress panel stays visible and the page layout hidden until the handler reports
		// back.
		dialogView.setVisibility(View.VISIBLE);
		reget.setVisibility(View.GONE);
		if (bigPaper_layout != null)
			bigPaper_layout.setVisibility(View.GONE);
		gallery.setReadingTouchCallBack(this);
		// Bumped before the thread is built, so the new thread captures this value and every older
		// load is discarded when it arrives.
		loadSeq++;
		new Thread(new PageLoadThread(p)).start();
	}

	/**
	 * 从服务器下载CEBX文件
	 */

	private class PageLoadThread implements Runnable {

		private int position = 0;

		private int seq;

		public PageLoadThread(int p) {
			position = p;
			// Read on the UI thread during construction, so it always equals the loadSeq of the
			// call that created it.
			seq = loadSeq;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			String path = filePath;
			// With no page list, or position -1, path stays filePath; otherwise the page goes
			// through the download center and path becomes its cached .cebx file, named after the
			// position, under its paper and period folder.
			if (pages != null) {
				if (position != -1) {
					R2KCKPage page = pages.get(position);
					R2KCKCEBXDownloadCenter.getInstance().fileDownload(page,
							position);
					String dir = FileUtil.getCachePaperPath(page.paperId,
							page.periodId);
					path = FileUtil.getFileFullPath(dir,
							Integer.toString(position), "cebx");
				}
			}
			// A null bitmap is sent as what -1, which makes the handler show the retry button.
			Bitmap bm = parsePageData(path);
			if (bm != null) {
				msg.what = 0;
			} else {
				msg.what = -1;
			}
			msg.obj = bm;
			msg.arg1 = seq;
			handler.sendMessage(msg);
			// Runs after the message is posted; onR2KAgent ignores -1 and positions outside the
			// page list.
			onR2KAgent(position);
		}
	}

	/**
	 * 解析CEBX图像数据
	 * 
	 * @param filePath
	 * @return
	 */
	private Bitmap parsePageData(String filePath) {
		R2KCKPerformanceAnalyzer.getInstance().start(); // 性能分析
		Bitmap bm = null;
		// Portrait passes the screen height and three times it, landscape the width and three
		// times it; a height of 1280 gives 1280 and 3840.
		if (isPort()) {
			// 竖屏
			bm = R2KCKPageDataParser.getBigData(this, filePath, screenHeigth,
					screenHeigth * 3);
		} else {
			// 横屏
			bm = R2KCKPageDataParser.getBigData(this, filePath, screenWidth,
					screenWidth * 3);
		}

		return bm;
	}

	private class PagesLoadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A stale result, from an earlier load or one finishing after destory, is recycled at
			// once because nothing will show it.
			if (msg.arg1 != loadSeq) {
				if (msg.obj != null) {
					((Bitmap) msg.obj).recycle();
				}
				return;
			}
			pageData = (Bitmap) msg.obj;

			dialogView.setVisibility(View.GONE);
			bigPaper_layout.setVisibility(View.VISIBLE);
			if (msg.what == 0) {
				adapter.setImageBitmap(pageData);
				adapter.notifyDataSetChanged();

				// Turns the tap fractions into an offset that puts the tapped point mid-screen: a
				// 2000-wide bitmap, fraction 0.5 and a 720-wide screen give 1000 - 360 = 640.
				posX = (pageData.getWidth() * posPercentX)
						- (screenWidth / 2);
				posY = (pageData.getHeight() * posPercentY)
						- ((screenHeigth - 100) / 2);

				// The scroll waits for the gallery's next layout pass, after the new bitmap has
				// been laid out.
				ViewTreeObserver vto = gallery.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						gallery.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// The layout listener removes itself on its first layout pass. Zeroing the fractions
						// makes the translation happen once. A tap exactly on the left or top edge
						// gives a zero fraction and no translation.
						if (posPercentX != 0 && posPercentY != 0 && pageData != null) {
							gallery.translatePos(
									(int) posX,
									(int) posY,
									R2KCKDeviceUtil.screenWidth > R2KCKDeviceUtil.screenHeight, pageData
											.getWidth(), pageData.getHeight());
							posPercentY = posPercentX = 0;
						}
					}
				});

			} else {
				// On a failed decode the retry button appears, and pressing it reloads
				// downloadIndex.
				reget.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 定版文件的查看监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Pinch zoom on the selected gallery view: a second finger down stores the finger distance
		// and enables scaling if it is above 5 px, and each move then changes currentScale by the
		// change in distance divided by 854. Fingers moving from 200 to 285.4 px apart add 0.1,
		// which resizes the view to 528 x 939.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			break;

		case MotionEvent.ACTION_UP:

			break;

		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			if (beforeLenght > 5f) {
				isScale = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (isScale) {
				afterLenght = spacing(event);
				if (afterLenght >= 5) {
					float gapLenght = afterLenght - beforeLenght;
					if (gapLenght == 0) {
						break;
					} else if (Math.abs(gapLenght) > 5f) {
						float scaleRate = gapLenght / 854f;

						Animation myAnimation_Scale = new ScaleAnimation(
								currentScale, currentScale + scaleRate,
								currentScale, currentScale + scaleRate,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);

						myAnimation_Scale.setDuration(100);
						myAnimation_Scale.setFillAfter(true);
						myAnimation_Scale.setFillEnabled(true);
						currentScale += scaleRate;
						gallery.getSelectedView().setLayoutParams(
								new Gallery.LayoutParams((int) (480 * currentScale),
										(int) (854 * currentScale)));
						beforeLenght = afterLenght;
					}
					// The move is consumed only while scaling and with the fingers at least 5 px
					// apart; every other event returns false.
					return true;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Pinch state shared by onTouch: whether a pinch is active, the finger distance at the last
	 * applied step, and the accumulated scale starting at 1.
	 */
	boolean isScale = false;
	float beforeLenght = 0.0f, afterLenght = 0.0f;
	float currentScale = 1.0f;


	/**
	 * 获取两点的距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry at least two pointers, as it does on
		// pointer-down and on moves during a pinch.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destory();
	}

	/**
	 * 释放图像
	 */
	private void destory() {
		// Bumping loadSeq makes any load still running get recycled by the handler instead of
		// shown. This can run twice, from onContentDestory and then onDestroy; on the second call
		// the null check skips the bitmap.
		loadSeq++;
		if (viewer != null) {
			viewer.onDestory();
		}
		if (pageData != null) {
			pageData.recycle();
			pageData = null;
		}
		if (adapter!=null){
			adapter.setImageBitmap(null);
			adapter.notifyDataSetChanged();
		}

		System.gc();
	}

	private boolean isPort() {
		// Every orientation other than landscape, including undefined, counts as portrait.
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Uses the cached ts while isAvalible is true, otherwise calls getTimeAndSign with the key
	 * first; getTime and getUserName follow the same pattern.
	 */
	private String getSign(String key) {
		String sign;
		if (ts.isAvalible()) {
			sign = ts.getSign();
		} else {
			getTimeAndSign(ts, key);
			sign = ts.getSign();
		}
		return sign;
	}

	private String getTime(String key) {
		String time;
		if (ts.isAvalible()) {
			time = ts.getTime();
		} else {
			getTimeAndSign(ts, key);
			time = ts.getTime();
		}
		return time;
	}

	private String getUserName(String key) {
		String userName;
		if (ts.isAvalible()) {
			userName = ts.getUserName();
		} else {
			getTimeAndSign(ts, key);
			userName = ts.getUserName();
		}
		return userName;
	}

	/**
	 * 获得时间和签名
	 */
	public void getTimeAndSign(R2KCKTimeAndSign ts, String key) {
		InputStream content = null;
		// Builds a GET request to the server's ebookSign endpoint with the org id, the key as
		// metaId and a fixed rights value; any exception is only printed.
		String httpUrl = R2KCKConnecterInfo.getInstance().getServerIp() + "/r2k/api/ebookSign";
		httpUrl += "?orgId=" + R2KCKConnecterInfo.getInstance().getOrgId()
				+ "&metaId=" + key + "&rights=1-0_00";
		try {
			content = R2KCKDeviceHttpUtil.getDatasGet(
					httpUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 返回列表页
	 */
	private void backActivity() {
		// Only sets the result; callers finish the activity afterwards. Period and position come
		// from static fields of R2KCKFixedPicViewer.
		Intent intent = new Intent(getApplicationContext(),
				R2KCKReadingPaperActivity.class);
		intent.putExtra("resourceType", dataStyle);
		intent.putExtra("periodTime", R2KCKFixedPicViewer.time);
		intent.putExtra("period", R2KCKFixedPicViewer.t_period);
		intent.putExtra("position", R2KCKFixedPicViewer.lastPosition);
		setResult(RESULT_OK, intent);
	}

	/**
	 * 获取查看器对象
	 * 
	 * @param index
	 * @return
	 */
	private R2KCKFixedPicViewer getViewer(int index) {
		// Created with this activity and 0, starting at the page index from the intent.
		R2KCKFixedPicViewer fixedPicViewer = new R2KCKFixedPicViewer(
				R2KCKFixedPicScaleViewerActivity.this, 0);
		fixedPicViewer.setCurrentNum(index);
		return fixedPicViewer;
	}

	private void onR2KAgent(int position) {
		// Skips -1 and any position outside pages; the period id always comes from the first page
		// in the list.
		if (pages != null && pages.size() > position && position >= 0) {
			try {
				JSONObject evtParams = new JSONObject();
				evtParams.put("page", String.valueOf(position));
				String event = "openPaperPage";
				String resid = pages.get(position).paperId;
				evtParams.put("periodid", pages.get(0).periodId);
				evtParams.put("resid", resid);
				R2KCKAgent.onEvent(event, evtParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 最小缩放
	 */
	@Override
	public void onMinScale() {
		// Sets the result and closes the viewer.
		backActivity();
		finish();
	}

	@Override
	public void onMaxScale() {

	}

	/**
	 * 导航刷新
	 * 
	 * @param position
	 */
	@Override
	public void onNavigationItemClickedListener(int position) {
		// Clears the gallery and recycles the old bitmap before the new page starts loading.
		if (pages != null && pages.size() >= position) {
			adapter.setImageBitmap(null);
			adapter.notifyDataSetChanged();
			if (pageData != null){
				pageData.recycle();
			}
			loadDatas(position);
		}
	}

	/**
	 * 退出查看
	 */
	@Override
	public void onContentDestory() {
		backActivity();
		destory();
		finish();
	}

	@Override
	public void onPeroidsRefreshed(List<R2KCKPage> pages) {
		// A new page list restarts at position 0, which now fetches the first page instead of
		// reading filePath.
		this.pages = pages;
		adapter.setImageBitmap(null);
		adapter.notifyDataSetChanged();
		if (pageData != null) {
			pageData.recycle();
		}
		loadDatas(0);
	}


	@Override
	public void onZoomIn() {
		if (gallery != null){
			gallery.zoomIn();
		}
	}
}
