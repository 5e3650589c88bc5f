/*
 * The record file is fixed at construction: the cache directory plus FileUtil.getUniqueFileName of
 * the book path plus ".xml". loadBookmarksRecord clears the inherited mBookMarkList and refills it
 * through doLoad, one call per Bookmark element. saveBookMarkRecord rewrites the whole file from
 * that list through doSave. doSave and doLoad must use the same attribute names and number
 * formats.
 */
package com.galvovex.apabi.r2kClient.reading.book.bookmark;

import android.os.Environment;
import android.util.Xml;

import com.galvovex.apabi.r2kClient.reading.book.R2KCKReadingBookActivity.BookMarkUtil;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * 非CEBX书籍的书签：按书籍路径保存在缓存目录下的一个XML文件中
 */
public class R2KCKBookmarkMgrImpl extends R2KCKBookmarkMgr implements BookMarkUtil {
	private static final String ROOT = "Bookmarks";
	private static final String ITEM = "Bookmark";

	private String mFilePath;
	private File mRecordFile;

	/**
	 * @param filePath 书籍文件路径
	 * @param cacheDir 缓存目录，相对路径时位于外部存储根目录下
	 * @param type 文件类型
	 */
	public R2KCKBookmarkMgrImpl(String filePath, String cacheDir, int type) {
		mFilePath = filePath;
		File dir = new File(cacheDir);
		// For example, a relative "app/cache" is placed under the external storage root.
		if (!dir.isAbsolute()) {
			dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
		}
		mRecordFile = new File(dir, FileUtil.getUniqueFileName(filePath) + ".xml");
	}

	@Override
	public boolean loadBookmarksRecord() {
		// The list is cleared first, so a missing file leaves it empty and returns false.
		mBookMarkList.clear();
		if (!mRecordFile.exists()) {
			return false;
		}
		try {
			// Bookmark elements are found at any depth and in document order, which is the order
			// in which they were saved.
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(mRecordFile).getElementsByTagName(ITEM);
			for (int i = 0; i < items.getLength(); i++) {
				BookmarkRecord rec = new BookmarkRecord();
				// A missing or malformed number throws, and the exception is caught below;
				// bookmarks read before that point stay in the list.
				doLoad((Element) items.item(i), rec);
				mBookMarkList.add(rec);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean saveBookMarkRecord() {
		mRecordFile.getParentFile().mkdirs();
		try {
			// Opening the stream truncates the file, so each save writes the complete list. An
			// empty list gives a root element with no items.
			FileOutputStream out = new FileOutputStream(mRecordFile);
			try {
				XmlSerializer xs = Xml.newSerializer();
				xs.setOutput(out, "UTF-8");
				xs.startDocument("UTF-8", true);
				xs.startTag(null, ROOT);
				// The root element records the book path.
				xs.attribute(null, PATH, mFilePath);
				for (BookmarkRecord rec : mBookMarkList) {
					xs.startTag(null, ITEM);
					doSave(xs, rec);
					xs.endTag(null, ITEM);
				}
				xs.endTag(null, ROOT);
				xs.endDocument();
			} finally {
				// The stream is closed even when serializing fails. Only IOException is caught;
				// other serializer exceptions reach the caller.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void doSave(XmlSerializer xs, BookmarkRecord rec)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// A null title is left out, and doLoad turns a missing title back into null.
		if (rec.getTitle() != null) {
			xs.attribute(null, BOOKMARKTITLE, rec.getTitle());
		}
		// The time is stored as epoch milliseconds and read back with Long.parseLong.
		xs.attribute(null, TIME, Long.toString(rec.getRecordTime().getTime()));
		xs.attribute(null, "Index", Integer.toString(rec.getIndex()));
		xs.attribute(null, "ParaIndex", Integer.toString(rec.getParaIndex()));
		xs.attribute(null, "ElemIndex", Integer.toString(rec.getElemIndex()));
		// Float.toString output parses back with Float.parseFloat to the same value.
		xs.attribute(null, "Percent", Float.toString(rec.getPercent()));
	}

	@Override
	public void doLoad(Element ele, BookmarkRecord rec) {
		rec.setTitle(ele.hasAttribute(BOOKMARKTITLE) ? ele.getAttribute(BOOKMARKTITLE) : null);
		rec.setRecordTime(new Date(Long.parseLong(ele.getAttribute(TIME))));
		rec.setIndex(Integer.parseInt(ele.getAttribute("Index")));
		rec.setParaIndex(Integer.parseInt(ele.getAttribute("ParaIndex")));
		rec.setElemIndex(Integer.parseInt(ele.getAttribute("ElemIndex")));
		rec.setPercent(Float.parseFloat(ele.getAttribute("Percent")));
	}
}
