/*
 * Converts bookmarks between the Bookmark form held by the DataAccessor singleton and the
 * BookmarkRecord form, in both directions. loadBookmarksRecord reads all stored bookmarks and maps
 * each one through the Bookmark-to-BookmarkRecord convert. saveBookMarkRecord maps the other way
 * and passes the whole list to DataAccessor in a single call. The two convert overloads mirror
 * each other: page number maps to index, content to title, and creation time to record time, while
 * paragraph and element indexes are copied unchanged.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.domain.BookmarkRecord;

import java.util.ArrayList;

/**
 * CEBX书签获取、保存功能工具类
 * 
 */
public class CEBXBookmarkUtil
{
    /**
     * 获取CEBX文件书签
     * 
     * @return ArrayList<BookmarkRecord> 书签列表
     */
	public static ArrayList<BookmarkRecord> loadBookmarksRecord()
	{
		ArrayList<BookmarkRecord> mBookMarkList = new ArrayList<BookmarkRecord>();

		ArrayList<Bookmark> bookmarks = DataAccessor.getInstance()
				.getAllBookmarks();

		// A null or empty result from DataAccessor still produces an empty, non-null list, so
		// callers can iterate the result without a null check.
		if (bookmarks == null || bookmarks.isEmpty()) {
			// no record
			mBookMarkList.clear();
		} else {
			for (Bookmark bookmark : bookmarks) {
				BookmarkRecord dst = new BookmarkRecord();
				convert(bookmark, dst);
				mBookMarkList.add(dst);
			}
		}

		return mBookMarkList;
	}
    
    /**
     * 保存CEBX文件书签
     * @param mBookMarkList 书签列表
     * 
     * @return boolean
     *            set true successful false failed
     */
    public static boolean saveBookMarkRecord(ArrayList<BookmarkRecord> mBookMarkList) {
    	// Null or empty input sends null to updateAllBookmarks rather than an empty list, and the
    	// call still reports success.
    	if (mBookMarkList== null || mBookMarkList.isEmpty()) {
    		DataAccessor.getInstance().updateAllBookmarks(null);
    		return true;
    	}
    	
    	ArrayList<Bookmark> bookmarks=new ArrayList<Bookmark>() ;
    	for (BookmarkRecord record : mBookMarkList) {
			Bookmark bookmark=new Bookmark() ;
			// convert returns true unconditionally, so every record is added.
			if (convert(record, bookmark)){
				bookmarks.add(bookmark);
			}
		}

		DataAccessor.getInstance().updateAllBookmarks(bookmarks);
		
      // Every path returns true, so this method never signals a failure to its caller.
      return true;
    }
    
    /**
	 * 文件信息转换
	 * 
	 * @param src  文件信息 Bookmark
	 * @param dst  文件信息 BookmarkRecord
	 * @return 转换成功返回ture，失败返回false
	 */
    private static boolean convert(Bookmark src,BookmarkRecord dst)	
   { 
    	dst.setIndex(src.getPageNo());
    	dst.setParaIndex(src.getParaIndex());
    	dst.setElemIndex(src.getElemIndex());
    	dst.setTitle(src.getContent());
    	dst.setRecordTime(src.creationTime);
    	
	   return true;
    }
    
    /**
	 * 文件信息转换
	 * 
	 * @param src  文件信息 BookmarkRecord
	 * @param dst  文件信息 Bookmark
	 * @return 转换成功返回ture，失败返回false
	 */
    private static boolean convert(BookmarkRecord src,Bookmark dst)
    {
    	dst.creationTime = src.getRecordTime();
	    dst.setContent(src.getTitle());
	    dst.setPageNo(src.getIndex());
	    dst.setParaIndex(src.getParaIndex());
	    dst.setElemIndex(src.getElemIndex());
	        
    return true;
    }
}
