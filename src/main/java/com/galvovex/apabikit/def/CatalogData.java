/*
 * Serializable catalog tree node holding a title, a jump position, and links to its parent and
 * children.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 目录树的节点：标题、跳转位置、父节点和子节点。没有父节点的是根节点。
 */
public class CatalogData implements Serializable {
	private static final long serialVersionUID = 6262452390372811532L;

	private String title;
	private PositionData position = new PositionData();
	private CatalogData parent;
	private ArrayList<CatalogData> children = new ArrayList<CatalogData>();

	/**
	 * add does not set the child's parent, so callers must also call setParent on the child, or
	 * isRoot keeps reporting true for it.
	 */
	public void add(CatalogData child) {
		children.add(child);
	}

	public ArrayList<CatalogData> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public void setParent(CatalogData parent) {
		this.parent = parent;
	}

	public CatalogData getParent() {
		return parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Overwrites the fields of the existing PositionData instead of replacing it, so a reference
	 * taken earlier from getPosition sees the new values.
	 */
	public void setPosition(int index, int paraIndex, int elemIndex, String tag, boolean indexIsFixedIndex) {
		position.index = index;
		position.paraIndex = paraIndex;
		position.elemIndex = elemIndex;
		position.tag = tag;
		position.indexIsFixedIndex = indexIsFixedIndex;
	}

	public PositionData getPosition() {
		return position;
	}
}
