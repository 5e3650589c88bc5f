/*
 * Fakes the app's process importance through the ActivityManager shadow, starts AppStatusService,
 * and watches the time preferences. While the process is in the foreground, use_time reaches "0".
 * After open_time is backdated by 180 seconds and the process is moved to the background, use_time
 * must become "3".
 */
package com.galvovex.apabi.r2kphone;

import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.galvovex.apabi.r2kphone.service.AppStatusService;
import com.galvovex.apabi.r2kphone.utils.SaveUseTimeUtils;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;

/** The service notes when the app comes to the front and adds the minutes spent there when it leaves. */
@RunWith(RobolectricTestRunner.class)
public class UseTimeJobTest {

	@Test
	public void minutesInTheForegroundAreAddedWhenTheAppLeavesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

		ServiceController<AppStatusService> service = Robolectric.buildService(AppStatusService.class).create().startCommand(0, 1);
		// Waiting for "0" ensures the service has acted on the foreground state before open_time
		// is rewritten below.
		Jobs.await(() -> "0".equals(SharedPrefrenceUtil.getData(app, "time", "use_time", "")));
		// Backdating open_time by 180 s makes the elapsed time 180 / 60 = 3 minutes, which is the
		// use_time awaited below.
		long opened = Long.parseLong(SaveUseTimeUtils.getEpochSeconds()) - 180;
		SharedPrefrenceUtil.saveData(app, "time", "open_time", String.valueOf(opened));

		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		Jobs.await(() -> "3".equals(SharedPrefrenceUtil.getData(app, "time", "use_time", "")));
		service.destroy();
	}
}
