/*
 * Shows either an about page or a feedback form, chosen by the "pos" string extra: "0" shows the
 * app version, and "1" shows a suggestion editor with a type spinner and a send button. Sending
 * runs on a background thread that puts the text and the selected type index in a map, writes it
 * as an XML body and posts it. Results reach the UI through the handler, which shows a toast for
 * each outcome and closes the screen on success. PostData also receives the handler.
 */
package com.galvovex.apabi.r2kClient.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.device.utils.R2KCKDeviceHttpUtil;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;

import java.util.HashMap;

public class R2KCKAboutActivity extends Activity implements OnClickListener {

	private Spinner spinner;
	private TextView title_tv, version_tv, send_email;
	private LinearLayout layout_suggesst, layout_about;
	private EditText suggest_et;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Code 0 is a failure that shows the server's text when msg.obj is set, 1 is success,
			// and -1 is the network error posted below.
			if (msg.what == 0) {
				if (msg.obj != null) {
					R2KCKToast.makeText(R2KCKAboutActivity.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				} else {
					R2KCKToast.makeText(R2KCKAboutActivity.this, "发送失败，请重新发送",
							Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == 1) {
				R2KCKToast.makeText(R2KCKAboutActivity.this, "发送成功，感谢您对我们的支持",
						Toast.LENGTH_SHORT).show();
				// After a successful send the form closes.
				finish();
			} else if (msg.what == -1) {
				R2KCKToast.makeText(R2KCKAboutActivity.this, "网络连接异常，请重新发送",
						Toast.LENGTH_SHORT).show();
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_c);
		initLayout();
		showWhat();
	}

	private void initLayout() {
		spinner = (Spinner) findViewById(R.id.spinner);
		title_tv = (TextView) findViewById(R.id.title_tv);
		version_tv = (TextView) findViewById(R.id.version_tv);
		send_email = (TextView) findViewById(R.id.send_email);
		suggest_et = (EditText) findViewById(R.id.suggest_et);
		layout_suggesst = (LinearLayout) findViewById(R.id.layout_suggesst);
		layout_about = (LinearLayout) findViewById(R.id.layout_about);
	}

	private void showWhat() {
		String pos = getIntent().getStringExtra("pos");
		// Any value other than "0" or "1" leaves the layout's default visibility, and only the
		// back button is wired.
		if (pos.equals("0")) {

			try {
				PackageInfo packageInfo = getApplicationContext()
						.getPackageManager().getPackageInfo(getPackageName(), 0);
				String localVersion = packageInfo.versionName;
				// Prefixes the package's versionName, so "2.1" is shown as "V2.1".
				version_tv.setText("V" + localVersion);
				version_tv.setTextColor(Color.parseColor("#36baca"));
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			spinner.setVisibility(View.GONE);
			layout_suggesst.setVisibility(View.GONE);
			send_email.setVisibility(View.GONE);
			layout_about.setVisibility(View.VISIBLE);

			title_tv.setText("关于我们");

		} else if (pos.equals("1")) {
			layout_about.setVisibility(View.GONE);

			spinner.setPrompt("意见类型");

			send_email.setVisibility(View.VISIBLE);
			layout_suggesst.setVisibility(View.VISIBLE);

			title_tv.setText("用户反馈");

			send_email.setOnClickListener(R2KCKAboutActivity.this);
			// The arrow image opens the spinner's dropdown through performClick in onClick.
			findViewById(R.id.spinner_img).setOnClickListener(
					R2KCKAboutActivity.this);
		}

		findViewById(R.id.back_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_img) {
			finish();
		} else if (id == R.id.spinner_img) {
			spinner.performClick();
		} else if (id == R.id.send_email) {
			final String data = suggest_et.getText().toString();
			// Only exactly empty text is rejected; text of just spaces is still sent.
			if (data.equals("")) {
				R2KCKToast.makeText(R2KCKAboutActivity.this, "请输入您的意见或建议!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			new Thread(new Runnable() {

				@Override
				public void run() {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Content", data);

					String[] level = getResources().getStringArray(R.array.affair_level_c);
					// Type is the index of the selected entry within affair_level_c, so the third
					// entry gives "2"; if nothing matches, no Type key is sent.
					for (int i = 0; i < level.length; i++) {
						if (spinner.getSelectedItem().toString().equals(level[i])) {
							map.put("Type", i+"");
						}
					}

					String xmlBody = R2KCKDeviceHttpUtil.writeData(map);
					boolean flag = R2KCKDeviceHttpUtil.PostData(R2KCKApabiProtocal.getSuggesstUrl(), xmlBody, handler);

					// A false result from PostData becomes message -1, the network error toast.
					if (!flag) {
						Message msg = handler.obtainMessage();
						msg.what = -1;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
}
