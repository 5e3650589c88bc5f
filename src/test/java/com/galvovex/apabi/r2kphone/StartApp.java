/*
 * Resolves the activity class from an intent and builds it through Robolectric's full setup. It
 * then pumps the main looper for r2k.wait milliseconds so that server replies can be handled.
 * Finally it draws the decor view into a bitmap and writes that bitmap to a file. Drawing comes
 * last so the picture shows the loaded state.
 */
package com.galvovex.apabi.r2kphone;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.galvovex.apabi.stubserver.StandInServer;

/**
 * The start command (README): launches the app's launcher activity as Android would, or the
 * activity named by -Dr2k.activity, with the stand-in server running, lets it load, and writes a
 * PNG of its screen to target/screen-<Activity>.png. Not a test: surefire runs it only when asked
 * by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server at " + StandInServer.start().getBaseUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("r2k.activity", "");
		Intent intent;
		if (name.isEmpty()) {
			// Asks the package manager for the app's launcher activities and takes the first one.
			// An app with none would make get(0) throw.
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			intent.setClassName(app, found.get(0).activityInfo.name);
		} else {
			intent = new Intent().setClassName(app, name);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// asSubclass throws ClassCastException when the named class is not an Activity, so a wrong
		// -Dr2k.activity fails here, before any build.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// The default of 3000 ms gives 30 rounds of idling followed by a 100 ms sleep; for
		// example, -Dr2k.wait=500 gives 5 rounds.
		long wait = Long.getLong("r2k.wait", 3000);
		for (long t = 0; t < wait; t += 100) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// A final idle handles anything posted during the last sleep, before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view at the configured w360dp-h720dp screen, and
		// ARGB_8888 keeps the alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target", "screen-" + cls.getSimpleName() + ".png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Started " + cls.getName() + "; screen written to " + out.getAbsolutePath());
	}
}
