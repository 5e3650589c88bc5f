/*
 * Shows one screen in two modes picked by the "pos" intent extra: "0" shows the app version and
 * the about section, and "1" shows a feedback form with a type spinner. Submitting feedback posts
 * the text and the spinner index from a background thread. The outcome comes back as a Message to
 * the handler field, which shows a toast on the main thread and closes the screen on success. The
 * back image and the back key both finish the screen with stackBackAnimation.
 */
package com.galvovex.apabi.r2kphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kphone.utils.HttpUtils;
import com.galvovex.apabi.r2kphone.utils.ToastUtils;
import com.galvovex.apabi.r2kphone.wuxi.R;

import java.util.HashMap;

public class AboutActivity extends Activity implements View.OnClickListener{
	
	private TextView version_tv;		// 当前版本信息
	private EditText suggest_et;		// 意见与建议输入框
	private TextView send_email;		// 发送按钮
	private Spinner spinner;			// 反馈事项的类型
	
	private TextView title_tv;
	private LinearLayout layout_suggesst;
	private LinearLayout layout_about;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		// initLayout must run first, because showWhat changes the visibility and text of the views
		// it looks up.
		initLayout();
		
		showWhat();
	}

	private void initLayout(){
		spinner = (Spinner) findViewById(R.id.spinner);
		title_tv = (TextView) findViewById(R.id.title_tv);
		version_tv = (TextView) findViewById(R.id.version_tv);
		send_email = (TextView) findViewById(R.id.send_email);
		suggest_et = (EditText) findViewById(R.id.suggest_et);
		layout_suggesst = (LinearLayout) findViewById(R.id.layout_suggesst);
		layout_about = (LinearLayout) findViewById(R.id.layout_about);
	}
	
	/**
	 * 决定显示用户反馈，还是关于我们
	 */
	private void showWhat(){
		String pos = getIntent().getStringExtra("pos");
		// Only "0" and "1" are handled; any other value leaves the layout's default visibility and
		// attaches only the back listener.
		if(pos.equals("0")){
			 //获取当前版本号
			PackageInfo oPackageInfo;
			try {
				// versionName comes from the installed package; if the lookup fails, the stack
				// trace is printed, version_tv keeps its layout text, and the about section is
				// still shown.
				oPackageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
				String localVersion = oPackageInfo.versionName;
				version_tv.setText("V"+localVersion);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// 显示关于我们部分
			spinner.setVisibility(View.GONE);
			layout_suggesst.setVisibility(View.GONE);
			send_email.setVisibility(View.GONE);
			layout_about.setVisibility(View.VISIBLE);
			title_tv.setText("关于我们");
		}else if(pos.equals("1")){
			// 显示用户反馈部分
			layout_about.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
			send_email.setVisibility(View.VISIBLE);
			layout_suggesst.setVisibility(View.VISIBLE);
			title_tv.setText("用户反馈");
			//设置监听
			send_email.setOnClickListener(this);
			// The send and spinner-arrow listeners are set only in feedback mode, so those views
			// do nothing in about mode.
			findViewById(R.id.spinner_img).setOnClickListener(this);
		}
		//返回
		findViewById(R.id.back_img).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			ActivityAnimation.stackBackAnimation(AboutActivity.this);
			break;
		case R.id.send_email://提交反馈意见
			final String data = suggest_et.getText().toString();
			// Only an empty string is rejected; text made only of whitespace is still sent.
			if(data.equals("")){
				ToastUtils.toastShow(AboutActivity.this, "请输入您的意见或建议！");
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String,String> map = new HashMap<String, String>();
					map.put("Content", data);
					
					// Type is the index of the selected spinner text in the affair_level array, so
					// picking its third entry sends "2"; if no entry matches, the map has no Type
					// key.
					String[] level = getResources().getStringArray(R.array.affair_level);
					for (int i = 0; i < level.length; i++) {
						if(spinner.getSelectedItem().toString().equals(level[i])){
							map.put("Type", i+"");
						}
					}
					
					String content = HttpUtils.writeData(map);
					boolean flag = HttpUtils.PostData(Constance.getSuggesstUrl(), 
							content, handler);
					// A false return is posted as what == -1, which the handler shows as a network
					// error; other outcomes reach the handler that was passed to PostData.
					if(!flag){
						Message msg = handler.obtainMessage();
						msg.what = -1;
						handler.sendMessage(msg);
					}
				}}
			).start();
			
			break;
		case R.id.spinner_img://调出Spinner列表
			spinner.performClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread: what 0 shows msg.obj as text, or a default failure message when obj
	 * is null; 1 thanks the user and closes the screen; -1 shows a network error. Other codes are
	 * ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				if(null!=msg.obj){
					ToastUtils.toastShow(AboutActivity.this, msg.obj.toString());
				}else{
					ToastUtils.toastShow(AboutActivity.this, "发送失败，请重新发送");
				}
			}else if(msg.what==1){
				ToastUtils.toastShow(AboutActivity.this, "发送成功，感谢您对我们的支持");
				finish();
				ActivityAnimation.stackBackAnimation(AboutActivity.this);
			}else if(msg.what == -1){
				ToastUtils.toastShow(AboutActivity.this, "网络连接异常，请重新发送");
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here plays the back animation; the event still goes on to super afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			ActivityAnimation.stackBackAnimation(AboutActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
