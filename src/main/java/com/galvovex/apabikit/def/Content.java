/*
 * Leaf XML node holding one annotation text as element text, with no attributes or children. The
 * getter and setter turn null into an empty string, so callers get a non-null text.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class Content extends XmlAccessLogicForWithoutSubNodes implements Serializable {
	
	private static final long serialVersionUID = -5582260757597345650L;
	private String mContent = "";
	
	@Override
	public String getType() {
		return "Content";
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// nothing to do here
	}

	@Override
	public void onTextLoaded(String loadedText) {
		// Stored as given; getContent covers the case where this is null.
		mContent = loadedText;
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		// nothing to do here
	}

	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// A null text writes no text node.
		if (mContent != null) {
			serializer.text(mContent);
		}
	}
	
	public void setContent(String content) {
		mContent = (content == null)? "" : content; 
	}
	
	public String getContent() {
		return (mContent == null)? "" : mContent;
	}
	
}
