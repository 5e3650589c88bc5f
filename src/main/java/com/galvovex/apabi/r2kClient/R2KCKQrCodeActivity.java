/*
 * Runs a camera scanning screen that decodes barcodes and QR codes and turns each result into
 * either a book link or a newspaper subscription, then returns the outcome to the calling screen
 * through setResult. The camera manager, capture handler and surface callbacks are wired so that
 * onResume/restartQr starts decoding and onPause/pauseState stops it; the pair is also called
 * together after every rejected scan to resume scanning. handleDecode picks the path: URLs whose
 * first query key is "u" go to RequestURLTask, and anything else goes to CheckApabiPaperTask,
 * which may lead to SubscribePaperFromQRcode or a browser prompt. The subscribed-paper list is
 * loaded into a static list at creation, checked for duplicates before subscribing, and cleared on
 * destroy.
 */
package com.galvovex.apabi.r2kClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.device.login.R2KCKConstance;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonUtil;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKPaperActivity;
import com.galvovex.apabi.r2kClient.list.paper.R2KCKPapersInfo;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.user.R2KCKUserActivity;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKApabiBookXMLParser;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kClient.zxing.camera.R2KCKCameraManager;
import com.galvovex.apabi.r2kClient.zxing.utils.R2KCKBeepManager;
import com.galvovex.apabi.r2kClient.zxing.utils.R2KCKCaptureActivityHandler;
import com.galvovex.apabi.r2kClient.zxing.utils.R2KCKDecodeThread;
import com.galvovex.apabi.r2kClient.zxing.utils.R2KCKInactivityTimer;
import com.galvovex.apabi.r2kphone.webviewwithdialog.WebViewWithDialog;
import com.galvovex.apabi.r2kutils.HttpUtils;
import com.galvovex.apabi.r2kutils.MD5Util;
import com.google.zxing.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class R2KCKQrCodeActivity extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = R2KCKQrCodeActivity.class.getSimpleName();

	/**
	 * Drives preview and decoding; it is null while paused, and restartPreviewAfterDelay does
	 * nothing then.
	 */
	private R2KCKCaptureActivityHandler handler;

	/**
	 * Recreated in each onResume before restartQr, so pauseState always has an instance to close.
	 */
	private R2KCKCameraManager r2KCKCameraManager;

	private SurfaceView scanPreview = null;

	private RelativeLayout scanContainer;

	private RelativeLayout scanCropView;

	private ImageView scanLine;

	private R2KCKInactivityTimer r2KCKInactivityTimer;

	private R2KCKBeepManager r2KCKBeepManager;

	/**
	 * Scan window in camera-preview pixels, computed by initCrop after the driver opens and read
	 * back through getCropRect.
	 */
	private Rect mCropRect = null;

	/**
	 * Caller tag ("bookreading", "newsreading" or "user") that picks the activity class set on the
	 * result intent.
	 */
	private String back;

	private TextView error_info;

	private LinearLayout load_layout;

	private WebView webview;

	private WebViewWithDialog webDialog;

	/**
	 * Raw text of the last non-book scan, stored by CheckApabiPaperTask so the browser prompt can
	 * show and open it.
	 */
	private String scannedText = "";

	/**
	 * metaid and orgId are filled from the server's long URL in CheckApabiPaperTask and read later
	 * on the main thread for the duplicate check and the result extras.
	 */
	private String metaid = "";

	private String orgId = "";

	/**
	 * Decoded text after changeCharset; book scans also get "&sign=" appended to it before it is
	 * requested.
	 */
	private String urlCode;

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; restartQr uses it to open the camera
	 * at once or to wait for the surface callback.
	 */
	private boolean isHasSurface = false;

	private String CHARSET_CODE = "UTF-8";

	public Handler getHandler() {
		return handler;
	}

	public R2KCKCameraManager getCameraManager() {
		return r2KCKCameraManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持Activity处于唤醒状态
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qr_code);

		scanPreview = (SurfaceView) findViewById(R.id.preview_view);
		scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);

		if (getIntent().hasExtra("back")) {
			back = getIntent().getStringExtra("back");
		}

		error_info = (TextView) findViewById(R.id.error_info);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);

		ImageView img = (ImageView) findViewById(R.id.back_img);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				R2KCKQrCodeActivity.this.finish();
			}
		});

		r2KCKInactivityTimer = new R2KCKInactivityTimer(this);
		r2KCKBeepManager = new R2KCKBeepManager(this);

		// Slides the scan line from the top of its parent to 90% of the parent's height every 4.5
		// s, restarting forever because the repeat count is -1.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);

		animation.setDuration(4500);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);

		// Loads the already-subscribed papers in the background so isAlreadySubscribe has data
		// once a paper is scanned.
		GetSubscribePaper task = new GetSubscribePaper();
		task.execute();

	}

	@Override
	protected void onResume() {
		super.onResume();

		r2KCKCameraManager = new R2KCKCameraManager(getApplication());

		restartQr();

	}

	@Override
	protected void onPause() {
		pauseState();
		super.onPause();
	}

	/**
	 * Stops decoding and releases the camera; it must run before restartQr when rescanning so the
	 * driver is closed before initCamera tries to open it again.
	 */
	private void pauseState() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		r2KCKInactivityTimer.onPause();
		r2KCKBeepManager.close();
		r2KCKCameraManager.closeDriver();
		// The callback stays registered while a surface exists, so a destroy and re-create of the
		// surface still reaches this activity.
		if (!isHasSurface) {
			scanPreview.getHolder().removeCallback(this);
		}
	}

	@Override
	protected void onDestroy() {
		r2KCKInactivityTimer.shutdown();
		R2KCKPapersInfo.subscribePapers_from_book.clear();
		super.onDestroy();
	}

	/**
	 * Clearing handler makes initCamera build a fresh capture handler on the next open.
	 */
	private void restartQr() {
		
		handler = null;
		if (isHasSurface) {
			initCamera(scanPreview.getHolder());
		} else {
			scanPreview.getHolder().addCallback(this);
		}
		r2KCKInactivityTimer.onResume();
		
	}

	/**
	 * Beeps, shows a progress message and routes the text: a query whose first key is "u" is
	 * treated as a book link, everything else as a possible paper link; any exception while
	 * routing is only logged.
	 */
	public void handleDecode(Result result, Bundle bundle){
		
		r2KCKInactivityTimer.onActivity();
		r2KCKBeepManager.playBeepSoundAndVibrate();

		error_info.setVisibility(View.VISIBLE);
		error_info.setText("正在处理扫描到的信息");
		
		String resultString = result.getText();

		// If conversion fails, urlCode keeps its previous value, and FromAapbiOrNot then tests
		// that older text.
		try {
			urlCode = changeCharset(resultString, CHARSET_CODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			if (FromAapbiOrNot(urlCode)) {
				urlCode = urlCode + "&sign=";
				getAllUrl(urlCode);
			} else {
				CheckApabiPaperTask task = new CheckApabiPaperTask();
				task.execute(resultString);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 转码
	 * 
	 * @param str
	 *            the string that needed to convert
	 * @param newCharset
	 *            the new charset type
	 * @return the converted string
	 * @throws UnsupportedEncodingException
	 */
	public String changeCharset(String str, String newCharset)
			throws UnsupportedEncodingException {
		if (str != null) {
			// 用旧的字符编码解码字符串。解码可能会出现异常。
			byte[] bs = str.getBytes(CHARSET_CODE);
			// 用新的字符编码生成字符串
			return new String(bs, newCharset);
		}
		return null;
	}

	public boolean FromAapbiOrNot(String urlCode) {
		boolean isApabiOrNot = false;
		if (urlCode != null && urlCode.length() != 0 && urlCode.contains("?")
				&& urlCode.contains("=")) {
			String as = urlCode.substring(urlCode.indexOf("?") + 1,
					urlCode.indexOf("="));
			if ("u".equalsIgnoreCase(as)) {
				isApabiOrNot = true;
			}
		}
		return isApabiOrNot;
	}

	private void getAllUrl(final String urlCode) {
		RequestURLTask task = new RequestURLTask();
		task.execute(urlCode);
	}

	/**
	 * Confirms before opening an unrecognised scan; both buttons end by resuming scanning, and the
	 * browser button falls back to a toast when no app can handle the URI.
	 */
	private void showTip(final String resultString) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				R2KCKQrCodeActivity.this);
		dialog.setCancelable(false);
		dialog.setTitle("提示");
		dialog.setMessage("可能存在风险，是否打开此链接？\n" + resultString);
		dialog.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						pauseState();
						restartQr();
					}
				});

		dialog.setNegativeButton("在浏览器中打开",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 开启浏览器
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(resultString);
						intent.setData(content_url);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(R2KCKQrCodeActivity.this, "无法打开此链接",
									Toast.LENGTH_SHORT).show();
						}

						dialog.dismiss();
						pauseState();
						restartQr();
					}
				});

		dialog.show();
	}

	/**
	 * Asks the server to expand the scanned short code and accepts it as a paper only when the
	 * returned longUrl contains "paper".
	 */
	private class CheckApabiPaperTask extends
			AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			scannedText = params[0];
			String url = R2KCKConstance.getCheckPaperUrl(scannedText);
			String result = HttpUtils.getJsonString(url);

			Integer code = -1;
			if (result != null && result.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A response without "longUrl" throws here, so code stays -1 and the scan is
					// handled as an unknown link.
					String str = jsonObject.getString("longUrl");

					if (str != null && str.contains("paper")) {
						// Takes the last two path segments. For ".../paper/M100/ORG7", orgId
						// becomes "ORG7" and metaid becomes "M100".
						String[] strs = str.split("/");
						orgId = strs[strs.length - 1];
						metaid = strs[strs.length - 2];
						code = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A paper from another organisation or one already subscribed is rejected with a toast
			// and scanning resumes; otherwise the subscription request starts.
			if (result == 0) {
				if (!orgId.equals(R2KCKApabiProtocal.orgID)) {
					R2KCKToast.makeText(
							R2KCKQrCodeActivity.this,
							R2KCKBookInfo.GET_WRONG_ORGID, Toast.LENGTH_SHORT)
							.show();
					error_info.setVisibility(View.GONE);
					pauseState();
					restartQr();
				} else if (isAlreadySubscribe(metaid)) {
					Toast.makeText(R2KCKQrCodeActivity.this, "已经订阅过该报纸，请选择其他的报纸",
							Toast.LENGTH_SHORT).show();
					error_info.setVisibility(View.GONE);
					pauseState();
					restartQr();
				} else {
					SubscribePaperFromQRcode task = new SubscribePaperFromQRcode();
					task.execute(metaid);
				}
			} else {
				// Failure is split by connectivity: with no network the user is told to check it,
				// otherwise the raw text is offered for the browser.
				pauseState();
				error_info.setVisibility(View.GONE);
				if (R2KCKCommonUtil
						.isNetworkAvailable(R2KCKQrCodeActivity.this) == 0) {
					R2KCKToast.makeText(R2KCKQrCodeActivity.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
					pauseState();
					restartQr();
				} else {
					showTip(scannedText);
				}
			}
		}
	}

	/**
	 * 查看本刊是否已经订阅
	 * 
	 * @param metaid
	 * @return
	 */
	public boolean isAlreadySubscribe(String metaid) {
		if (R2KCKPapersInfo.subscribePapers_from_book != null) {
			for (R2KCKPaper paper : R2KCKPapersInfo.subscribePapers_from_book) {
				if (paper.id.equals(metaid)) {
					return true;
				}
			}
		}

		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadingWebView(String url, boolean isLoadHeader) {

		webDialog = new WebViewWithDialog(R2KCKQrCodeActivity.this);
		webDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		load_layout.removeAllViews();
		load_layout.addView(webDialog);
		webview = (WebView) webDialog.findViewById(R.id.webview);

		webDialog.loadUrl(url, isLoadHeader, null);
	}

	/**
	 * 获取已订阅的报纸列表
	 * 
	 */
	class GetSubscribePaper extends AsyncTask<Void, Void, Void> {

		/**
		 * Copies each returned object into a new list, casting it to R2KCKPaper; the static list
		 * is replaced only when the API returns non-null.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			List<R2KCKPaper> papersSubscribed = new ArrayList<R2KCKPaper>();
			Vector<Object> subscribepapers = R2KCKPaperResoureApi
					.getsubscribePaperInfo("");
			if (subscribepapers != null) {
				for (Object p : subscribepapers) {
					R2KCKPaper paper = (R2KCKPaper) p;
					papersSubscribed.add(paper);
				}
				R2KCKPapersInfo.subscribePapers_from_book = papersSubscribed;
			}
			return null;
		}
	}
	
	/**
	 * 订阅扫描二维码获取的报纸
	 * 
	 */
	class SubscribePaperFromQRcode extends AsyncTask<String, Void, Boolean> {

		private String paperId = null;

		@Override
		protected Boolean doInBackground(String... params) {
			paperId = params[0];
			boolean codeResult = R2KCKPaperResoureApi.subscribePaperByAction(0,
					params[0]);
			return codeResult;
		}

		/**
		 * On success it fills the result with type "paper" and the scanned org and meta ids,
		 * raises the per-user "qrPaperNum" counter and the static paper count, then finishes; on
		 * failure it resumes scanning.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Intent intent = new Intent();
				if (back.equals("bookreading")) {
					intent.setClass(R2KCKQrCodeActivity.this,
							R2KCKNewspaperBookActivity.class);
					R2KCKBookInfo.firstLogin = true;

				} else if (back.equals("newsreading")) {

					intent.setClass(R2KCKQrCodeActivity.this,
							R2KCKPaperActivity.class);

				} else if (back.equals("user")) {

					intent.setClass(R2KCKQrCodeActivity.this,
							R2KCKUserActivity.class);

				}
				intent.putExtra("result", 1);
				intent.putExtra("type", "paper");
				intent.putExtra("orgid", orgId);
				intent.putExtra("metaid", metaid);
				setResult(Activity.RESULT_OK, intent);

				Toast.makeText(R2KCKQrCodeActivity.this, "订阅成功",
						Toast.LENGTH_SHORT).show();

				// Preferences are keyed by organisation id plus user id, so each user in each
				// organisation keeps a separate counter.
				SharedPreferences sp = getSharedPreferences(
						R2KCKBookInfo.orgid + R2KCKBookInfo.userid,
						Context.MODE_PRIVATE);
				int num = sp.getInt("qrPaperNum", 0);
				num++;
				R2KCKPapersInfo.paperNum++;
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("qrPaperNum", num);
				editor.commit();

				R2KCKQrCodeActivity.this.finish();

			} else {
				Toast.makeText(R2KCKQrCodeActivity.this, "订阅失败",
						Toast.LENGTH_SHORT).show();

				pauseState();
				restartQr();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While an embedded page has history, back steps through that history instead of leaving
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview != null
				&& webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the camera on the given surface, creates the capture handler for both barcode and QR
	 * modes if none exists, then computes the crop rectangle, which needs the camera resolution
	 * that is known only after the driver opens.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A second surface callback can arrive after the camera is already open; re-opening is
		// skipped.
		if (r2KCKCameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			r2KCKCameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				handler = new R2KCKCaptureActivityHandler(this, r2KCKCameraManager, R2KCKDecodeThread.BARCODE_MODE | R2KCKDecodeThread.QRCODE_MODE);
			}

			initCrop();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		if (!isHasSurface) {
			isHasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isHasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	private void displayFrameworkBugMessageAndExit() {
		// camera error
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("相机打开出错，请稍后重试");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Posts restart_preview to the capture handler after the delay.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	public Rect getCropRect() {
		return mCropRect;
	}

	/**
	 * Scales the crop view's window position from layout pixels to camera pixels. Resolution y is
	 * taken as the width and x as the height, matching the portrait layout. For a 1920x1080
	 * camera, a 720x1280 container and a 400x400 crop at (160, 300): x = 160*1080/720 = 240, y =
	 * 300*1920/1280 = 450, and the size is 600x600, giving Rect(240, 450, 840, 1050).
	 */
	private void initCrop() {
		int cameraWidth = r2KCKCameraManager.getCameraResolution().y;
		int cameraHeight = r2KCKCameraManager.getCameraResolution().x;

		/** 获取布局中扫描框的位置信息 */
		int[] location = new int[2];
		scanCropView.getLocationInWindow(location);

		int cropLeft = location[0];
		// Window coordinates include the status bar, so its height is subtracted to get a top edge
		// relative to the container.
		int cropTop = location[1] - getStatusBarHeight();

		int cropWidth = scanCropView.getWidth();
		int cropHeight = scanCropView.getHeight();

		/** 获取布局容器的宽高 */
		int containerWidth = scanContainer.getWidth();
		int containerHeight = scanContainer.getHeight();

		/** 计算最终截取的矩形的左上角顶点x坐标 */
		int x = cropLeft * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的左上角顶点y坐标 */
		int y = cropTop * cameraHeight / containerHeight;

		/** 计算最终截取的矩形的宽度 */
		int width = cropWidth * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的高度 */
		int height = cropHeight * cameraHeight / containerHeight;

		/** 生成最终的截取的矩形 */
		mCropRect = new Rect(x, y, width + x, height + y);
	}

	/**
	 * Looks up the framework's status_bar_height dimension id by reflection and converts it to
	 * pixels; any failure returns 0, which leaves cropTop including the status bar.
	 */
	private int getStatusBarHeight() {
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			return getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Signs the book link, fetches its full URL from the server and returns its metaid and orgcode
	 * to the caller as a "book" result.
	 */
	private class RequestURLTask extends AsyncTask<String, Void, Integer> {

		String allUrl = "";

		@Override
		protected Integer doInBackground(String... params) {
			String requestCode = params[0];
			allUrl = requestUrl(requestCode);

			// An empty or null URL, which requestUrl returns after any request or parse error,
			// reports -1 and only shows an error message; scanning is not restarted here.
			if (allUrl != null && allUrl.length() != 0) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				/** 跳转到不同的界面 */
				String[] str = allUrl.split("[?]");
				String[] urls = str[1].split("&");
				String metaidParam = "";
				String orgCode = "";
				for (int i = 0; i < urls.length; i++) {
					if (urls[i].contains("metaid")) {
						metaidParam = urls[i];
					} else if (urls[i].contains("orgcode")) {
						urls[i] = urls[i].replace("orgcode=", "");
						orgCode = urls[i];
					}
				}

				Intent intent = new Intent();
				if (back.equals("bookreading")) {

					intent.setClass(R2KCKQrCodeActivity.this,
							R2KCKNewspaperBookActivity.class);

				} else if (back.equals("newsreading")) {

					intent.setClass(R2KCKQrCodeActivity.this,
							R2KCKPaperActivity.class);

				} else if (back.equals("user")) {

					intent.setClass(R2KCKQrCodeActivity.this,
							R2KCKUserActivity.class);
				}
				intent.putExtra("result", 1);
				intent.putExtra("type", "book");
				intent.putExtra("orgid", orgCode);
				intent.putExtra("metaid", metaidParam);

				setResult(Activity.RESULT_OK, intent);
				R2KCKQrCodeActivity.this.finish();

			} else {
				error_info.setVisibility(View.VISIBLE);
				error_info.setText("获取图书信息失败");
			}
		}

		/**
		 * Builds the request as code + sign + "&device=" + id, with the id falling back from
		 * device ID to subscriber ID to ANDROID_ID when one is null or empty, then parses the XML
		 * reply for the full URL.
		 */
		private String requestUrl(String requestCode) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
			String deviceID = tm.getDeviceId();
			if (deviceID == null || deviceID.length() == 0) {
				deviceID = tm.getSubscriberId();
			}
			if (deviceID == null || deviceID.length() == 0) {
				deviceID = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			String RequestURL;
			RequestURL = requestCode + getAllUrlSign(requestCode)
					+ "&device=" + deviceID;

			String all_url = "";

			try {
				InputStream is = HttpUtils.getDatasGet(RequestURL);

				all_url = R2KCKApabiBookXMLParser.getAllUrl(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return all_url;
		}

		/** 获取AllUrl的sign */
		private String getAllUrlSign(String requestCode) {
			String orgId = requestCode.substring(
					requestCode.indexOf("=") + 1, requestCode.indexOf("&"));
			if (orgId != null && orgId.length() != 0) {
				return getSign(orgId);
			} else {
				return "";
			}
		}

		@SuppressLint("SimpleDateFormat")
		private String getSign(String orgId) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMdd");
			String currentDate = simpleDateFormat.format(new Date());
			/** 服务器校验字符串 */
			StringBuffer serverSign = new StringBuffer(orgId);
			serverSign.append("_");
			serverSign.append(currentDate);
			serverSign.append("_");
			serverSign.append("apabi");

			String str = serverSign.toString();
			String sign = MD5Util.MD5Encrypt(str);
			String finalSign = sign.toUpperCase();
			return finalSign;
		}
	}


}
