/*
 * getData is the single entry point and takes the launching intent. It writes static fields of
 * R2KCKBookInfo and R2KCKApabiProtocal that other screens read. It opens the database before it
 * writes the recent-library row, because addOrUpdate needs the table. Screen size and app version
 * are passed to R2KCKDeviceUtil on every call, whether or not user data came with the intent.
 */
package com.galvovex.apabi.r2kClient;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.galvovex.apabi.r2kClient.api.book.R2KCKApabiProtocal;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.device.R2KCKDeviceUtil;
import com.galvovex.apabi.r2kClient.list.book.R2KCKBookInfo;
import com.galvovex.apabi.r2kClient.user.R2KCKRecentlyLibrary;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kutils.db.DBManager;
import com.galvovex.apabikit.wrap.Kit;

import java.io.File;

/**
 * 读取客户端的启动参数：菜单（Title、Type、Url、icon）、用户（Users：机构ID、用户名、Base64编码的密码）、
 * jsessionid和appRoot，并初始化数据库、阅读库和屏幕尺寸；带用户参数时记下登录的机构（R2KCKRecentlyLibrary）。
 * 不带用户参数启动时（如从侧滑菜单进入）保留上次的值。
 */
public class R2KCKMenuParameter {
	public static final String DB_NAME = "r2kClient.db";

	public static void getData(Intent intent, Context context) {
		Bundle bundle = intent.getExtras();
		// Only a non-null "Users" array counts as a login, so menu extras sent without it are
		// ignored. Users must hold at least three entries (org id, user name, password) or the
		// index reads below throw.
		boolean login = bundle != null && bundle.getStringArray("Users") != null;
		if (login) {
			R2KCKBookInfo.title = bundle.getStringArray("Title");
			R2KCKBookInfo.type = bundle.getStringArray("Type");
			R2KCKBookInfo.url = bundle.getStringArray("Url");
			R2KCKBookInfo.icon = bundle.getStringArray("icon");
			R2KCKBookInfo.users = bundle.getStringArray("Users");
			R2KCKBookInfo.jsessionid = bundle.getString("jsessionid");
			R2KCKBookInfo.orgid = R2KCKBookInfo.users[0];
			R2KCKBookInfo.userid = R2KCKBookInfo.users[1];
			R2KCKApabiProtocal.orgID = R2KCKBookInfo.users[0];
			R2KCKApabiProtocal.username = R2KCKBookInfo.users[1];
			// The password is Base64-decoded with DEFAULT flags and then turned into a String
			// using the platform's default charset.
			R2KCKApabiProtocal.psw = new String(Base64.decode(R2KCKBookInfo.users[2], Base64.DEFAULT));
			R2KCKBookInfo.DEVICE_ANDROID_PHONE = "Android-Phone";
			// appRoot是应用目录名，放在FileUtil所用的存储根目录下
			Kit.getInstance().initialize(context, new File(new File(FileUtil.getAppRootPath()).getParentFile(),
					bundle.getString("appRoot")).getPath());
		}
		// The database is opened only while DBManager has no table. Later calls reuse the open
		// one, kept under the cache root as DB_NAME.
		if (DBManager.getInstance().getTable() == null) {
			DBManager.getInstance().init(context, FileUtil.getCacheRootPath(), DB_NAME);
		}
		// This runs after the database check, so getTable() is not null here. The organisation
		// name is whatever R2KCKConnecterInfo holds at this moment.
		if (login) {
			// the library logged in to, with the user and password the user screen's switch sends back
			DBManager.getInstance().getTable().addOrUpdate(new R2KCKRecentlyLibrary(R2KCKBookInfo.orgid,
					R2KCKConnecterInfo.getInstance().getOrgName(), R2KCKBookInfo.userid, R2KCKApabiProtocal.psw));
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// If the package lookup fails, version stays empty and the device info is still
		// initialised.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		R2KCKDeviceUtil.init(dm.widthPixels, dm.heightPixels, version, false);
	}
}
