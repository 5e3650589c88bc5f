/*
 * Base for XML access logic of leaf nodes: it reports a sub-node count of zero and returns null
 * for any sub-node index, so subclasses only handle attributes and text.
 */
package com.galvovex.apabikit.def;

/**
 * 没有子节点的XML节点
 */
public abstract class XmlAccessLogicForWithoutSubNodes extends XmlAccessLogic {
	@Override
	public int getSubNodeCount() {
		return 0;
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		return null;
	}
}
