/*
 * Builds the subscription request body for one paper as an XML string. The result is an R2k root
 * holding Subscribe with type="paper", then Resources containing a single empty Paper element that
 * carries the id.
 */
package com.galvovex.apabi.r2kClient.utils.paper;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class R2KCKPaperSubscribeXMLWriter {

	/**
	 * 生成订阅报纸的xml
	 */
	public static String createXML(String paperid){
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try{
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "R2k");
					
					xmlSerializer.startTag("", "Subscribe");
					xmlSerializer.attribute("", "type", "paper");
					xmlSerializer.startTag("", "Resources");

						xmlSerializer.startTag("", "Paper");
						xmlSerializer.attribute("", "id", paperid);

						xmlSerializer.endTag("", "Paper");			
								
					xmlSerializer.endTag("", "Resources");
			
					xmlSerializer.endTag("", "Subscribe");

			xmlSerializer.endTag("", "R2k");
			xmlSerializer.endDocument();
		}catch(Exception e){
		}
		// Any serializer error is swallowed, and whatever text was written before it is returned.
		return writer.toString();
	}
}
