/*
 * Builds a BookmarkRecord for the current page view, holding both a fixed page number and a flow
 * position (paragraph and element index). It converts between the two through the document's
 * structure doc, in whichever direction the view mode needs. The chapter title from the
 * ReadingViewHandler becomes the bookmark title, and getBookmarkText trims free text to a short
 * length.
 */
package com.galvovex.apabikit.view.cebx.bookmark;

import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.util.TextCutter;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;

public class BookmarkProcessor {
	private ReadingViewHandler handler;

	public BookmarkProcessor(ReadingViewHandler readingViewHandler) {
		handler = readingViewHandler;
	}

	public BookmarkRecord createBookmark(CEBXDocWrapper doc, PageView pageView, boolean isFixedType) {
		if (doc != null && pageView != null) {
			CEBXStructureDocWrapper structureDoc = doc.GetStructureDoc();
			boolean haveReflowInfo = haveReflowInfo(doc);
			// Defaults kept when a conversion fails: page 0, and -1 for paragraph and element,
			// meaning no flow position is known.
			int destPage = 0;
			int paraIndex = -1;
			int elemIndex = -1;
			String bookmarkTitle = null;
			if (isFixedType) {
				destPage = (int)pageView.getCurPage();
				PositionData position = new PositionData(destPage);
				bookmarkTitle = handler.getChapterTitle(position);
				
				// Without a non-empty structure doc only the page is stored, and the flow indexes
				// stay -1.
				if (haveReflowInfo) {
					CxFixedPosition fixedPos = new CxFixedPosition();
					fixedPos.pagenum = pageView.getCurPage();
					fixedPos.xpos = pageView.getOffsetX();
					fixedPos.ypos = pageView.getOffsetY();
					boolean failed = false;
					CxFlowPosition flowPos = new CxFlowPosition();
					// fall back to the next page, then to the previous one
					if (!structureDoc.GetFlowPosition(fixedPos, flowPos)) {
						if (!tryToGetReflowPos(structureDoc, destPage + 1, flowPos)) {
							failed = true;
							// The previous page is tried only when destPage is above 1; for
							// example, on page 1 only page 2 is probed, and if that fails, failed
							// stays true.
							if (destPage > 1) {
								if (!tryToGetReflowPos(structureDoc, destPage - 1, flowPos)) {
									failed = true;
								} else {
									failed = false;
								}
							}
						}
					}
					if (!failed) {
						paraIndex = flowPos.paraIndex;
						elemIndex = flowPos.elemIndex;
					}
				}
			} else {
				paraIndex = pageView.getParaIndex();
				elemIndex = pageView.getElemIndex();
				// Reflow mode needs the structure doc to map the flow position back to a page;
				// without it no bookmark is made at all.
				if (structureDoc == null)
					return null;

				CxFlowPosition flowPos = new CxFlowPosition();
				flowPos.paraIndex = pageView.getParaIndex();
				flowPos.elemIndex = pageView.getElemIndex();
				CxFixedPosition fixedPos = new CxFixedPosition();
				// If this mapping fails, the record still carries the flow indexes, but with page
				// 0 and a null title.
				if (!structureDoc.GetFixedPosition(flowPos, fixedPos)) {
					ReaderLog.w("Warning", "conversion failed, from reflow info to fixed info!");
				} else {
					destPage = (int) fixedPos.pagenum;
					bookmarkTitle = getReflowBookmarkText(doc, fixedPos.pagenum, pageView);
				}
			}

			BookmarkRecord br = new BookmarkRecord(destPage, paraIndex, elemIndex, bookmarkTitle);
			return br;
		} else {
			return null;
		}
	}

	/**
	 * Probes a whole page by asking for the flow position at its top-left corner (0,0); flowPos is
	 * filled only by the structure doc call.
	 */
	private boolean tryToGetReflowPos(CEBXStructureDocWrapper structureDoc, int pageNo, CxFlowPosition flowPos) {
		CxFixedPosition fixedPos = new CxFixedPosition(pageNo, 0, 0);
		return structureDoc.GetFlowPosition(fixedPos, flowPos);
	}

	/**
	 * Maximum length handed to TextCutter when shortening bookmark text.
	 */
	private static final int LIMIT_LENGTH_FOR_BOOKMARK_TEXT = 20;

	public static String getBookmarkText(String text) {
		return new TextCutter().getTextAfterCut(text, LIMIT_LENGTH_FOR_BOOKMARK_TEXT);
	}

	private String getReflowBookmarkText(CEBXDocWrapper docWrapper, long pageNo, PageView pageViewShowing) {
		PositionData position = new PositionData((int)pageNo);
		return handler.getChapterTitle(position);

	}

	/**
	 * True only for a structure doc that exists and is not empty.
	 */
	private boolean haveReflowInfo(CEBXDocWrapper doc) {
		CEBXStructureDocWrapper reflowDoc = doc.GetStructureDoc();
		if (reflowDoc != null && !reflowDoc.IsEmpty())
			return true;
		return false;
	}

}
