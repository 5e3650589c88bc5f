/*
 * Downloads one book's CEBX file after borrowing it with a token, and reports the outcome as a
 * status string. DownloadCebxBook builds a per-organisation, per-user book directory and gets a
 * device ID from getDeviceId. It asks R2KCKBookBorrowProcessor.borrow for rights, which fills
 * triggerInfo, then downloads from triggerInfo.ContentURI. R2KCKDownloadMgr compares the returned
 * string with "DownloadCebxSucceeded". Each failure path also calls R2KCKBookHandler.deletesqlite
 * with its own code: 2 for a missing token, 3 for a refused borrow and 5 for a failed file
 * download. getDatasGet is a separate static HTTP GET helper.
 */
package com.galvovex.apabi.r2kClient.download.book;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.api.book.R2KCKBookBorrowProcessor;
import com.galvovex.apabi.r2kClient.api.book.R2KCKTriggerInfo;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookHandler;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookShelvesFragment;
import com.galvovex.apabi.r2kutils.FileUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class R2KCKDownloadBook {
	static {
		// Runs once when the class is initialised; if the native library cannot be loaded, first
		// use of this class fails with UnsatisfiedLinkError.
		System.loadLibrary("xekdpkmercepub");
	}
	private Context downloadBookContext;
	private String bookId = "";
	private String token = "";

	public R2KCKDownloadBook(Context Context, String bookId, String token) {
		this.downloadBookContext = Context;
		this.bookId = bookId;
		this.token = token;
	}


	/**
	 * 下载开始方法
	 * 
	 * @return 下载状态 String
	 */
	public String DownloadCebxBook() {// 下载反法
		// Logs only whether a token is present, never its value.
		Log.i("tokenn", "传过来的token是：" + (token == null ? null : "******"));
		String result = "";
		// Directory is the cache root plus orgid and userid joined directly, then "/books/" and
		// the book ID; both the cebx and cvx files are placed there.
		String path = FileUtil.getCacheBooksInternalPath()
				+ R2KCKBookInfo.orgid + R2KCKBookInfo.userid + "/" + "books";// 实现图书相对隔离

		path += "/" + bookId;
		FileUtil.checkDir(path);
		String cebxPath = FileUtil.getFileFullPath(path, this.bookId, "cebx");
		String cvxPath = FileUtil.getFileFullPath(path, this.bookId, "cvx");
		String deviceId = getDeviceId();
		Log.i("tokenn", "传过来的设备id是：" + deviceId);
		R2KCKTriggerInfo triggerInfo = new R2KCKTriggerInfo();
		String downloadCfxUrl = R2KCKApabiProtocal.getCfxUrl(token,
				bookId, deviceId);
		Log.i("tokenn", "传过来的设备id是：" + bookId + "---"
				+ deviceId);
		// A null or empty token skips all network calls and returns GetTokenFailed.
		if (token != null && token.length() != 0) {
			String message = R2KCKBookBorrowProcessor.borrow(downloadCfxUrl, cvxPath,
					triggerInfo, deviceId, this.bookId);

			Log.i("handler", downloadCfxUrl);

			// Any message longer than one character is treated as a borrow refusal; an empty or
			// one-character message means the borrow succeeded.
			if (message.length() > 1) {// 借阅服务器返回的是一个具体的数据
				R2KCKBookHandler.deletesqlite(bookId, 3);
				Log.i("borrow_fail", "下载失败的状态是：" + message);

				result = "BorrowFailed";

			} else {

				// Unless downloadfrom is 1, tells the shelves screen (message 8) before the file
				// transfer starts.
				if (R2KCKBookInfo.downloadfrom != 1) {
					R2KCKBookShelvesFragment.bookShlvesHandler.sendEmptyMessage(8);// 发消息模拟下载某本书跳到该书的下载路经
				}
				// ContentURI was filled into triggerInfo by the borrow call above, so this must
				// run after it.
				boolean dSuccess = R2KCKBookBorrowProcessor.downladCebxFile(
						triggerInfo.ContentURI, cebxPath);
				if (dSuccess == false) {
					Log.i("download_fail", "下载失败的状态是：" + "DownloadCebxFail");
					R2KCKBookHandler.deletesqlite(bookId, 5);

					result = "DownloadCebxFail";
				} else {

					result = "DownloadCebxSucceeded";
				}
			}
		} else {
			R2KCKBookHandler.deletesqlite(bookId, 2);
			Log.i("download_tai", "下载失败的原因是得到token失败");
			result = "GetTokenFailed";
		}
		return result;
	}

	/**
	 * 获取设备id
	 * 
	 * @return 设备id deviceId
	 */
	public String getDeviceId() {
		// Tries the telephony device ID, then the subscriber ID, then ANDROID_ID, moving on only
		// when the previous value is null or empty.
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) downloadBookContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = tm.getSubscriberId();
		}
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = Settings.Secure.getString(
					downloadBookContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * 获得图书id
	 * 
	 * @return bookId
	 */
	public String getBookID() {
		return this.bookId;
	}

	/**
	 * Returns the response body stream only for HTTP 200; any other status, or any exception
	 * (printed), yields null. The caller owns the returned stream.
	 */
	public static InputStream getDatasGet(String url) throws IOException {
		InputStream is = null;
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResponse;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// 发出HTTP request
			httpResponse = httpclient.execute(httpRequest);
			// 得到应答的内容
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = httpResponse.getEntity().getContent();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;

	}
}
