package com.galvovex.apabi.r2kphone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;

import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.wuxi.R;

/** P2: a wrong password is refused with the code's message; the right one is stored and goes on to the target asked for. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Test
	public void wrongPasswordIsRefusedThenTheTypedUserGoesOnToMine() throws Exception {
		Jobs.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("next", MainActivity.MINE)).setup().get();
		EditText user = login.findViewById(R.id.username_et);
		EditText password = login.findViewById(R.id.password_et);

		user.setText("reader");
		password.setText("wrong");
		login.findViewById(R.id.commit_btn).performClick();
		Jobs.await(() -> password.getText().length() == 0);
		assertEquals("登陆失败，请检查用户名或密码是否正确", Jobs.toast());

		password.setText("123456");
		login.findViewById(R.id.commit_btn).performClick();
		assertEquals(MineActivity.class.getName(), Jobs.awaitStarted().getComponent().getClassName());
		assertEquals("reader", SharedPrefrenceUtil.getData(login, "loginInfo", "username", ""));
		assertEquals("MTIzNDU2", SharedPrefrenceUtil.getData(login, "loginInfo", "password", ""));
	}
}
