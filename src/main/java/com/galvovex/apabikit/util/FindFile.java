/*
 * A FilenameFilter for directory listings that keeps files by extension, by base name, or by both,
 * and can keep every subdirectory. The constructor used fixes the mode in mFindType and decides
 * whether names come from one string or a list. accept splits each entry at its last dot and hands
 * the base name and extension to the matcher for that mode. Matching is loose: extensions match
 * when either one contains the other, a single name matches as a substring, and a name list needs
 * an exact entry.
 */
package com.galvovex.apabikit.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FindFile implements FilenameFilter {

	/**
	 * 只有扩展名有效
	 */
	private static final int EXT_VALID = 1;  
	
	/**
	 * 只有文件名有效
	 */
	private static final int NAME_VALID = 2;
	
	/**
	 * 文件名与扩展名都有效
	 */
	private static final int EXT_NAME_BOTH_VALID = 3;
	
	private String mExtension = "";
	private ArrayList<String> mNames = null;
	private String mName = null;
	private int mFindType = EXT_VALID;
	private boolean mIsSaveDir = true;
	private boolean mIsMultiFileName = true;
	
	/**
	 * 构造函数
	 * @param extension 文件扩展名
	 */
	public FindFile(String extension){
		this.mExtension = extension;
		this.mFindType = EXT_VALID;
	}
	
	/**
	 * 构造函数
	 * @param isCreateMainDir
	 * @param extension 文件扩展名
	 */
	public FindFile(boolean isCreateMainDir, String extension){
		this.mIsSaveDir = isCreateMainDir;
		this.mExtension = extension;
		this.mFindType = EXT_VALID;
	}
	
	/**
	 * 构造函数
	 * @param extension 文件扩展名
	 * @param strName 文件名(单文件)
	 */
	public FindFile(String extension, String strName){
		this.mExtension = extension;
		this.mName = strName;
		this.mFindType = EXT_NAME_BOTH_VALID;
		this.mIsMultiFileName = false;
	}
	
	/**
	 * 构造函数
	 * @param extension 文件扩展名
	 * @param strNames 文件名(多文件)
	 */
	public FindFile(String extension, ArrayList<String> strNames){
		this.mExtension = extension;
		this.mNames = strNames;
		this.mFindType = EXT_NAME_BOTH_VALID;
		this.mIsMultiFileName = true;
	}
	
	/**
	 * 构造函数
	 * @param strname 文件名(只有isNameValid为true时有效)
	 * @param extension 文件扩展名
	 * @param isNameValid 是否使用文件名查找
	 */
	public FindFile(String strname, String extension, boolean isNameValid){
		// With isNameValid false the name is discarded and only the extension is used; in name
		// mode the stored extension plays no part in accept.
		if(isNameValid){
			this.mName = strname;
			this.mExtension = extension;
			this.mFindType = NAME_VALID;
			this.mIsMultiFileName = false;
		}
		else{
			this.mExtension = extension;
			this.mFindType = EXT_VALID;
		}
	}
	
	/**
	 * 构造函数
	 * @param strNames 文件名(只有isNameValid为true时有效)
	 * @param extension 文件扩展名
	 * @param isNameValid 是否使用文件名查找
	 */
	public FindFile(ArrayList<String> strNames, String extension, boolean isNameValid){
		if(isNameValid){
			this.mNames = strNames;
			this.mExtension = extension;
			this.mFindType = NAME_VALID;
			this.mIsMultiFileName = true;
		}
		else{
			this.mExtension = extension;
			this.mFindType = EXT_VALID;
		}
	}

	
	@Override
	public boolean accept(File dir, String strFileName) {
		boolean result = false;
		if(strFileName == null || strFileName.length() == 0){
			return result;
		}
		int nDotPosition = strFileName.lastIndexOf(".");	
		// Entries with no dot or a trailing dot never match as files; directories skip the name
		// checks and pass only when mIsSaveDir is set, which only the boolean-first constructor
		// can turn off.
		boolean isDir = new File(dir, strFileName).isDirectory();
		if(!isDir && nDotPosition != -1 && nDotPosition != strFileName.length() - 1)
		{
			// "a.b.epub" splits into the name "a.b" and the extension "epub".
			String strName = strFileName.substring(0, nDotPosition);
			String strExt = strFileName.substring(nDotPosition + 1);
			switch(mFindType){
			case EXT_VALID:
				result = findFileExt(strExt);
				break;
			case NAME_VALID:
				result = findFileName(strName);
				break;
			case EXT_NAME_BOTH_VALID:
				result = findFileExtAndName(strName, strExt);
				break;
			default:
				break;
			}
		}
		else if(isDir && mIsSaveDir)
		{
			//目录
			result = true;
		}

		return result;
	}

	private boolean findFileExt(String strFileExt){
		boolean result = false;
		if(strFileExt == null || strFileExt.length() == 0){
			return result;
		}
		
		// Matching both ways lets "epub" accept "pub" and "ep" as well as "EPUB"; only the first
		// comparison ignores case, while the containment tests are case-sensitive.
		if (mExtension.equalsIgnoreCase(strFileExt) || 
				mExtension.contains(strFileExt) ||
						strFileExt.contains(mExtension)) {
			result = true;
		}
		return result;
	}
	
	private boolean findFileName(String strFileName){
		boolean result = false;
		if(strFileName == null || strFileName.length() == 0){
			return result;
		}
		if(mIsMultiFileName && mNames != null){
			// List lookup is exact, trying the name as given and in lower case, so a list of
			// lower-case names also accepts "Book"; the single-name branch instead accepts any
			// base name containing mName or its lower-case form.
			if(mNames.contains(strFileName) || mNames.contains(strFileName.toLowerCase())){
				result = true; 
			}
		}
		else if(mName != null){
			if(strFileName.contains(mName) || strFileName.contains(mName.toLowerCase())){
				result = true;
			}
		}
		
		return result;
	}
	
	private boolean findFileExtAndName(String strFileName, String strFileExt){
		if(strFileName == null || 
				strFileExt == null ||
				strFileName.length() == 0 || 
				strFileExt.length() == 0){
			return false;
		}
		return findFileExt(strFileExt) && findFileName(strFileName);
	}
}
