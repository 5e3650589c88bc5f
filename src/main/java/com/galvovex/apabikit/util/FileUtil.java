/*
 * Static helpers for file-system chores in the reader: checking paths for existence and for book
 * type by extension, deleting files together with their ".udb" companions, cutting names and
 * extensions out of paths, copying files, reading and writing whole files as bytes or UTF-8 text,
 * and building cache paths for TXT processing. The methods share no state, and several build on
 * each other. readFile2 decodes readFile's bytes, and writeFile2 encodes text before calling
 * writeFile. copyFile and getAbsolutePath both consult isSameFile, and getUniqueFileName cleans
 * its digest with filterInvalidChar. Many failures come back as a false or null return rather than
 * an exception.
 */
package com.galvovex.apabikit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.galvovex.apabi.r2kutils.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {
	public static final String TXT_FILE_EXTENTION = "txt";
	public static final String EPUB_FILE_EXTENTION = "epub";
	public static final String CEBX_FILE_EXTENTION = "cebx";
	public static final String PDF_FILE_EXTENTION = "pdf";

	/**
	 * 根据路径字符串生成唯一的文件名称<br>
	 * 返回值中可允许包函关键的Ascii字符（数字字母中线线减号下划线），Gbk字符和全角字符。
	 * @param fullPath
	 * @return 返回值不会包函 \ / : * ? " / < > |等字符，利于存入数据库或生成文件名.
	 */
	public static String getUniqueFileName(String fullPath){
		String result = "";
		if(fullPath == null || fullPath.length() == 0){
			return result;
		}
		// From here the result stays null unless hashing succeeds, which keeps a missing MD5
		// algorithm apart from empty input, which returns "".
		result = null;
		try {
			// The path's bytes in the platform default charset are hashed with MD5 and the digest
			// is Base64-encoded; filterInvalidChar then turns any '/' into '-' and drops the other
			// reserved characters, so the same path always gives the same name.
			MessageDigest md = MessageDigest.getInstance( "MD5" );
			md.update(fullPath.getBytes());
			byte b[] = md.digest();
			String strEncode = Base64.encodeBytes(b);
			strEncode = filterInvalidChar(strEncode);
			result = strEncode;
		}catch(NoSuchAlgorithmException e){
			// 无法生成摘要时返回null
		}
		return result;
	}

	/**
	 * 删除指定文件夹下所有文件
	 * @param path 文件夹完整绝对路径
	 * @return
	 */
	public static boolean delAllFile(String path) {
		// Stays false unless a subdirectory is met, so the return tells whether any subdirectory
		// was walked, not whether anything was deleted.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// The separator check avoids a doubled separator when the caller's path already ends
			// in one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			}
			else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Recursion clears the files inside the subdirectory; the subdirectory entries
				// themselves are not passed to delete here.
				delAllFile(path+"/"+tempList[i]);
				flag = true;
			}
		}
		return flag;
	}

	/**   
	 * 删除单个文件   
	 * @param path 文件的完整绝对路径 
	 * @return 单个文件删除成功返回true，否则返回false   
	 */    
	public static boolean delFile(String path) {
		boolean flag = false;
		File file = new File(path);
		// Only regular files are deleted; directories and missing paths give false, and true means
		// a regular file was present when delete was called.
		if(file.isFile()){
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除指定文件和同文件名的udb备份文件
	 * @param path 文件的完整绝对路径
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public static boolean delFileAndUdbFile(String path){
		boolean result = false;

		final File file = new File(path);
		// Directories are refused with false; for any other path the file and its "path.udb"
		// companion are each removed if present, and true is returned even when neither existed.
		if(file.isDirectory()){
			return result;
		}
		if(file.exists()){
			file.delete();	
		}

		//删除对应udb文件
		final File udbFile = new File(path+".udb");
		if(udbFile.exists()){
			udbFile.delete();
		}
		return true;
	}

	/**
	 * 判断文件－文件夹是否存在
	 * @param fileName
	 * @return 如果文件存在返回true,否则返回false.
	 */
	public static boolean isFileExist(String fileName){
		if(fileName == null || fileName.length() == 0){
			return false;
		}
		final File file = new File(fileName);
		return file.exists();
	}

	/**
	 * 判断文件或带udb的同名文件是否存在
	 * @param fileName
	 * @return
	 */
	public static boolean isFileOrUdbFileExist(String fileName){
		boolean result = false;
		if(fileName == null) {
			return result;
		}
		final File file = new File(fileName);
		final File udbFile = new File(fileName + ".udb");
		if(file.exists() || udbFile.exists()) {
			result = true;
		}
		return result;
	}

	/**
	 * 目录是否存在
	 * @param directory
	 * @return
	 */
	public static boolean isDirectoryExist(String directory){
		File file = new File(directory);
		return file.isDirectory();
	}

	/**
	 * 文件是否为空。
	 * @param fileName 文件名称。
	 * @param defaultValue 路径为空或文件不存在时的返回值。
	 * @return 如果文件存在则返回文件是否为空的结果，否则返回参数中提供的默认值。
	 */
	public static boolean isEmptyFile(String fileName, boolean defaultValue){
		boolean result = defaultValue;
		if(fileName == null){
			return result;
		}
		final File file = new File(fileName);
		// An existing zero-byte file gives true, an existing 10-byte file gives false, and a
		// missing file gives defaultValue.
		if(file.exists()) {
			if(file.length() == 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 根据相对路径获取绝对路径。
	 * @param fullPath 文件全路径。
	 * @param defaultPath 文件为空时的默认路径
	 * @return
	 */
	public static String getAbsolutePath(String fullPath, String defaultPath) {
		String resultPath = defaultPath;
		// A null or nonexistent path yields defaultPath unchanged.
		if(fullPath != null) {
			File file = new File(fullPath);
			if(file.exists()){
				String absolutePath;
				absolutePath = file.getAbsolutePath();
				// When the resolved path starts with "/sdcard" and isSameFile matches it with the
				// input, the "/mnt"-prefixed form is returned, e.g. "/sdcard/ApabiReader/a.pdf"
				// becomes "/mnt/sdcard/ApabiReader/a.pdf"; otherwise the mismatch is logged and
				// the plain absolute path is used.
				if(absolutePath.startsWith("/sdcard")){
					String mntPath = "/mnt" + absolutePath;
					if (isSameFile(absolutePath, fullPath)) {
						// absolutePath和fullPath是同一个文件时返回加/mnt前缀的路径
						return mntPath;
					} else {
						ReaderLog.t("not same path", mntPath, fullPath);
					}
				} 
				resultPath = absolutePath;
			}
		}
		return resultPath;
	}

	/**
	 * 根据文件名获取扩展名
	 * @param strFileName 文件名
	 * @return
	 */
	public static String getFileExt(String strFileName) {
		String strRet = "";
		int nDotPosition = strFileName.lastIndexOf(".");

		// The second test rejects a trailing dot, so "book." gives "" while "Book.PDF" gives
		// "pdf"; a name with no dot also gives "".
		if (nDotPosition != -1 && nDotPosition < strFileName.length() - 1) {
			strRet = strFileName.substring(nDotPosition + 1);
			strRet = strRet.toLowerCase();
		}
		return strRet;
	}

	/**
	 * 判断是否为字体文件
	 * @param strFileName
	 * @return
	 */
	public static boolean isFontFile(String strFileName){
		boolean result = false;
		if(strFileName == null) {
			return result;
		}
		int dotPos = strFileName.lastIndexOf(".");
		// Same gate as the other type checks: a dot that is neither missing nor last, then an
		// existing regular file, then a case-insensitive extension match, so "a.TTF" qualifies.
		if(dotPos == -1 || dotPos == strFileName.length() - 1){
			return result;
		}
		File fontFile = new File(strFileName);
		if(fontFile.exists() && fontFile.isFile()) {
			result = strFileName.substring(dotPos + 1).equalsIgnoreCase("ttf");
		}
		return result;
	}

	/**
	 * 判断是否为CEBX文件
	 * @param strFileName
	 * @return
	 */
	public static boolean isCEBXFile(String strFileName){
		boolean result = false;
		if(strFileName == null) {
			return result;
		}
		int dotPos = strFileName.lastIndexOf(".");
		if(dotPos == -1 || dotPos == strFileName.length() - 1){
			return result;
		}

		// Unlike the other type checks, existence is met by either the file or its ".udb"
		// companion, and no regular-file test is made.
		if(FileUtil.isFileOrUdbFileExist(strFileName)) {
			result = strFileName.substring(dotPos + 1).equalsIgnoreCase(CEBX_FILE_EXTENTION);
		}

		return result;
	}

	/**
	 * 判断是否为PDF文件
	 * @param strFileName
	 * @return
	 */
	public static boolean isPDFFile(String strFileName){
		boolean result = false;
		if(strFileName == null) {
			return result;
		}

		int dotPos = strFileName.lastIndexOf(".");
		if(dotPos == -1 || dotPos == strFileName.length() - 1){
			return result;
		}
		File fontFile = new File(strFileName);
		if(fontFile.exists() && fontFile.isFile()) {
			result = strFileName.substring(dotPos + 1).equalsIgnoreCase(PDF_FILE_EXTENTION);
		}
		return result;
	}

	/**
	 * 判断是否为TXT文件
	 * @param strFileName
	 * @return
	 */
	public static boolean isTXTFile(String strFileName){
		boolean result = false;
		if(strFileName == null) {
			return result;
		}

		int dotPos = strFileName.lastIndexOf(".");
		if(dotPos == -1 || dotPos == strFileName.length() - 1){
			return result;
		}
		File fontFile = new File(strFileName);
		if(fontFile.exists() && fontFile.isFile()) {
			result = strFileName.substring(dotPos + 1).equalsIgnoreCase(TXT_FILE_EXTENTION);
		}
		return result;	
	}
	
	/**
	 * 判断是否为epub文件
	 * @param strFileName
	 * @return
	 */
	public static boolean isEPUBFile(String strFileName){
		boolean result = false;
		if(strFileName == null) {
			return result;
		}

		int dotPos = strFileName.lastIndexOf(".");
		if(dotPos == -1 || dotPos == strFileName.length() - 1){
			return result;
		}
		File fontFile = new File(strFileName);
		if(fontFile.exists() && fontFile.isFile()) {
			result = strFileName.substring(dotPos + 1).equalsIgnoreCase(EPUB_FILE_EXTENTION);
		}
		return result;
	}

	/**
	 * 根据文件路径获取文件名称(不包含扩展名)
	 * @param strFileName
	 * @return
	 */
	public static String getFileNameByPath(String strFileName) {
		int nSlashPosition = strFileName.lastIndexOf("/");
		int nDotPosition = strFileName.lastIndexOf(".");
		String strRet = strFileName;
		// Both a slash and a dot after it are needed, so "/a/book.epub" gives "book", while
		// "book.epub" and "/a.b/book" come back unchanged.
		if(nSlashPosition != -1 && nDotPosition != -1)
			if(nDotPosition > nSlashPosition)
				strRet = strFileName.substring(nSlashPosition + 1,nDotPosition);
		return strRet;
	}

	/**
	 * 根据文件路径获取文件名称(包含扩展名)
	 * @param strFileName
	 * @return
	 */
	public static String getFullFileNameByPath(String strFileName) {
		int nSlashPosition = strFileName.lastIndexOf("/");
		// The end index is just the length, so the result is everything after the last '/', e.g.
		// "/a/book.epub" gives "book.epub"; a path with no slash is returned as is.
		int nDotPosition = strFileName.length();
		String strRet = strFileName;
		if(nSlashPosition != -1 && nDotPosition != -1)
			if(nDotPosition > nSlashPosition)
				strRet = strFileName.substring(nSlashPosition + 1,nDotPosition);
		return strRet;
	}

	/**
	 * 根据文件名称获取短文件名
	 * @param strFileName
	 * @return
	 */
	public static String getFileNameByShortPath(String strFileName) {
		int nSlashPosition = strFileName.lastIndexOf("/");
		// Moving past the slash turns -1 into 0, so bare names work too: "book.epub" and
		// "/a/book.epub" both give "book"; with no dot after the last slash the result is "".
		nSlashPosition++; 
		int nDotPosition = strFileName.lastIndexOf(".");
		String strRet = "";
		if(nDotPosition != -1)
			if(nDotPosition > nSlashPosition)
				strRet = strFileName.substring(nSlashPosition ,nDotPosition);
		return strRet;
	}

	/**
	 * 获取文件尺寸(单位：字节)
	 * @param filePath
	 * @return
	 */
	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		return file.length();
	}

	/**
	 * 重命名文件
	 * @param originFileName
	 * @param newFileName
	 * @return
	 */
	public static void renameFile(String originFileName, String newFileName) {
		File file = new File(originFileName);
		if (file.renameTo(new File(newFileName))) {
			file.delete();
		}
	}

	/**
	 * 修改文件的扩展名
	 * @param oldPath
	 * @param newExt
	 * @return
	 */
	public static String renameFileExt(String oldPath, String newExt){
		String newPath = null;
		if (oldPath != null && newExt != null){
			int extPos = oldPath.lastIndexOf('.');
			if(extPos != -1){
				// Everything up to and including the last dot is kept, so ("/a/b.txt", "pdf")
				// gives "/a/b.pdf"; a path without a dot, or a null argument, gives null.
				newPath = oldPath.substring(0, extPos + 1) + newExt;
			}
		}
		return newPath;
	}

	/**
	 * 过滤创建文件非法字符 :*?<>"\| ，/替换为-
	 * @param fileName
	 * @return
	 */
	public static String filterInvalidChar(String fileName) {
		if (fileName.length() > 0) {
			StringBuilder sbRet = new StringBuilder(fileName.length());
			int nSize = fileName.length();
			for (int i = 0; i < nSize; i++) {
				char ch = fileName.charAt(i);
				// Reserved characters are dropped rather than replaced, except '/', which becomes
				// '-': "a/b:c?" turns into "a-bc".
				switch (ch)
				{
				case ':':
				case '*':
				case '?':
				case '<':
				case '>':
				case '"':
				case '\\':
				case '|':
					continue;
				case '/':
					sbRet.append('-');
					break;
				default:
					sbRet.append(ch);
					break;
				}
			}
			return sbRet.toString();
		} else {
			return "";
		}
	}

	/**
	 * Approximate megabyte weights of remainder bits 19 down to 13 (one half, one quarter, one
	 * eighth and so on), summed by getApproximateMegabytes.
	 */
	private static final float[] RATIOS = new float[] { 0.5f, 0.25f, 0.125f,
		0.0625f, 0.0312f, 0.0156f, 0.008f };

	/**
	 * 将字节数近似换算为兆字节
	 * @param nSize
	 * @return
	 */
	public static float getApproximateMegabytes(long nSize) {
		boolean negative = false;

		// Negative sizes are folded to positive so the bit tests work, and the sign is restored on
		// return.
		if (nSize < 0) {
			negative = true;
			nSize = -nSize;
		}

		// The shift and mask split the size into whole mebibytes and a remainder below 1048576.
		long nMega = nSize >> 20; // N/1048576
		long nReminder = nSize & (((long) 1 << 20) - 1);

		float fResult = (float) nMega;

		int N = RATIOS.length;
		// Only the seven highest remainder bits are summed, so precision is about 1/128 MB; e.g.
		// 1572864 bytes gives 1 + 0.5 = 1.5, and 1048577 bytes gives 1.0 because its low bit is
		// ignored.
		for (int i = 0; i < N; ++i) {
			long nMask = ((long) 1 << (19 - i));
			if ((nReminder & nMask) != 0) {
				fResult += RATIOS[i];
			}
		}

		return negative ? -fResult : fResult;
	}

	/**
	 * 复制文件
	 * @param oldPath
	 * @param newPath
	 * @return
	 */	
	public static boolean copyFile(String oldPath, String newPath) {
		try {			
			boolean result = true;

			if(oldPath == null || oldPath.length() == 0 || newPath == null || newPath.length() == 0){
				result = false;
				return result;
			}

			// Paths that isSameFile treats as one file report success without opening any stream;
			// opening the output on the source itself would empty it before it is read.
			if(isSameFile(oldPath, newPath)){
				return result;
			}

			int bytesum = 0;    
			int byteread = 0;


			File oldfile = new File(oldPath);    
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);    
				try {
				// The nested finally blocks close the output before the input, and they still
				// close the input if the output cannot be opened.
				FileOutputStream fs = new FileOutputStream(newPath);    
				try {
				byte[] buffer = new byte[1024];    
				while( (byteread = inStream.read(buffer)) != -1) {    
					bytesum += byteread;    
					fs.write(buffer, 0, byteread);    
				}
				} finally {
					fs.close();
				}
				} finally {
					inStream.close();
				}
			}
			// A missing source copies nothing and reports false.
			return oldfile.exists();
		} catch (Exception e) {   
			e.printStackTrace();  
			return false;
		}    
	} 

	/**
	 * 去除文件路径前缀，比较两个路径的文件是否是同一个文件
	 * @param srcPath
	 * @param desPath
	 * @return
	 */
	public static boolean isSameFile(String srcPath,String desPath){
		boolean result = false;
		int inx;
		if(srcPath == null || desPath == null) {
			return result;
		}
		// Only the part from "ApabiReader" on is compared, so "/sdcard/ApabiReader/x" and
		// "/mnt/sdcard/ApabiReader/x" match, while a path lacking that marker always gives false.
		inx = srcPath.indexOf("ApabiReader");
		int inxDes = desPath.indexOf("ApabiReader");
		if(inx != -1 && inxDes != -1) {
			srcPath = srcPath.substring(inx);
			desPath = desPath.substring(inxDes);
			if(srcPath != null && desPath != null){
				result = srcPath.equals(desPath);
			}
		}
		return result;
	}

	/**
	 * Wraps BufferConvertUtil.input2byte, turning its IOException into a null return.
	 */
	public static byte[]  input2byte(InputStream inStream){
		byte[] result = null;
		try {
			result = BufferConvertUtil.input2byte(inStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] readFile(String sfin){
		try {
			// The whole file is loaded into one array sized from its length, so the file must fit
			// in an int and in memory.
			RandomAccessFile raf = new RandomAccessFile(sfin, "r"); //sfin: path of the file you want to read
			try {
			int len = (int)raf.length();
			// An empty file returns null, the same value as a missing or unreadable file.
			if(len == 0){
				return null;
			}
			byte bs[] = new byte[len];
			int rc = raf.read(bs);
			// A single read that returns fewer bytes than the length counts as an error and yields
			// null.
			if(rc != -1 && rc != len){
				Log.e("readFile", "IO, program error.");
				bs = null;
			}
			return bs;
			} finally {
				raf.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("readFile", "IO, program error.");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String convertString(byte[] ba, String code){
		String ret = null; 		
		// Null or empty input and an unknown charset name both yield null, so callers such as
		// readFile2 see one failure value.
		if(ba == null || ba.length <= 0 ){
			Log.e("convertString", "IO, program error.");
			return ret;
		}
		try {
			ret = new String(ba, code);		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("convertString", "UnsupportedEncodingException");
		}
		return ret;
	}
	
	public static byte[] convertByteArray(String content, String code){
		byte ret[] = null;
		// An empty string is refused like null, so writeFile2 with "" writes nothing and returns
		// false.
		if(content == null || content.length() <= 0 || code == null || code.length() <= 0 ){
			Log.e("convertByteArray", "IO, program error.");
			return ret;
		}
		try {
			ret = content.getBytes(code);		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("convertByteArray", "UnsupportedEncodingException");
		}
		return ret;
	}
	
	public static byte[] convertByteArray4UTF16LE(String content){
		return convertByteArray(content, "UTF-16LE");
	}
	
	public static byte[] convertByteArray4UTF8(String content){
		return convertByteArray(content, "UTF8");
	}
	
	public static String convertString4UTF16LE(byte[] ba) {
		return convertString(ba, "UTF-16LE");
	}
	
	public static String convertString4UTF8(byte[] ba) {
		return convertString(ba, "UTF8");
	}
	
	public static String readFile2(String sfin) {
		 return convertString4UTF8(readFile(sfin));
	}
	
	public static boolean writeFile(byte ba[], String sfout){
		if(ba == null || ba.length <= 0 || sfout == null || sfout.length() < 0){
			Log.e("writeFile", "IO, program error.");
			return false;
		}
		
		try{
			boolean result = false;
			File f = new File(sfout);
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			raf.write(ba);
			// Mode "rw" writes over an existing file from its start without truncating it;
			// setLength cuts off any old bytes past the new content, so a longer previous file
			// leaves no tail.
			raf.setLength(ba.length);
			raf.close();
			result = true;
			return result;
		}catch (FileNotFoundException ex) {
			ex.printStackTrace();
			Log.e("writeFile", "FileNotFoundException");		
			
		}catch (IOException ex) {
			ex.printStackTrace();
			Log.e("writeFile", "IOException");		
		}
		return false;
	}

	public static boolean writeFile2(String asc, String sfout){
        byte bs[] = convertByteArray4UTF8(asc);
        return writeFile(bs, sfout);   
    }
	
	public static void saveBitmap(String path,Bitmap bit){
		FileOutputStream fOut;
		try {
			File f = new File(path);
			// createNewFile leaves an existing file in place, the stream then overwrites it, and
			// IO errors are only printed.
			f.createNewFile();
			fOut = new FileOutputStream(f);
			try {
				bit.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	public static String txtProccessBadDataPath(Context context, String txtfile) {
		String path = null;
		// Names of four characters or fewer give null; otherwise the fixed cache directory is
		// created if missing and passed, with the separator and the path's last segment from
		// getFullFileNameByPath, to StringUtil.appendBuffer.
		if (txtfile!=null && txtfile.length()>4) {
			String save = "/mnt/sdcard/cache/TXTData";
			File savef = new File(save);
			if(savef==null || !savef.exists()){
				savef.mkdirs();//创建txt文件夹
			}
			String fullname = FileUtil.getFullFileNameByPath(txtfile);
			String ft = StringUtil.appendBuffer(save, File.separator, fullname);
			path = ft;
		}
		return path;
	}
			
	public static String txtConvertFilePath(Context context, String cfname) {
		String path = null;
		// Same scheme as txtProccessBadDataPath but rooted at the TXTConvert cache directory;
		// delTxtConvertCache relies on getting the same path back for the same name.
		if(cfname!=null && cfname.length()>4){
			String savs = "/mnt/sdcard/cache/TXTConvert";
			File savef = new File(savs);
			if(savef==null || !savef.exists()){
				savef.mkdirs();//创建txt文件夹
			}
			String fullname = FileUtil.getFullFileNameByPath(cfname);
			String ft = StringUtil.appendBuffer(savs, File.separator, fullname);
			path = ft;
		}
		return path;
	}			
			
	//删除指定目录中的临时转换文件
	public static void delTxtConvertCache(Context context,	String cfname) {
		if(cfname!=null && cfname.length()>4){
			// Calling txtConvertFilePath creates the cache directory when it is absent, even
			// though this method only deletes.
			String tp = txtConvertFilePath(context, cfname);
			File tpf = new File(tp);
			if(tpf.isFile() && tpf.exists()){
				tpf.delete();//删除缓存文件
			}
		}
	}
}
