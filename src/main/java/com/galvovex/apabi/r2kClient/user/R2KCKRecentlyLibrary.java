package com.galvovex.apabi.r2kClient.user;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A library this device has logged in to, with the user id and password used there; one row per
 * library.
 */
public class R2KCKRecentlyLibrary {
	@Id
	private String orgId;
	private String orgName;
	private String uid;
	private String pwd;

	public R2KCKRecentlyLibrary() {
	}

	public R2KCKRecentlyLibrary(String orgId, String orgName, String uid, String pwd) {
		this.orgId = orgId;
		this.orgName = orgName;
		this.uid = uid;
		this.pwd = pwd;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getUid() {
		return uid;
	}

	public String getPwd() {
		return pwd;
	}
}
