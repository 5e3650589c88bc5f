/*
 * Wraps one format-specific parser behind a single document API, choosing a PDF, CEBX, TXT or EPUB
 * parser from the type in create or either open, with most other methods forwarding to it. create,
 * the open methods, getCover and getPageData do their work only when the shared Kit reports it is
 * initialized. open(filePath, type) always builds a fresh parser and maps its security type to a
 * return code. open(filePath, keyMessage, type) keeps a parser that already has a file-operation
 * callback, such as one installed by setApabiKitFileOP.
 */
package com.galvovex.apabikit.wrap;

import android.graphics.Bitmap;

import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitDocInfo;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.cebx.CEBXDocInfoParser;
import com.galvovex.apabikit.domain.doc.epub.EPUBDocInfoParser;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.domain.doc.pdf.PDFDocInfoParser;
import com.galvovex.apabikit.domain.doc.txt.TXTDocInfoParser;
import com.galvovex.cebxkit.CEBXCBFileOP;
import com.galvovex.commondef.CommonRect;

public class Doc {
	private DocInfoParser docInfoParser;

	/**
	 * Returns null when the kit is not initialized or the type has no parser.
	 */
	public static Doc create(APABIKIT_DOC_TYPE docType) {
		Doc doc = null;
		if (Kit.getInstance().isInitialize()) {
			DocInfoParser docInfoParser;
			switch (docType) {
			case APABIKIT_DOC_TYPE_PDF:
				docInfoParser = new PDFDocInfoParser();
				break;
			case APABIKIT_DOC_TYPE_CEBX:
				docInfoParser = new CEBXDocInfoParser();
				break;
			case APABIKIT_DOC_TYPE_TXT:
				docInfoParser = new TXTDocInfoParser();
				break;
			case APABIKIT_DOC_TYPE_EPUB:
				docInfoParser = new EPUBDocInfoParser();
				break;
			default:
				return doc;
			}
			doc = new Doc(docInfoParser);
		}
		return doc;
	}

	private Doc(DocInfoParser docInfoParser) {
		this.docInfoParser = docInfoParser;
	}

	/**
	 * Replaces the parser on every call, so a callback set by setApabiKitFileOP is lost. On a
	 * failed open the security type goes through convertDocSecurity, where 1 becomes FAILED; on
	 * success, any type but 1 is mapped too, so 2 gives DRM.
	 */
	public APABIKIT_DOC_OPEN_RETURN open(String filePath, APABIKIT_DOC_TYPE type) {
		if (Kit.getInstance().isInitialize()) {
			switch (type) {
			case APABIKIT_DOC_TYPE_PDF:
				docInfoParser = new PDFDocInfoParser();
				break;
			case APABIKIT_DOC_TYPE_CEBX:
				docInfoParser = new CEBXDocInfoParser();
				break;
			case APABIKIT_DOC_TYPE_TXT:
				docInfoParser = new TXTDocInfoParser();
				break;
			case APABIKIT_DOC_TYPE_EPUB:
				docInfoParser = new EPUBDocInfoParser();
				break;
			default:
				return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNSURPORTED;
			}

			if (!docInfoParser.open(filePath, null, Kit.getInstance().getWorkingDir(), Kit.getInstance().getAppRootDir(),
					Kit.getInstance().getDrmWorkingDir())) {
				return convertDocSecurity(docInfoParser.getDocSecurityType());
			} else {
				// security type 1 means the document opened without restriction
				if (docInfoParser.getDocSecurityType() == 1)
					return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
				else
					return convertDocSecurity(docInfoParser.getDocSecurityType());
			}

		} else {
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		}
	}

	/**
	 * Only 2 and 3 get their own codes; 1 and any unknown state give FAILED.
	 */
	private APABIKIT_DOC_OPEN_RETURN convertDocSecurity(int state) {
		switch (state) {
		case 1:
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
		case 2:
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_DRM;
		case 3:
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY;
		default:
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
		}
	}

