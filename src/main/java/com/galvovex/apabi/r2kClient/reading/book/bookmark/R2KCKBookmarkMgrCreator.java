/*
 * Chooses a bookmark manager subclass from the book's file type: CEBX files get
 * R2KCKCEBXBookmarkMgr, and other supported types get R2KCKBookmarkMgrImpl with the path, cache
 * directory and type.
 */
package com.galvovex.apabi.r2kClient.reading.book.bookmark;

import com.galvovex.apabikit.domain.FileTypeRecognizer;

public class R2KCKBookmarkMgrCreator {
	
	/**
	 * 获取文件类型，路径为null时返回-1
	 * @param filePath 文件路径
	 * @return
	 */
	private static int getType(String filePath) {
		int type;
		if (filePath == null) {
			type = -1;
		} else {
			FileTypeRecognizer ftr = new FileTypeRecognizer();
			type =  ftr.getFileType(filePath);
		}
		return type;
	}
	
	/**
	 * 根据书籍的文件路径，创建相应的书签管理类
	 * @param filePath
	 * @param cacheDir （缓存路径）
	 * @return
	 */
	public static R2KCKBookmarkMgr create(String filePath, String cacheDir) {
		R2KCKBookmarkMgr bookmarksMgr = null;
		// A null or empty path or cache directory gives null, and so does an unsupported type, so
		// callers must check the result.
		if (filePath == null || filePath.length() == 0 || cacheDir == null || cacheDir.length() == 0) {
			return bookmarksMgr;
		}

		int type = getType(filePath);
		switch (type) {
		case FileTypeRecognizer.TYPE_UNSUPPORTED:
			break;
		case FileTypeRecognizer.TYPE_CEBX:
			bookmarksMgr = new R2KCKCEBXBookmarkMgr();
			break;
		default:
			bookmarksMgr = new R2KCKBookmarkMgrImpl(filePath,cacheDir,type);
			break;
		}
		
		return bookmarksMgr;
	}
}
