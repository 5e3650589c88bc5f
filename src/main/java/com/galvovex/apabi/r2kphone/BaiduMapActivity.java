/*
 * Shows one library on a Baidu map. The location and name come from intent extras, a marker is
 * placed at that point and the map centres on it at zoom level 16. The activity's resume, pause
 * and destroy calls are passed on to the MapView.
 */
package com.galvovex.apabi.r2kphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kphone.wuxi.R;

/**
 * 在地图上显示选中的图书馆
 */
public class BaiduMapActivity extends Activity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baidu_map);

		// A missing coordinate extra falls back to 0, so without both extras the marker lands at
		// latitude 0, longitude 0.
		double lat = getIntent().getDoubleExtra("selectLat", 0);
		double lon = getIntent().getDoubleExtra("selectLon", 0);
		String name = getIntent().getStringExtra("libraryname");

		mMapView = (MapView) findViewById(R.id.bmapView);
		BaiduMap map = mMapView.getMap();
		LatLng point = new LatLng(lat, lon);
		map.addOverlay(new MarkerOptions().position(point).title(name));
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 16f));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and runs the back transition, then still passes the key on to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimation.stackBackAnimation(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
