/*
 * Wraps one Doc as a process-wide singleton. create builds the Doc for a type once and returns
 * that same ApabiKitDoc on later calls, whatever type they pass, until destroy clears the cached
 * instance. Each public method forwards to the wrapped Doc. Once destroy has nulled the Doc, each
 * method returns an uninitialized status, null or zero, or does nothing, instead of calling
 * through.
 */
package com.galvovex.apabikit;

import android.graphics.Bitmap;

import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitDocInfo;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.wrap.Doc;
import com.galvovex.cebxkit.CEBXCBFileOP;
import com.galvovex.commondef.CommonRect;

public class ApabiKitDoc {

	/**
	 * Shared cached instance: create returns it and destroy clears it.
	 */
	private static ApabiKitDoc ins;

	/**
	 * 创建文档实例
	 */
	public static ApabiKitDoc create(APABIKIT_DOC_TYPE docType) {
		// A later call gets the first instance back even if it asks for a different docType.
		if (ins != null)
			return ins;

		Doc doc = Doc.create(docType);
		// When Doc.create yields null nothing is cached, so the next create call tries again.
		if (doc == null)
			return null;

		ins = new ApabiKitDoc(doc);
		return ins;
	}

	/**
	 * 释放文档实例
	 */
	public static void destroy(ApabiKitDoc doc) {
		// A handle other than the cached one is torn down on its own first. The cached instance is
		// then released either way, so the next create builds a fresh Doc.
		if (ins != doc) {
			doc.destroy();
		}
		if (ins != null)
			ins.destroy();
		ins = null;
	}

	/**
	 * The private destroy sets this to null, and every forwarding method checks it before calling
	 * through.
	 */
	private Doc doc;

	private ApabiKitDoc(Doc doc) {
		this.doc = doc;
	}

	/**
	 * 根据文件路径，打开一个文件
	 * 
	 * @param filePath
	 * @param docType
	 */
	public APABIKIT_DOC_OPEN_RETURN open(String filePath,
			APABIKIT_DOC_TYPE docType) {
		return doc == null ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE
				: doc.open(filePath, docType);
	}

	/**
	 * 根据文件路径，打开 这是一本加密书
	 * 
	 * @param filePath
	 * @param keyPath
	 * @param docType
	 */
	public APABIKIT_DOC_OPEN_RETURN open(String filePath, String keyPath,
			APABIKIT_DOC_TYPE docType) {
		return doc == null ? APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE
				: doc.open(filePath, keyPath, docType);
	}

	/**
	 * True only means a Doc was present to receive the id; the Doc's handling of it is not
	 * reported.
	 */
	public boolean setDeviceId(String id) {
		if (doc == null)
			return false;

		doc.setDeviceId(id);

		return true;
	}

	/**
	 * 文件关闭
	 */
	public void close() {
		if (doc != null)
			doc.close();
	}

	/**
	 * 获取封面图片
	 * 
	 * @param isFront
	 * @param imgWidth
	 * @param imgHeight
	 */
	public Bitmap getCover(boolean isFront, int imgWidth, int imgHeight) {
		return doc == null ? null : doc.getCover(isFront, imgWidth, imgHeight);
	}

	/**
	 * 获取制定页数据
	 * 
	 * @param iPageOrder
	 * @param pageWidth
	 * @param pageHeight
	 * @param rt
	 */
	public Bitmap getPageData(int iPageOrder, int pageWidth, int pageHeight,
			CommonRect rt) {
		return doc == null ? null : doc.getPageData(iPageOrder, pageWidth,
				pageHeight, rt);
	}

	/**
	 * 获取文件信息
	 */
	public ApabiKitDocInfo getDocInfo() {
		return doc == null ? null : doc.getDocInfo();
	}

	/**
	 * 获取页数
	 */
	public int getPageCount() {
		return doc == null ? 0 : doc.getPageCount();
	}

	/**
	 * 获取目录
	 */
	public CatalogData getCatalog() {
		return doc == null ? null : doc.getCatalog();
	}

	/**
	 * 设置文件操作句柄，此接口只是CEBX使用
	 */
	public void setApabiKitFileOP(CEBXCBFileOP fileOP) {
		if (doc != null){
			doc.setApabiKitFileOP(fileOP);
		}
	}

	private void destroy() {
		if (doc != null) {
			doc.destroy();
			// Nulling the reference makes a repeated destroy do nothing and sends later calls to
			// their fallback values.
			doc = null;
		}
	}
}
