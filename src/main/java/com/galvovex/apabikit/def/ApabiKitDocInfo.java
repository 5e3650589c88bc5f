/*
 * Public, unchecked fields describing a document; the strings start null and number starts at 0.
 */
package com.galvovex.apabikit.def;

/**
 * 文档信息：书名、作者、出版社和页数
 */
public class ApabiKitDocInfo {
	public String title;
	public String author;
	public String publisher;
	public int number;
}
