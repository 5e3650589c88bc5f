/*
 * Builds bookmark records for an EPUB page view: createBookmark reads the current chapter,
 * paragraph and element indices from the view, asks the reading handler for the chapter title at
 * that position, and packs all four values into a BookmarkRecord. getBookmarkText separately
 * shortens a text for bookmark display.
 */
package com.galvovex.apabikit.view.epub.bookmark;

import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.util.TextCutter;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.epub.EPUBPageViewParent;
import com.galvovex.epubkit.EPUBDocWrapper;

public class BookmarkProcessor {

	private ReadingViewHandler handler;
	
	
	/**
	 * Length limit that getBookmarkText passes to TextCutter.
	 */
	private static final int LIMIT_LENGTH_FOR_BOOKMARK_TEXT = 20;
	
	public BookmarkProcessor(ReadingViewHandler handler) {
		super();
		this.handler = handler;
	}

	public BookmarkRecord createBookmark(EPUBDocWrapper doc, PageView pageView) {
		BookmarkRecord record = null;
		// A null document or view yields no record at all, rather than one with empty fields.
		if(doc==null||pageView==null){
			return null;
		}
		// The cast throws ClassCastException for any PageView that is not an EPUBPageViewParent.
		EPUBPageViewParent rePageView = (EPUBPageViewParent)pageView;
		int chapterNo = rePageView.getCurChapterNo();
		int paraIndex = rePageView.getParaIndex();
		int elemIndex = rePageView.getElemIndex();

		// This position object is built only for the title lookup; the record itself stores the
		// three indices directly.
		PositionData position = new PositionData();
		position.index = chapterNo;
		position.paraIndex = paraIndex;
		position.elemIndex = elemIndex;
		position.indexIsFixedIndex = true;
		String bookmarkTitle = handler.getChapterTitle(position);
		record = new BookmarkRecord(chapterNo, paraIndex, elemIndex, bookmarkTitle);
		return record;
	}
	
	public static String getBookmarkText(String text) {
		return new TextCutter().getTextAfterCut(text, LIMIT_LENGTH_FOR_BOOKMARK_TEXT);
	}
}
