/*
 * Drives SettingActivity. Its switch turns the auto_update isAuto preference from "true" to
 * "false". The about row opens AboutActivity showing the version. The suggestion row opens
 * AboutActivity again with pos "1" as a feedback form, whose send goes to StandInServer, finishes
 * the screen and shows a success toast.
 */
package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.wuxi.R;

/** Auto update is switched off in settings, about shows the version, and feedback is sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@Test
	public void autoUpdateOffAboutAndFeedbackSent() throws Exception {
		Jobs.server();
		SharedPrefrenceUtil.saveData(RuntimeEnvironment.getApplication(), "auto_update", "isAuto", "true");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The preference holds the string "true", so one click must leave the string "false".
		settings.findViewById(R.id.tgb_switch).performClick();
		assertEquals("false", SharedPrefrenceUtil.getData(settings, "auto_update", "isAuto", ""));

		settings.findViewById(R.id.about_layout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Jobs.nextStarted()).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());

		settings.findViewById(R.id.suggest_layout).performClick();
		Intent suggest = Jobs.nextStarted();
		// One AboutActivity class serves both rows, and pos "1" selects the feedback form.
		assertEquals("1", suggest.getStringExtra("pos"));
		AboutActivity feedback = Robolectric.buildActivity(AboutActivity.class, suggest).setup().get();
		((EditText) feedback.findViewById(R.id.suggest_et)).setText("希望多些期刊");
		feedback.findViewById(R.id.send_email).performClick();
		// The screen finishes only once sending is done, so isFinishing serves as the wait
		// condition.
		Jobs.await(feedback::isFinishing);
		assertEquals("发送成功，感谢您对我们的支持", Jobs.toast());
	}
}
