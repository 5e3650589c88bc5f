/*
 * Plain stand-in for the Baidu location SDK's client (no registry serves the SDK). There is no
 * positioning here: the position is a setting, the system properties r2k.lat and r2k.lng (decimal
 * degrees), read afresh at each fix, with a fixed default in Wuxi. As in the SDK, start() reports a
 * fix on the main thread, then again every scan span when the span is at least 1000 ms.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final double DEFAULT_LAT = 31.4912;
	private static final double DEFAULT_LNG = 120.3119;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(read("r2k.lat", DEFAULT_LAT), read("r2k.lng", DEFAULT_LNG));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private static double read(String key, double def) {
		try {
			return Double.parseDouble(System.getProperty(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
