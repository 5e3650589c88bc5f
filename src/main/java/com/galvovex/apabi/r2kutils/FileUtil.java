/*
 * Static helpers for the app's storage tree under appRoot. initFileDir points appRoot at an
 * "r2kForWuxi" folder on external storage when it is mounted and writable, otherwise under the
 * data directory. Downloads are first written to a ".udb" name and renamed to the real extension
 * once complete; saveFileToDir empties its folder first and unzips zip files into
 * dir/unzip/fileName/. Cache getters build folders under appRoot/cache and create them on demand,
 * and the clear methods prune them. Some path builders read appRoot directly, so initFileDir,
 * getAppRootPath or getCacheRootPath must run first or the paths begin with "null".
 */
package com.galvovex.apabi.r2kutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
	/**
	 * Always ends with a separator once set, so names are appended directly, e.g. appRoot + CACHE
	 * gives ".../r2kForWuxi/cache".
	 */
	private static String appRoot = null;
	private static final int BUFFER_SIZE = 10240;
	private static final String APP_DIR = "r2kForWuxi";

	// cache application doc directory
	private static final String CACHE = "cache";
	// log application doc directory
	private static final String CACHE_Log = "log";

	// papers application doc directory
	private static final String CACHE_PAPERS = "papers";

	// plugins application doc directory
	private static final String CACHE_PLUGINS = "plugins";
	
	// pictures application doc directory
	private static final String CACHE_PICTURES = "picture";

	// books application doc directory
	private static final String CACHE_BOOKS = "books";

	/**
	 * Extension for a download still being written; a file keeps it until the copy has finished.
	 */
	private static final String FILE_UNDOWNLOADED = "udb";
	
	public static final String FILE_ZIP = "zip";

	public static final String FILE_IMAGE = "png";

	public static final String FILE_CEBX = "cebx";

	/**
	 * 保存文件
	 * 
	 * @param is
	 *            要保存文件的输入流
	 * @param dir
	 *            保存路径
	 * @param name
	 *            保存的文件名
	 * @param ext
	 *            文件扩展名
	 * @throws IOException
	 */
	public static void saveFile(InputStream is, String dir, String name, String ext) throws IOException {
		byte[] buff = new byte[BUFFER_SIZE];
		int len;
		long downloadSize = 0;
		DataOutputStream outStream = null;
		FileOutputStream fileStream = null;

		// Here dir is a full path, not one relative to appRoot: dir "/x/y" and name "a" give
		// "/x/y/a.udb" while writing.
		checkDir(dir);

		File file = new File(getFileFullPath(dir, name, FILE_UNDOWNLOADED));

		if (!file.exists()) {
			file.createNewFile();
		}

		// FileOutputStream truncates, so a leftover .udb from an earlier failed copy is
		// overwritten.
		fileStream = new FileOutputStream(file);
		outStream = new DataOutputStream(fileStream);

		BufferedInputStream intputStream = new BufferedInputStream(is);

		try {
			while ((len = intputStream.read(buff)) > 0) {
				outStream.write(buff, 0, len);
				downloadSize += len;
			}
		} finally {
			// Closing the DataOutputStream also closes fileStream; the input stream is left open
			// for the caller.
			outStream.close();
		}

		// Runs only after the whole stream was copied; if the copy throws, the rename is skipped
		// and the .udb file remains.
		renameFile(getFileFullPath(dir, name, FILE_UNDOWNLOADED), getFileFullPath(dir, name, ext));

	}

	public static String saveFileToDir(InputStream is, String dir, String fileName, String ext) throws Exception {
		byte[] buff = new byte[BUFFER_SIZE];
		int len;
		long downloadSize = 0;
		DataOutputStream outStream = null;
		FileOutputStream fileStream = null;

	
		// Unlike saveFile, dir here is relative to appRoot.
		checkDir(appRoot + dir);
		// Removes everything already in the folder, including earlier unzip output, so each save
		// replaces the folder's previous contents.
		deleteBooksCache(new File(appRoot+dir));
		File file = new File(getFilePath(dir,fileName, FILE_UNDOWNLOADED));
		if (!file.exists()) {
			file.createNewFile();
		}

		fileStream = new FileOutputStream(file);
		outStream = new DataOutputStream(fileStream);

		BufferedInputStream intputStream = new BufferedInputStream(is);

		try {
			while ((len = intputStream.read(buff)) > 0) {
				outStream.write(buff, 0, len);
				downloadSize += len;
			}
		} finally {
			outStream.close();
		}

		renameFile(getFilePath(dir,fileName, FILE_UNDOWNLOADED), getFilePath(dir,fileName, ext));

		String fileSrcPath = getFilePath( dir,fileName, ext);
		// 如果是zip包，则解压
		if(FileUtil.FILE_ZIP.equals(ext)){
			// dir "MenuInfo" and fileName "menu" give appRoot + "MenuInfo/unzip/menu/", the same
			// path getMenuXMLPath builds.
			String unzipDir =  appRoot+ dir + File.separator +  "unzip/" + fileName + File.separator;
			checkDir(unzipDir);
			UnZipFolder(fileSrcPath, unzipDir);
			fileSrcPath = unzipDir;
		}
		// For a zip this is the unzip folder; for any other extension it is the saved file itself.
		return fileSrcPath;

	}
	public static String getMenuXMLPath( String dir,String fileName) {
		return appRoot + dir + File.separator + "unzip/" + fileName + File.separator;
	}
	public static String isMenuXMLExist() {
		FileUtil.initFileDir();
		ArrayList<String> fileList = FileUtil.getFilePathFromDir(FileUtil.getMenuXMLPath("MenuInfo","menu"), "xml");
		// Returns "" when the folder is missing or holds no xml; with several xml files, the first
		// one listFiles returns wins.
		return fileList.size() > 0 ? fileList.get(0) : "";
	}
	public static String getMenuPath() {
		return getMenuXMLPath("MenuInfo", "menu");
	}

	/**
	 * The register reply saved by saveFileToDir(stream, "register", "register", "xml"), or "" when
	 * it is not there.
	 */
	public static String isRegisterXMLExist() {
		String path = getFilePath("register", "register", "xml");
		return isFileExist(path) ? path : "";
	}

	/**
	 * 保存文件
	 */
	public static void saveFile(String path, InputStream is) throws IOException {
		// Creates or truncates the file but not its parent folders, and does not close the input
		// stream.
		FileOutputStream out = new FileOutputStream(path);
		try {
			byte[] buff = new byte[BUFFER_SIZE];
			int len;
			while ((len = is.read(buff)) > 0) {
				out.write(buff, 0, len);
			}
		} finally {
			out.close();
		}
	}

	public static void saveFile(String path, String content) throws IOException {
		// The text is written as UTF-8 bytes.
		saveFile(path, new ByteArrayInputStream(content.getBytes("UTF-8")));
	}

	/**
	 * The text of a file, or null when it cannot be read.
	 */
	public static String getTextFileString(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				// Sized from the file length when it is opened; the loop stops when the array is
				// full or at end of file, and only the bytes actually read are decoded.
				byte[] data = new byte[(int) new File(path).length()];
				int off = 0;
				int len;
				while (off < data.length && (len = in.read(data, off, data.length - off)) > 0) {
					off += len;
				}
				return new String(data, 0, off, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isFileExist(String fileFullPath) {
		File file = new File(fileFullPath);
		return file.exists();
	}

	public static void checkDir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// mkdirs also creates missing parents; its result is not checked.
			file.mkdirs();
		}
		file = null;
	}

	public static String getFilePath(String paperId, String periodId,
			String index, String ext) {
		// ("p", "q", "1", "png") gives appRoot + "p/q/1.png".
		StringBuilder sb = new StringBuilder(String.valueOf(appRoot));
		sb.append(paperId).append(File.separator);
		sb.append(periodId).append(File.separator).append(index);
		sb.append(".").append(ext);
		return sb.toString();
	}
	
	public static String getFilePath(String dir, String fileName,String ext) {
		// ("register", "register", "xml") gives appRoot + "register/register.xml".
		return appRoot + dir + File.separator + fileName + "." + ext;
	}

	private static void renameFile(String srcPath, String destPath) {
		File file = null;
		file = new File(srcPath);
		// After a successful rename the source no longer exists, so the delete does nothing; if
		// the rename fails, the delete removes the temporary file.
		file.renameTo(new File(destPath));
		file.delete();
		file = null;
	}

	public static boolean initFileDir() {
		boolean result = true;
		// External storage is tried first. When neither place is writable the method returns false
		// and leaves appRoot unchanged, which may be null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().canWrite()) {
			StringBuilder sdPath = new StringBuilder(Environment
					.getExternalStorageDirectory().getAbsolutePath());
			sdPath.append(File.separator).append(APP_DIR)
					.append(File.separator);
			appRoot = sdPath.toString();
			checkDir(appRoot);
		} else if (Environment.getDataDirectory().exists()
				&& Environment.getDataDirectory().canWrite()) {
			StringBuilder sdPath = new StringBuilder(Environment
					.getDataDirectory().getAbsolutePath());
			sdPath.append(File.separator).append(APP_DIR)
					.append(File.separator);
			appRoot = sdPath.toString();
			checkDir(appRoot);
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 从指定目录遍历所有指定扩展名的文件地址
	 * 
	 * @param srcPath
	 * @param ext
	 * @return path, as ArrayList<String>
	 */
	public static ArrayList<String> getFilePathFromDir(String srcPath, String ext) {

		ArrayList<String> picList = new ArrayList<String>();
		File file = null;
		File[] files = null;
		File mfile = new File(srcPath);
		files = mfile.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				// 获得文件的路径
				String path = file.getPath();
				// Matches on the text after the last dot, so a folder with a matching name is
				// listed as well.
				if (FileUtil.checkIsFile(path, ext)) {
					picList.add(path);
				}
			}
		}

		files = null;
		mfile = null;
		return picList;
	}

	@SuppressLint("DefaultLocale")
	public static boolean checkIsFile(String fName, String ext) {
		boolean matches = false;
		// With no dot, lastIndexOf gives -1 and the whole name is used; "A/B.XML" gives "xml". ext
		// is compared exactly, so it must be lowercase.
		String fileExt = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();
		if (fileExt.equals(ext)) {
			matches = true;
		} else {
			matches = false;
		}
		return matches;

	}

	/**
	 * 获取缓存根目录
	 */

	public static String getCacheRootPath() {
		// Initialises lazily, so this getter is one of the ways to set appRoot.
		if (appRoot == null || appRoot.length() == 0) {
			initFileDir();
		}
		String path = appRoot + CACHE;
		checkDir(path);
		return path;

	}

	public static String getAppRootPath() {
		if (appRoot == null || appRoot.length() == 0) {
			initFileDir();
		}
		return appRoot;
	}

	/**
	 * Ends with a separator: the books of a library user lie in this path + orgid + userid +
	 * "/books".
	 */
	public static String getCacheBooksInternalPath() {
		// getCacheRootPath creates the cache folder as a side effect.
		return getCacheRootPath() + File.separator;
	}

	/**
	 * 获取缓存根目录:日志
	 */

	public static String getCacheLogRootPath() {
		String path = getCacheRootPath() + File.separator + CACHE_Log;
		checkDir(path);
		return path;

	}
	/**
	 * 获取缓存papers根目录
	 */
	public static String getCachePapersPath() {
		String path = getCacheRootPath() + File.separator + CACHE_PAPERS;
		checkDir(path);
		return path;
	}

	/**
	 * 指定期刊缓存目录
	 * 
	 * @param paperId
	 * @param periodId
	 * @return
	 */
	public static String getCachePaperPath(String paperId, String periodId) {
		String path = getCachePapersPath() + File.separator + paperId
				+ File.separator + periodId;
		checkDir(path);
		return path;
	}

	
	public static String getCachePicturePath(String paperId) {
		// paperId is used directly as a folder name under the cache root; clearPictureHD passes
		// "hd".
		String path = getCacheRootPath() + File.separator + paperId;
		checkDir(path);
		return path;
	}
	
	/**
	 * 获取缓存pictures根目录
	 */
	public static String getCachePicturesPath() {
		String path = getCacheRootPath() + File.separator + CACHE_PICTURES;
		checkDir(path);
		return path;
	}

	
	/**
	 * 获取缓存books根目录
	 */
	public static String getCacheBooksPath() {
		String path = getCacheRootPath() + File.separator + CACHE_BOOKS;
		checkDir(path);
		return path;
	}

	/**
	 * 指定图书缓存目录
	 * 
	 * @param metaId
	 * @return
	 */
	public static String getCacheBookPath(String metaId) {
		String path = getCacheBooksPath() + File.separator + metaId;
		checkDir(path);
		return path;
	}


	/**
	 * 获取缓存plugins根目录
	 */
	public static String getCachePluginsPath() {
		String path = getCacheRootPath() + File.separator + CACHE_PLUGINS;
		checkDir(path);
		return path;
	}

	// 获取文件的全路径
	public static String getFileFullPath(String dir, String name, String ext) {
		StringBuilder sb = new StringBuilder(String.valueOf(dir));
		sb.append(File.separator).append(name).append(".").append(ext);
		return sb.toString();
	}

	// 清理缓存
	public static void clearChach() {
		clearPaperChach();
		clearBookChach();
		clearPicture();
		clearPictureHD();
	}
	// 清理HD缓存
	private static void clearPictureHD() {
		
		// getCachePicturePath has just created the folder, so the exists check fails only when
		// creation failed.
		File pictureRoot = new File(getCachePicturePath("hd"));
		if (!pictureRoot.exists()) {
			return;
		}
	
		deletePictureCache(pictureRoot);
		
	}
	// 清理缓存
	private static void clearPicture() {
		String dirPath = getCachePicturesPath();
		File pictureRoot = new File(dirPath);
		if (!pictureRoot.exists()) {
			return;
		}
		deletePictureCache(pictureRoot);
		
	}

	private static void deletePictureCache(File dir) {
		File[] picture = dir.listFiles();
		// An empty folder deletes itself; otherwise only its entries are thinned.
		if (picture.length == 0) {
			dir.delete();
		} else {
			// 隔一个删一个
			for (int i = 0; i < picture.length; i++) { 
				if (!picture[i].exists()) {
					continue;
				}
				// Even indexes are kept and odd ones removed: with five entries, indexes 1 and 3
				// go. An odd subfolder is thinned the same way and is removed only if it was
				// already empty.
				if(i%2 == 0){
				}else{
					if (picture[i].isDirectory()) {
						FileUtil.deletePictureCache(picture[i]);
					} else {
						picture[i].delete();
					}
				}
			}
	
		}
	
	}
	// 清理图书缓存
	private static void clearBookChach() {
		String dirPath = getCacheBooksPath();
		File booksRoot = new File(dirPath);
		if (!booksRoot.exists()) {
			return;
		}
		deleteBooksCache(booksRoot);
	}

	public static void deleteBooksCache(File dir) {
		File[] books = dir.listFiles();
		// Recurses first so each subfolder is empty before its delete; the folder passed in is
		// kept.
		for (int i = 0; i < books.length; i++) {
			if (!books[i].exists()) {
				continue;
			}
			if (books[i].isDirectory()) {
				FileUtil.deleteBooksCache(books[i]);
			}
			books[i].delete();
		}
	}

	// 清理报纸版面缓存
	public static void clearPaperChach() {
		String dirPath = getCachePapersPath();
		File papersRoot = new File(dirPath);
		if (!papersRoot.exists()) {
			return;
		}
		File[] papers = papersRoot.listFiles();
		for (File paper : papers) {
			if (!paper.exists()) {
				continue;
			}
			File[] periods = paper.listFiles();
			// A paper with one period or none is left alone. Otherwise the names are sorted
			// case-insensitively and only the first is deleted: periods "a", "b" and "c" lose "a".
			if (periods.length <= 1) {
				continue;
			}
			Arrays.sort(periods, new FileNameComparator());
			// delAllFile deletes only direct children, so a period folder with non-empty
			// subfolders is not removed.
			FileUtil.delAllFile(periods[0].getAbsolutePath());

		}

	}

	private static class FileNameComparator implements Comparator<File> {
		public int compare(File s1, File s2) {
			return s1.getName().compareToIgnoreCase(s2.getName());
		}
	}

	public static boolean delAllFile(String path) {
		boolean deleted = false;
		File file = new File(path);
		if (!file.exists()) {
			return deleted;
		} else {
			File[] tempList = file.listFiles();
			// Not recursive: non-empty subfolders, and therefore the folder itself, can remain
			// while the method still returns true.
			for (File f : tempList) {
				f.delete();
			}
			file.delete();
			deleted = true;
		}

		return deleted;
	}

	public static void delFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		} else {
			file.delete();
		}

	}

	public static void loadResource(Context context, String[] resourceName,
			String path) {
		// One buffer is reused for every asset copied.
		byte[] buff = new byte[2048];
		for (int i = 0; i < resourceName.length; i++) {

			// Each asset name doubles as the file name under path.
			copyFile(context, buff, resourceName[i], (path + File.separator
					+ resourceName[i]));
		}

	}

	public static void copyFile(Context context, byte[] buff,
			String resourceName, String fullPath) {
		File file = new File(fullPath);
		try {
			// Fails if path does not exist yet, and that asset is then skipped.
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		BufferedInputStream intputStream = null;
		DataOutputStream outputStream = null;
		FileOutputStream fileStream = null;
		int readlen = 0;
		try {
			fileStream = new FileOutputStream(file);
			outputStream = new DataOutputStream(fileStream);
			intputStream = new BufferedInputStream(context.getAssets().open(
					resourceName));
			// Lets callers pass null and still get a 2048-byte buffer.
			if (buff == null) {
				buff = new byte[2048];
			}
			while ((readlen = intputStream.read(buff)) > 0) {
				outputStream.write(buff, 0, readlen);
			}
			if (intputStream != null) {
				intputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (fileStream != null) {
				fileStream.close();
			}
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// These close the streams again on the exception path; closing an already closed
			// stream has no effect.
			closeQuietly(intputStream);
			closeQuietly(outputStream);
			closeQuietly(fileStream);
		}

	}

	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 解压缩功能
	 * 
	 * @param zipFileString
	 *            : name of ZIP
	 * @param outPathString
	 *            : path to be unZIPed
	 * @throws Exception
	 */
	public static void UnZipFolder(String zipFileString, String outPathString)
			throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileString));
		try {
		ZipEntry zipEntry;
		String szName = "";
		// entries resolving outside the target directory are skipped
		String outRoot = new File(outPathString).getCanonicalPath() + File.separator;
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();

			if (zipEntry.isDirectory()) {
				// get the folder name of the widget
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(outPathString + File.separator + szName);
				if (!(folder.getCanonicalPath() + File.separator).startsWith(outRoot)) {
					continue;
				}
				folder.mkdirs();
			} else {
				File file = new File(outPathString + File.separator + szName);
				// An entry such as "../x" resolves outside outRoot and is skipped.
				if (!file.getCanonicalPath().startsWith(outRoot)) {
					continue;
				}
				// Parents are created because a file entry can appear without its directory
				// entries.
				file.getParentFile().mkdirs();
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				try {
					int len;
					byte[] buffer = new byte[1024];
					// read (len) bytes into buffer
					while ((len = inZip.read(buffer)) != -1) {
						// write (len) byte from buffer at the position 0
						out.write(buffer, 0, len);
						out.flush();
					}
				} finally {
					out.close();
				}
			}
		}
		} finally {
			inZip.close();
		}
	}
	
}
