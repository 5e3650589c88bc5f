/*
 * Keeps the CEBX bookmarks in the base class's mBookMarkList. Loading replaces the list with what
 * CEBXBookmarkUtil returns and always reports success; saving passes the whole list back.
 */
package com.galvovex.apabi.r2kClient.reading.book.bookmark;

import com.galvovex.apabikit.domain.doc.cebx.CEBXBookmarkUtil;

/**
 * CEBX书签：保存在当前打开文档的阅读数据中（随文档的扩展数据一起保存），不另建文件
 */
public class R2KCKCEBXBookmarkMgr extends R2KCKBookmarkMgr {

	@Override
	public boolean loadBookmarksRecord() {
		mBookMarkList.clear();
		mBookMarkList.addAll(CEBXBookmarkUtil.loadBookmarksRecord());
		return true;
	}

	@Override
	public boolean saveBookMarkRecord() {
		return CEBXBookmarkUtil.saveBookMarkRecord(mBookMarkList);
	}
}
