package com.galvovex.apabi.r2kClient.reading.book.bookmark;

import com.galvovex.apabikit.domain.BookmarkRecord;

import java.util.ArrayList;

/**
 * Manage the bookmark list.
 */
public abstract class R2KCKBookmarkMgr {
	/**
	 * Static, so shared by every manager; while null, getMaxIndex() returns 1.
	 */
	private static String mPrefixForNonamed = null;
	/**
	 * Bookmark with default title should has prefix.
	 * @param prefix 无命名书签的前缀，为null时使用空字符串
	 */
	public static void setPrefixForNonamedBookmark(String prefix) {
		if (prefix == null) {
			prefix = "";
		}
		mPrefixForNonamed = prefix;
	}
	
	/**
	 * getBookmarkList() hands out this instance, so adapters and callers see and change the same
	 * list.
	 */
	protected ArrayList<BookmarkRecord> mBookMarkList = new ArrayList<BookmarkRecord>();
	
	
	public ArrayList<BookmarkRecord> getBookmarkList(){
		return mBookMarkList;
	}
	
	/**
	 * 新增一书签记录
	 * @param mark
	 */
	public void addBookMarkRecord(BookmarkRecord mark){
		if(mark != null){
			mBookMarkList.add(mark);
		}
	}
	
	/**
	 * 删除指定的书签记录
	 * @param mark
	 * @return
	 */
	public boolean delBookMarkRecord(BookmarkRecord mark){
		
		// Removes the first record equal to mark; false if none.
		return mBookMarkList.remove(mark);
	}
	/**
	 * 删除指定索引位置的书签记录
	 * @param index
	 * @return
	 */
	public boolean delBookMarkRecord(int index){
		// An out-of-range index returns false instead of throwing.
		boolean ret = true;
		try {
			mBookMarkList.remove(index);
		} catch (Exception e) { //索引越界等异常时返回false
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 清空当前列表
	 */
	public void clearBookMarkRecord(){
		mBookMarkList.clear();
	}
	
	/**
	 * 获取指定索引位置的书签
	 * @param index
	 * @return
	 */
	public BookmarkRecord getBookmark(int index) {
		return (index < 0 || index >= mBookMarkList.size()) ? null :
			mBookMarkList.get(index);
	}
	
	/**
	 * Get the next free title index.
	 * e.g. Bookmark1, Bookmark3 ->  4
	 *      Bookmark -> 1
	 * @return
	 */
	private int getMaxIndex() {
		// E.g. prefix "Bookmark": a title "BookmarkX" fails the parse and is skipped; values below
		// the current result do not lower it.
		int ret = 1;
		if(mPrefixForNonamed == null){
			return ret;
		}
		int n = mBookMarkList.size();
		for (int i=0; i<n; ++i) {
			String title = mBookMarkList.get(i).getBookmarkTitle();
			//循环统计所有的默认开头形式的title，取最大编号加1
			if (title != null && title.startsWith(mPrefixForNonamed)) {
				String id = title.substring(mPrefixForNonamed.length());
				try {
					int tmpIndex = Integer.parseInt(id);
					if (tmpIndex >= ret) {
						ret = tmpIndex+1;
					}
				} catch (java.lang.NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * 加载书签
	 * @return
	 */
	public abstract boolean loadBookmarksRecord( );
	/**
	 * 保存书签
	 * @return
	 */
	public abstract boolean saveBookMarkRecord( );
	
}
