/*
 * Parses the XML listing the pages of one newspaper issue into an R2KCKPaper held in the public
 * paper field. It reads root > Period, takes the period id, the Paper id and PublishedDate from
 * MetaInfo, and then builds one R2KCKPage for each Page under Pages. Every page is stamped with
 * the paper and period ids of the enclosing Period.
 */
package com.galvovex.apabi.r2kClient.utils.paper;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 *@Description 某（一天）期报纸所有页
 *
 */
public class R2KCKPaperInPagesResponseParser {
	//key
	public static final String key_pages = "Pages";
	public static final String key_count = "count";
	public static final String key_update = "update";
	
	
	public static final String key_desc = "Desc";
	
	public static final String key_page = "Page";
	public static final String key_id = "id";
	public static final String key_pagenumber = "PageNumber";
	public static final String key_pagename = "PageName";
	public static final String key_metainfo = "MetaInfo";
	public static final String key_paper = "Paper";
	public static final String key_name = "PaperName";
	public static final String key_link = "Link";
	public static final String key_period = "Period"; 
	public static final String key_publishedtime = "PublishedDate";
	public static final String key_icon = "Icon";
	/** 每版url*/
	public static final String key_cebxfile = "CebxFile";
	
	/**
	 * Result of the last parse. It is created right after the XML builds, so it exists, partly
	 * filled, even if reading the children fails midway.
	 */
	public R2KCKPaper paper;
	 
	public void parse(String strXML){
		
		SAXBuilder saxBuilder = new SAXBuilder(false);
		// external entities resolve to nothing
		saxBuilder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputSource inputSource = new InputSource(new StringReader(strXML));
		Document document;
		try {
			document = saxBuilder.build(inputSource);
			Element rootElement = document.getRootElement();

			paper = new R2KCKPaper();

				R2KCKPeriod period = new R2KCKPeriod();
				// Period, MetaInfo, Paper, PublishedDate and Pages are all required. A missing one
				// makes getChild return null, and the next call throws.
				Element periodEle = rootElement.getChild("Period");
				String peroId = periodEle.getAttributeValue("id");
				Element eleMetaInfo = periodEle.getChild(key_metainfo);
				Element elePaper = eleMetaInfo.getChild(key_paper);
				String paperId = elePaper.getAttributeValue("id");
				// PublishedDate is read from MetaInfo, as a sibling of Paper, not from inside
				// Paper.
				String publishDate= eleMetaInfo.getChild(key_publishedtime).getText();

				period.publishedDate = publishDate;
				period.id = peroId;
				period.paperId = paperId;
				paper.period = period;

					// The page list is created fresh, so pages from an earlier response never mix
					// with these.
					paper.pages = new ArrayList<R2KCKPage>();

					Element pagesEle 	= periodEle.getChild(key_pages);
					List<Element> pageList = pagesEle.getChildren(key_page);
					for (Iterator<Element> iterator = pageList.iterator(); iterator.hasNext();) {
						Element pageEle = iterator.next();
						R2KCKPage page = new R2KCKPage();
						// getChildText returns null for a missing child, so Icon, CebxFile,
						// PageName and PageNumber are optional on each page.
						page.id	= pageEle.getAttributeValue(key_id);
						page.icon = pageEle.getChildText(key_icon);
						
						page.cebxfile = pageEle.getChildText(key_cebxfile);
						page.pageName = pageEle.getChildText(key_pagename);
						page.pageNumber = pageEle.getChildText(key_pagenumber);
						
						page.paperId = paperId;
						page.periodId = peroId;
						paper.pages.add(page);
					
					}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
