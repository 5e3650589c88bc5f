package com.galvovex.apabi.r2kClient.model.book;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * A book of the shelf. One row per library user (orgidAdduserid) and book (fileUID), so the row
 * has its own numeric id. completed is "0" while the book downloads and "1" once it is stored.
 */
@Table(name = "DownBook")
public class R2KCKApabiDownBookInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String orgidAdduserid = "";
	public String fileUID = "";
	public String title = "";
	public String creator = "";
	public String publisher = "";
	public String publishDate = "";
	public String ISBN = "";
	@Transient
	public int pageNum;
	@Transient
	public String abstractInfo = "";
	@Transient
	public String coverUrl = "";
	private String completed = "0";

	public String getFileUID() {
		return fileUID;
	}

	public void setFileUID(String fileUID) {
		this.fileUID = fileUID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator() {
		return creator;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getAbstractInfo() {
		return abstractInfo;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
	}

	public void setOrgidAdduserid(String orgidAdduserid) {
		this.orgidAdduserid = orgidAdduserid;
	}
}
