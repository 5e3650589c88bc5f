/*
 * Builds a catalog tree from an EPUB outline by following first-child and next-sibling links, and
 * recurses into any element that has a first child. Each entry takes the element's title and, when
 * a destination exists, its chapter number and tag.
 */
package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.epubkit.EPUBOutlineElemWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.epubkit.EbOutlineDest;

public class EPUBCatalog extends CatalogEngine{
	private EPUBOutlineWrapper outline;

	public EPUBCatalog(EPUBOutlineWrapper outline) {
		this.outline = outline;
	}

	@Override
	protected boolean expandRoot(CatalogData root) {
		if (outline == null)
			return false;
		EPUBOutlineElemWrapper c = outline.GetFirstChild();
		while (c != null) {
			CatalogData data = new CatalogData();
			data.setParent(root);
			expandInfo(c, data);
			root.add(data);
			if (c.GetFirstChild() != null) {
				expandNodes(c, data);
			}
			// Top-level siblings come from the outline, while nested ones come from their parent
			// element; each loop ends at null.
			c = outline.GetNextChild(c);
		}
		return true;
	}

	public boolean expandNodes(EPUBOutlineElemWrapper elem, CatalogData parent) {
		if (elem != null && parent != null) {
			EPUBOutlineElemWrapper c = elem.GetFirstChild();
			while (c != null) {
				CatalogData data = new CatalogData();
				data.setParent(parent);
				expandInfo(c, data);
				parent.add(data);
				if (c.GetFirstChild() != null) {
					expandNodes(c, data);
				}
				c = elem.GetNextChild(c);
			}
			return true;
		}

		return false;
	}

	private void expandInfo(EPUBOutlineElemWrapper elem, CatalogData data) {
		data.setTitle(elem.GetTitle());
		EbOutlineDest dest = elem.GetDest();
		// Entries without a destination keep CatalogData's default position.
		if(dest != null){
			// Unlike the other formats, this one passes a tag and true as the last argument.
			data.setPosition(dest.chapterNo, 0, 0, dest.tag, true);
		}
	}
}
