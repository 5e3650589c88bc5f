/*
 * Collects the text of each SubjectCode under root > SubjectCodes into papersVec as strings, in
 * document order. The vector is recreated on each successful build and stays empty when
 * SubjectCodes is missing; build errors are printed and leave the previous vector.
 */
package com.galvovex.apabi.r2kClient.utils.paper;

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
 *@Description 报纸分类代码列表
 *
 */
public class R2KCKPaperSubjectsParser {
	//key
	public static final String key_subjectcodes = "SubjectCodes";
	public static final String key_subjectcode = "SubjectCode";
	
	/**
	 * Holds String values despite its Object element type, so callers must cast.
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
				Element papersEle 	= 		rootElement.getChild(key_subjectcodes);
				
				if(papersEle != null){
					List<Element> paperList = papersEle.getChildren(key_subjectcode);
										
					for (Iterator<Element> iterator = paperList.iterator(); iterator.hasNext();) {
						Element elePaper = iterator.next();
						// getText keeps surrounding whitespace, and an empty element adds "".
						papersVec.add(elePaper.getText());
	 				}
				}
			

		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
