/*
 * Base for catalog builders, one per document format. create picks an implementation from the
 * first non-null wrapper in the order CEBX, EPUB, PDF, TXT, and getCatalog fills a fresh root
 * through the subclass's expandRoot.
 */
package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTCatalogCallbackHandler;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.pdfkit.PDFOutlineWrapper;
import com.galvovex.txtkit.TXTDocWrapper;

public abstract class CatalogEngine {
	public static CatalogEngine create(CEBXOutlineWrapper cebx,
			EPUBOutlineWrapper epub,
			PDFOutlineWrapper pdf, TXTDocWrapper txt, TXTCatalogCallbackHandler handler) {
		// The TXT case also needs a handler; when nothing matches, this returns null, so callers
		// must check.
		if (cebx != null)
			return new CEBXCatalog(cebx);
		else if (epub != null)
			return new EPUBCatalog(epub);
		else if (pdf != null)
			return new PDFCatalog(pdf);
		else if (txt != null && handler != null)
			return new TXTCatalog(txt, handler);
		else
			return null;
	}

	public CatalogData getCatalog() {
		CatalogData root = new CatalogData();
		// When expansion reports failure, the partly filled root is discarded.
		return expandRoot(root) ? root : null;
	}

	protected abstract boolean expandRoot(CatalogData root);
}