	/**
	 * The parser is reused only when present and hasFileOP is true, which keeps a CEBX parser from
	 * setApabiKitFileOP. The key message is passed on, and the result is only FAILED or
	 * SUCCESSFUL, with no security mapping.
	 */
	public APABIKIT_DOC_OPEN_RETURN open(String filePath, String keyMessage, APABIKIT_DOC_TYPE type) {
		if (Kit.getInstance().isInitialize()) {
			if (docInfoParser == null || !docInfoParser.hasFileOP()) {
				switch (type) {
				case APABIKIT_DOC_TYPE_PDF:
					docInfoParser = new PDFDocInfoParser();
					break;
				case APABIKIT_DOC_TYPE_CEBX:
					docInfoParser = new CEBXDocInfoParser();
					break;
				case APABIKIT_DOC_TYPE_TXT:
					docInfoParser = new TXTDocInfoParser();
					break;
				case APABIKIT_DOC_TYPE_EPUB:
					docInfoParser = new EPUBDocInfoParser();
					break;
				default:
					return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNSURPORTED;
				}
			}
			if (!docInfoParser.open(filePath, keyMessage, Kit.getInstance().getWorkingDir(), Kit.getInstance()
					.getAppRootDir(), Kit.getInstance().getDrmWorkingDir())) {
				return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
			} else {
				return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
			}
		} else {
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		}

	}

	/**
	 * A parser must be set: there is no null check here, so after destroy this throws
	 * NullPointerException.
	 */
	public int getPageCount() {
		return docInfoParser.getPageCount();
	}

	public void close() {
		if (docInfoParser != null)
			docInfoParser.close();
	}

	public Bitmap getCover(boolean zoom, int bitmapWidth, int bitmapHeight) {
		Bitmap cover = null;
		// Null when there is no parser or the kit is not initialized; the kit's density is passed
		// along.
		if (docInfoParser != null && Kit.getInstance().isInitialize()) {
			cover = docInfoParser.getCover(zoom, bitmapWidth, bitmapHeight, Kit.getInstance().getDensity());
		}
		return cover;
	}

	public Bitmap getPageData(int pageIndex, int bitmapWidth, int bitmapHeight, CommonRect rect) {
		Bitmap bitmap = null;
		// Same guards as getCover; pageIndex and rect go to the parser unchanged.
		if (docInfoParser != null && Kit.getInstance().isInitialize()) {
			bitmap = docInfoParser.getPageData(pageIndex, bitmapWidth, bitmapHeight, Kit.getInstance().getDensity(),
					rect);
		}
		return bitmap;
	}

	public ApabiKitDocInfo getDocInfo() {
		ApabiKitDocInfo kitDocInfo = null;

		// Null when there is no parser or it reports no book info; number takes the info's total
		// page count.
		if (docInfoParser != null) {
			FileInfo info = docInfoParser.getBookInfo();
			if (info != null) {
				kitDocInfo = new ApabiKitDocInfo();
				kitDocInfo.title = info.getTitle();
				kitDocInfo.author = info.getAuthor();
				kitDocInfo.publisher = info.getPublisher();
				kitDocInfo.number = info.totalPageCount;
			}
		}

		return kitDocInfo;
	}

	public void destroy() {
		// Drops the parser without closing it, so call close first if the parser's close must run.
		if (docInfoParser != null)
			docInfoParser = null;
	}

	public void setApabiKitFileOP(CEBXCBFileOP fileOP) {
		// Always installs a new CEBX parser, whatever was chosen before, so open with a key
		// message then keeps it.
		docInfoParser = new CEBXDocInfoParser();
		docInfoParser.setFileOPCallback(fileOP);
	}

	public void setDeviceId(String deviceId) {
		if (docInfoParser != null) {
			docInfoParser.initDeviceId(deviceId);
		}
	}

	/**
	 * Same precondition as getPageCount: a parser must be set.
	 */
	public CatalogData getCatalog() {
		return docInfoParser.getCatalog();
	}
}
