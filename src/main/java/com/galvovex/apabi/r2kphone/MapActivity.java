/*
 * Shows libraries sorted by distance from the user. A background thread fetches the library list
 * and posts a result code to the main-thread handler. The handler starts a chain that geocodes one
 * library at a time into points, using the local database as a cache keyed by the hashed link.
 * Location fixes arrive every ten seconds. getDistanceAndSortList fills in coordinates and
 * distances, sorts libs and feeds the adapter, but only once geocoding has finished and a fix has
 * arrived.
 */
package com.galvovex.apabi.r2kphone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kphone.map.adapter.ExpandableAdapter;
import com.galvovex.apabi.r2kphone.model.DBLibrary;
import com.galvovex.apabi.r2kphone.model.Library;
import com.galvovex.apabi.r2kphone.parser.XmlParser;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kphone.utils.HttpUtils;
import com.galvovex.apabi.r2kphone.utils.MD5Util;
import com.galvovex.apabi.r2kphone.utils.ProgressDialogUtils;
import com.galvovex.apabi.r2kphone.utils.SortComparatorUtils;
import com.galvovex.apabi.r2kphone.utils.ToastUtils;
import com.galvovex.apabi.r2kphone.wuxi.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图书馆位置地图界面
 */

public class MapActivity extends Activity implements View.OnClickListener{
	
	private ExpandableListView expandableListView;
	private ExpandableAdapter adapter;
	/**
	 * Index of the group last tapped, or -1 before any tap; the group click listener uses it to
	 * collapse the previous group.
	 */
	public int lastClick = -1;
	private ProgressDialog dialog;
	
	private DbUtils db;
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private GeoCoder mSearch;			//地图搜索类
	/**
	 * Geocoding callback. Only one request is in flight at a time: the result is stored under the
	 * current index, then geocodeNextLibrary moves on. A null or failed result keeps a zero-coordinate
	 * default so the chain still goes on.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener(){
		public void onGetGeoCodeResult(GeoCodeResult result) {
			//获取地理位置的回调
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				System.out.println("编码成功-------" + libs.get(index).getAddress());
				DBLibrary lib = new DBLibrary();
				// Links are stored as their MD5 hash; geocodeCurrentLibrary looks up cached rows by the same
				// hash, so both sides must hash the same way.
				lib.setLink(getMD5String(libs.get(index).getLink()));
				lib.setAddress(result.getAddress());
				lib.setLatitude(result.getLocation().latitude);
				lib.setLongitude(result.getLocation().longitude);
				try {
					db.save(lib);
				} catch (DbException e) {
					e.printStackTrace();
				}
				points.put(index, lib);
			} else {
				saveDefault();
			}
			geocodeNextLibrary();
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			//反地理编码的回调
			if (result != null && result.error ==  com.baidu.mapapi.search.core.SearchResult.ERRORNO.NO_ERROR) {
				
			}
		}
	};
	
	
	/**
	 * Both isGetAllGeo and isGetLocation must be true before getDistanceAndSortList does anything,
	 * whichever of geocoding or location finishes last.
	 */
	private boolean isGetAllGeo = false;
	private BDLocation nowLocation;
	private BDLocation lastLocation;
	private boolean isGetLocation;
	/**
	 * Position in libs currently being geocoded, shared by geocodeCurrentLibrary, saveDefault, geocodeNextLibrary and
	 * the geocode callback.
	 */
	private int index = 0;
	/**
	 * Keyed by the position in libs at geocoding time, which is not the position after sorting;
	 * pointOf bridges the two.
	 */
	private SparseArray<DBLibrary> points = new SparseArray<DBLibrary>();
	
	
	private List<Library> libs = new ArrayList<Library>();
	/**
	 * Runs on the thread that created the activity and receives the code from initData: 1 = list
	 * loaded, 0 = empty or unparsed, -1 = IOException. The dialog is dismissed first, then shown
	 * again only when geocoding is about to start.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!MapActivity.this.isFinishing()){
				dialog.dismiss();
			}
			switch(msg.what){
				case 1:
					if(!MapActivity.this.isFinishing()){
						dialog.show();
						// Starts the chain at index 0; each step either waits for the geocode
						// callback or moves on directly.
						geocodeCurrentLibrary();
					}
				break;
				case 0:
					ToastUtils.toastShow(MapActivity.this, "数据获取失败");
				break;
				case -1:
					ToastUtils.toastShow(MapActivity.this, "网络连接异常");
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_map);
		
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 10-second scan span makes onReceiveLocation repeat rather than fire once.
		option.setScanSpan(10*1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// The geocode cache lives in a database file under the cache root, so coordinates found on
		// an earlier run are reused.
		db = DbUtils.create(this, FileUtil.getCacheRootPath(), "DBLibrary.db");
		db.configAllowTransaction(true);
		db.configDebug(true);
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		expandableListView.setGroupIndicator(null);
		
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.home_img).setOnClickListener(this);
		
		adapter = new ExpandableAdapter(this);
		
		// libs starts as an empty list, so on a fresh activity this fetch always runs.
		if (libs == null || libs.size() <= 0) {
			initData();
		}

		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Example: the first tap on group 2 expands it. Tapping 2 again toggles
						// it. Tapping 4 then collapses 2 and expands 4. Returning true stops the
						// list from doing its own toggle on top of this.
						if (lastClick == -1) {
							expandableListView.expandGroup(groupPosition);
						}
						if (lastClick != -1 && lastClick != groupPosition) {
							expandableListView.collapseGroup(lastClick);
							expandableListView.expandGroup(groupPosition);
						} else if (lastClick == groupPosition) {
							if (expandableListView.isGroupExpanded(groupPosition)) {
								expandableListView.collapseGroup(groupPosition);
							} else if (!expandableListView
									.isGroupExpanded(groupPosition)) {
								expandableListView.expandGroup(groupPosition);
							}
						}

						lastClick = groupPosition;
						adapter.setSelectLibrary(libs.get(groupPosition));

						return true;
					}
				});
				
		// The handler message from initData is handled only after onCreate returns, so mSearch is
		// set before geocodeCurrentLibrary uses it.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
	}
	
	/**
	 * When the index passes the last library, geocoding is marked done and the distance pass is
	 * tried. It only runs if a location fix has also arrived.
	 */
	private void geocodeNextLibrary(){
		index++;
		
		if(index < libs.size()){
			geocodeCurrentLibrary();
		}else{
			isGetAllGeo = true;
			getDistanceAndSortList();
		}
	}
	
