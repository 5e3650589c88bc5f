/*
 * Holds registration results: organisation IDs, error text, softlink, version, menu URL and server
 * address, each read and written through plain accessors.
 */
package com.galvovex.apabi.r2kClient.device;

/**
 * 注册信息
 */
public class R2KCKRegisterInfo {

	/** 组织机构 */
	private String orgId;

	/** 出错信息 */
	private String errorInfo;

	/** softlink */
	private String softlink;

	/** 版本信息 */
	private String version;

	/** 菜单URL */
	private String meunuUrl;

	/** 服务器 */
	private String serverIp;

	/** 所属组织机构 */
	private String syOrgId;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getSoftlink() {
		return softlink;
	}

	public void setSoftlink(String softlink) {
		this.softlink = softlink;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setMeunuUrl(String meunuUrl) {
		this.meunuUrl = meunuUrl;
	}

	public String getMeunuUrl() {
		return meunuUrl;
	}

	/**
	 * Usable only when orgId and meunuUrl are both non-null and non-empty. The error text, version
	 * and server IP play no part.
	 */
	public boolean isAvailble() {
		return !((this.orgId == null) || (this.orgId.length() <= 0) || (this.meunuUrl == null) || (this.meunuUrl.length() <= 0));
	}

	public boolean changeServer() {
		// Always false; no server change is ever reported.
		return false;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getServerIp() {
		return this.serverIp;
	}

	public String getSyOrgId() {
		return syOrgId;
	}

	public void setSyOrgId(String syOrgId) {
		this.syOrgId = syOrgId;
	}

}
