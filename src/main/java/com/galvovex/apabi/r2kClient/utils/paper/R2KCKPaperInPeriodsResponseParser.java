/*
 * Parses the XML listing every issue of one newspaper into an R2KCKPaper kept in a private field
 * and returned by getPaper. Issues come from root > Paper > Periods > Period. Each becomes an
 * R2KCKPeriod that is added both to a list in document order and to a map keyed by its published
 * date. If Paper or Periods is missing, the paper object exists but its periods list and map stay
 * unset.
 */
package com.galvovex.apabi.r2kClient.utils.paper;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 *@Description 某份报纸的所有期
 *
 */
public class R2KCKPaperInPeriodsResponseParser {

	public static final String key_periods = "Periods";
	public static final String key_count = "count";
	public static final String key_update = "update";
	public static final String key_desc = "Desc";
	public static final String key_period = "Period";
	public static final String key_id = "id";
	public static final String key_name = "Name";
	public static final String key_link = "Link";
	public static final String key_publishdate = "PublishedDate";
	public static final String key_icon = "Icon";
	
	public static final String key_page = "Page";
	public static final String key_pagenumber = "PageNumber";
	public static final String key_pagename = "PageName";
	public static final String key_metainfo = "MetaInfo";
	public static final String key_paper = "Paper";
	public static final String key_pages = "Pages";
	
	
	/**
	 * Set to a new object on each successful build, even when the response holds no Paper element.
	 */
	private R2KCKPaper paper;
	
	public void parse(String strXML) {
		SAXBuilder saxBuidler = new SAXBuilder(false);
		// external entities resolve to nothing
		saxBuidler.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputSource inputSource = new InputSource(new StringReader(strXML));
		Document document;
		try {
			document = saxBuidler.build(inputSource);
			Element rootElement = document.getRootElement();

			paper = new R2KCKPaper();

				Element paperEle = rootElement.getChild("Paper");
				if(paperEle!=null){
				Element periodsEle = paperEle.getChild(key_periods);
				
			
					if(periodsEle != null){
						// Both collections are recreated, so lookups reflect only this response.
						paper.periods = new Vector<R2KCKPeriod>();
						paper.dateOfPeriodMap = new HashMap<String, R2KCKPeriod>();
						
						List<Element> periodList = periodsEle.getChildren(key_period);
						for (Iterator<Element> iterator = periodList.iterator(); iterator.hasNext();) {
							Element periodEle = iterator.next();
							R2KCKPeriod peroid = new R2KCKPeriod();
							peroid.id	= 		periodEle.getAttributeValue(key_id);
							// getChildText gives null for a missing element, so an issue without
							// PublishedDate is stored under a null key, which HashMap accepts.
							peroid.publishedDate = periodEle.getChildText(key_publishdate);
							peroid.link = 		periodEle.getChildText(key_link);
							peroid.icon = 		periodEle.getChildText(key_icon);
							
							paper.periods.add(peroid);
							// Duplicate dates overwrite: for two periods with the same date, the
							// map keeps the later one while the list keeps both.
							paper.dateOfPeriodMap.put(peroid.publishedDate, peroid);
		 				
						}
					}
				
				}
			
			
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null before the first successful build, and the last parsed paper afterwards.
	 */
	public R2KCKPaper getPaper() {
		return paper;
	}
	
}
