/*
 * XML-backed wrapper around one SegmentReference. It reports a single sub node and hands that
 * reference out for reading and writing. Its load and save hooks do nothing, so it stores no
 * attributes or text of its own.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

/**
 * 阅读数据所引用的正文片段，唯一的子节点是片段位置SegmentReference
 */
public class RefContent extends XmlAccessLogic implements Serializable {
	private static final long serialVersionUID = -4529468320815764071L;

	public SegmentReference segRef = new SegmentReference();

	/**
	 * 复制位置值到目标已有的SegmentReference中
	 */
	public void copyTo(RefContent dest) {
		// Copies into dest's existing segRef, so dest.segRef must be non-null.
		segRef.copyTo(dest.segRef);
	}

	@Override
	public String toString() {
		return segRef.toString();
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		// Any index other than 0 yields null, matching the sub-node count of one.
		if (index != 0) {
			return null;
		}
		// 读入时按需创建
		if (segRef == null) {
			segRef = new SegmentReference();
		}
		return segRef;
	}

	@Override
	public String getType() {
		return "RefContent";
	}

	@Override
	public void onTextLoaded(String text) {
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
	}

	@Override
	public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
	}

	@Override
	public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
	}
}
