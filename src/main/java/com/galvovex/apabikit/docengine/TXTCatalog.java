/*
 * Builds a flat, one-level catalog for a plain-text document. The native layer first extracts the
 * catalog with the callback handler, and then the entries read from the document info become
 * children of the root. Null entries are skipped.
 */
package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTCatalogCallbackHandler;
import com.galvovex.txtkit.TPKCatalog;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TXTDocWrapper;

public class TXTCatalog extends CatalogEngine {
	private TXTDocWrapper doc;
	private TXTCatalogCallbackHandler handler;

	public TXTCatalog(TXTDocWrapper doc, TXTCatalogCallbackHandler handler) {
		this.doc = doc;
		this.handler = handler;
	}

	@Override
	public boolean expandRoot(CatalogData root) {
		if (doc == null)
			return false;

		// Extraction runs before the document info is read.
		doc.nativeExtractCatalog(true, handler);

		TPKDocInfo info = new TPKDocInfo();
		doc.nativeGetDocInfo(info);
		expandInfo(info, root);

		return true;
	}

	public void expandInfo(TPKDocInfo info, CatalogData parent) {
		if (info.catalogs != null) {
			for (TPKCatalog e : info.catalogs) {
				if (e != null) {
					CatalogData data = new CatalogData();
					data.setParent(parent);
					data.setTitle(getRemovedHeadBlanks(e.title));
					// The position is narrowed to int.
					data.setPosition((int)e.pos, 0, 0, null, false);
					
					parent.add(data);
				}
			}
		}
	}

	/**
	 * Null or empty input gives null. "  Ch1" becomes "Ch1", and an all-blank title comes back
	 * unchanged because from stays 0.
	 */
	private String getRemovedHeadBlanks(String title) {
		if (title == null || title.length() == 0)
			return null;

		int from = 0;
		int size = title.length();
		for (int i = 0; i < size; i++) {
			char c = title.charAt(i);
			if (!isBlank(c)) {
				from = i;
				break;
			}
		}

		if (from > 0) {
			return title.substring(from);
		} else
			return title;
	}

	/**
	 * Counts as blank: space, and the control characters tab through carriage return (0x9 to 0xd).
	 */
	private boolean isBlank(char c) {
		return c == ' '
				|| (c >= 0x9 && c <= 0xd);
	}
}
