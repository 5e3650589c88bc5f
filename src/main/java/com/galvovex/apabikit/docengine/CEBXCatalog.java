/*
 * Builds a catalog tree from a CEBX outline by visiting children by index and recursing into any
 * element that has children. Each element becomes a CatalogData linked to its parent, added to it,
 * titled from the element and positioned at its goto-destination index.
 */
package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.cebxkit.CEBXOutlineElemWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.commondef.CommonGotoDest;

public class CEBXCatalog extends CatalogEngine{
	private CEBXOutlineWrapper outline;
	
	public CEBXCatalog(CEBXOutlineWrapper outline){
		this.outline = outline;
	}
	
	@Override
	protected boolean expandRoot(CatalogData root) {
		if(outline == null)
			return false;
		
		// Same walk as expandNodes, but for the outline's top level; null children are skipped.
		for (int i = 0; i < outline.GetChildCount(); i++) {
			CEBXOutlineElemWrapper c = outline.GetChildByIndex(i);
			if (c != null) {
				CatalogData data = new CatalogData();
				data.setParent(root);
				expandInfo(c, data);
				root.add(data);
				if (c.GetChildCount() > 0) {
					expandNodes(c, data);
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns false only when an argument is null, and true otherwise, even when there are no
	 * children.
	 */
	public boolean expandNodes(CEBXOutlineElemWrapper elem, CatalogData parent) {
		if (elem != null && parent != null) {
			for (int i = 0; i < elem.GetChildCount(); i++) {
				CEBXOutlineElemWrapper c = elem.GetChildByIndex(i);
				if (c != null) {
					CatalogData data = new CatalogData();
					data.setParent(parent);
					expandInfo(c, data);
					parent.add(data);
					if (c.GetChildCount() > 0) {
						expandNodes(c, data);
					}
				}
			}
			return true;
		}
		return false;
	}
	private void expandInfo(CEBXOutlineElemWrapper elem, CatalogData data) {
		data.setTitle(elem.GetTitle());
		CommonGotoDest gotoDest = new CommonGotoDest();
		elem.GetGotoDest(gotoDest);
		// Only the destination index is used, and the other position arguments are fixed.
		data.setPosition(gotoDest.index, 0, 0, null, false);
	}
}
