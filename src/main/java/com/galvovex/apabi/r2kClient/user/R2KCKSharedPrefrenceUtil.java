/*
 * Wraps SharedPreferences string storage and mirrors an object's declared fields through
 * reflection. The object form of saveData reads each field through a getter and stores the result
 * as a string under the field's name. The object form of getData reads each stored string and
 * passes it to the matching setter. Accessor names are "get" or "set" plus the field name with its
 * first letter capitalized. saveConnecterInfo and getConnecterInfo apply this to the
 * R2KCKConnecterInfo instance in the "connectInfo" table.
 */
package com.galvovex.apabi.r2kClient.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class R2KCKSharedPrefrenceUtil {

	public static final String CONNECTER_INFO = "connectInfo" ;

	public static boolean saveData(Context context, String tableName, String name, String value){
		boolean flag = false;
		// A null context or a null or empty key returns false without writing anything.
		if(null == context || null == name || 0 == name.length()){
			return flag;
		}
		SharedPreferences data = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
		Editor editor = data.edit();
		editor.putString(name, value);
		// commit writes synchronously before the method returns true.
		editor.commit();
		flag = true;
		return flag;
	}

	public static boolean saveData(Context context, String tableName, Object object){
		boolean flag = false;
		if(null == context || null == object ){
			return flag;
		}
		SharedPreferences data = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
		// getDeclaredFields covers this class's own fields of every visibility, static ones
		// included, but not inherited fields.
		Field[] fields = object.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			String value = getFieldValue(object, f.getName());
			// A new editor and commit are used for each field, so each field is written on its
			// own.
			Editor editor = data.edit();
			editor.putString(f.getName(), value);
			editor.commit();
		}
		flag = true;
		return flag;
	}

	public static String getData(Context context, String tableName, String name, String defaultValue){
		if(null == context || null == name || 0 == name.length()){
			return defaultValue;
		}
		SharedPreferences data = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
		String value = data.getString(name, defaultValue);
		return value;
	}

	public static boolean getData(Context context, String tableName, Object object){
		boolean flag = false;
		if(null == context || null == object ){
			return flag;
		}
		SharedPreferences data = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
		Field[] fields = object.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			// A field with no stored key gets "".
			String value = data.getString(f.getName(), "");
			stFieldValue(object, f.getName(), value);
		}
		flag = true;
		return flag;
	}

	private static String getFieldValue(Object owner, String fieldName) {
		// A null getter result is stored as "".
		Object value = invokeGetMethod(owner, fieldName);
		// A null getter result, a missing getter and a failed invocation all end up stored as "".
		return null == value ? "" : String.valueOf(value);
	}
	
	private static void stFieldValue(Object owner, String fieldName, String value) {
		invokeSetMethod(owner, fieldName, value);
	}

	private static Object invokeGetMethod(Object owner, String methodName) {
		Class ownerClass = owner.getClass();
		// For example, "userName" becomes "UserName", so the lookups are getUserName and
		// setUserName.
		methodName = methodName.substring(0, 1).toUpperCase()
				+ methodName.substring(1);
		Method method = null;
		try {
			method = ownerClass.getMethod("get" + methodName);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return "";
		}
		try {
			return method.invoke(owner);
		} catch (Exception e) {
		}
		return "";
	}

	private static void invokeSetMethod(Object owner, String methodName, String value) {
		Class ownerClass = owner.getClass();
		methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
		Method method = null;
		try {
			// The parameter type is String, so only a setter taking exactly a String matches.
			method = ownerClass.getMethod("set" + methodName, value.getClass());
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			// If no setter was found, method is null; the resulting exception is caught below and
			// printed, and that field is left unchanged.
			method.invoke(owner, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveConnecterInfo(Context context) {
		// Writes the current fields of the R2KCKConnecterInfo instance to the "connectInfo" table.
		R2KCKSharedPrefrenceUtil.saveData(context, CONNECTER_INFO, R2KCKConnecterInfo.getInstance());
	}

	public static void getConnecterInfo(Context context) {
		// Refills the same R2KCKConnecterInfo instance from the stored strings and discards the
		// boolean result.
		R2KCKSharedPrefrenceUtil.getData(context, CONNECTER_INFO, R2KCKConnecterInfo.getInstance());
	}
}
