/*
 * Stores strings in named private SharedPreferences files, either by key or by mirroring an
 * object's declared fields through its String getters and setters. The object routines let the
 * R2KCKConnecterInfo singleton be saved to and restored from the "connectInfo" file.
 */
package com.galvovex.apabi.r2kphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SharedPrefrenceUtil {
	public static final String CONNECTER_INFO = "connectInfo";  //SharedPreference里保存设备连接信息的名字

	/**
	 * 调用此方法可以把字符串数据保存在手机中的SharedPreferences文件中
	 * 
	 * @param context
	 *            需要保存数据的Activity的上下文,或ApplicaitonContext
	 * @param spName
	 *            用来指定一个文件来保存数据
	 * @param spKey
	 *            用来获取存储的文件的key
	 * @param spData
	 *            用来存储的具体数值
	 * @return 存储是否成功，true为成功，false为失败
	 */
	public static boolean saveData(Context context, String spName,
			String spKey, String spData) {

		// A null context or null or empty key is rejected. Mode 0 is Context.MODE_PRIVATE.
		// commit() writes synchronously, and true is returned whatever commit reports.
		if (context == null || spKey == null || spKey.length() == 0) {
			return false;
		}
		SharedPreferences settings = context.getSharedPreferences(spName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(spKey, spData);
		editor.commit();
		return true;
	}

	/**
	 * 调用此方法保存Object中的数据
	 * 
	 * @param context
	 * @param spName
	 *            文件名
	 * @param spData
	 *            要保存的数据实体
	 * @return
	 */
	public static boolean saveData(Context context, String spName, Object spData) {
		if (context == null || spData == null) {
			return false;
		}
		SharedPreferences settings = context.getSharedPreferences(spName, 0);

		// Only fields declared on the object's own class are used, not inherited ones. Each field
		// is stored under its own name with a separate commit.
		Field[] fields = spData.getClass().getDeclaredFields();
		for (int j = 0; j < fields.length; j++) {

			Field f = fields[j];
			// The value comes from the matching getter, not the field. With no getter or a null
			// result, "" is stored.
			String fieldValue = getFieldValue(spData, f.getName()).toString();
			 SharedPreferences.Editor editor = settings.edit();
			 editor.putString(f.getName(), fieldValue);
			 editor.commit();
		}
		return true;

	}

	/**
	 * 调用此方法，根据已经指定的文件和key来获取文件中相对应的值
	 * 
	 * @param context
	 *            需要获取SharedPreference文件的Activity的上下文,或ApplicaitonContext
	 * @param spName
	 *            用来存储数据的SharedPreferences文件的文件名
	 * @param spKey
	 *            获取所需要的key
	 * @param defValue
	 *            在没有获取成功的情况下需要返回的默认值
	 * @return 根据spKey所取得的字符串值
	 */
	public static String getData(Context context, String spName,
			String spKey, String defValue) {
		if (context == null || spKey == null || spKey.length() == 0) {
			return defValue;
		}
		SharedPreferences settings = context.getSharedPreferences(spName, 0);
		return settings.getString(spKey, defValue);
	}

	/**
	 * 取出实体对象中的数据，取值都在实体 target 定义
	 * 
	 * @param context
	 *            需要获取SharedPreference文件的Activity的上下文,或ApplicaitonContext
	 * @param spName
	 *            用来存储和获取数据的SharedPreferences文件的文件名
	 * @param target
	 *            存取数据的实体对象
	 * @return 存取是否成功
	 */
	public static boolean getData(Context context, String spName, Object target) {
		if (context == null || target == null) {
			return false;
		}
		SharedPreferences settings = context.getSharedPreferences(spName, 0);
		Field[] fields = target.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			String defValue = "";
			// A key that is absent reads as "", and that "" is still passed to the setter,
			// overwriting the object's current value.
			String storedValue = settings.getString(f.getName(), defValue);
			if (storedValue != null)
				setFieldValue(target, f.getName(), storedValue);
		}
		return true;
	}

	/**
	 * @param owner
	 * @param fieldName
	 * @return
	 */
	private static String getFieldValue(Object owner, String fieldName) {
		Object value = invokeGetMethod(owner, fieldName);
		return value == null ? "" : value + "";
	}

	/**
	 * @param owner
	 * @param fieldName
	 */
	private static void setFieldValue(Object owner, String fieldName,
			String value) {
		invokeSetMethod(owner, fieldName, value);
	}

	private static Object invokeGetMethod(Object owner, String fieldName) {
		Class ownerClass = owner.getClass();
		// The field name is capitalized for the accessor name, so "userName" looks up
		// getUserName().
		String methodName = fieldName.substring(0, 1).toUpperCase()
				+ fieldName.substring(1);
		Method method = null;
		try {
			method = ownerClass.getMethod("get" + methodName);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return "";
		}
		Object result = "";
		try {
			// Any failure while invoking the getter is swallowed, and "" is returned.
			result = method.invoke(owner);
		} catch (Exception ex) {
		}
		return result;
	}

	private static void invokeSetMethod(Object owner, String fieldName,
			String value) {
		Class ownerClass = owner.getClass();
		String methodName = fieldName.substring(0, 1).toUpperCase()
				+ fieldName.substring(1);
		Method method = null;
		try {
			// Only a setter taking a String matches. Otherwise method stays null, and the invoke
			// below throws a NullPointerException that is caught and printed, so that field is
			// skipped.
			method = ownerClass.getMethod("set" + methodName,
					new Class[] { value.getClass() });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			method.invoke(owner, new Object[] { value });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存连接信息
	 * @param context
	 */
	public static void saveConnecterInfo(Context context){
		// Writes the singleton's fields to the "connectInfo" file. getConnecterInfo below reads
		// them back into the same instance.
		saveData(context, CONNECTER_INFO, R2KCKConnecterInfo.getInstance());
	}
	
	public static void getConnecterInfo(Context context){
		getData(context, CONNECTER_INFO, R2KCKConnecterInfo.getInstance());
	}
	
}
