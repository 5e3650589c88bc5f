/*
 * Polls once per second, on a background thread, whether this app's own process is in the
 * foreground, and records usage time only when that state changes. Going from background to
 * foreground stores the current epoch seconds under "time"/"open_time" and then calls saveUseTime;
 * going back calls saveUseTime again. onDestroy closes a session that is still open and then sets
 * the flag that ends the loop. lastStatus and isStop are shared between the polling thread and
 * onDestroy.
 */
package com.galvovex.apabi.r2kphone.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galvovex.apabi.r2kphone.utils.SaveUseTimeUtils;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;

import java.util.List;

/**
 * 应用当前状态监听服务.
 */
public class AppStatusService extends Service {

	private static final String TAG = "AppStatusService";
	/**
	 * Set only by onDestroy; the loop checks it once per pass, so the thread ends within about one
	 * sleep of the service being destroyed.
	 */
	private boolean isStop = false;
	private ActivityManager activityManager; // 获取当前正在运行的进程
	/**
	 * Foreground state seen on the previous poll, so saving happens on transitions rather than on
	 * every tick.
	 */
	private boolean lastStatus=false;
	/** 当前应用包名 */
	private String packageName;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service is only started.
		return null;
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = AppStatusService.this.getPackageName();
		// 开启线程监听程序是否在前台运行
		new Thread() {
			public void run() {
				try {
					while (!isStop) {
						boolean status = isAppOnForeground();
						if (status) {
							// True only on the first poll after a background-to-foreground change.
							if(!lastStatus){
								//程序回到前台,存储时间
								SharedPrefrenceUtil.saveData(getApplicationContext(), "time", "open_time", SaveUseTimeUtils.getEpochSeconds());
								SaveUseTimeUtils.saveUseTime(getApplicationContext());
							}
							lastStatus=true;
						} else {
							// True only on the first poll after a foreground-to-background change.
							if(lastStatus){
								SaveUseTimeUtils.saveUseTime(getApplicationContext());
							}
							lastStatus=false;
						}
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 程序是否在前台运行: 本应用进程存在且处于前台重要级别.
	 */
	public boolean isAppOnForeground() {
		boolean onForeground = false;
		// getRunningAppProcesses can return null, in which case the app counts as not in the
		// foreground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Matches the process whose name equals the package name, the default name of the
				// app's main process, and needs IMPORTANCE_FOREGROUND exactly.
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					onForeground = true;
					break;
				}
			}
		}

		return onForeground;
	}

	/** 服务被销毁 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Records the session that is still open when the service stops, just as a move to the
		// background would.
		if (lastStatus) {
			SaveUseTimeUtils.saveUseTime(getApplicationContext());
		}
		this.isStop = true;
	}
	
}
