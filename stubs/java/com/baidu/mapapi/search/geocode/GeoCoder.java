/*
 * Plain stand-in for the Baidu map SDK's geocoder (no registry serves the SDK). There is no
 * network lookup: an address is found from what the setting gives, the system property
 * "r2k.geo." + address with the value "latitude,longitude" (decimal degrees). An address with no
 * such entry is answered RESULT_NOT_FOUND. As in the SDK, the answer comes later on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult(option.address, find(option.address));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static LatLng find(String address) {
		String value = address == null ? null : System.getProperty("r2k.geo." + address);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		try {
			return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
