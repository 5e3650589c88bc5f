/*
 * Common base for the annotation kinds named by the style constants, holding author, creation
 * time, color, text content and an ID. Subclasses report their kind through getDataStyle and
 * extend the XML load and save hooks, calling these versions first so that Author and CreateTime
 * are handled here.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public abstract class BaseData extends XmlAccessLogic implements Serializable , PageIndexed {
	private static final long serialVersionUID = -824371933375709047L;

	public static final int NOTE = 1;
	public static final int HIGHLIGHT = 2;
	public static final int CROSSOUT = 3;
	public static final int UNDERLINE = 4;
	public static final int BOOKMARK = 5;
	public static final int FREELINE = 6;
	
	public String author;
    public Date creationTime;
    public int color = 0xffff0000; // ARGB(not ignored)
    public Content mContent = new Content();
    /**
     * -1 marks an ID that has not been assigned.
     */
    public int mID = -1;
    
    public void setID(final int value) {
    	mID = value;
    }
    
    public int getID() {
    	return mID;
    }
    
    /**
     * True only when both IDs are assigned and equal, so two unassigned objects never count as
     * identical.
     */
    public boolean isTheSameObject(BaseData inst) {
    	boolean identical = false;
    	if( mID != -1 && inst.mID != -1 ) {
    		identical = mID == inst.mID;
    	}
		return identical;
    }
    
	/**
	 * Copies only author and creation time; subclasses copy color, range and ID themselves.
	 */
	void copyTo(BaseData dest) {
		dest.author = author;
		dest.creationTime = creationTime;
	}

	@Override
	public String toString() {
		String r = (author == null || creationTime == null) ? "invalid" : new StringBuilder().append(author).append(" ").append(
				dateToString(creationTime)).toString();
		return r;
	}

	static String dateToString(Date date) {
		return Converter.dateToString(date);
	}

	static Date stringToDate(String formatedDate) {
		return Converter.stringToDate(formatedDate);
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		author = attributesTempStore.getAsString("Author");

		String cTime = attributesTempStore.getAsString("CreateTime"); 
		// A missing CreateTime is logged and creationTime keeps whatever value it already had.
		if( cTime == null ) {
			Log.e("BaseData","create time null");
		}
		else {
			creationTime = stringToDate(cTime);
		}
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Null fields are left out of the XML, so a reload leaves them unset.
		if( author != null ) 
			saveAttribute(serializer, "Author", author);
		if( creationTime != null ) 
			saveAttribute(serializer,"CreateTime",dateToString(creationTime));
	}

	public abstract int getDataStyle();

	public int getDefaultColor() {
		return 0xff0000ff;
	}
	
	public void setContent(String s){
		if (mContent != null){
			mContent.setContent(s);
		}
	}
	
	public String getContent(){
		return (mContent == null) ? null : mContent.getContent();
	}
	
}
