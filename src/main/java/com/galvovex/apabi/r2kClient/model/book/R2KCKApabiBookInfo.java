/*
 * Holds one book's catalogue data and maps it through the xUtils database layer to the "Book"
 * table, with fileUID as the primary key. Fields marked @Transient stay in memory only: the
 * abstract, cover URL, both bitmaps, cover flag, page count and catalog rows. The other fields
 * become columns, including the private cateCode and completed. Every String field starts as ""
 * (completed as "0"), so reads give empty text rather than null until a setter stores null.
 */
package com.galvovex.apabi.r2kClient.model.book;

import android.graphics.Bitmap;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "Book")
public class R2KCKApabiBookInfo implements Serializable
{
	/**
	 * The two-argument constructor fills this key; the no-argument one leaves it as "" until
	 * setFileUID or a loaded row sets it.
	 */
	@Id
	public String fileUID = "";
	public String ISBN = "";
	public String title = "";
	public String creator = "";
	public String publisher = "";
	public String publishDate = "";
	@Transient
	public String abstractInfo = "";
	@Transient
	public String coverUrl = "";
	@Transient
	public Bitmap coverBmp=null;
	@Transient
	public Bitmap qrBmp=null;
	@Transient
	public boolean coverfailed = false;
	@Transient
	public int pageNum;
	private String cateCode = "";
	/**
	 * Kept as text rather than a boolean; it starts as "0" and changes only through setCompleted.
	 */
	private String completed = "0";
	
	@Transient
	public List<R2KCKCatalogRow> catalogs = new ArrayList<R2KCKCatalogRow>();

	public R2KCKApabiBookInfo(){
		
	}

	/**
	 * Takes the category code first and the file id second; all other fields keep their defaults.
	 */
	public R2KCKApabiBookInfo(String CateCode,String Id){
		this.cateCode = CateCode;
		this.fileUID = Id;
	}

	public String getFileUID() {
		return fileUID;
	}

	public void setFileUID(String fileUID) {
		this.fileUID = fileUID;
	}

	public String getISBN() {
		return ISBN;
	}

	public void setISBN(String iSBN) {
		ISBN = iSBN;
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

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getAbstractInfo() {
		return abstractInfo;
	}

	public void setAbstractInfo(String abstractInfo) {
		this.abstractInfo = abstractInfo;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public Bitmap getCoverBmp() {
		return coverBmp;
	}

	public void setCoverBmp(Bitmap coverBmp) {
		this.coverBmp = coverBmp;
	}

	public Bitmap getQrBmp() {
		return qrBmp;
	}

	public void setQrBmp(Bitmap qrBmp) {
		this.qrBmp = qrBmp;
	}

	public boolean isCoverfailed() {
		return coverfailed;
	}

	public void setCoverfailed(boolean coverfailed) {
		this.coverfailed = coverfailed;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	
	public List<R2KCKCatalogRow> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(List<R2KCKCatalogRow> catalogs) {
		this.catalogs = catalogs;
	}

	public String getCateCode() {
		return cateCode;
	}

	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}

	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
	}
	
	
	
}
