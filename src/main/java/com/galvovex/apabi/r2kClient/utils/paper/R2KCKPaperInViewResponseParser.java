/*
 * Parses a list of newspapers, each with one issue, into papersVec. For each Paper under root >
 * Papers it fills the paper's id, name, icon and link from MetaInfo, and the issue's fields from
 * the first Period under Periods. A paper is added only when that Period exists, so the vector can
 * hold fewer entries than the response.
 */
package com.galvovex.apabi.r2kClient.utils.paper;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;

import java.io.IOException;
import java.io.StringReader;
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
 *@Description 报纸列表，每份报纸带一期
 *
 */
public class R2KCKPaperInViewResponseParser {
	//key
	public static final String key_papers = "Papers";
	public static final String key_count = "count";
	
	public static final String key_paper = "Paper";
	public static final String key_id = "id";
	public static final String key_metainfo = "MetaInfo";
	public static final String key_name = "PaperName";
	public static final String key_link = "Link";
	public static final String key_icons = "Icons";
	public static final String key_icon = "Icon";
	public static final String key_periods = "Periods";
	public static final String key_period = "Period";
	public static final String key_publishedtime = "PublishedDate";
	public static final String key_desc = "Desc";

	
	/**
	 * Recreated on each successful build, and left empty when the Papers element is absent.
	 */
	public Vector<Object> papersVec;
	 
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
			
				papersVec 			= 		new Vector<Object>();
				Element papersEle 	= 		rootElement.getChild(key_papers);
				
				if(papersEle != null){
					List<Element> paperList = papersEle.getChildren(key_paper);
										
					for (Iterator<Element> iterator = paperList.iterator(); iterator.hasNext();) {
						Element elePaper = iterator.next();
						R2KCKPaper paper = new R2KCKPaper();
						// MetaInfo is required for each paper, because its absence makes the first
						// getChildText call throw.
						Element eleMetaInfo = elePaper.getChild(key_metainfo);
						
						//paper对象赋值
						String paperId			=  elePaper.getAttributeValue(key_id);
						paper.setId(paperId);
						paper.setName(eleMetaInfo.getChildText(key_name));
						paper.setIconUrl(eleMetaInfo.getChildText(key_icon));
						paper.setLink(eleMetaInfo.getChildText(key_link));
						// 只处理periods下第一个period
						Element elePeriod = elePaper.getChild("Periods").getChild("Period");
						
						//period对象赋值
						R2KCKPeriod period = new R2KCKPeriod();
						// An empty Periods element leaves elePeriod null, and that paper is
						// dropped. A paper with no Periods element at all throws when the chained
						// getChild runs on null.
						if(elePeriod != null){
						
							period.id		= elePeriod.getAttributeValue(key_id);
							// key_name is PaperName, so the issue name is read from a PaperName
							// child of Period, the same tag used for the paper's name.
							period.name		= elePeriod.getChildText(key_name);
							period.icon		= elePeriod.getChildText(key_icon);
							period.link		= elePeriod.getChildText(key_link);
							period.publishedDate = elePeriod.getChildText(key_publishedtime);
							
							paper.period = period;
							
							//将paper加到paperVec中
							papersVec.add(paper);
						}
						
	 				}
				}
			

		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
