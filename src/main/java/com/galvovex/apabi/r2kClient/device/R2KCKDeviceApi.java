/*
 * Registers the device with the server and turns the XML reply into an R2KCKRegisterInfo.
 * deviceRegister downloads the reply, saves it as a local register file, writes a key file beside
 * it and then parses the saved copy. parserNativeRegisterInfo later parses that saved file without
 * any network call. Keys come from the same hashing step whether they are built from the file or
 * from a string.
 */
package com.galvovex.apabi.r2kClient.device;

import com.galvovex.apabi.r2kClient.device.utils.R2KCKDeviceHttpUtil;
import com.galvovex.apabi.r2kClient.device.utils.R2KCKDeviceXMLUtil;
import com.galvovex.apabi.r2kutils.EncryptUtil;
import com.galvovex.apabi.r2kutils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description 设备注册BOOK模块API接口
 * @Class R2KCKDeviceApi
 */
public class R2KCKDeviceApi {
	public static String BASEURL = "";

	/**
	 * @Description 向设备请求设备注册信息，设备返回注册信息
	 * @return 设备注册信息
	 */
	public static R2KCKRegisterInfo deviceRegister() {
		R2KCKRegisterInfo info = null;
		String requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/dev/register.do?" + "surl=";

		InputStream result = null;
		try {
			// The request carries an empty surl parameter. Any IOException leaves result null, and
			// the method then returns null.
			result = R2KCKDeviceHttpUtil.getDatasGet(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (result != null) {
			FileInputStream fin = null;
			try {
				String registerPath = FileUtil.saveFileToDir(result,
						"register", "register", "xml");
				// The key file is written before parsing, so it exists even if the XML later fails
				// to parse.
				createRegisterKey(registerPath);
				File srcFile = new File(registerPath);
				// Any exception while saving, hashing or opening leaves fin null, which skips
				// parsing and returns null.
				fin = new FileInputStream(srcFile);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fin != null) {

				info = R2KCKDeviceXMLUtil.getRegisterInfo(fin);
			}
		}
		return info;

	}

	/**
	 * @Description 设备自动注册
	 * @return 设备注册信息
	 */
	public static String updateDeviceRegisterInfo() {

		String requestUrl = R2KCKConnecterInfo.getInstance().getServerIp()
				+ "/r2k/dev/register.do?" + "surl=";

		String result = null;
		try {
			// Returns the raw reply text instead of parsing it; every exception maps to null.
			result = R2KCKDeviceHttpUtil.getDatasXMLStr(requestUrl,
					R2KCKConnecterInfo.getInstance().createHeaders());
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		if (result == null) {
			return null;
		}
		return result;
	}

	private static String createRegisterKey(String registerPath) {
		String registerString = FileUtil.getTextFileString(registerPath);
		if (registerString == null) {
			return "";
		}
		// Removes the literal text /r/n and trims only in that case. createRegisterTempKey does
		// the same, so both produce equal keys for equal text.
		if (registerString.contains("/r/n")) {
			registerString = registerString.replace("/r/n", "").trim();
		}
		String encryKey = EncryptUtil.encyptMD5(registerString);
		try {
			// The key is saved beside the XML with .xml replaced by .key, so register.xml gives
			// register.key. A write failure is printed, and the key is still returned.
			FileUtil.saveFile(registerPath.replace(".xml", ".key"), encryKey);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encryKey;
	}

	/**
	 * @Description 创建注册文件KEY
	 * @param registerString
	 * @return String
	 */
	public static String createRegisterTempKey(String registerString) {
		if (registerString == null || registerString.length() == 0) {
			return "";
		}
		if (registerString.contains("/r/n")) {
			registerString = registerString.replace("/r/n", "").trim();
		}
		String encryKey = EncryptUtil.encyptMD5(registerString);

		return encryKey;
	}

	/**
	 * @Description 解析本地XML格式的注册文件
	 * @return 文件信息
	 */
	public static R2KCKRegisterInfo parserNativeRegisterInfo() {
		R2KCKRegisterInfo info = null;

		FileInputStream fin = null;
		try {
			// Directories are set up first. A null or empty path from isRegisterXMLExist means
			// there is no saved registration, and null is returned.
			FileUtil.initFileDir();
			String xmlPath = FileUtil.isRegisterXMLExist();
			if (xmlPath == null || xmlPath.length() == 0) {
				return info;
			}
			File srcFile = new File(xmlPath);
			fin = new FileInputStream(srcFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fin != null) {

			info = R2KCKDeviceXMLUtil.getRegisterInfo(fin);
		}
		return info;

	}

}
