/*
 * Records a reading position by extending FileHistoryInfo, keyed by metaID for the xUtils database
 * layer. The three @Transient layout fields are kept in memory only.
 */
package com.galvovex.apabi.r2kClient.reading.book;

import com.galvovex.apabikit.def.FileHistoryInfo;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

public class R2KCKBookHistory extends FileHistoryInfo{
	@Id
	private String metaID;
	
	@Transient 
	public float basePosY;
	@Transient
	public int rowCount;
	@Transient
	public boolean isContentBox;
	
	public R2KCKBookHistory(){
		
	}
	
	public String getMetaID() {
		return metaID;
	}

	public void setMetaID(String metaID) {
		this.metaID = metaID;
	}

	/**
	 * Copies the fourteen listed fields from m, while metaID and the transient fields keep their
	 * current values; a null m throws NullPointerException.
	 */
	public void setValue(FileHistoryInfo m){
		this.fieldID = m.fieldID;
		this.lastReadingMode = m.lastReadingMode;
		this.lastParaIndex = m.lastParaIndex;
		this.lastElemIndex = m.lastElemIndex;
		this.lastPageNumber = m.lastPageNumber;
		this.lastChapterNumber = m.lastChapterNumber;
		this.lastReflowScale = m.lastReflowScale;
		this.lastFixedScale = m.lastFixedScale;
		this.lastReadingTime = m.lastReadingTime;
		this.lastReadingProcess = m.lastReadingProcess;
		this.lastFixedPageCropType = m.lastFixedPageCropType;
		this.lastFixedPageOffsetX = m.lastFixedPageOffsetX;
		this.lastFixedPageOffsetY = m.lastFixedPageOffsetY;
		this.lastFixedScreenOrientation = m.lastFixedScreenOrientation;
	}
	
}
