/*
 * Finds TrueType font files for an Android reader in three places: the system font folder under
 * the root directory (named "fonts" or "font"), a recursive scan of the whole root directory, and
 * a user font directory. Each file becomes a SingleFontInfo holding a path and a display name. One
 * lazily created shared instance keeps two lists (the system folder and other locations), a found
 * flag for each list, and the chosen default Chinese and English fonts. getSysEnableFont drives
 * the search: it uses whichever list is already flagged, otherwise rescans through
 * getEnableFontFileList, and as a last resort reads the XML cache that saveFontInfo writes. It
 * then picks the two defaults by matching fixed file-name fragments. Fonts for the reader itself
 * come from paths that Kit reports, chosen by the device locale.
 */
package com.galvovex.apabikit.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Xml;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.FindFile;
import com.galvovex.apabikit.util.FontNameGetter;
import com.galvovex.apabikit.wrap.Kit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 字体信息管理
 */
public class FontInfo {

	public static final String NO_NAME_FONT_FILE_NAME = "NoNameFont.ttf";

	/**
	 * Extension without the dot, passed to FindFile wherever a folder listing is filtered.
	 */
	public static final String FONT_FILE_EXTENTION = "ttf";

	// Android系统定义字体扩展名,带“.”
	public static final String FONT_FILE_EXTENTION_WITH_DOT = ".ttf";

	// Android系统定义默认字体：英文
	private static final String DROID_FONT_ENG_NAME_STRING = "DroidSerif-Regular";

	// Android系统定义默认字体：中文
	private static final String DROID_FONT_CHN_NAME_STRING = "DroidSansFallback";

	// Android系统定义默认字体：英文
	private static final String DROID_FONT_SUB_ENG_NAME_STRING = "regular";

	// Android系统定义默认字体：中文
	private static final String DROID_FONT_SUB_CHN_NAME_STRING = "fallback";

	/**
	 * 单例对象
	 */
	public static FontInfo mInstance = null;

	/**
	 * 系统字体文件路径列表
	 */
	private ArrayList<SingleFontInfo> mSysFontFilePathList = null;

	/**
	 * 系统其他路径下字体文件列表
	 */
	private ArrayList<SingleFontInfo> mOtherSysFontFilePathList = null;

	// 系统字体文件列表是否存在
	private boolean mIsSysFontExist = false;

	// 系统其他路径下字体文件列表是否存在
	private boolean mIsOtherSysFontExist = false;

	/**
	 * 系统缺省中文字体路径
	 */
	private SingleFontInfo mDefaultGBFontFilePath = null;

	/**
	 * 系统缺省英文字体路径
	 */
	private SingleFontInfo mDefaultAnsiFontFilePath = null;

	/**
	 * Package-private, so code outside this package gets the shared instance through getInstance.
	 */
	FontInfo(){
	}

	/**
	 * 获取字体信息管理单例对象
	 *
	 * @return
	 */
	public static FontInfo getInstance() {
		// Created on the first call and reused after that, so the lists, flags and defaults
		// persist across all later calls.
		if (mInstance == null) {
			mInstance = new FontInfo();
		}
		return mInstance;
	}

	/**
	 * 获取用户自定义目录下的字体文件列表
	 *
	 * @param customFontFilePathList 输入的字体文件列表对象
	 */
	public void getCustomFontFileList(
			ArrayList<SingleFontInfo> customFontFilePathList) {
		// 输入的对象为null，则新建对象
		if (customFontFilePathList == null) {
			customFontFilePathList = new ArrayList<SingleFontInfo>();
		}

		// 添加用户自定义的字体安装包路径，不添加电子书本身的文件了
		File userDefinationFontPath = new File(
				Kit.getInstance().getCustomFontDir());

		// 用户自定义目录不存在，则新建目录并退出
		if (!userDefinationFontPath.exists()) {
			// A missing directory is created and nothing is added, since a newly made directory
			// holds no fonts.
			userDefinationFontPath.mkdirs();
		} else {
			// 获取用户自定义的字库安装文件列表
			File[] fontList = userDefinationFontPath
					.listFiles(new FindFile(FONT_FILE_EXTENTION));
			// 字体个数数为0，则退出
			if (fontList == null || fontList.length == 0) {
				// listFiles returns null when the path is not a readable directory; that case and
				// an empty listing both add nothing.
				return;
			}

			for (File fontFile : fontList) {
				SingleFontInfo singleFontInfo = new SingleFontInfo();

				// 是文件，则进行字库添加
				if (fontFile.isFile()) {
					// Only regular files are added; subdirectories of the custom folder are not
					// descended into.
					singleFontInfo.setFontFullPath(fontFile.getAbsolutePath());

					// The display name is read from inside the font file.
					String strFontName = readFileContent(singleFontInfo
							.getFontFullPath());

					// When the name cannot be read from the file, the name is derived from the
					// file's short name instead.
					if (strFontName == null) {
						strFontName = FileUtil
								.getFileNameByShortPath(fontFile.getName());
					}
					singleFontInfo.setFontName(strFontName);

					customFontFilePathList.add(singleFontInfo);
				}
			}
		}
	}

