/*
 * Settings screen with an auto-update toggle and two rows that open AboutActivity. The toggle
 * starts from the stored auto_update/isAuto preference and writes "true" or "false" back on each
 * change. The about and suggestion rows differ only in the pos extra ("0" or "1") passed to
 * AboutActivity. The back image and the back key both close the screen with the back animation.
 */
package com.galvovex.apabi.r2kphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.wuxi.R;

/**
 * 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	private ToggleButton tgb_switch;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.about_layout).setOnClickListener(this);
		findViewById(R.id.suggest_layout).setOnClickListener(this);
		findViewById(R.id.back_img).setOnClickListener(this);
		
		// The value defaults to "" when never saved, which matches neither branch, so the toggle
		// keeps its layout default until the user changes it.
		String isAuto = SharedPrefrenceUtil.getData(getApplicationContext(),"auto_update","isAuto","");
		tgb_switch = (ToggleButton) findViewById(R.id.tgb_switch);
		if(isAuto.equals("true")){
			tgb_switch.setChecked(true);
		}else if(isAuto.equals("false")){
			tgb_switch.setChecked(false);
		}

		// The listener is attached after the initial setChecked, so restoring the stored state
		// does not write it back.
		tgb_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					SharedPrefrenceUtil.saveData(getApplicationContext(), "auto_update","isAuto", "true");
				}else{
					SharedPrefrenceUtil.saveData(getApplicationContext(), "auto_update","isAuto", "false");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			ActivityAnimation.stackBackAnimation(SettingActivity.this);
			break;
		case R.id.suggest_layout:
			Intent aboutIntent = new Intent(getApplicationContext(),AboutActivity.class);
			aboutIntent.putExtra("pos","1");
			startActivity(aboutIntent);
			ActivityAnimation.stackAnimation(SettingActivity.this);
			break;
		case R.id.about_layout:
			Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
			intent.putExtra("pos", "0");
			startActivity(intent);
			ActivityAnimation.stackAnimation(SettingActivity.this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the back animation and still passes the key to the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimation.stackBackAnimation(SettingActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
