/*
 * Builds a catalog tree from a PDF outline through index-based queries: one for the root item, one
 * for an item's first child, and one for each next sibling. Unlike the other formats, the root
 * item's own title and destination are copied into the supplied root.
 */
package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.commondef.CommonGotoDest;
import com.galvovex.pdfkit.PDFOutlineItemInfo;
import com.galvovex.pdfkit.PDFOutlineWrapper;

public class PDFCatalog extends CatalogEngine{
	private PDFOutlineWrapper outline = null;
	public PDFCatalog(PDFOutlineWrapper ol){
		outline = ol;
	}
	
	/**
	 * Returns true only when the root query succeeds and the root has children; a childless
	 * outline therefore makes getCatalog return null.
	 */
	public boolean expandRoot(CatalogData root) {
		if (outline != null) {
			PDFOutlineItemInfo iteminfo = new PDFOutlineItemInfo(); 
			if (outline.GetNextItemInfo(0, iteminfo,
					PDFOutlineWrapper.DPK_TQ_ROOT) == true) {
				expandInfo(iteminfo, root);
				if (iteminfo.haschild == true){
					expandNodes(iteminfo, root);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The first child is fetched on its own, and the loop below then walks its siblings, each
	 * starting from the index of the last one found, until a query fails.
	 */
	public void expandNodes(PDFOutlineItemInfo parentElem, CatalogData parentData) {
		PDFOutlineItemInfo nodeinfo = new PDFOutlineItemInfo();
		if (outline.GetNextItemInfo(parentElem.index, nodeinfo, PDFOutlineWrapper.DPK_TQ_FIRSTCHILD) == true) {
			CatalogData data = new CatalogData();
			data.setParent(parentData);
			expandInfo(nodeinfo, data);
			parentData.add(data);
			if (nodeinfo.haschild == true){
				expandNodes(nodeinfo, data);
			}
			int index = nodeinfo.index;
			while (true) {
				nodeinfo = new PDFOutlineItemInfo();
				if (outline.GetNextItemInfo(index, nodeinfo, PDFOutlineWrapper.DPK_TQ_NEXTSIBLING) == true) {
					CatalogData node=new CatalogData();
					node.setParent(parentData);
					expandInfo(nodeinfo, node);
					parentData.add(node);
					if (nodeinfo.haschild == true){
						expandNodes(nodeinfo, node);
					}
					index = nodeinfo.index;
				}else{
					break;
				}
			}
		}
	}
	private void expandInfo(PDFOutlineItemInfo item,CatalogData data){
		data.setTitle(item.title);
		
		CommonGotoDest destinfo = new CommonGotoDest();
		destinfo.index = outline.GetOutlineDestNum(item.index);
		// A destination of 0 or below sets no position; for example, a result of 0 leaves the
		// entry at its default.
		if(destinfo.index>0){
			data.setPosition(destinfo.index, 0, 0, null, false);
		}
	}
}
