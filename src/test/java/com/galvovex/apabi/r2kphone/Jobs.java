package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.wuxi.R;
import com.galvovex.apabi.stubserver.StandInServer;

/** What the phone job tests share: the stand-in server, waiting for replies, toasts, started screens. */
final class Jobs {
	private Jobs() {
	}

	/** Starts the stand-in server (before the app reads r2k.server) and gives its address; the sd card is mounted. */
	static String server() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return StandInServer.start().getBaseUrl();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The text of the latest toast, plain or MyToast. */
	static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View view = ShadowToast.getLatestToast().getView();
		TextView message = view == null ? null : (TextView) view.findViewById(R.id.message);
		return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next screen the app starts. */
	static Intent awaitStarted() throws InterruptedException {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}
}
