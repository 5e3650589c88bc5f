package com.galvovex.apabi.r2kClient.model.paper;

import java.io.Serializable;

/**
 * One page of a newspaper issue: its id, cover icon, the URL of its one-page CEBX file, name and
 * number, and the paper and period it belongs to.
 */
public class R2KCKPage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String icon;
	public String cebxfile;
	public String pageName;
	public String pageNumber;
	public String paperId;
	public String periodId;
	public String desc;
	public String link;
	public boolean isSelected;

	public String getCebxfile() {
		return cebxfile;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}
}