	private void geocodeCurrentLibrary(){
		// Only addresses carrying the "地址：" label are geocoded; substring(3) drops those three
		// leading characters. For example, "地址：XX路1号" becomes "XX路1号". Any other address gets the
		// zero default.
		if(libs.get(index).getAddress().length() > 3 && libs.get(index).getAddress().contains("地址：")){
			String address = libs.get(index).getAddress().substring(3);
			DBLibrary lib = null;
			try {
				lib = db.findFirst(Selector.from(DBLibrary.class).
								where("link", "=", getMD5String(libs.get(index).getLink())));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// On a cache miss the request is sent and the chain pauses until the callback. On a
			// hit, the chain advances at once, recursing through this method and
			// geocodeNextLibrary.
			if(lib == null){
				// The search is restricted to the city 无锡市.
				GeoCodeOption op = new GeoCodeOption().city("无锡市").address(address);
				mSearch.geocode(op);
			}else{
				points.put(index, lib);
				geocodeNextLibrary();
			}
		}else{
			saveDefault();
			geocodeNextLibrary();
		}
	}
	
	/**
	 * Zero latitude and longitude mark "no position"; the distance pass turns that into distance
	 * 0. These defaults are not written to the database, so the same libraries are tried again on
	 * the next run.
	 */
	private void saveDefault(){
		DBLibrary lib = new DBLibrary();
		lib.setLink(getMD5String(libs.get(index).getLink()));
		lib.setAddress(libs.get(index).getAddress());
		lib.setLatitude(0d);
		lib.setLongitude(0d);
		points.put(index, lib);
	}
	
	private String getMD5String(String string){
		return MD5Util.MD5Encrypt(string);
	}
	
	/**
	 * lastLocation stays null until a distance pass actually runs. Until geocoding finishes, every
	 * fix therefore retries the pass. Afterwards, a new pass runs only when the user has moved
	 * more than 1000 m from the last sorted position.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				isGetLocation = true;
				nowLocation = location;
				if(lastLocation != null){
					LatLng p1 = new LatLng(nowLocation.getLatitude(),nowLocation.getLongitude());
			    	LatLng p2 = new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude());
			    	if(getDistance(p1, p2) > 1000){
			    		getDistanceAndSortList();
			    		lastLocation = location;
			    	}
				}else{
					getDistanceAndSortList();
				}
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
	
	/**
	 * Loops over points.size() entries of libs, copies each library's coordinates and distance
	 * from its point, sorts, then either refreshes the adapter or attaches it the first time. The
	 * adapter is attached on the first pass, when it has no groups yet.
	 */
	public void getDistanceAndSortList(){
		if(isGetAllGeo && isGetLocation){
			dialog.dismiss();
			lastLocation = nowLocation;
			for(int i=0;i<points.size();i++){
		    	LatLng p1 = new LatLng(nowLocation.getLatitude(),nowLocation.getLongitude());
		    	LatLng p2 = new LatLng(pointOf(libs.get(i)).getLatitude(),pointOf(libs.get(i)).getLongitude());
		    	libs.get(i).setLatitude(pointOf(libs.get(i)).getLatitude());
				libs.get(i).setLongitude(pointOf(libs.get(i)).getLongitude());
		    	if(pointOf(libs.get(i)).getLatitude() == 0 && pointOf(libs.get(i)).getLongitude() == 0){
		    		libs.get(i).setDiatance(0);
		    	}else{
		    		// Distance is cast to whole metres, for example 1234.0 becomes 1234.
		    		libs.get(i).setDiatance((int)getDistance(p1, p2));
		    	}
		    }
			sortList();
			
			if(adapter != null){
				if(adapter.getGroupCount() > 0){
					adapter.notifyDataSetChanged();
				}else{
					adapter.addData(libs);
					expandableListView.setAdapter(adapter);
				}
			}
		}
	}
	
	/**
	 * libs is sorted in place while points keep the first order, so a library's point is found by
	 * its hashed link.
	 */
	private DBLibrary pointOf(Library library){
		String link = getMD5String(library.getLink());
		for(int i=0;i<points.size();i++){
			if(points.valueAt(i).getLink().equals(link)){
				return points.valueAt(i);
			}
		}
		return null;
	}
	
	/**
	 * 获取两点之间的距离
	 */
	public double getDistance(LatLng p1,LatLng p2){
		// Distance in metres from the map SDK, rounded down, so 999.7 becomes 999. The 1000 m
		// movement check uses this value.
		return Math.floor(DistanceUtil.getDistance(p1, p2));
	}
	
	public void sortList(){
		SortComparatorUtils comp = new SortComparatorUtils();
		Collections.sort(libs,comp);
	}
	
	/**
	 * The network call and parsing run off the main thread. Only the handler touches views; on
	 * success, libs is filled before the message is sent.
	 */
	private void initData() {
		if (dialog == null) {
			dialog = ProgressDialogUtils.createDialog(this, true);
		}

		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();

				InputStream is = null;
				try {
					is = HttpUtils.getDatasGet(Constance.getLibraryUrl());
					List<Library> temp = XmlParser.parserLibrary(is);
					if (temp != null && temp.size() > 0) {
						libs.addAll(temp);
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = -1;
				}

				handler.sendMessage(msg);
			};
		}).start();
	}
	
	
	/**
	 * 按下返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the back animation and still passes the key on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			ActivityAnimation.stackBackAnimation(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img://回退上一页
			finish();
			break;
		case R.id.home_img:
			Intent home_intent = new Intent(this, MainActivity.class);
			home_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home_intent);
			finish();
			break;
		}
		// Runs after every click, including ids the switch does not handle.
		ActivityAnimation.stackBackAnimation(this);
	}
	

	@Override
	protected void onDestroy() {
		// Stops location updates and releases the geocoder so neither calls back into a destroyed
		// activity.
		dialog.dismiss();
		mLocClient.stop();
		mSearch.destroy();
		
		libs.clear();
		points.clear();
		
		super.onDestroy();
	}
}
