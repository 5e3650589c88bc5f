/*
 * Exercises four login paths. They are typing credentials into LoginActivity, parsing a bare error
 * reply with XmlParser.parserLogin, an automatic login from stored credentials started from
 * MainActivity, and a sign-in driven by intent extras. Each path checks where control goes next:
 * the next extra is carried to the target screen, or back to login on failure. Each also checks
 * what remains in the loginInfo preferences.
 */
package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.galvovex.apabi.r2kphone.parser.XmlParser;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.wuxi.R;

/** A wrong password is refused with the code's message; the right one, also after the user left the screen and came back, is stored and goes on to the target asked for. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Test
	public void wrongPasswordIsRefusedThenTheTypedUserGoesOnToMine() throws Exception {
		Jobs.server();
		// The next extra names the screen to open after a successful login; MainActivity.MINE
		// leads to MineActivity below.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("next", MainActivity.MINE)).setup();
		LoginActivity login = screen.get();
		EditText user = login.findViewById(R.id.username_et);
		EditText password = login.findViewById(R.id.password_et);

		user.setText("reader");
		password.setText("wrong");
		login.findViewById(R.id.commit_btn).performClick();
		// An emptied password field is the sign that the login was refused; the toast is read only
		// after that.
		Jobs.await(() -> password.getText().length() == 0);
		assertEquals("登陆失败，请检查用户名或密码是否正确", Jobs.toast());
		// the user leaves the screen and comes back to it
		screen.pause().stop().restart().resume();

		password.setText("123456");
		login.findViewById(R.id.commit_btn).performClick();
		assertEquals(MineActivity.class.getName(), Jobs.awaitStarted().getComponent().getClassName());
		assertEquals("reader", SharedPrefrenceUtil.getData(login, "loginInfo", "username", ""));
		// What is stored is an encoded form of the typed password, not the typed text itself.
		assertEquals("MTIzNDU2", SharedPrefrenceUtil.getData(login, "loginInfo", "password", ""));
	}

	@Test
	public void anErrorWithOneAttributeIsAFailedLogin() {
		Message[] reply = new Message[1];
		// An Error element that has only a code attribute must still produce a message whose what
		// is -1. The handler copies the message with Message.obtain because the looper recycles
		// the original after dispatch.
		XmlParser.parserLogin(new ByteArrayInputStream("<R2k><Error code=\"1\"/></R2k>".getBytes()), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		});
		// Idling runs the posted message, so reply[0] is set before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, reply[0].what);
	}

	@Test
	public void aFailedAutoLoginAsksAgainForTheSameTarget() throws Exception {
		Jobs.server();
		// Stores credentials that the server refuses. The tile click below sends them, and the
		// failure must reopen LoginActivity with the same next target and clear the saved
		// password.
		SharedPrefrenceUtil.saveData(RuntimeEnvironment.getApplication(), "Update", "VersionName", "2.0");
		SharedPrefrenceUtil.saveData(RuntimeEnvironment.getApplication(), "loginInfo", "username", "reader");
		SharedPrefrenceUtil.saveData(RuntimeEnvironment.getApplication(), "loginInfo", "password", "d3Jvbmc=");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_schoolroom_tv).performClick();
		Intent again = Jobs.awaitStarted();
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(MainActivity.MINE, again.getStringExtra("next"));
		assertEquals("", SharedPrefrenceUtil.getData(main, "loginInfo", "password", "x"));
	}

	@Test
	public void theClientsLibrarySwitchSignsInThereAndReopensTheClient() throws Exception {
		Jobs.server();
		// type 1 together with library, username and password extras signs in without any typing.
		// It then opens the client class by name, with the library first in Users.
		Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", 1)
				.putExtra("library", "demolib").putExtra("username", "guest").putExtra("password", "guest")).setup();
		Intent client = Jobs.awaitStarted();
		assertEquals("com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity", client.getComponent().getClassName());
		assertEquals("demolib", client.getStringArrayExtra("Users")[0]);
	}
}
