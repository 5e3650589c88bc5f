/*
 * Discovers the device server by multicast and registers with it, reporting results to a
 * caller-supplied callback on the thread that built the object. Worker threads call
 * R2KCKMulticastService and R2KCKDeviceApi, then post message codes to an inner Handler. The
 * Handler calls onConProFnish first and then maps each code to a callback method. Registration may
 * change the shared server address in R2KCKConnecterInfo, falling back to a central server when
 * the current one fails. On success it stores the organisation ids and menu URL there.
 */
package com.galvovex.apabi.r2kClient.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 设备连接消息的发现模块，组播模式
 * 
 * @class R2KCKDeviceConnector
 */
public class R2KCKDeviceConnector {
	public final static String CENTER_REMOTE_SERVER_IP = System.getProperty("r2k.server", "http://center.server.example/").replaceFirst("/$", "");
	private final int CONNECT_SUCCESS = 0;
	private final int REGISTER_SUCCESS = 1;
	private final int CONNECT_FAIL = -1;
	private final int REGISTER_FAIL = -2;
	private DeviceConnectorCallBack callBack = null;
	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper, so this
	 * object must be created on a thread that has one, and the callbacks run there.
	 */
	private DeviceConnectorHandler handler = new DeviceConnectorHandler();

	public R2KCKDeviceConnector(DeviceConnectorCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * @Description 连接服务器
	 */
	public void connectServer() {
		// Sending and receiving run on separate threads, and only the receiver posts a result.
		new Thread(new SenderRunnable()).start();
		new Thread(new ReceiverRunnable()).start();
	}
	
	/**
	 * @Description 注册
	 */
	public void register() {
		new Thread(new RegisterRunnable()).start();
	}

	@SuppressLint("HandlerLeak")
	private class DeviceConnectorHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// This runs for every message, including unknown codes, before the specific callback.
			callBack.onConProFnish();
			switch (msg.what) {
			case CONNECT_SUCCESS:
				callBack.onConnectServerSuccess();
				break;
			case CONNECT_FAIL:
				callBack.onConnectServerFaile("");
				break;
			case REGISTER_SUCCESS:
				callBack.onSuccess();
				break;

			case REGISTER_FAIL:
				// Reads the text that onError stored under the errorInfo key.
				String error = msg.getData().getString("errorInfo");
				callBack.onFaile(error);
				break;

			default:
				break;
			}
		}

	}

	private class RegisterRunnable implements Runnable {

		@Override
		public void run() {
			try {
				R2KCKRegisterInfo registerInfo = R2KCKDeviceApi.deviceRegister();
				if (registerInfo == null
						|| registerInfo.getErrorInfo() != null) {
					// When the failing address already equals the central one, registration ends
					// with an error instead of retrying.
					if (CENTER_REMOTE_SERVER_IP
							.equalsIgnoreCase(R2KCKConnecterInfo.getInstance().getServerIp())) {
						onError(registerInfo != null ? registerInfo.getErrorInfo() : "网络错误，请检查网络连接状态");
						R2KCKMulticastService.stop();
						return;
					}
					// Saves the failing address as the cache value, then retries once against the
					// central server.
					R2KCKConnecterInfo.getInstance().setServerCacheIp(R2KCKConnecterInfo.getInstance().getServerIp());
					R2KCKConnecterInfo.getInstance().setServerIp(CENTER_REMOTE_SERVER_IP);
					registerInfo = R2KCKDeviceApi.deviceRegister();
				} else {
					if (registerInfo.getServerIp() != null
							&& registerInfo.getServerIp().length() > 0) {
						// When the server names a different address, both the current and cache
						// addresses switch to it, and registration is repeated once there.
						if (!R2KCKConnecterInfo.getInstance().getServerIp()
								.equalsIgnoreCase(registerInfo.getServerIp())) {
							R2KCKConnecterInfo.getInstance().setServerIp(registerInfo
									.getServerIp());
							R2KCKConnecterInfo.getInstance().setServerCacheIp(registerInfo
									.getServerIp());
							registerInfo = R2KCKDeviceApi.deviceRegister();
						}
					}

				}
				// Checks whichever attempt ran last. A failed retry reports that attempt's error,
				// or a network message when nothing came back.
				if (registerInfo == null
						|| registerInfo.getErrorInfo() != null) {
					onError(registerInfo != null ? registerInfo.getErrorInfo() : "网络错误，请检查网络连接状态");
					R2KCKMulticastService.stop();
					return;
				}
				String orgId = registerInfo.getOrgId();
				// Empty values and the literal text null are ignored, so any previously stored id
				// is kept.
				if (orgId != null && orgId.length() > 0
						&& !"null".equalsIgnoreCase(orgId)) {
					R2KCKConnecterInfo.getInstance().setOrgId(orgId);
				}
				String syOrgId = registerInfo.getSyOrgId();
				if (syOrgId != null && syOrgId.length() > 0&&
						!"null".equalsIgnoreCase(syOrgId)) {
					R2KCKConnecterInfo.getInstance().setSyOrgId(syOrgId);
				}
				String menuUrl = registerInfo.getMeunuUrl();
				// The menu URL is stored even when it is null.
				R2KCKConnecterInfo.getInstance().setMenuurl(menuUrl);
				// Success is posted before checkVersion runs, and checkVersion runs on this worker
				// thread, not on the handler's thread.
				handler.sendEmptyMessage(REGISTER_SUCCESS);
				callBack.checkVersion(registerInfo);
				R2KCKMulticastService.stop();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception is reported as the generic network error message.
				onError("网络错误，请检查网络连接状态");
			}
		}

		/**
		 * Builds a REGISTER_FAIL message that carries the text in its data bundle, so the handler
		 * can pass it to onFaile.
		 */
		private void onError(String errorInfo) {
			Message msg = new Message();
			msg.what = REGISTER_FAIL;
			Bundle data = new Bundle();
			data.putCharSequence("errorInfo", errorInfo);
			msg.setData(data);
			handler.sendMessage(msg);
		}

	}

	private class ReceiverRunnable implements Runnable {

		@Override
		public void run() {
			try {
				R2KCKConnecterInfo serverInfo = R2KCKMulticastService.received();// 连接服务器
				// A returned settings object counts as a discovered server only when its server
				// address is non-empty.
				if (serverInfo != null && serverInfo.getServerIp() != null
						&& serverInfo.getServerIp().length() != 0) {
					handler.sendEmptyMessage(CONNECT_SUCCESS);
				} else {
					handler.sendEmptyMessage(CONNECT_FAIL);
				}
				// The multicast service is stopped after either result.
				R2KCKMulticastService.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private class SenderRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Exceptions are only printed; the outcome is reported only through the receiver
				// thread.
				R2KCKMulticastService.sende();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @Description 连接回调
	 */
	public interface DeviceConnectorCallBack {

		/**
		 * @Description 连接服务端成功
		 */
		public void onConnectServerSuccess();

		/**
		 * @Description 连接服务端失败
		 */
		public void onConnectServerFaile(String error);

		/**
		 * @Description 注册成功
		 */
		public void onSuccess();

		/**
		 * @Description 注册失败
		 */
		public void onFaile(String error);

		/**
		 * @Description 注册成功后的版本检测回调
		 * @param info
		 *            设备注册信息
		 */
		public void checkVersion(R2KCKRegisterInfo info);

		/**
		 * @Description 连接或注册过程结束，每条消息处理前回调
		 */
		public void onConProFnish();
	}
}