	/**
	 * 判断文件是否为中文默认字体
	 *
	 * @param strFilePath
	 *            文件完整路径
	 * @return true，是中文默认字体，false，不是中文默认字体
	 */
	private boolean isGBFontFile(String strFilePath) {
		// A null or empty path is never treated as a default font.
		if (strFilePath == null || strFilePath.length() == 0) {
			return false;
		}

		// Matching is a case-insensitive substring test on the whole path, so
		// "/system/fonts/DroidSansFallback.ttf" and "/x/droidsansfallback-full.ttf" both qualify.
		if (strFilePath.equalsIgnoreCase(DROID_FONT_CHN_NAME_STRING)
				|| strFilePath.toLowerCase().contains(DROID_FONT_CHN_NAME_STRING.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * 判断文件是否为英文默认字体
	 *
	 * @param strFilePath
	 *            文件完整路径
	 * @return true，是英文默认字体，false，不是英文默认字体
	 */
	private boolean isAnsiFontFile(String strFilePath) {
		if (strFilePath == null || strFilePath.length() == 0) {
			return false;
		}

		// Same test for the English default: "/system/fonts/DroidSerif-Regular.ttf" matches, while
		// "DroidSerif-Bold.ttf" does not.
		if (strFilePath.equalsIgnoreCase(DROID_FONT_ENG_NAME_STRING)
				|| strFilePath.toLowerCase().contains(DROID_FONT_ENG_NAME_STRING.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * 获取系统字体文件列表，包括系统缺省和其他路径字体文件列表
	 *
	 * @return true，字体列表已存在，false，字体列表不存在
	 */
	public final boolean getEnableFontFileList() {
		// findSysFontFile runs first and sets mIsSysFontExist as soon as the font folder is
		// readable, so a readable folder makes this return true even when no default font was
		// found in it.
		if (findSysFontFile() || mIsSysFontExist) {
			return true;
		}

		// 系统默认中/英文字体为null或路径为空串，则重新获取字体文件列表
		if ((mDefaultGBFontFilePath == null || mDefaultGBFontFilePath.mFontFullPath.length() == 0)
				&& (mDefaultAnsiFontFilePath == null || mDefaultAnsiFontFilePath.mFontFullPath.length() == 0)) {
			// Builds the system-folder list only if it has not been built before; see
			// getSysFontFileList.
			getSysFontFileList();
		}

		// 获取系统其他路径下的字体文件列表
		getOtherSysFontFileList();

		// 系统其他路径下的字体文件列表不存在
		if (!mIsOtherSysFontExist) {
			// At this point the result depends only on whether the recursive root scan found any
			// font file.
			return false;
		}
		return true;
	}

	/**
	 * @return the defaultFontFilePath
	 */
	public SingleFontInfo getApabiReaderDefaultFontFile(Context context) {

		// The locale is compared by reference with ==, so only a configuration holding one of
		// these three Locale constants selects the English font; any other Locale object gets the
		// Chinese one.
		Configuration config = context.getResources().getConfiguration();

		if (config.locale == Locale.ENGLISH || config.locale == Locale.UK
				|| config.locale == Locale.US) {
			return getApabiReaderAnsiFontFile();
		}
		return getApabiReaderGBFontFile();
	}

	/**
	 * @return the defaultFontFilePath
	 */
	public SingleFontInfo getApabiReaderAnsiFontFile() {
		// A new object is built on every call from the path Kit reports, with a fixed name string
		// rather than a name read from the file.
		String readerAnsiFontPath = Kit.getInstance().getAnsiFontPath();

		SingleFontInfo readerAnsiFontInfo = new SingleFontInfo();
		readerAnsiFontInfo.setFontFullPath(readerAnsiFontPath);
		readerAnsiFontInfo.setFontName("DefaultAnsiFontName");
		return readerAnsiFontInfo;
	}

	/**
	 * @return the defaultFontFilePath
	 */
	public SingleFontInfo getApabiReaderGBFontFile() {
		// Chinese counterpart of the English method: a new object each call with Kit's GB font
		// path and a fixed name.
		String readerGBFontPath = Kit.getInstance().getGbFontPath();

		SingleFontInfo readerGBFontInfo = new SingleFontInfo();
		readerGBFontInfo.setFontFullPath(readerGBFontPath);
		readerGBFontInfo.setFontName("DefaultGBFontName");
		return readerGBFontInfo;
	}

	/**
	 * 检索添加网络盘中及下面文件夹中按操作顺序存放的字体文件列表
	 *
	 * @param strPath
	 */
	public void addWebFontIntoFileList(String strPath) {
		// Walks the folder depth-first, recursing into subdirectories and appending to
		// mSysFontFilePathList, so that list must already exist before the call.
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					addWebFontIntoFileList(files[i].getAbsolutePath());
					continue;
				}
				String strFileName = files[i].getAbsolutePath().toLowerCase();
				// Prints each visited file path to standard output.
				System.out.println("---" + strFileName);

				for (File fontFile : files) {
					SingleFontInfo singleFontInfo = new SingleFontInfo();
					singleFontInfo
							.setFontFullPath(fontFile.getAbsolutePath());
					singleFontInfo.setFontName(FileUtil
							.getFileNameByPath(singleFontInfo
									.getFontFullPath()));
					mSysFontFilePathList.add(singleFontInfo);
				}
			}
		}
	}

	/**
	 * 获取系统安装字体文件列表
	 *
	 * @return ArrayList<SingleFontInfo> 返回全局字体文件列表
	 */
	private ArrayList<SingleFontInfo> getSysFontFileList() {
		// The list is built once; after that the same list object is returned. If the folder
		// exists but holds no font files, an empty list is left in the field, so later calls
		// return that empty list instead of null.
		if (mSysFontFilePathList == null) {
			if (findSysFontFileList()) {
				mIsSysFontExist = true;
				return mSysFontFilePathList;
			}
		} else {
			return mSysFontFilePathList;
		}
		return null;
	}

	/**
	 * 获取系统同类型的所有字体文件列表
	 *
	 * @return ArrayList<SingleFontInfo> 返回同类型的全局字体文件列表
	 */
	private ArrayList<SingleFontInfo> getOtherSysFontFileList() {

		// Unlike the system-folder list, this scans the root directory on every call, then
		// replaces the path-derived names with names read from the font files.
		if (!findSysOtherFontFile()) {
			return null;
		}

		getFontFileNameByTTF(mOtherSysFontFilePathList);
		return mOtherSysFontFilePathList;
	}

	/**
	 * @return SingleFontInfo 系统中文默认字体文件
	 */
	public SingleFontInfo getSysGBFontFile() {
		// A cached non-empty path is returned without scanning. Otherwise findSysGBFontFile
		// reports success only when both the Chinese and the English defaults end up with
		// non-empty paths.
		if ((mDefaultGBFontFilePath != null && mDefaultGBFontFilePath
				.getFontFullPath().length() != 0) || findSysGBFontFile()) {
			return mDefaultGBFontFilePath;
		}
		return null;
	}

	/**
	 * @return SingleFontInfo 系统英文默认字体文件
	 */
	public SingleFontInfo getSysAnsiFontFile() {
		// Same pattern for the English default; findSysAnsiFontFile takes the first file its
		// filter returns.
		if ((mDefaultAnsiFontFilePath != null && mDefaultAnsiFontFilePath
				.getFontFullPath().length() != 0) || findSysAnsiFontFile()) {
			return mDefaultAnsiFontFilePath;
		}
		return null;
	}

	/**
	 * 获取系统默认可用字体信息，
	 * <p/>
	 * 1、从已获取的字体文件列表中选择缺省中、英字体文件 2、若没有列表，则重新获取系统字体文件列表
	 * 3、若仍获取失败，则从存储的字体信息文件中读取字体文件列表
	 *
	 * @return true，获取成功，false，获取失败
	 */
	public boolean getSysEnableFont() {
		// Chooses a source list in priority order: the system-folder list, then the root-scan
		// list, then a fresh scan, then the stored XML file.
		ArrayList<SingleFontInfo> tmpFontFileNameList = null;

		// 从中获取可用字体文件列表
		if (mIsSysFontExist) {
			// The system-folder list is preferred whenever its flag is set.
			tmpFontFileNameList = mSysFontFilePathList;
		} else if (mIsOtherSysFontExist) {
			tmpFontFileNameList = mOtherSysFontFilePathList;
		}

		// 若从系统中没有获取可用字体列表文件成功，则获取文件
		if ((tmpFontFileNameList == null) && (!getEnableFontFileList())) {
			// The XML cache is consulted only after the live scans fail; if it also fails, the
			// method gives up.
			if (!readStoredFontInfo()) {
				return false;
			}
		}

		// 重新获取后再次选择可用字体文件列表
		if (tmpFontFileNameList == null) {
			// Chooses again by flag after the refresh; the chosen list can still be null, in which
			// case the matching loop below is skipped.
			tmpFontFileNameList = mIsSysFontExist ? mSysFontFilePathList
					: mOtherSysFontFilePathList;
		}

		if (tmpFontFileNameList != null) {
			// Each path is tested against both fragments independently, so the Chinese and English
			// defaults are filled from the same pass.
			for (SingleFontInfo singleFontInfo : tmpFontFileNameList) {
				String strTmpFileName = singleFontInfo.getFontFullPath();

				if (isGBFontFile(strTmpFileName)) {
					if (mDefaultGBFontFilePath == null) {
						mDefaultGBFontFilePath = new SingleFontInfo();
					}
					if (mDefaultGBFontFilePath.getFontFullPath() == null) {
						mDefaultGBFontFilePath
								.setFontFullPath(strTmpFileName);
					}
				}

				if (isAnsiFontFile(strTmpFileName)) {

					if (mDefaultAnsiFontFilePath == null) {
						mDefaultAnsiFontFilePath = new SingleFontInfo();
					}
					if (mDefaultAnsiFontFilePath.getFontFullPath() == null) {
						mDefaultAnsiFontFilePath
								.setFontFullPath(strTmpFileName);
					}
				}
			}
		}

		// 中英文缺省文件信息都不存在
		if ((mDefaultAnsiFontFilePath == null || mDefaultAnsiFontFilePath
				.getFontFullPath().length() == 0)
				|| (mDefaultGBFontFilePath == null || mDefaultGBFontFilePath
						.getFontFullPath().length() == 0)) {
			// Succeeds only when both defaults have non-empty paths; for example, finding the
			// English font but not the Chinese one returns false.
			return false;
		}

		return true;
	}

	/**
	 * 检测系统是否安装了字库
	 *
	 * @return true表示安装了系统字库，false表示系统字库未安装
	 */
	private boolean findSysFontFile() {

		// 设备的路径1，默认
		File rootFontFile = new File(Environment.getRootDirectory()
				.getAbsolutePath() + File.separator + "fonts");

		// 设备的路径2，若上述不存在，则获取第二个字体路径
		if (!rootFontFile.exists()) {
			// Falls back to the singular folder name, and requires that folder to be both present
			// and readable.
			rootFontFile = new File(Environment.getRootDirectory()
					.getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists() || !rootFontFile.canRead()) {
				return false;
			}
		}

		if (rootFontFile.canRead()) {
			// The flag is set before the default-font search, so a readable folder counts as found
			// even if that search then fails.
			mIsSysFontExist = true;
		} else {
			return false;
		}

		// 本系统中专门在这个地方只找中英文缺省字体文件。
		if (findSysGB_AnsiFontFile(rootFontFile)) {
			return true;
		}

		return false;
	}

	/**
	 * 获取系统安装字库列表
	 *
	 * @return true表示安装了系统字库，false表示系统字库未安装
	 */
	public boolean findSysFontFileList() {

		// 设备的路径1，默认
		File rootFontFile = new File(Environment.getRootDirectory()
				.getAbsolutePath() + File.separator + "fonts");

		// 设备的路径2，若上述不存在，则获取第二个字体路径
		if (!rootFontFile.exists()) {
			// Here the fallback folder only has to exist; readability is not checked, unlike the
			// other scans.
			rootFontFile = new File(Environment.getRootDirectory()
					.getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists()) {
				return false;
			}
		}

		// The flag is set optimistically and cleared again below if the listing yields no files.
		mIsSysFontExist = true;
		if (mSysFontFilePathList == null) {
			mSysFontFilePathList = new ArrayList<SingleFontInfo>();
		}

		// 获取所有字体文件列表
		File[] fontList = rootFontFile.listFiles(new FindFile(
				FONT_FILE_EXTENTION));
		// Every filtered file is added with a name taken from its path; font names are not read
		// from the file here.
		for (File fontFile : fontList) {
			SingleFontInfo singleFontInfo = new SingleFontInfo();
			singleFontInfo.setFontFullPath(fontFile.getAbsolutePath());
			singleFontInfo.setFontName(FileUtil.getFileNameByPath(singleFontInfo
					.getFontFullPath()));
			mSysFontFilePathList.add(singleFontInfo);
		}

		if (mSysFontFilePathList == null || mSysFontFilePathList.size() == 0) {
			// The emptied flag makes callers treat the system folder as absent, while the list
			// object stays allocated.
			mIsSysFontExist = false;
			return false;
		}

		return true;
	}

	/**
	 * 从系统字体目录中扫描中英文默认字体文件
	 *
	 * @param rootFontFile
	 *            系统字体文件目录
	 * @return true表示有中英文字体，false表示无中英文字体
	 */
	private boolean findSysGB_AnsiFontFile(File rootFontFile) {

		// Defends against a folder removed between the caller's check and this scan.
		if (!rootFontFile.exists()) {
			return false;
		}

		// 设置字符串过滤器，过滤中文默认字体、英文默认字体及系统字体文件
		ArrayList<String> fontFileNameList = new ArrayList<String>();
		// Both full default names and the shorter fragments are handed to FindFile together with
		// the extension to narrow the listing.
		fontFileNameList.add(DROID_FONT_CHN_NAME_STRING);
		fontFileNameList.add(DROID_FONT_ENG_NAME_STRING);
		fontFileNameList.add(DROID_FONT_SUB_CHN_NAME_STRING);
		fontFileNameList.add(DROID_FONT_SUB_ENG_NAME_STRING);

		// 获取系统默认字体列表文件
		File[] sysFontList = rootFontFile.listFiles(new FindFile(
				FONT_FILE_EXTENTION, fontFileNameList));

		if (sysFontList == null || sysFontList.length == 0) {
			return false;
		}

		// Both holders are created before the loop so that the length checks after it never see
		// null.
		if (mDefaultGBFontFilePath == null) {
			mDefaultGBFontFilePath = new SingleFontInfo();
		}
		if (mDefaultAnsiFontFilePath == null) {
			mDefaultAnsiFontFilePath = new SingleFontInfo();
		}

		// 获取系统默认中、英字体
		for (File DefaultFile : sysFontList) {
			if ((DefaultFile != null) && (DefaultFile.exists())) {

				String fontFileName = DefaultFile.getName();

				// This test is case-sensitive and uses only the short file name, unlike
				// isGBFontFile. A later match overwrites an earlier one, so the last matching file
				// in listing order wins.
				if (fontFileName.equals(DROID_FONT_CHN_NAME_STRING)
						|| fontFileName.contains(DROID_FONT_CHN_NAME_STRING)) {
					mDefaultGBFontFilePath.setFontFullPath(DefaultFile
							.getAbsolutePath());
					mDefaultGBFontFilePath
							.setFontName(getFontFileNameByPath(mDefaultGBFontFilePath
									.getFontFullPath()));
				} else if (fontFileName.equals(DROID_FONT_ENG_NAME_STRING)
						|| fontFileName.contains(DROID_FONT_ENG_NAME_STRING)) {
					mDefaultAnsiFontFilePath.setFontFullPath(DefaultFile
							.getAbsolutePath());
					mDefaultAnsiFontFilePath
							.setFontName(getFontFileNameByPath(mDefaultAnsiFontFilePath
									.getFontFullPath()));
				}
			}
		}

		// Returns true when at least one of the two defaults was found. findSysGBFontFile, by
		// contrast, requires both.
		if ((mDefaultGBFontFilePath == null || mDefaultGBFontFilePath
				.getFontFullPath().length() == 0)
				&& (mDefaultAnsiFontFilePath == null || mDefaultAnsiFontFilePath
						.getFontFullPath().length() == 0)) {
			return false;
		}

		return true;
	}

	/**
	 * 从系统字体目录中扫描中文默认字体文件
	 *
	 * @return true表示有中文字体，false表示无中文字体
	 */
	private boolean findSysGBFontFile() {

		// 设备的路径1，默认
		File rootFontFile = new File(Environment.getRootDirectory()
				.getAbsolutePath() + File.separator + "fonts");

		// 设备的路径2，若上述不存在，则获取第二个字体路径
		if (!rootFontFile.exists()) {
			// Same two-folder fallback as findSysFontFile; both the fallback and the first folder
			// must be readable to continue.
			rootFontFile = new File(Environment.getRootDirectory()
					.getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists() || !rootFontFile.canRead()) {
				return false;
			}
		}

		if (rootFontFile.canRead()) {

			// 设置字符串过滤器，过滤中文默认字体列表文件
			ArrayList<String> fontFileNameList = new ArrayList<String>();
			// The filter holds only Chinese fragments, but the loop still sets the English path if
			// a returned file carries the English name.
			fontFileNameList.add(DROID_FONT_CHN_NAME_STRING);
			fontFileNameList.add(DROID_FONT_SUB_CHN_NAME_STRING);

			// 获取系统默认字体列表文件
			File[] sysFontList = rootFontFile.listFiles(new FindFile(
					FONT_FILE_EXTENTION, fontFileNameList));

			if (sysFontList == null || sysFontList.length == 0) {
				return false;
			}

			// Only the Chinese holder is created here; the English holder is whatever earlier
			// scans left in the field.
			if (mDefaultGBFontFilePath == null) {
				mDefaultGBFontFilePath = new SingleFontInfo();
			}

			// 获取系统默认中、英字体
			for (File DefaultFile : sysFontList) {
				if ((DefaultFile != null) && (DefaultFile.exists())) {
					if (DefaultFile.getName().equals(DROID_FONT_CHN_NAME_STRING)
							|| DefaultFile.getName().contains(DROID_FONT_CHN_NAME_STRING)) {
						mDefaultGBFontFilePath.setFontFullPath(DefaultFile
								.getAbsolutePath());
					} else if (DefaultFile.getName().equals(
							DROID_FONT_ENG_NAME_STRING)
							|| DefaultFile.getName().contains(
									DROID_FONT_ENG_NAME_STRING)) {
						mDefaultAnsiFontFilePath.setFontFullPath(DefaultFile
								.getAbsolutePath());
					}
				}
			}

			// Both paths must be non-empty for success, so a Chinese font alone is reported as
			// failure.
			if (mDefaultGBFontFilePath == null
					|| mDefaultGBFontFilePath.getFontFullPath().length() == 0
					|| mDefaultAnsiFontFilePath == null
					|| mDefaultAnsiFontFilePath.getFontFullPath().length() == 0) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * 从系统字体目录中扫描英文默认字体文件
	 *
	 * @return true表示有英文字体，false表示无英文字体
	 */
	private boolean findSysAnsiFontFile() {

		// 设备的路径1，默认
		File rootFontFile = new File(Environment.getRootDirectory()
				.getAbsolutePath() + File.separator + "fonts");

		// 设备的路径2，若上述不存在，则获取第二个字体路径
		if (!rootFontFile.exists()) {
			rootFontFile = new File(Environment.getRootDirectory()
					.getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists() || !rootFontFile.canRead()) {
				return false;
			}
		}

		if (rootFontFile.canRead()) {

			// 设置字符串过滤器，过滤英文默认字体列表文件
			ArrayList<String> fontFileNameList = new ArrayList<String>();
			fontFileNameList.add(DROID_FONT_ENG_NAME_STRING);
			fontFileNameList.add(DROID_FONT_SUB_ENG_NAME_STRING);

			// 获取系统默认字体列表文件
			File[] defaulAnsiFontFileList = rootFontFile.listFiles(new FindFile(
					FONT_FILE_EXTENTION, fontFileNameList));

			if (defaulAnsiFontFileList == null
					|| defaulAnsiFontFileList.length == 0) {
				return false;
			}

			// The holder is reused if it exists, so its name from an earlier scan is kept while
			// its path is replaced.
			if (mDefaultAnsiFontFilePath == null) {
				mDefaultAnsiFontFilePath = new SingleFontInfo();
			}

			// 取第一个匹配的文件作为系统默认英文字体
			mDefaultAnsiFontFilePath.setFontFullPath(defaulAnsiFontFileList[0]
					.getAbsolutePath());

			// Fails when the chosen path is empty; otherwise succeeds.
			if (mDefaultAnsiFontFilePath == null
					|| mDefaultAnsiFontFilePath.getFontFullPath().length() == 0) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * 从系统根目录中扫描字体文件
	 *
	 * @return true表示其他路径安装有字体，false表示其他路径未安装字体
	 */
	private boolean findSysOtherFontFile() {

		boolean bIsSysOtherFontExist = false;
		// Scans from Android's root directory itself, so files in its fonts folder are found again
		// and the same font can appear in both lists.
		File otherFontFile = new File(Environment.getRootDirectory()
				.getAbsolutePath());

		if (!otherFontFile.exists()) {
			return bIsSysOtherFontExist;
		}

		if (mOtherSysFontFilePathList == null) {
			mOtherSysFontFilePathList = new ArrayList<SingleFontInfo>();
		}

		// Appends into the existing list, so anything already in it is kept alongside the new
		// results.
		browseFileList(otherFontFile, FONT_FILE_EXTENTION);

		if (mOtherSysFontFilePathList == null
				|| mOtherSysFontFilePathList.size() == 0) {
			return false;
		}

		// The flag is only ever set here, never cleared, so a later empty scan leaves an earlier
		// true value in place.
		mIsOtherSysFontExist = true;
		bIsSysOtherFontExist = true;

		return bIsSysOtherFontExist;
	}

	/**
	 * 指定路径下递归搜索文件，添加到系统其他路径字体文件列表
	 *
	 * @param path
	 *            指定路径
	 * @param strExteneName
	 *            指定文件扩展名
	 */
	private void browseFileList(File path, String strExteneName) {
		// The same filter is applied at every level; entries that are not regular files are
		// treated as folders and scanned recursively.
		File[] files = path.listFiles(new FindFile(strExteneName));

		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {

					SingleFontInfo singleFontInfo = new SingleFontInfo();
					singleFontInfo.setFontFullPath(file.getAbsolutePath());
					singleFontInfo.setFontName(FileUtil
							.getFileNameByPath(singleFontInfo
									.getFontFullPath()));

					if (isGBFontFile(singleFontInfo.getFontFullPath())) {

					} else if (isAnsiFontFile(singleFontInfo.getFontFullPath())) {
					}
					// Names derived from the path are added here; getFontFileNameByTTF may later
					// replace them with names read from the fonts.
					mOtherSysFontFilePathList.add(singleFontInfo);

				} else {
					browseFileList(file, strExteneName);
				}
			}
		}
	}

	/**
	 * 根据字体文件路径，获取字体文件名称
	 *
	 * @param strPath
	 *            字体文件路径
	 * @return String 返回文件名称
	 */
	private String getFontFileNameByPath(String strPath) {
		// Null or empty paths give null instead of calling FileUtil.
		if (strPath == null || strPath.length() == 0) {
			return null;
		}
		return FileUtil.getFileNameByPath(strPath);
	}

	/**
	 * 根据字体文件路径列表，获取字体文件名称列表
	 *
	 * @param fontFilePathList
	 *            字体文件路径列表
	 * @return true，获取字体文件路径列表成功，false，获取字体文件路径列表失败
	 */
	private boolean getFontFileNameByPath(
			ArrayList<SingleFontInfo> fontFilePathList) {
		// Overwrites the name of every entry with a non-null path, using the path-derived name.
		// Any exception, such as one from FileUtil, turns into false.
		if (fontFilePathList == null || fontFilePathList.size() == 0) {
			return false;
		}

		try {
			int nFontListSize = fontFilePathList.size();
			for (int j = 0; j < nFontListSize; j++) {
				if (fontFilePathList.get(j) == null) {
					continue;
				}
				if (fontFilePathList.get(j).getFontFullPath() == null) {
					continue;
				}

				fontFilePathList.get(j).setFontName(
						FileUtil.getFileNameByPath(fontFilePathList.get(j)
								.getFontFullPath()));
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 根据字体文件查找字体名称为空，则用文件名代替
	 *
	 * @param fontFilePathList
	 *            全局字体文件列表
	 * @return true 执行成功，false 执行失败
	 */
	private boolean getFontFileNameByTTF(
			ArrayList<SingleFontInfo> fontFilePathList) {

		if (fontFilePathList == null || fontFilePathList.size() == 0) {
			return false;
		}

		// j is declared outside the loop so that, after the loop, j tells whether the loop stopped
		// early.
		int j = 0;

		try {
			int nFontListSize = fontFilePathList.size();
			for (j = 0; j < nFontListSize; j++) {
				if (fontFilePathList.get(j) == null) {
					continue;
				}
				if (fontFilePathList.get(j).getFontFullPath() == null) {
					continue;
				}

				String fontFilePath = readFileContent(fontFilePathList.get(j)
						.getFontFullPath());

				// 字体名称获取失败
				if (fontFilePath == null) {
					// Stops at the first font whose name cannot be read; entries after it keep
					// their previous names.
					break;
				}
				fontFilePathList.get(j).setFontName(
						readFileContent(fontFilePathList.get(j)
								.getFontFullPath()));
			}

			// 存在无字体名称，则用文件名代替
			if (j < nFontListSize) {
				getFontFileNameByPath(fontFilePathList);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 根据字体文件路径，获取字体文件字体名称
	 *
	 * @param strPath
	 *            字体文件路径
	 * @return String 返回字体名称
	 */
	public String readFileContent(String strPath) {
		// Returns an empty string for a null or empty path; otherwise it returns FontNameGetter's
		// result unchanged, and callers treat null as failure.
		String strFontFileContent = "";
		if (strPath == null || strPath.length() == 0) {
			return strFontFileContent;
		}

		FontNameGetter fontNameGetter = new FontNameGetter();
		strFontFileContent = fontNameGetter.getFontName(strPath);
		return strFontFileContent;
	}

	/**
	 * 从上次存储的字体文件中获取字体文件列表信息
	 *
	 * @return true，获取成功，false，获取失败
	 */
	private boolean readStoredFontInfo() {
		// 要保存的xml文件名
		String fontFullPath = Kit.getInstance().getCacheDir()
				+ File.separator + "FontsInfo.xml";
		// The same cache-directory file that saveFontInfo writes.
		File fontsFile = new File(fontFullPath);
		// xml文件不存在
		if (!fontsFile.exists()) {
			return false;
		}
		try {
			// 用于将xml文件加载进内存
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();
			Document doc = docBuilder.parse(fontsFile);
			Element root = doc.getDocumentElement();

			// 获取系统字体文件列表
			NodeList nodeList = root.getElementsByTagName("SysFontsInfo");
			int itemSysCount = nodeList.getLength();
			// System-folder entries take priority: if any exist, they are loaded and the
			// other-location entries are ignored.
			if (itemSysCount > 0) {
				for (int i = 0; i < itemSysCount; i++) {
					Element fontsRoot = (Element) nodeList.item(i);

					SingleFontInfo singleFontInfo = new SingleFontInfo();
					singleFontInfo
							.setFontFullPath(fontsRoot
									.getAttribute("SysFontFileStorePath"));
					singleFontInfo.setFontName(fontsRoot
							.getAttribute("SysFontFileStoreName"));
					// Appends to the existing field. If that list has not been created yet, the
					// NullPointerException is caught below and the method returns false.
					mSysFontFilePathList.add(singleFontInfo);
				}
				mIsSysFontExist = true;
				return true;
			}

			// 获取其他系统字体文件列表
			nodeList = root.getElementsByTagName("OtherSysFontsInfo");
			int itemOtherSysCount = nodeList.getLength();
			if (itemOtherSysCount > 0) {
				for (int i = 0; i < itemOtherSysCount; i++) {
					Element fontsRoot = (Element) nodeList.item(i);

					SingleFontInfo singleFontInfo = new SingleFontInfo();
					singleFontInfo.setFontFullPath(fontsRoot
							.getAttribute("OtherSysFontFileStorePath"));
					singleFontInfo.setFontName(fontsRoot
							.getAttribute("OtherSysFontFileStoreName"));
					// Same for the other-location list, which findSysOtherFontFile creates.
					mOtherSysFontFilePathList.add(singleFontInfo);
				}
				mIsOtherSysFontExist = true;
				return true;
			}

			// A readable file with neither kind of entry counts as failure.
			return false;

		} catch (IOException ex) {
			return false;
		} catch (SAXException ex) {
			return false;
		} catch (ParserConfigurationException ex) {
			return false;
		} catch (NullPointerException ex) {
			return false;
		} catch (NumberFormatException ex) {
			return false;
		} catch (Exception ex) {
			return false;
		}

	}

	/**
	 * 使用Class Xml方式写入文件,将字体信息存储到本地存档
	 */
	public final void saveFontInfo() {

		// Writing proceeds only when SettingsInfo.getInstance() returns an object.
		SettingsInfo tmpSettingsInfo = SettingsInfo.getInstance();
		if (tmpSettingsInfo == null) {
			return;
		}

		// 取得要写入xml文件的字符串
		String sRetXml = writeFontsInfo();
		// 将xml文件写入缓存目录
		try {
			// 若没有配置文件夹则创建
			File fileFolder = new File(Kit.getInstance().getCacheDir());
			if (!fileFolder.exists()) {
				// mkdir creates only the last folder level, so the cache folder's parent must
				// already exist.
				fileFolder.mkdir();
			}

			// 要保存的xml文件名
			String fontFullPath = Kit.getInstance().getCacheDir()
					+ File.separator + "FontsInfo.xml";
			File file = new File(fontFullPath);
			// Deleting and recreating the file means it holds only the new content.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			// I/O failures are caught and ignored, so callers get no signal whether the cache was
			// written.
			FileOutputStream output = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(output);
			osw.write(sRetXml);
			osw.close();
			output.close();
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		}
	}

	/**
	 * 使用Xml Serializer来创建一个Xml文件
	 *
	 * @return String 要写入的字符串
	 */
	private String writeFontsInfo() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Write <?xml declaration
			serializer.startDocument("UTF-8", true);
			// Root element FontsInfo with Version "1"; readStoredFontInfo searches for the child
			// tags by name and does not read the version.
			serializer.startTag("", "FontsInfo");
			serializer.attribute("", "Version", "1");

			// 存储系统默认路径下的字体文件列表，每个字体一个节点
			if (mIsSysFontExist) {
				int nSysFontListLen = mSysFontFilePathList.size();
				for (int i = 0; i < nSysFontListLen; i++) {
					serializer.startTag("", "SysFontsInfo");
					serializer.attribute("", "SysFontFileStorePath",
							mSysFontFilePathList.get(i).getFontFullPath());
					serializer.attribute("", "SysFontFileStoreName",
							mSysFontFilePathList.get(i).getFontName());
					serializer.endTag("", "SysFontsInfo");
				}
			}

			// 存储其他路径下的字体文件列表，每个字体一个节点
			if (mOtherSysFontFilePathList != null
					&& mOtherSysFontFilePathList.size() != 0) {
				int nOtherSysFontListLen = mOtherSysFontFilePathList.size();
				for (int i = 0; i < nOtherSysFontListLen; i++) {
					serializer.startTag("", "OtherSysFontsInfo");
					serializer.attribute("", "OtherSysFontFileStorePath",
							mOtherSysFontFilePathList.get(i).getFontFullPath());
					serializer.attribute("", "OtherSysFontFileStoreName",
							mOtherSysFontFilePathList.get(i).getFontName());
					serializer.endTag("", "OtherSysFontsInfo");
				}
			}

			serializer.endTag("", "FontsInfo");
			serializer.endDocument();
		} catch (Exception ex) {
		}
		// Because exceptions are swallowed above, this can return partial XML if serialization
		// fails midway.
		return writer.toString();
	}

	/**
	 * 字体信息内部类
	 *
	 */
	public static class SingleFontInfo {

		/**
		 * Empty-string defaults let callers call length() on a fresh object's path and name
		 * without a null check.
		 */
		private String mFontFullPath = "";
		private String mFontName = "";
		/**
		 * The state is only stored, returned and printed here; nothing in this class reads it for
		 * decisions.
		 */
		private int mState;

		/**
		 * 默认构造方法
		 */
		public SingleFontInfo() {
			this.mFontFullPath = "";
			this.mFontName = "";
			this.mState = 0;
		}

		/**
		 * @param fontPath
		 */
		public SingleFontInfo(String fontPath) {
			super();
			this.mFontFullPath = fontPath;
			this.mFontName = "";
			this.mState = 0;
		}

		/**
		 * @param fontPath
		 * @param state
		 */
		public SingleFontInfo(String fontPath, Integer state) {
			super();
			this.mFontFullPath = fontPath;
			this.mFontName = "";
			// The Integer is unboxed on assignment, so passing null here throws
			// NullPointerException.
			this.mState = state;
		}

		/**
		 * @param fontPath
		 * @param fontName
		 * @param state
		 */
		public SingleFontInfo(String fontPath, String fontName, Integer state) {
			super();
			this.mFontFullPath = fontPath;
			this.mFontName = fontName;
			this.mState = state;
		}

		/**
		 * Two entries are equal when either their paths or their names match, ignoring case and
		 * surrounding spaces. For example, "/a/Kai.ttf" and "/b/Kai.ttf" with the same name "Kai"
		 * are equal. The argument is cast without a type check, so a non-SingleFontInfo argument
		 * throws ClassCastException.
		 */
		@Override
		public boolean equals(Object other) {
			return (this.mFontFullPath.trim()
					.equalsIgnoreCase(((SingleFontInfo) other).mFontFullPath
							.trim()))
					|| (this.mFontName.trim()
							.equalsIgnoreCase(((SingleFontInfo) other).mFontName
									.trim()));
		}

		/**
		 * @return the fontFullPath
		 */
		public String getFontFullPath() {
			return mFontFullPath;
		}

		/**
		 * @param fontFullPath
		 *            the fontFullPath to set
		 */
		public void setFontFullPath(String fontFullPath) {
			this.mFontFullPath = fontFullPath;
		}

		/**
		 * @return the fontName
		 */
		public String getFontName() {
			return mFontName;
		}

		/**
		 * @param fontName
		 *            the fontName to set
		 */
		public void setFontName(String fontName) {
			this.mFontName = fontName;
		}

		/**
		 * @return the state
		 */
		public int getState() {
			return mState;
		}

		/**
		 * @param state
		 *            the state to set
		 */
		public void setState(int state) {
			this.mState = state;
		}

		/**
		 * @return
		 * @see Object#toString()
		 */
		@Override
		public String toString() {
			// The path is printed under the label fontFileName.
			return "Font [fontFileName=" + mFontFullPath + ", fontName="
					+ mFontName + ", state=" + mState + "]";
		}
	}

	/**
	 * Gives outside callers a fresh entry with empty path and name and state 0.
	 */
	public SingleFontInfo getNewSingleFontInfo() {
		return new SingleFontInfo();
	}
}
