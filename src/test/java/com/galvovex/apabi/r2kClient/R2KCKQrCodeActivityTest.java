/*
 * Drives R2KCKQrCodeActivity under Robolectric by drawing QR codes, encoded with ZXing's
 * QRCodeWriter, into camera preview frames. setUp points the client's static sign-in fields and
 * device server address at StandInServer. scan() opens the screen, makes its camera start, draws
 * the code into the crop rectangle turned to camera orientation and delivers the frame to the
 * preview callback. The tests then check the result intent, toast or dialog for a book link, paper
 * short links and a link to any other page.
 */
package com.galvovex.apabi.r2kClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiDownBookInfo;
import com.galvovex.apabi.r2kClient.zxing.camera.R2KCKCameraManager;
import com.galvovex.apabi.r2kutils.db.DBManager;
import com.galvovex.apabi.stubserver.StandInServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** The scan entry of the book screen's sliding menu, fed camera frames of QR codes the test encodes. */
@RunWith(RobolectricTestRunner.class)
public class R2KCKQrCodeActivityTest {
	/**
	 * The server's base URL; paths are appended straight to it, so it ends with a slash, which
	 * setServerIp is given without.
	 */
	private String server;
	private R2KCKQrCodeActivity qr;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start().getBaseUrl();
		// signed in to the library, the device server found (as the phone app and the client's start leave it)
		R2KCKBookInfo.orgid = R2KCKApabiProtocal.orgID = "wxxqlib";
		R2KCKBookInfo.userid = "reader";
		R2KCKConnecterInfo.getInstance().setName("reader");
		R2KCKConnecterInfo.getInstance().setServerIp(server.substring(0, server.length() - 1));
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.call());
	}

	/** Opens the scan screen as the book screen's menu does, lets the camera start and shows it the code. */
	private void scan(String text) throws Exception {
		scan(new Intent(RuntimeEnvironment.getApplication(), R2KCKQrCodeActivity.class).putExtra("back", "bookreading"), text);
	}

	private void scan(Intent intent, String text) throws Exception {
		ActivityController<R2KCKQrCodeActivity> controller = Robolectric.buildActivity(R2KCKQrCodeActivity.class, intent).setup();
		qr = controller.get();
		SurfaceView preview = (SurfaceView) qr.findViewById(R.id.preview_view);
		// Robolectric creates no surface by itself, so each registered callback is told directly;
		// the activity's camera start code runs from there.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		R2KCKCameraManager cameraManager = qr.getCameraManager();
		// The camera manager keeps its Camera in a private field; reflection fetches it so its
		// shadow can be handed a frame.
		Field f = R2KCKCameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(cameraManager);
		int w = cameraManager.getCameraResolution().x, h = cameraManager.getCameraResolution().y;
		// the code inside the scan frame of the upright screen, then turned back as the camera delivers it
		Rect crop = qr.getCropRect();
		// The code is made square and as large as the shorter side of the crop, so all of it lies
		// inside the scan frame.
		int size = Math.min(crop.width(), crop.height());
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// A YUV 4:2:0 frame: w*h luminance bytes and half as many again for colour; with w 640 and
		// h 480 that is 307200 + 153600 = 460800 bytes. Only the luminance part is set, white
		// everywhere before the code is drawn.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, 0, w * h, (byte) 0xFF);
		for (int py = 0; py < size; py++) {
			for (int px = 0; px < size; px++) {
				int ux = crop.left + px, uy = crop.top + py;
				// upright (ux, uy) comes from the camera's (x = uy, y = h - 1 - ux)
				frame[uy + (h - 1 - ux) * w] = m.get(px, py) ? 0 : (byte) 0xFF;
			}
		}
		// Delivers the frame as if the camera had previewed it, which starts decoding.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void bookCodeFromTheMenuBorrowsAndMeetsTheLicenceRefusal() throws Exception {
		// the book screen as the phone app opens it, signed in to wxxqlib
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		R2KCKBookInfo.firstLogin = true;
		R2KCKBookInfo.download = null;
		Intent start = new Intent(RuntimeEnvironment.getApplication(), R2KCKNewspaperBookActivity.class).setAction(Intent.ACTION_VIEW)
				.putExtra("Title", new String[] { "读书" }).putExtra("Type", new String[] { "BOOK" }).putExtra("Url", new String[] { "" })
				.putExtra("icon", new String[] { "", null }).putExtra("appRoot", "r2kForWuxi").putExtra("jsessionid", "")
				.putExtra("Users", new String[] { "wxxqlib", "reader", Base64.encodeToString("123456".getBytes(), Base64.DEFAULT) });
		R2KCKNewspaperBookActivity book = Robolectric.buildActivity(R2KCKNewspaperBookActivity.class, start).setup().get();
		R2KCKSlidingMenuParameter.menu.findViewById(R.id.reading_menu_scancode).performClick();
		ShadowActivity.IntentForResult scanning = shadowOf(book).getNextStartedActivityForResult();
		// The book screen starts the scan for a result with request code 55.
		assertEquals(55, scanning.requestCode);
		scan(scanning.intent, server + "r2k/qr/book?u=wxxqlib&id=b1002");
		waitFor(() -> qr.isFinishing());
		Intent result = shadowOf(qr).getResultIntent();
		assertEquals("metaid=b1002", result.getStringExtra("metaid"));
		// Hands the scan screen's result code and intent back to the book screen, as the system
		// does when the scan screen finishes.
		shadowOf(book).receiveResult(scanning.intent, shadowOf(qr).getResultCode(), result);
		// the scanned book is borrowed: the device's DRM gets no licence and the screen says so
		waitFor(() -> ShadowToast.getLatestToast() != null && "请求证书串失败".equals(
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText()));
		waitFor(() -> DBManager.getInstance().getTable().getbooks(R2KCKApabiDownBookInfo.class, "orgidAdduserid", "wxxqlibreader", "=",
				"fileUID", "b1002", "=") == null);
	}

	@Test
	public void paperShortLinkIsSubscribed() throws Exception {
		// A short link of library wxxqlib and paper p03, which reader has not subscribed to yet.
		scan(server + "s/wxxqlib/p03");
		waitFor(() -> qr.isFinishing());
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(qr).getResultIntent();
		assertEquals("paper", result.getStringExtra("type"));
		assertEquals("p03", result.getStringExtra("metaid"));
	}

	@Test
	public void paperAlreadySubscribedIsNotSubscribedAgain() throws Exception {
		// reader has subscribed to 新区日报 (p01); the scan screen has fetched the subscriptions on start
		scan(server + "s/wxxqlib/p01");
		waitFor(() -> "已经订阅过该报纸，请选择其他的报纸".equals(ShadowToast.getTextOfLatestToast()));
		// A paper already subscribed to keeps the scan screen open instead of returning a result.
		assertFalse(qr.isFinishing());
	}

	@Test
	public void otherTextOffersToOpenTheLink() throws Exception {
		// Text that is neither a book nor a paper link gets a dialog whose message opens with a
		// risk warning.
		scan("http://example.invalid/some/page");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("可能存在风险"));
	}
}
