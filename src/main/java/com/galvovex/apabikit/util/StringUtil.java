/*
 * Static string helpers: replacing the first match of a character, concatenating while skipping
 * nulls, doubling backslashes, splitting a path at its last separator, and a non-empty check. A
 * null string argument gives null or false instead of an exception.
 */
package com.galvovex.apabikit.util;

import java.io.File;

/**
 * 文件名：StringUtil.java
 * 功能描述：字符串工具，提供一些字符串操作的通用方法。
 */
public class StringUtil 
{
	
	/** 
	 * 该函数替换第一个符合条件的字符。 
	 * 以待替换字符构造正则表达式，用替换子串代替第一个匹配处。 
	 * @param motherStr 目标源操作字符串 
	 * @param replaced 待替换字符 
	 * @param substitute 替换子串 
	 * @return 返回已替换的副本，如果原串中无符合要求的字符，没有发生替换，则返回null 
	 */ 
	public static String replace(String motherStr, char replaced, String substitute) 
	{
		String s = null; 
		if (motherStr == null || motherStr.indexOf(replaced) == -1) 
			return s; 
		
		// 构造正则表达式即特殊串替换特定的char. 
		char [] tempchar = { replaced }; 
		// The one-character string is used as a regular expression by replaceFirst, e.g.
		// replace("a-b-c", '-', "+") gives "a+b-c".
		String expr = new String(tempchar); 
		
		s = motherStr.replaceFirst(expr, substitute); 
		return s; 
	}

	/**
	 * This method and appendBuild both skip null elements, so ("a", null, "b") gives "ab"; this
	 * one uses the synchronized StringBuffer.
	 */
	public static String appendBuffer(String... args)
	{
		StringBuffer buffer = new StringBuffer();
		for (String s : args)
		{
			if (s != null)
				buffer.append(s);
		}
		return buffer.toString();
	}

	public static String appendBuild(String... args)
	{
		StringBuilder builder = new StringBuilder();
		for (String s : args)
		{
			if (s != null)
				builder.append(s);
		}
		return builder.toString();

	}
	
	public static String correctMetaId(String str)
	{
		// Doubles every backslash, e.g. a\b becomes a\\b.
		if (str == null)
			return null;
		else
			return str.replace("\\", "\\\\");
	}

	/**
	 * 按最后一个文件分隔符拆分为目录和文件名两部分，任一部分为空则返回null。
	 */
	public static String[] separatorOrgUrl(String orgUrl)
	{
		String[] ss = null;
		if (orgUrl == null || orgUrl.length() == 0)
			return ss;
		// "/sdcard/book.cebx" splits into "/sdcard" and "book.cebx" on a slash platform.
		// "/book.cebx" and "dir/" return null because one of the parts is empty.
		int index = orgUrl.lastIndexOf(File.separator);
		if (index < 0 || index >= orgUrl.length())
			return ss;
		
		String baseUrl = orgUrl.substring(0, index);
		String orgnazition = orgUrl.substring(index + 1);
		
		if (baseUrl == null || baseUrl.length() == 0)
			return ss;
		if (orgnazition == null || orgnazition.length() == 0)
			return ss;
		
		ss = new String[2];
		ss[0] = baseUrl;
		ss[1] = orgnazition;
		return ss;
	}

	public static boolean isValid(String str)
	{
		return (str != null && str.length() != 0);
	}
}
