/*
 * Fetches a category list over HTTP and builds a two-level tree in mRecordList. The list is read
 * only from a 200 response whose root Code attribute is 0 and that has exactly one Category
 * element. Every exception is swallowed, leaving whatever was added before it.
 */
package com.galvovex.apabi.r2kClient.utils.book;

import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiCategoryItem;
import com.galvovex.apabi.r2kutils.DownloadUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class R2KCKApabiCategoryXMLParser {
	public Vector<Object> mRecordList = new Vector<Object>();

	public void parse(String requestURL) {
		try {
			URL url = new URL(requestURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				Document doc = DownloadUtil.getXMLDocument(connection);
				if (doc != null) {
					Element root = doc.getDocumentElement();	
					if(root != null)
					{
						if(Integer.parseInt(root.getAttribute("Code")) == 0)
						{
							NodeList recordsList = root.getElementsByTagName("Category");
							if (recordsList.getLength() == 1) {
								Element category=(Element)recordsList.item(0);
								NodeList recordList = category.getElementsByTagName("CatItem");
								for (int i = 0; i < recordList.getLength(); ++i) {
									Element catItemNode = (Element) recordList.item(i);
									R2KCKApabiCategoryItem catIem = new R2KCKApabiCategoryItem();
									catIem.name = String.format("%s", catItemNode.getAttribute("Name"));
									catIem.code = catItemNode.getAttribute("Code");
									catIem.categoryType = catItemNode.getAttribute("CategoryType");
									catIem.parentCode = catItemNode.getAttribute("ParentCode");
									// ParentCode 0 marks a top-level item, which gets a fresh
									// subRecordList. Any other item goes under the first top-level
									// item whose code matches, ignoring case, and is dropped if no
									// such item has been read yet. E.g. A (parent 0) then A1
									// (parent A) puts A1 under A; A1 listed before A is lost, as
									// is any child of A1.
									if(Integer.parseInt(catIem.parentCode) != 0)
									{
										for(int index=0;index<mRecordList.size();index++)
										{
											R2KCKApabiCategoryItem catIemParent = (R2KCKApabiCategoryItem)mRecordList.get(index);
											if(catIemParent.code.equalsIgnoreCase(catIem.parentCode))
											{
												catIemParent.subRecordList.add(catIem);
												break;
											}
										}
									}
									else
									{
										catIem.subRecordList = new Vector<Object>();
										mRecordList.add(catIem);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
