/*
 * Plain stand-in for the Baidu map SDK's map view (no registry serves the SDK). There are no map
 * tiles: it draws a plain background and each marker of its BaiduMap as a dot with its title,
 * placed by the Web Mercator projection around the centre (the first marker's point until a map
 * status sets one) at the zoom level, 256 * 2^zoom dp for the whole world.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		dot.setColor(Color.rgb(229, 57, 53));
		text.setColor(Color.rgb(51, 51, 51));
		text.setTextSize(14 * density);
		text.setTextAlign(Paint.Align.CENTER);
		setBackgroundColor(Color.rgb(232, 228, 216));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.markers.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LatLng center = map.center;
		if (center == null && !map.markers.isEmpty()) {
			center = map.markers.get(0).position;
		}
		if (center == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		double world = 256 * Math.pow(2, map.zoom) * density;
		double cx = x(center.longitude) * world;
		double cy = y(center.latitude) * world;
		for (MarkerOptions marker : map.markers) {
			float px = (float) (x(marker.position.longitude) * world - cx + getWidth() / 2.0);
			float py = (float) (y(marker.position.latitude) * world - cy + getHeight() / 2.0);
			canvas.drawCircle(px, py, 8 * density, dot);
			if (marker.title != null) {
				canvas.drawText(marker.title, px, py - 12 * density, text);
			}
		}
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
