/*
 * Plain holder for one article's text fields and its list of images, filled and read only through
 * its setters and getters, with no persistence or Parcelable support.
 */
package com.galvovex.apabi.r2kClient.model.paper;

import java.util.ArrayList;
import java.util.List;

public class R2KCKArticle {
	private String articleID;
	private String articleName;
	private String articleLink;
	private String subHeadLine;
	private String AuthorTitle;
	private String AuthorName;
	private String EditorTitle;
	private String EditorName;
	private String Keyword;
	private String articleContent;
	/**
	 * Created once and never replaced; setImageResource copies into it and getHImageResource
	 * returns this same list, so a caller who modifies the returned list changes the article.
	 */
	private List<ArticleImage> ImageResource = new ArrayList<ArticleImage>();
	public void setarticleID(String articleID){
		this.articleID = articleID;
	}
	
	public String getarticleID(){
		return articleID;
	}
	
	public void setarticleName(String articleName){
		this.articleName = articleName;
	}

	public String getArticleName(){
		return articleName;
	}

	public void setarticleLink(String articleLink){
		this.articleLink = articleLink;
	}
	
	public String getarticleLink(){
		return articleLink;
	}
	public void setSubHeadLine(String subHeadLine){
		this.subHeadLine = subHeadLine;
	}
	public String getBSubHeadLine(){
		return subHeadLine;
	}
	
	public void setAuthorTitle(String authorTitle){
		this.AuthorTitle = authorTitle;
	}
	public String getCAuthorTitle(){
		return AuthorTitle;
	}
	
	public void setAuthorName(String AuthorName){
		this.AuthorName = AuthorName;
	}
	public String getDAuthorName(){
		return AuthorName;
	}
	
	public void setEditorTitle(String EditorTitle){
		this.EditorTitle = EditorTitle;
	}
	public String getEEditorTitle(){
		return EditorTitle;
	}
	
	public void setEditorName(String EditorName){
		this.EditorName = EditorName;
	}
	public String getFEditorName(){
		return EditorName;
	}
	
	public void setKeyword(String Keyword){
		this.Keyword = Keyword;
	}
	public String getGKeyword(){
		return Keyword;
	}
	
	/**
	 * Clears the owned list, then copies every element of the argument, so later edits to the
	 * caller's list don't reach the article; a null argument makes addAll throw
	 * NullPointerException after the old images are already gone.
	 */
	public void setImageResource(List<ArticleImage> ImageResource) {
		this.ImageResource.clear();
		this.ImageResource.addAll(ImageResource);
		
	}
	public List<ArticleImage> getHImageResource(){
		return ImageResource;
	}
	
	public void setarticleContent(String articleContent){
		this.articleContent = articleContent;
	}
	public String getIarticleContent(){
		return articleContent;
	}



	/**
	 * Inner, non-static class, so each image needs an enclosing article, as in article.new
	 * ArticleImage(title, item, content).
	 */
	public class ArticleImage{
		public String ImageTitle;
		public String ImageContent;
		public String ImageItem;
		
		/**
		 * Arguments come in the order title, item, content, which differs from the field order
		 * above.
		 */
		public ArticleImage(String imageTitle,String imageItem,String imageContent){
			this.ImageTitle = imageTitle;
			this.ImageItem = imageItem;
			this.ImageContent = imageContent;
		}
	}
	
}
