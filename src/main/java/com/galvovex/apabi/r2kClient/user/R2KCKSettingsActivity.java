/*
 * Settings screen. A toggle stores the auto-update choice as "true" or "false" under
 * auto_update/isAuto. The about and suggestion rows open R2KCKAboutActivity with pos "0" or "1",
 * and the clean row recursively deletes the paper cache directory and then confirms with a toast.
 */
package com.galvovex.apabi.r2kClient.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.utils.book.R2KCKToast;
import com.galvovex.apabi.r2kutils.FileUtil;

import java.io.File;

public class R2KCKSettingsActivity extends Activity implements OnClickListener {

	private LinearLayout clean_layout;
	private ToggleButton tgb_switch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);

		findViewById(R.id.clean_layout).setOnClickListener(this);
		findViewById(R.id.about_layout).setOnClickListener(this);
		findViewById(R.id.suggest_layout).setOnClickListener(this);
		findViewById(R.id.back_img).setOnClickListener(this);

		// 自动更新提示
		String isAuto = R2KCKSharedPrefrenceUtil.getData(getApplicationContext(),
				"auto_update", "isAuto", "");

		tgb_switch = (ToggleButton) findViewById(R.id.tgb_switch);
		// Any other stored value, including the empty default, leaves the toggle in the state the
		// layout gives it.
		if (isAuto.equals("true")) {
			tgb_switch.setChecked(true);
		} else if (isAuto.equals("false")) {
			tgb_switch.setChecked(false);
		}

		// The listener is attached after the stored state is applied, so restoring that state does
		// not write the preference back.
		tgb_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					R2KCKSharedPrefrenceUtil.saveData(
							getApplicationContext(), "auto_update", "isAuto",
							"true");
				} else {
					R2KCKSharedPrefrenceUtil.saveData(
							getApplicationContext(), "auto_update", "isAuto",
							"false");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.about_layout) {
			Intent intent = new Intent(getApplicationContext(),
					R2KCKAboutActivity.class);
			// "0" selects the about view and "1" the feedback form in R2KCKAboutActivity.showWhat.
			intent.putExtra("pos", "0");
			startActivity(intent);

		} else if (id == R.id.suggest_layout) {
			Intent intent2 = new Intent(getApplicationContext(),
					R2KCKAboutActivity.class);
			intent2.putExtra("pos", "1");
			startActivity(intent2);

		} else if (id == R.id.back_img) {
			finish();
		} else if (id == R.id.clean_layout) {

			String papercacheRoot = FileUtil.getCachePapersPath();
			Log.i("papercache", papercacheRoot);
			
			File papercache = new File(papercacheRoot);
			deletePaperCache(papercache);
			// The toast is shown whether or not the deletion succeeded.
			R2KCKToast.makeText(getApplicationContext(), "缓存已清除", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Deletes depth-first: files are deleted, subdirectories are emptied recursively, and the
	 * directory itself is removed last, because File.delete only removes empty directories.
	 */
	private void deletePaperCache(File file) {
		// A missing path or a path that is a plain file is left untouched.
		if (file==null || !file.exists() || !file.isDirectory()) {
			return;
		} else {
			File files[] = file.listFiles();
			for (File file2 : files) {
				if (file2.isFile()) {
					file2.delete();
				} else {
					deletePaperCache(file2);
				}
			}
			file.delete();
		}
	}
}
