/*
 * Bookmark annotation that marks a position by page number, paragraph index and element index,
 * with a text kept in its own Content child node. The position is written as attributes after the
 * base ones and read back with defaults 0, -1 and -1, which match the field initializers. The text
 * travels as the single sub-node.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Bookmark extends BaseData {	
	private static final long serialVersionUID 	= -729167583747516994L;
	
	private int mPageNum 						= 0;
	private int mParaIndex						= -1;
	private int mElemIndex 						= -1;
	private Content mContent 					= new Content();
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(256);
		sb.append("PageNum:").append(mPageNum)
		  .append(" ParaIndex:").append(mParaIndex)
		  .append(" ElemIndex:").append(mElemIndex)
		  .append(" Content:").append(mContent.getContent());
		return sb.toString();
	}
	
	@Override
	public int getSubNodeCount() {
		return 1;
	}

    @Override
    public XmlAccessor getSubNodeAccessor(int i) {
        // Index 0 is the only child, matching getSubNodeCount; any other index yields null.
        return (0 == i) ? mContent : null;
    }

    @Override
    public String getType() {
        return "Bookmark";
    }

    @Override
    public void onTextLoaded(String s) {
        // do nothing
        
    }
	
	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
	}
	
    @Override
    public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException,
            IllegalStateException, IOException {
    	super.saveAttributes(serializer);
    	// A page number of 0 is logged but still written.
    	if( getPageNo() == 0 )
    		Log.e("Bookmark", "invalid value");
	    super.saveIntAttribute(serializer, "PageNum", getPageNo());
	    super.saveIntAttribute(serializer, "ParaIndex", getParaIndex());
	    super.saveIntAttribute(serializer, "ElemIndex", getElemIndex());
    }
    
    @Override
    public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
        super.onAttributesLoaded(attributesTempStore);
        setPageNo(attributesTempStore.getAsInt("PageNum", 0));
        setParaIndex(attributesTempStore.getAsInt("ParaIndex", -1));
        setElemIndex(attributesTempStore.getAsInt("ElemIndex", -1));
    }
    
	public void setPageNo(int pageNo) {
		mPageNum = pageNo;
	}
	
	@Override
    public int getPageNo() {
		return mPageNum;
	}
	
	public void setParaIndex(int paraIndex) {
		mParaIndex = paraIndex;
	}
	
	public int getParaIndex() {
		return mParaIndex;
	}
	
	public void setElemIndex(int elemIndex) {
		mElemIndex = elemIndex;
	}
	
	public int getElemIndex() {
		return mElemIndex;
	}
	
	/**
	 * @return the mContent
	 */
	@Override
	public String getContent() {
		return mContent.getContent();
	}

	/**
	 * @param content the mContent to set
	 */
	@Override
	public void setContent(String content) {
		mContent.setContent(content);
	}
	
	@Override
	public boolean equals(Object o) {
		// Bookmarks are equal when page, paragraph and element indexes all match; author, time and
		// text are ignored.
		boolean result = false;
		if (o != null && (o instanceof Bookmark)) {
			Bookmark other = (Bookmark)o;
			result =  other.mElemIndex == mElemIndex &&
					other.mParaIndex == mParaIndex &&
					other.mPageNum == mPageNum;
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Uses the page number when it is positive, otherwise the paragraph index, so equal
		// bookmarks hash alike; e.g. page 5 gives 5, and page 0 with paragraph 12 gives 12.
		return (mPageNum > 0)? mPageNum : mParaIndex;
	}
	
	@Override
	public int getDataStyle() {
		return BaseData.BOOKMARK;
	}
}
