/*
 * Stores one page in the "PaperPage" table and adds the completed, message and failures strings to
 * the fields inherited from R2KCKPage. The articles list stays in memory only.
 */
package com.galvovex.apabi.r2kClient.model.paper;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

@Table(name="PaperPage")
public class R2KCKPaperPage extends R2KCKPage{
	private String completed = "0";
	private String message = "";
	private String failures = "0";
	
	@Transient
	public List<R2KCKArticle> articles = new ArrayList<R2KCKArticle>();
	
	public R2KCKPaperPage(){
		
	}
	
	/**
	 * Copies the eight listed inherited fields from page; the status strings keep "0", "" and "0",
	 * and articles starts empty.
	 */
	public R2KCKPaperPage(R2KCKPage page){
		this.id = page.id;
		this.icon = page.icon;
		this.cebxfile = page.cebxfile;
		this.pageName = page.pageName;
		this.pageNumber = page.pageNumber;
		this.paperId = page.paperId;
		this.periodId = page.periodId;
		this.desc = page.desc;
	}
	
	
	public String getCompleted(){
		return this.completed;
	}
	
	public void setCompleted(String com){
		this.completed = com;
	}
	
	public String getFailures() {
		return failures;
	}

	public void setFailures(String failures) {
		this.failures = failures;
	}

	public String getMessage(){
		return this.message;
	}
	
	public void setMessage(String mes){
		this.message = mes;
	}
	
	/**
	 * Copies into the existing list instead of storing the argument, so getArticls always returns
	 * the same list object.
	 */
	public void setArticls(List<R2KCKArticle> articals){
		this.articles.clear();
		this.articles.addAll(articals);
	}
	
	public List<R2KCKArticle> getArticls(){
		return this.articles;
	}

}
