/*
 * Shows a local layout with the total days of use and the reading time kept in preferences, plus
 * an exit button that clears the stored login. Constructing the view records usage through
 * SaveUseTimeUtils and stamps open_time. open then wires the button and fills the two labels.
 */
package com.galvovex.apabi.r2kphone.contentview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.ReadingActivity;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kphone.utils.SaveUseTimeUtils;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.wuxi.R;

public class ContentResourceView extends ContentView implements View.OnClickListener {

	private TextView use_day_tv;
	private TextView use_time_tv;

	public ContentResourceView(Activity context) {
		super(context);
		// Inflated without a parent; the caller attaches it after getting it from
		// getLayoutContent.
		layoutContent = (ViewGroup) context.getLayoutInflater().inflate(R.layout.content_resource, null);

		SaveUseTimeUtils.saveUseDay(context);

		SaveUseTimeUtils.saveUseTime(context);
		// Stored after the two save calls, so they run before open_time is replaced with the
		// current epoch seconds.
		SharedPrefrenceUtil.saveData(context, "time", "open_time", SaveUseTimeUtils.getEpochSeconds());

	}

	@Override
	public int getContentType() {
		return RESOURCE_CONTENT;
	}

	@Override
	public boolean open(String param) {

		initLayout();

		// Returns false, where the web-based views return true.
		return false;
	}

	/**
	 *@方法名: initLayout
	 *@功能说明:初始化
	 *@return void 
	 */
	private void initLayout() {
		layoutContent.findViewById(R.id.exit_btn).setOnClickListener(this);
		use_day_tv = (TextView) layoutContent.findViewById(R.id.use_day_tv);
		use_time_tv = (TextView) layoutContent.findViewById(R.id.use_time_tv);
		setTimeAndDay();
	}

	/*
	 * 获取使用总天数和阅读总时长,并显示
	 */
	private void setTimeAndDay() {

		//时长
		String user_time = SharedPrefrenceUtil.getData(context, "time", "use_time", "");
		long time = 0;
		if (!user_time.equals("")) {
			time = Long.parseLong(user_time);
		}
		// use_time is read as minutes: 135 gives hour 2 and shows 2 hours 15 minutes, while 45
		// gives hour 0 and shows only 45 minutes.
		long hour = time / 60;
		if (hour > 0) {
			time = time % 60;
			use_time_tv.setText("阅读时长" + hour + "小时" + time + "分");
		} else {
			use_time_tv.setText("阅读时长" + time + "分");
		}

		//天数
		String use_day = SharedPrefrenceUtil.getData(context, "time", "use_day", "");
		int day = 0;
		if (!use_day.equals("")) {
			day = Integer.parseInt(use_day);
		}
		use_day_tv.setText("使用本应用" + day + "天");
	}

	@Override
	public ViewGroup getLayoutContent() {
		return layoutContent;
	}

	@Override
	public void refresh(String param) {

	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_btn:
			// With empty credentials, sendInfo in the web views starts LoginActivity on their next
			// request.
			SharedPrefrenceUtil.saveData(context, "loginInfo", "username", "");
			SharedPrefrenceUtil.saveData(context, "loginInfo", "password", "");
			ReadingActivity.clearCookies(context);
			context.finish();
			ActivityAnimation.stackAnimation(context);
			break;
		}
	}

	@Override
	public void sendInfo() {
		
	}
}
