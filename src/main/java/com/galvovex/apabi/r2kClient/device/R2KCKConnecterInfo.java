/*
 * Keeps one shared, lazily created set of connection settings for the device server: address,
 * organisation, device, session and Wi-Fi details, plus login credentials. Registration code
 * writes the server address and organisation ids here. The API classes then read getServerIp to
 * build URLs and createHeaders to build the Cookie and User-Agent headers, so those values have to
 * be set before requests are made. Most members are plain accessors; the real logic sits in
 * address normalisation, the completeness check and header building.
 */
package com.galvovex.apabi.r2kClient.device;

import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kutils.HttpUtils;

import java.util.HashMap;

/**
 * 设备客户端的相关配置信息存储单例模式
 * 
 * @class R2KCKConnecterInfo
 */
public class R2KCKConnecterInfo {
	/**
	 * Stored exactly as set and may lack a scheme; read it through getServerIp, which adds one.
	 */
	private String serverIp;
	private String orgId;
	/**
	 * createHeaders sends this value to the server as the userid cookie.
	 */
	private String name;
	private static R2KCKConnecterInfo instance;
	private String deviceId;
	private String deviceType;
	private String jsession;
	private String sn;
	private String heartBeat;
	private String modifyDate;
	private String time;
	private String pwd;
	private String uid;
	private String orgName;
	private String syOrgId;
	private String wifiName;
	private String wifiHot;
	private String baseUrl;
	private String welcome;
	private String menuurl;
	/**
	 * During registration this stores either the local address before falling back to the central
	 * server, or the address that the server itself reported.
	 */
	private String serverCacheIp;
	private String wifiAPState;
	
	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * The object is created on the first call with no settings, and later calls return the same
	 * object; because the constructor is private, this is the only way to obtain one.
	 */
	public static R2KCKConnecterInfo getInstance() {
		if (instance == null) {
			instance = new R2KCKConnecterInfo();
		}
		return instance;
	}
	

	public void setInstance(String resBags) {
	}

	public void setResBags(String resBags) {
	}

	public void setSecurity(String security) {
	}

	private R2KCKConnecterInfo() {

	}

	/**
	 * @Description 获取设备服务器IP
	 * @return IP
	 */
	public String getServerIp() {
		if (serverIp != null && (serverIp.contains("http://") || serverIp.contains("https://"))) {
			return serverIp;
		} else if (serverIp == null || serverIp.length() == 0) {
			return "";
		} else {
			return "http://" + serverIp;
		}

	}

	/**
	 * @Description
	 * @param serverIp
	 */
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	/**
	 * @Description 获取设备组织ID
	 * @return 组织ID
	 */
	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * @Description 设备各种信息是否齐全
	 * @return 是否有效
	 */
	public boolean isAvalible() {
		// This tests the raw serverIp field, not the normalised one. All three of server address,
		// organisation id and device id must be non-null and non-empty, while session and name are
		// not checked.
		return ((serverIp != null) && serverIp.length() > 0)
				&& ((orgId != null) && orgId.length() > 0)
				&& ((deviceId != null) && deviceId.length() > 0);
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @Description 获取设备名称
	 * @return 设备名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * @Description
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @Description 获取设备uid
	 * @return 设备uid
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @Description
	 * @param deviceType
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @Description 获取设备类型
	 * @return 设备类型
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * @Description
	 * @param jsession
	 */
	public void setJsession(String jsession) {
		this.jsession = jsession;
	}

	/**
	 * @Description 设备链接SESSION
	 * @return 设备链接SESSION
	 */
	public String getJsession() {
		return jsession;
	}

	/**
	 * @Description 设置头信息 包括orgid 用户名 JSESSIONID 及User-Agent
	 * @return 请求头
	 */
	public HashMap<String, String> createHeaders() {
		HashMap<String, String> properties = new HashMap<String, String>();
		// Values are read through the singleton, which is this same object. An unset value is
		// concatenated as the text null; for example, orgId A1, no name and session S9 give
		// orgid=A1;userid=null;JSESSIONID=S9.
		String cookie = "orgid="
				+ R2KCKConnecterInfo.getInstance().getOrgId() + ";"
				+ "userid="
				+ R2KCKConnecterInfo.getInstance().getName() + ";"
				+ "JSESSIONID="
				+ R2KCKConnecterInfo.getInstance().getJsession();
		properties.put("Cookie", cookie);
		properties.put("User-Agent", HttpUtils.getUserAgent());
		return properties;
	}
	/**
	 * @Description 设置头信息 包括orgid 用户uid JSESSIONID 及User-Agent
	 * @param orgid
	 * @param userid
	 * @param jsession
	 * @return 请求头
	 */
	public HashMap<String, String> createWXHeaders(String orgid,
			String userid, String jsession) {
		HashMap<String, String> properties = new HashMap<String, String>();
		// Uses the same cookie layout as createHeaders but with caller-supplied values, leaving
		// the stored settings untouched.
		String cookie = "orgid=" + orgid + ";" + "userid=" + userid + ";"
				+ "JSESSIONID=" + jsession;
		properties.put("Cookie", cookie);
		properties
				.put("User-Agent", R2KCKDeviceUtil.getWXDeviceType(R2KCKBookInfo.DEVICE_ANDROID_PHONE));
		return properties;
	}

	/**
	 * @Description
	 * @return sn
	 */
	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * @Description
	 * @param heartBeat
	 */
	public void setHeartBeat(String heartBeat) {
		this.heartBeat = heartBeat;
	}

	/**
	 * @Description 获取心跳数据
	 * @return 心跳数据
	 */
	public String getHeartBeat() {
		return heartBeat;
	}
	/**
	 * @Description
	 * @param modifyDate
	 */
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	/**
	 * @Description
	 * @return modifyDate
	 */
	public String getModifyDate() {
		return modifyDate;
	}
	/**
	 * @Description
	 * @param menuurl
	 */
	public void setMenuurl(String menuurl) {
		this.menuurl = menuurl;
	}

	/**
	 * @Description
	 * @return menuUrl
	 */
	public String getMenuurl() {
		return menuurl;
	}

	/**
	 * @Description 获取登录设备时间
	 * @return 时间
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @Description 获取WIFI名字
	 * @return WIFI名字
	 */
	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	/**
	 * @Description 获取是否为热点信息
	 * @return 热点信息
	 */
	public String getWifiHot() {
		return wifiHot;
	}

	public void setWifiHot(String wifiHot) {
		this.wifiHot = wifiHot;
	}
	/**
	 * @Description 
	 * @param serverCacheIp
	 */
	public void setServerCacheIp(String serverCacheIp) {
		this.serverCacheIp = serverCacheIp;
	}

	/**
	 * @Description 
	 * @return serverCacheIp
	 */
	public String getServerCacheIp() {
		return serverCacheIp;
	}

	public String getSyOrgId() {
		return syOrgId;
	}

	public void setSyOrgId(String syOrgId) {
		this.syOrgId = syOrgId;
	}
	/**
	 * @Description 
	 * @param welcome
	 */
	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	/**
	 * @Description 
	 * @return Welcome
	 */
	public String getWelcome() {
		return welcome;
	}
	/**
	 * @Description 
	 * @return WifiAPState
	 */
	public String getWifiAPState() {
		return wifiAPState;
	}

	public void setWifiAPState(String wifiAPState) {
		this.wifiAPState = wifiAPState;
	}
}
