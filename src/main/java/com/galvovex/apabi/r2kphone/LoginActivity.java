/*
 * Signs a user in to an organisation and then routes to the screen named by the "next" extra. The
 * commit button Base64-encodes the password and sends the org id, username and password through
 * Login.login. The result comes back as a Message to handler, which saves the credentials and
 * token on success. For the reading target, handler asks MenuCenter to check the menus;
 * menuHandler then parses the menu XML, builds the bundle with BookClientGenerator and opens
 * R2KCKNewspaperBookActivity. isRequesting prevents overlapping logins, and isStop drops results
 * that arrive while the screen is stopped.
 */
package com.galvovex.apabi.r2kphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kphone.device.api.Login;
import com.galvovex.apabi.r2kphone.menu.MenuCenter;
import com.galvovex.apabi.r2kphone.parser.MenuResponseParser;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kutils.Base64;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kphone.utils.MD5Util;
import com.galvovex.apabi.r2kphone.utils.ProgressDialogUtils;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.utils.ToastUtils;
import com.galvovex.apabi.r2kphone.wuxi.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class LoginActivity extends Activity implements View.OnClickListener {

	// 文本编辑框
	private EditText username_et;// 用户名
	private EditText password_et;// 用户密码
	private EditText orgid_et;// 组织单位id
	private Button commit_btn;// 提交按钮
	// 用户的姓名，密码
	private String username, password;
	// 判断用户下一步的行为
	private String next = "";
	// 提示框
    private ProgressDialog dialog;
    // 组织单位的id
    private String orgId = "wxxqlib";
    /**
     * Set when a login is sent and cleared in handler, so repeated taps while waiting do not start
     * a second request.
     */
    private boolean isRequesting = false;
    /**
     * True between onStop and onStart; while it is set, handler skips all routing.
     */
    private boolean isStop = false;
    private List<MenuResponseParser.Menu> menus;
    /**
     * Session id captured just before the menu check and passed to the reader in menuHandler.
     */
    private String jsessionid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		// next may be null here; the block below fills it only when a "type" extra is present.
		next = getIntent().getStringExtra("next");
		// 输入框
		username_et = (EditText) findViewById(R.id.username_et);
		password_et = (EditText) findViewById(R.id.password_et);
		// 获取提交按钮
		commit_btn = (Button) findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(this);

		// 返回
		findViewById(R.id.back_tv).setOnClickListener(this);
		// 返回到首页
		findViewById(R.id.home_tv).setOnClickListener(this);
		// The book client's user screen sends "type" instead of "next": sign-out (2) and the
		// organisation switch (1, signing in to the chosen library with its stored uid and password)
		// both lead back into the reading client.
		if (next == null && getIntent().hasExtra("type")) {
			next = MainActivity.READING;
			if (getIntent().getIntExtra("type", 0) == 1) {
				orgId = getIntent().getStringExtra("library");
				username_et.setText(getIntent().getStringExtra("username"));
				password_et.setText(getIntent().getStringExtra("password"));
				// Runs the commit branch at once with the org id and credentials from the extras,
				// so the fields must be filled before this call.
				commit_btn.performClick();
			}
		}
	}


	@Override
	public void onClick(View v) {
		Intent home_intentIntent;
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			ActivityAnimation.stackBackAnimation(LoginActivity.this);
			break;
		case R.id.home_tv:
		    home_intentIntent = new Intent(LoginActivity.this, MainActivity.class);
			// 回到首页并清除其上的页面
			home_intentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home_intentIntent);
			finish();
			ActivityAnimation.stackBackAnimation(LoginActivity.this);
			break;
		case R.id.commit_btn:
			// The org id is stored in R2KCKConnecterInfo before the params are built, because
			// getLoginParams reads it back from there.
			R2KCKConnecterInfo.getInstance().setOrgId(orgId);
			username = username_et.getText().toString();
			password = password_et.getText().toString();
			// Encoding happens before the empty check, and Base64 of an empty password is empty,
			// so the check still catches it. The encoded form is what gets sent, saved and passed
			// to the reader.
			password = Base64.encodeBytes(password.getBytes());
			if(username.equals("") || password.equals("")){
				ToastUtils.toastShow(LoginActivity.this, "用户名或密码不能为空");
				return;
			}else {
			    // A request is sent only while none is pending; handler clears the flag and
			    // dismisses the dialog when the result arrives.
			    dialog = ProgressDialogUtils.createDialog(this, true);
			    if(!isRequesting) {
			    	isRequesting = true;
			    	Login.login(getLoginParams(), handler);
			    }

			}
			break;
		default:
			break;
		}
	}

	private HashMap<String, String> getLoginParams(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("j_orgid",R2KCKConnecterInfo.getInstance().getOrgId());
		map.put("j_username", username);
		map.put("j_password", password);
		return map;
	}

	private String getUrl(String url){
        String username = SharedPrefrenceUtil.getData(LoginActivity.this, "loginInfo", "username", "");
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        String key = MD5Util.MD5Encrypt(username+"YOUR_SIGN_SALT"+sdf.format(date));
        return url+"?"+"signkey="+key+"&loginname="+URLEncoder.encode(username);
    }

	/**
	 * Receives the result of Login.login: what -1 means failure, and any other value means success
	 * with the token in msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The flag and the dialog are reset before the stop check, so a later tap can retry
			// even when this result is dropped.
			isRequesting = false;
			dialog.dismiss();
			if(isStop || isFinishing()) {
				return;
			}else{
			    if (msg.what == -1) {
	                password_et.setText("");
	                username_et.requestFocus();
	                ToastUtils.toastShow(LoginActivity.this, "登陆失败，请检查用户名或密码是否正确");
	            } else {
	            	String token = (String) msg.obj;
	            	SharedPrefrenceUtil.saveData(getApplicationContext(), "loginInfo", "username", username);
					SharedPrefrenceUtil.saveData(getApplicationContext(), "loginInfo", "password", password);
					SharedPrefrenceUtil.saveData(getApplicationContext(), "loginInfo", "token", token);
					R2KCKConnecterInfo.getInstance().setName(username);
					SharedPrefrenceUtil.saveConnecterInfo(LoginActivity.this);	// 存储用户登陆信息
					Intent intent = new Intent();
					// For the reading target the login data is already saved, but the screen stays
					// open until menuHandler opens the reader.
					if (next.equals(MainActivity.READING)) {
						jsessionid = R2KCKConnecterInfo.getInstance().getJsession();
						MenuCenter.getInstance().checkMenu(menuHandler);
						return;
					}else if(next.equals(MainActivity.MINE)){
						intent.setClass(getApplicationContext(), MineActivity.class);
					}else if(next.equals("webview")){
						intent.setClass(LoginActivity.this, WebViewActivity.class);
						intent.putExtra("back", "back");
						intent.putExtra("return", "true");
						setResult(RESULT_OK, intent);
						finish();
						ActivityAnimation.stackBackAnimation(LoginActivity.this);
						return;
					}else if(next.equals(MainActivity.PUBLISH)){
						intent.setClass(getApplicationContext(), WebViewActivity.class);
						intent.putExtra("url", Constance.getPublishUrl());
						intent.putExtra("tag", next);
					}else if(next.equals("myinfo")){
						intent.setClass(LoginActivity.this, MineActivity.class);
						intent.putExtra("back", "back");
						setResult(RESULT_OK, intent);
						finish();
						ActivityAnimation.stackBackAnimation(LoginActivity.this);
						return;
					}
					startActivity(intent);
					finish();
					ActivityAnimation.stackAnimation(LoginActivity.this);
	            }
			}

		}
	};

	/**
	 * Called after the menu check; what 0 saves the connection info again. The reader opens only
	 * when FileUtil finds a menu XML path; with an empty path the login screen stays open.
	 */
	@SuppressLint("HandlerLeak")
	Handler menuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String xmlPath = FileUtil.isMenuXMLExist();
			if (msg.what == 0) {
		        //存储用户登录信息
                SharedPrefrenceUtil.saveConnecterInfo(LoginActivity.this);
            }
			if(xmlPath.length()>0){
		        MenuResponseParser parser = new MenuResponseParser();
                parser.parse(xmlPath);
                MenuCenter.getInstance().setMenus(parser.menus);
                // Users carries the org id, the username and the Base64-encoded password, in that
                // order.
                String[] users = {R2KCKConnecterInfo.getInstance().getOrgId(),username,password};
    			//跳转到阅读页面
    			Intent i = new Intent(LoginActivity.this,  R2KCKNewspaperBookActivity.class);
    			i.setAction(Intent.ACTION_VIEW);
    			Bundle bundle = new Bundle();
    			// setBundleValue reads its menus from MenuCenter, so setMenus must be called
    			// first.
    			BookClientGenerator.setBundleValue(LoginActivity.this, bundle);
                bundle.putStringArray("Users", users);
                bundle.putString("jsessionid", jsessionid);
                i.putExtras(bundle);
                startActivity(i);
                finish();
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen with the back animation before the event is passed on
		// to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			ActivityAnimation.stackBackAnimation(LoginActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStop = false;
	}
}
