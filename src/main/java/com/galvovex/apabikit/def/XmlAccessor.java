/*
 * Contract for an XML node that, as an XmlLoader, reads itself from a pull parser and writes
 * itself to an XmlSerializer. It exposes its type name, a hook for loaded text, a hook for loaded
 * attributes, separate attribute and text writers, and child nodes reached by index up to
 * getSubNodeCount.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 可读写XML的节点：类型名、属性、文本和子节点
 */
public interface XmlAccessor extends XmlLoader {
	String getType();

	void save(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException;

	int getSubNodeCount();

	XmlAccessor getSubNodeAccessor(int index);

	void onTextLoaded(String text);

	void onAttributesLoaded(AttributeTempStore attributesTempStore);

	void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException;

	void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException;
}
