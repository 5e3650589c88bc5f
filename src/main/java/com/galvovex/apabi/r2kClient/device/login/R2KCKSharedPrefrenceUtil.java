/*
 * Stores strings in private SharedPreferences files, either one key at a time or a whole object by
 * reflection. For an object, each declared field name becomes a key: the value is read through its
 * getter on save and written through its setter on load. saveConnecterInfo and getConnecterInfo
 * apply this to the R2KCKConnecterInfo instance under the connectInfo file, so a load restores
 * what the last save wrote. A null context or a null or empty key returns false or the default
 * without touching storage.
 */
package com.galvovex.apabi.r2kClient.device.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class R2KCKSharedPrefrenceUtil {

	/**
	 * 连接信息
	 */
	public static final String CONNECTER_INFO= "connectInfo";



	public static boolean saveData(Context context, String xmlName, String key, String value) {
		boolean result = false;
		if (context == null || key == null || key.length() == 0) {

		} else {
			SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(key, value);
			// commit writes synchronously, but its result is not checked, so true only means the
			// value was handed to the editor.
			edit.commit();
			result = true;
		}

		return result;
	}

	public static boolean saveData(Context context, String xmlName, Object obj) {
		boolean result = false;

		if (context == null || obj == null) {

		} else {
			SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			Field[] fields = obj.getClass().getDeclaredFields();
			int length = fields.length;
			for (int i = 0; i < length; i++) {
				Field fd = fields[i];

				// getFieldValue turns a null value or a missing getter into "", so toString cannot
				// fail here. Each field is committed separately, so a failure partway through
				// leaves the earlier fields written.
				String value = getFieldValue(obj, fd.getName()).toString();

				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString(fd.getName(), value);
				edit.commit();
			}

			result = true;
		}

		return result;
	}

	public static String getData(Context context, String xmlName, String key, String defaultValue) {
		String value = defaultValue;
		if (context == null || key == null || key.length() == 0) {

		} else {
			SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			value = preferences.getString(key, defaultValue);
		}

		return value;
	}

	public static boolean getData(Context context, String xmlName, Object obj) {
		boolean result = false;

		if (context == null || obj == null) {

		} else {

			SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);

			Field[] fields = obj.getClass().getDeclaredFields();

			int len = fields.length;
			for (int i = 0; i < len; i++) {
				Field fd = fields[i];
				// A field absent from the file is set to "". The setter is looked up with a String
				// parameter, so only setters that take a String are matched.
				String value = preferences.getString(fd.getName(), "");

				stFieldValue(obj, fd.getName(), value);

			}

			result = true;
		}

		return result;

	}

	private static String getFieldValue(Object owner, String fieldName) {
		Object value = invokeGetMethod(owner, fieldName);
		return value == null ? "" : String.valueOf(value);
	}

	private static void stFieldValue(Object owner, String fieldName, String fieldValue) {
		invokeSetMethod(owner, fieldName, fieldValue);
	}

	private static Object invokeGetMethod(Object owner, String methodName) {
		Class<? extends Object> ownerClass = owner.getClass();

		// Capitalises the first letter to form the accessor name; for example, field orgId gives
		// getOrgId. With no such getter the result is "", and an exception from invoke also leaves
		// "" as the result.
		methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
		Method method = null;
		try {
			method = ownerClass.getMethod("get" + methodName);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return "";
		}
		Object objString = "";

		try {
			objString = method.invoke(owner);

		} catch (Exception e) {
		}

		return objString;
	}

	private static void invokeSetMethod(Object owner, String methodName, String fieldValue) {
		Class<? extends Object> ownerClass = owner.getClass();
		methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
		Method method = null;
		try {
			method = ownerClass.getMethod("set" + methodName, fieldValue.getClass());
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			method.invoke(owner, fieldValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void saveConnecterInfo(Context context) {
		saveData(context, CONNECTER_INFO, R2KCKConnecterInfo.getInstance());
	}

	public static void getConnecterInfo(Context context) {
		getData(context, CONNECTER_INFO, R2KCKConnecterInfo.getInstance());
	}

}
