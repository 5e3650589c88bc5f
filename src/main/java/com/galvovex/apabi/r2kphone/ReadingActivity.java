/*
 * Shows a reading screen with a left sliding menu whose entries come from a parsed menu XML plus
 * one appended magazine entry, and opens the chosen entry in a fresh web container. onCreate shows
 * a progress dialog and hands the handler to MenuCenter.checkMenu. When a message arrives, the
 * handler dismisses the dialog and, if a menu XML path exists, parses it and builds the list
 * through setMenuLayout. Menu clicks go through gotoItem, which picks a title and URL by link
 * type, and then changeSelect, which moves the highlight tracked by currentNum. The back key walks
 * the current web page's history before closing the screen.
 */
package com.galvovex.apabi.r2kphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.menu.MenuCenter;
import com.galvovex.apabi.r2kphone.parser.MenuResponseParser;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.ImageUtils;
import com.galvovex.apabi.r2kphone.utils.MD5Util;
import com.galvovex.apabi.r2kphone.utils.ProgressDialogUtils;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.webviewwithdialog.WebViewWithDialog;
import com.galvovex.apabi.r2kphone.wuxi.R;
import com.slidingmenu.lib.SlidingMenu;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ReadingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private SlidingMenu menu;
	private ListView reading_menu_lv;
	/**
	 * Adapter data and selection state; each entry's isSelect flag drives the highlight drawn by
	 * MenuAdapter.
	 */
	List<MenuResponseParser.Menu> menus;
	private MenuAdapter adapter;
	private ProgressDialog dialog;
	private LinearLayout root_layout;
	private TextView title_tv;
	private WebView webview;
	private WebViewWithDialog webDialog;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			String xmlPath = FileUtil.isMenuXMLExist();
			// A what of 0 also saves connector info; other values skip that step but still use a
			// menu XML if one exists.
			if(msg.what == 0)
				SharedPrefrenceUtil.saveConnecterInfo(ReadingActivity.this);
			if(xmlPath.length() > 0){
				MenuResponseParser parser=new MenuResponseParser();
				parser.parse(xmlPath);
				MenuCenter.getInstance().setMenus(parser.menus);
				// setMenuLayout uses reading_menu_lv and title_tv, so initSlidingMenu and
				// initLayout must have run before this point.
				setMenuLayout(); //数据获取成功
			}
		}
	};
	/**
	 * -1 means nothing has been shown yet; gotoItem uses it to skip toggling the menu on the
	 * first, automatic load.
	 */
	private int currentNum=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reading);
		dialog=ProgressDialogUtils.createDialog(this, true);
		MenuCenter.getInstance().checkMenu(handler);
		initSlidingMenu();
		initLayout();
	}
	
	/**
	 * Builds the menu list, clears every highlight, marks entry 0 and shows it; the list is never
	 * empty here because addLongYuanMagazine always appends one entry.
	 */
	private void setMenuLayout(){
		menus=MenuCenter.getInstance().getMenus().vectormenus;
		addLongYuanMagazine();
		int size=menus.size();
		for(int i=0;i<size;i++){
			MenuResponseParser.Menu menu=menus.get(i);
			menu.isSelect=false;
		}
		menus.get(0).isSelect=true;
		adapter=new MenuAdapter();
		reading_menu_lv.setAdapter(adapter);
		gotoItem(0);
	}


	/**
	 * Appends the magazine entry last, creating the list if the parsed menus were null; its base
	 * URL comes from the r2k.server system property when set.
	 */
	private void addLongYuanMagazine() {
		if(menus == null)
			menus = new ArrayList<MenuResponseParser.Menu>();
		MenuResponseParser parse = new MenuResponseParser();
		// Menu is an inner class, so it needs an enclosing MenuResponseParser instance.
		MenuResponseParser.Menu info = parse.new Menu();
		info.title = "期刊";
		info.url = System.getProperty("r2k.server", "http://magazine.example/") + "api/Authentification/UnityAuth";
		info.linkType = MenuResponseParser.LinkType.MAGAZINE;
		menus.add(info);
	}

	/**
	 * Serves the shared menus list to the sliding menu's ListView; position doubles as the item
	 * id.
	 */
	public class MenuAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return menus.size();
		}
		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows keep their ViewHolder in the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.slidingmenu_listview_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				viewHolder.item_tv = (TextView) convertView.findViewById(R.id.item_tv);
				viewHolder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.item_tv.setText(menus.get(position).title);
			if(menus.get(position).isSelect){
				// Selected rows get a half-transparent tint (alpha 127 of 255); others are fully
				// transparent.
				viewHolder.item_layout.setBackgroundColor(Color.argb(127, 43, 148, 164));
			}else{
				viewHolder.item_layout.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			// The magazine entry has no icon file, so it uses a bundled drawable; other entries
			// read their icon from the menu directory, and the image is only set when a bitmap is
			// read.
			if(menus.get(position).linkType == MenuResponseParser.LinkType.MAGAZINE){
				viewHolder.item_img.setImageResource(R.drawable.icon_qikan);
			}else{
				String path=FileUtil.getMenuPath();
				String imagePath = path + menus.get(position).icon;
				Bitmap bitmap = ImageUtils.readBitmap(imagePath);
				if(bitmap != null)
					viewHolder.item_img.setImageBitmap(bitmap);		
			}
			return convertView;
		}

		class ViewHolder {
			public LinearLayout item_layout;
			public TextView	item_tv;
			public ImageView item_img;
		}
	}

	
	
	/**
	 * Called once from setMenuLayout with position 0 and afterwards from menu clicks; a
	 * click-driven call closes the sliding menu before loading.
	 */
	private void gotoItem(int position) {
		if(currentNum==-1){
			currentNum=0;
		}else{
			menu.toggle();
		}
		switch (menus.get(position).linkType) {
		// PUBLISH and TOPIC load the entry's own URL with the header flag on, while NEWS and BOOK
		// load fixed URLs from Constance with it off.
		case PUBLISH:
			title_tv.setText("资讯");
			loadingWebView(menus.get(position).url, true);
			break;
		case NEWS:
			title_tv.setText("我的报纸");
			loadingWebView(Constance.getPaperUrl(), false);
			break;
		case BOOK:
			title_tv.setText("我的图书");
			loadingWebView(Constance.getBookUrl(), false);
			break;
		case TOPIC:
			title_tv.setText("专题");
			loadingWebView(menus.get(position).url, true);
			break;
		// USER opens a separate screen and returns before changeSelect, so the highlighted entry
		// stays where it was.
		case USER:
			Intent intent = new Intent(ReadingActivity.this, MineActivity.class);
			startActivity(intent);
			// 动画
			ActivityAnimation.stackAnimation(ReadingActivity.this);
			return;
		case MAGAZINE:
			title_tv.setText("期刊");
			// The magazine URL gets a time-based signature appended by getUrl.
			loadingWebView(getUrl(menus.get(position).url), false);
			break;
		}
		changeSelect(position);
	}
	/************************************* 加载web页面********************************************/
	@SuppressLint("SetJavaScriptEnabled")
	private void loadingWebView(String url,boolean isLoadHeader) {
			// Each call builds a new WebViewWithDialog and replaces whatever root_layout held, and
			// webview is re-pointed at it so onKeyDown follows the newest page's history.
			webDialog = new WebViewWithDialog(this);
			webDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			root_layout.removeAllViews();
			root_layout.addView(webDialog);
			webview = (WebView) webDialog.findViewById(R.id.webview);
			webDialog.loadUrl(url, isLoadHeader, null);
	}
	
	/**
	 * 清除cookie
	 */
	public static void clearCookies(Context context) { 
		// Removes every cookie held by the shared CookieManager; the sync manager instance is
		// created first, as the older webkit cookie API requires.
		CookieSyncManager.createInstance(context); 
		CookieManager cookieManager = CookieManager.getInstance(); 
		cookieManager.removeAllCookie(); 
		 } 
	private void initLayout() {
		root_layout = (LinearLayout) findViewById(R.id.root_layout);
		title_tv = (TextView) findViewById(R.id.title_tv);
		findViewById(R.id.menu_img).setOnClickListener(this);
		findViewById(R.id.home_img).setOnClickListener(this);
	}

	/**
	 * Touch mode NONE means the menu opens only through toggle calls, never by swiping; the behind
	 * width is 300 pixels.
	 */
	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);//滑动多大的距离显示出内容
		menu.setBehindWidth(300);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.reading_menu);
		
		// The list lives inside the menu layout, so it can only be found after setMenu.
		reading_menu_lv = (ListView) menu.findViewById(R.id.reading_menu_lv);
		reading_menu_lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_img:// 菜单键
			menu.toggle();
			break;
		case R.id.home_img:// 首页
			Intent homeIntent = new Intent(this, MainActivity.class);
			homeIntent
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			finish();
			// 添加动画效果
			ActivityAnimation.stackBackAnimation(this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		gotoItem(position);
	}
	/**
	 * 设置URL的参数
	 * @param url 期刊地址
	 */
	private String getUrl(String url) {
		// Builds signkey as the MD5 of username, a fixed salt and the current GMT hour in
		// yyyyMMddHH form; for example, user "reader" at 09 GMT hashes "reader" + salt + date +
		// "09", so the signature changes every hour. An empty string is used when no username is
		// stored.
		String username=SharedPrefrenceUtil.getData(this, "loginInfo", "username","");
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT0"));
		// Only loginname is URL-encoded; the raw username goes into the hash.
		return url + "?signkey=" + MD5Util.MD5Encrypt(username + "YOUR_SIGN_SALT" + formatter.format(now)) + "&loginname=" + URLEncoder.encode(username);
	}
	/**
	 * 改变左侧菜单选中和非选中
	 */
	private void changeSelect(int position){
		// Clears the previously selected entry through currentNum, marks the new one and redraws
		// the list.
		menus.get(currentNum).isSelect=false;
		menus.get(position).isSelect=true;
		currentNum =position;
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按手机返回按钮,返回调用webview的上一级页面，webview没有上一级页面的时候，关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
			webview.goBack();
			return true; 
		}else if (keyCode == KeyEvent.KEYCODE_BACK){//关闭当前界面
			finish();
			ActivityAnimation.stackBackAnimation(this);
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
