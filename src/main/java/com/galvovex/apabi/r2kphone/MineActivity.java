/*
 * Shows the "mine" screen: a username header and three segmented tabs (books, resources, points)
 * over a content area. Picking a tab restyles all three tab views, builds a fresh ContentView for
 * that tab through ContentViewBuilder, opens its page and swaps its layout into layout_content.
 * The resources tab is selected when the screen opens. Results from activities started by the
 * content are passed to the current content through sendInfo.
 */
package com.galvovex.apabi.r2kphone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.contentview.ContentView;
import com.galvovex.apabi.r2kphone.contentview.ContentViewBuilder;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.wuxi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的界面
 */
public class MineActivity extends FragmentActivity implements View.OnClickListener{
	private TextView myresource_tv,mybook_tv,myintegral_tv,username_tv;
	
	private LinearLayout layout_content;
	private ContentView content;
	
	/**
	 * Starts at -1 so the first changeSelect call always runs, whatever tab it asks for.
	 */
	private int currentSelect = -1;
	/**
	 * ARGB values: the selected tab uses opaque blue text and unselected tabs use opaque white.
	 */
	private static final int SELECT_COLOR = 0xFF337ACE;
	private static final int UNSELECT_COLOR = 0xFFFFFFFF;
	
	/**
	 * Position matters: 0 = books, 1 = resources, 2 = points, matching the indexes changeSelect
	 * reads.
	 */
	private List<MyButton> list = new ArrayList<MyButton>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_mine);
		
		initLayout();
		initData();
		// Opens on the resources tab.
		changeSelect(1);
	}
	
	private void initLayout(){
		myresource_tv = (TextView) findViewById(R.id.myresource_tv);
		mybook_tv = (TextView) findViewById(R.id.mybook_tv);
		myintegral_tv = (TextView) findViewById(R.id.myintegral_tv);
		username_tv = (TextView) findViewById(R.id.username_tv);
		
		// These ids come from com.galvovex.apabi.r2kClient.R, not this package's R.
		layout_content = (LinearLayout) findViewById(com.galvovex.apabi.r2kClient.R.id.layout_content);
		
		findViewById(R.id.home_tv).setOnClickListener(this);
		findViewById(com.galvovex.apabi.r2kClient.R.id.setting_tv).setOnClickListener(this);
		
		myresource_tv.setOnClickListener(this);
		mybook_tv.setOnClickListener(this);
		myintegral_tv.setOnClickListener(this);
		
		// An empty string is passed as the fallback when no username is stored.
		String username = SharedPrefrenceUtil.getData(
				getApplicationContext(), 
				"loginInfo", 
				"username", 
				"");
		if (username != null) {
			username_tv.setText(username);
		}
	}
	
	private void initData(){
		// Each tab gets its own pair of drawables: left, centre or right corners, so the three
		// look like one segmented bar. All three share the same colour pair.
		for(int i=0;i<3;i++){
			MyButton mybutton = new MyButton();
			
			switch (i) {
			case 0://我的藏书
				mybutton.back_map.put(true, R.drawable.corner_left_select);
	        	mybutton.back_map.put(false, R.drawable.corner_left_unselect);
	        	break;
	        case 1://我的资源
	        	mybutton.back_map.put(true, R.drawable.corner_center_select);
	        	mybutton.back_map.put(false, R.drawable.corner_center_unselect);
	        	break;
	        case 2://我的积分
	        	mybutton.back_map.put(true, R.drawable.corner_right_select);
	        	mybutton.back_map.put(false, R.drawable.corner_right_unselect);
				break;
			}
			mybutton.textColor_map.put(true, SELECT_COLOR);
        	mybutton.textColor_map.put(false, UNSELECT_COLOR);
        	
        	list.add(mybutton);
		}
	}
	
	//切换选中状态
	private void changeSelect(int select){
		// Tapping the tab already shown does nothing, so the content is not rebuilt. For select =
		// 0, the books view gets the "true" drawable and SELECT_COLOR, and the other two get their
		// "false" entries.
		if(currentSelect != select){
			mybook_tv.setTextColor(list.get(0).textColor_map.get(select == 0));
        	mybook_tv.setBackgroundResource(list.get(0).back_map.get(select == 0));
        	
        	myresource_tv.setTextColor(list.get(1).textColor_map.get(select == 1));
        	myresource_tv.setBackgroundResource(list.get(1).back_map.get(select == 1));
        	
        	myintegral_tv.setTextColor(list.get(2).textColor_map.get(select == 2));
        	myintegral_tv.setBackgroundResource(list.get(2).back_map.get(select == 2));
        	
        	currentSelect = select;
        	//实例化
			content = ContentViewBuilder.getInstance().buildContent(this, select);
			switch (select) {
			case ContentView.BOOK_CONTENT:
				content.open(Constance.getContentBookUrl());
				break;
			case ContentView.RESOURCE_CONTENT:
				content.open("");
				break;
			case ContentView.INTEGRAL_CONTENT:
				content.open(Constance.getContentIntegralUrl());
				break;
			}
			// Clears the previous tab's view before adding the new one, so only one content layout
			// is ever shown.
			if (layout_content != null && content != null) {
				layout_content.removeAllViews();
				layout_content.addView(content.getLayoutContent());
			}
		}
	}
	
	/**
	 * 按下返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			ActivityAnimation.stackBackAnimation(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_tv://返回主页
			Intent home_intentIntent = new Intent(this, MainActivity.class);
			home_intentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home_intentIntent);	
			finish();
			ActivityAnimation.stackBackAnimation(this);
			break;
		case com.galvovex.apabi.r2kClient.R.id.setting_tv://设置页面
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			ActivityAnimation.stackAnimation(this);
			break;
		case R.id.mybook_tv://我的藏书
			changeSelect(0);
			break;
		case R.id.myresource_tv://我的资源
			changeSelect(1);
			break;
		case R.id.myintegral_tv://我的积分
			changeSelect(2);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result, whatever the request or result code, to the currently shown
		// content.
		content.sendInfo();
	}
	
	/**
	 * Holds one tab's style, keyed by whether it is selected: a background drawable id and a text
	 * colour.
	 */
	class MyButton{
		public HashMap<Boolean, Integer> back_map = new HashMap<Boolean, Integer>();
		public HashMap<Boolean, Integer> textColor_map = new HashMap<Boolean, Integer>();
	}
	
}
