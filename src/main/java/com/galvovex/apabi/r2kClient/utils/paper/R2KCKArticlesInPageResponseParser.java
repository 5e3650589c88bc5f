/*
 * Turns two kinds of XML response into paper-reading model objects using JDOM with validation off.
 * parse reads a Page element under the root into paperPage: its number, its name and one article
 * entry for each Article under Articles, holding id, headline and link. parseArticalDetail reads
 * an Article element under the root into article, copying its text fields and one image entry for
 * each Image under Images. Callers read the public fields after the call. JDOM build errors are
 * printed and leave the fields as they were, while a missing required child throws a
 * NullPointerException to the caller.
 */
package com.galvovex.apabi.r2kClient.utils.paper;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKArticle;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaperPage;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class R2KCKArticlesInPageResponseParser {
	
	/**
	 * JDOM matches these element names case-sensitively. Link and Icon are reused at several
	 * nesting levels, so the same text means different things depending on the parent.
	 */
	public static final String key_page = "Page";
	public static final String key_pagenumber = "PageNumber";
	public static final String key_pagename = "PageName";
	public static final String key_metainfo = "MetaInfo";

	public static final String key_cebxfile = "CebxFile";
	public static final String key_icon = "Icon";
	
	public static final String key_articles = "Articles";
	public static final String key_articles_artical = "Article";
	public static final String key_articles_artical_link = "Link";

	public static final String key_articles_artical_headLine = "HeadLine";
	public static final String key_articles_artical_region ="Region";
	public static final String key_articles_artical_Content ="Content";
	
	public static final String key_metainfo_period = "Period";
	public static final String key_metainfo_period_link = "Link";
	public static final String key_metainfo_period_icon = "Icon";
	public static final String key_metainfo_period_publisheddate = "PublishedDate";
	
	public static final String key_metainfo_paper = "Paper";
	public static final String key_metainfo_paper_link = "Link";
	public static final String key_metainfo_paper_icon = "Icon";
	public static final String key_metainfo_paper_papername = "PaperName";
	/*
	 * 文章详细信息
	 */
	public static final String key_artical_authortitle = "AuthorTitle";
	public static final String key_artical_authorname = "AuthorName";
	public static final String key_artical_keyword = "Keyword";
	public static final String key_artical_images = "Images";
	public static final String key_artical_images_image = "Image";
	public static final String key_artical_images_image_imagecontent = "ImageContent";
	public static final String key_artical_images_image_imagetitle = "ImageTitle";
	public static final String key_artical_images_image_imageitem = "ImageItem";
	public static final String key_artical_editorname = "EditorName";
	public static final String key_artical_editortitle = "EditorTitle";
	public static final String key_artical_subheadline = "SubHeadLine";
	
	public static final String default_artical_name = "无标题";
	/**
	 * Result of parse. A new object is assigned on each call that finds a Page, so a reused parser
	 * keeps only the latest page.
	 */
	public R2KCKPaperPage paperPage;
	/**
	 * Result of parseArticalDetail. It is assigned only after all eight text children have been
	 * read.
	 */
	public R2KCKArticle article;
	 
	/**
	 * Expects root > Page > PageNumber, PageName and Articles. If Page is absent, nothing is set
	 * and paperPage keeps its earlier value.
	 */
	public void parse(String strXML){
		
		SAXBuilder saxBuilder = new SAXBuilder(false);
		// external entities resolve to nothing
		saxBuilder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputSource inputSource = new InputSource(new StringReader(strXML));
		Document document;
		try {
			document = saxBuilder.build(inputSource);
			Element rootElement = document.getRootElement();
			Element Page = rootElement.getChild(key_page);
			if(Page!=null){
				Page.getChild(key_metainfo);
				
				// PageNumber and PageName must exist, because getChild returns null for a missing
				// element and getText would then throw.
				String pagenumber = Page.getChild(key_pagenumber).getText();
				String pagename = Page.getChild(key_pagename).getText();
				Element eleArticls = Page.getChild(key_articles);

				
				paperPage = new R2KCKPaperPage();
				paperPage.setPageName(pagename);
				paperPage.setPageNumber(pagenumber);

				// Entries are appended to the list the page object already holds, so this relies
				// on getArticls returning a non-null list.
				List<R2KCKArticle> articlesList = paperPage.getArticls();
				
				// An Articles element with no Article children gives a page with no articles,
				// while a missing Articles element throws here.
				List<Element> articleList = eleArticls.getChildren(key_articles_artical);
				for (Iterator<Element> iterator = articleList.iterator(); iterator.hasNext();) {
					Element articleEle = iterator.next();
					// The id attribute is optional, and getAttributeValue yields null when it is
					// absent.
					String articleID = articleEle.getAttributeValue("id");

					String articleName = articleEle.getChild(key_articles_artical_headLine).getText();

					String articleLink = articleEle.getChild(key_articles_artical_link).getText();
					// An empty HeadLine such as <HeadLine/> gives "" and is replaced by
					// default_artical_name. A headline of only spaces has length greater than 0
					// and is kept as is.
					if(articleName.length()<=0) articleName = default_artical_name;
					// This local variable shadows the article field, so parse never changes that
					// field.
					R2KCKArticle article = new R2KCKArticle();
					article.setarticleID(articleID);
					article.setarticleName(articleName);
					article.setarticleLink(articleLink);
					articlesList.add(article);
				}
				
				
				
			}
			
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	

	
	
	/**
	 * Expects root > Article with Content, HeadLine, SubHeadLine, AuthorTitle, AuthorName,
	 * EditorTitle, EditorName, Keyword and Images. Each getChild result is dereferenced directly,
	 * so every one of these must be present.
	 */
	public void parseArticalDetail(String strXML){
		
		SAXBuilder saxBuilder = new SAXBuilder(false);
		// external entities resolve to nothing
		saxBuilder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputSource inputSource = new InputSource(new StringReader(strXML));
		Document document;
		try {
			document = saxBuilder.build(inputSource);
			Element rootElement = document.getRootElement();
			// Unlike parse, this method does not check for a missing Article element, so it throws
			// at the next line.
			Element ArticalDetail = rootElement.getChild("Article");
			
			String strContent = ArticalDetail.getChild(key_articles_artical_Content).getText();
			String strarticleName = ArticalDetail.getChild(key_articles_artical_headLine).getText();
			String strsubLine = ArticalDetail.getChild(key_artical_subheadline).getText();
			String strAuthorTitle = ArticalDetail.getChild(key_artical_authortitle).getText();
			String strAuthorName = ArticalDetail.getChild(key_artical_authorname).getText();
			String strEditorTitle = ArticalDetail.getChild(key_artical_editortitle).getText();
			String strEditorname = ArticalDetail.getChild(key_artical_editorname).getText();
			String strkeyword = ArticalDetail.getChild(key_artical_keyword).getText();
			
			
			// Because the field is assigned only after every text child has been read, a failure
			// above leaves the previous article in place.
			article = new R2KCKArticle();
			article.setarticleContent(strContent);
			article.setarticleName(strarticleName);
			article.setSubHeadLine(strsubLine);
			article.setAuthorTitle(strAuthorTitle);
			article.setAuthorName(strAuthorName);
			article.setEditorTitle(strEditorTitle);
			article.setEditorName(strEditorname);
			article.setKeyword(strkeyword);
			
			// Images are added to the list owned by the new article, so getHImageResource must
			// return a non-null list that the article keeps.
			List<R2KCKArticle.ArticleImage> ImageResource = article.getHImageResource();
			Element Images = ArticalDetail.getChild(key_artical_images);
			List<Element> ImageList = Images.getChildren(key_artical_images_image);
			for (Iterator<Element> iterator = ImageList.iterator(); iterator.hasNext();) {
				Element imageEle = iterator.next();
				String ImageTitle = imageEle.getChild(key_artical_images_image_imagetitle).getText();
				String ImageItem = imageEle.getChild(key_artical_images_image_imageitem).getText();
				String ImageContent = imageEle.getChild(key_artical_images_image_imagecontent).getText();
				// ArticleImage is an inner class, so each image is created bound to this article
				// instance. The arguments are title, item and content, in that order.
				R2KCKArticle.ArticleImage articalImage = article.new ArticleImage(ImageTitle,ImageItem,ImageContent);
				ImageResource.add(articalImage);
				
				
			}
			
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
