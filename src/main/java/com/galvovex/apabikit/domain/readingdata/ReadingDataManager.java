/*
 * Moves reading annotations between a ReadingDataSerializer and XML stored as an extension part
 * inside a CEBX document, with helpers that write a plain list of BaseData items to a file or
 * stream. On save, readingDataElementsToXmlStr pulls highlights, delete lines, underlines,
 * bookmarks and notes from the serializer in that order. The resulting string is stored under
 * PART_ID and the document is saved. On load, the part with the same PART_ID is fetched and a pull
 * parser walks it, passing each recognised element through createType, the element's own load,
 * then saveReadingDataElement for the matching callback. Only constants are kept at class level,
 * so no state carries over between calls.
 */
package com.galvovex.apabikit.domain.readingdata;

import android.util.Xml;

import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.FreeLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.util.PerformanceAnalyzer;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxExtensionPart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ReadingDataManager {

	private static final String tag = "ReadingDataManager";

	// 阅读笔记信息
	private static final String PART_ID = "A3F7E980EFD1445995D60F2DCB1C8CB6";
	private static final String COMPANY = "ExampleCorp";
	private static final String AUTHOR = "ExampleCorp";
	private static final String NAME = "ReadingData";
	/**
	 * Version of the extension part itself, distinct from READING_DATA_VERSION_VALUE, which only
	 * save(List, OutputStream) writes as the root's Version attribute.
	 */
	private static final String VERSION = "1";
	private static final String READING_DATA_VERSION_VALUE = "1.0";
	/**
	 * Root element name written by both serializers; the parser skips it because createType
	 * returns null for it, so only its children are dispatched.
	 */
	private static final String READINGDATA_ROOT = "ReadingData";

	/**
	 * Charset used by the XML declaration, by the InputStream parser and by save(List,
	 * OutputStream).
	 */
	private static String ENCODING = "UTF-8";
	
	
	
	/**
	 * Builds the XML from the serializer, attaches it as the extension part, then saves the
	 * document. Null arguments return false before any serializer callback. A failed
	 * SetExtensionPart is only logged and the save still runs, so once the XML is built the
	 * result reflects docWrapper.Save alone.
	 */
	public boolean save(CEBXDocWrapper docWrapper,
			                      ReadingDataSerializer serializer) {
		
		if (null == docWrapper || null == serializer) {
			return false;
		}
		
		boolean success = false;

		// Fires before anything is built; from here on, each return path calls onSaveFinished
		// once, so a caller can pair the two.
		serializer.onStartSaving();
				
		// 阅读笔记信息
		CxExtensionPart part = new CxExtensionPart();

		// Identification fields for the part; load sets only partID when looking it up, so PART_ID
		// is what ties a save to a later load.
		part.author = AUTHOR;
		part.company = COMPANY;
		part.name = NAME;// 当前xml元素名字
		part.partID = PART_ID;
		part.version = VERSION;

		// Runs the serializer's getters and onSavePreparationOK4* callbacks; null means the XML
		// writer threw, and the part is never attached.
		String strXml = getReadingDataString4Save(serializer);
		if (null == strXml) {
			serializer.onSaveFinished(false);
			return false;
		}
		byte[] dataBuffer = strXml.getBytes();
		// NewData gets the encoded byte count rather than the character count; for the
		// two-character text 笔记 under UTF-8 that is 6.
		part.NewData(dataBuffer.length);
		part.filedataBuf = dataBuffer;

		// 设置部件的数据
		if (!docWrapper.SetExtensionPart(part)) {
			ReaderLog.e(tag, "setExpPart failed");
		}

		// 保存文件
		PerformanceAnalyzer.getInstance().start();
		if (!docWrapper.Save(true)) {
			serializer.onSaveFinished(false);
			ReaderLog.e(tag, "save failed");
			PerformanceAnalyzer.getInstance().endAndOutput("saveDoc failed");
		} else {
			serializer.onSaveFinished(true);
			PerformanceAnalyzer.getInstance().endAndOutput("saveDoc");
			success = true;
		}
		
		return success;
	}
	
	
	
	public boolean load (CEBXDocWrapper docWrapper, ReadingDataSerializer receiver) {
		// Starts true so that a document with no reading-data part, or a part whose data buffer is
		// null, counts as a successful load; in those cases neither onStartLoading nor
		// onLoadFinished is called.
		boolean success = true;
		if (null == docWrapper || null == receiver) {
			return false;
		}
		CxExtensionPart part = new CxExtensionPart();
		part.partID = PART_ID;

		// 获取并设置阅读笔记的部件信息
		if (docWrapper.GetExtensionPart(part)) {
			if (part.filedataBuf != null) {
				// Decoded with the platform default charset, the same one the plain getBytes() in
				// save encodes with.
				String expPartStr = new String(part.filedataBuf);
				try {
					parseReadingData(expPartStr, receiver);
					receiver.onLoadFinished(true);
				} catch (Exception e) {
					e.printStackTrace();
					receiver.onLoadFinished(false);
					success = false;
				}
			}
		}
		
		return success;
	}
	

	protected static int parseReadingData(InputStream inputStream, ReadingDataSerializer readingDataRetriever) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// This variant tells the parser to decode as UTF-8; the String variant below passes no
		// charset because its text is already decoded.
		parser.setInput(inputStream, ENCODING);

		return parseReadingData(parser, readingDataRetriever);
	}

	protected static int parseReadingData(String xmlContent, ReadingDataSerializer readingDataRetriever) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		StringReader reader = new StringReader(xmlContent);
		parser.setInput(reader);

		return parseReadingData(parser, readingDataRetriever);
	}

	/**
	 * Returns how many recognised elements were loaded, skipping the root and unknown tags. For
	 * <ReadingData><Bookmark/><Note/></ReadingData> the count is 2, with onBookmarkLoaded and then
	 * onNoteLoaded called in document order.
	 */
	private static int parseReadingData(XmlPullParser parser, ReadingDataSerializer readingDataRetriever) throws XmlPullParserException, IOException {
		int number = 0;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// A fresh parser reports START_DOCUMENT before the first next(), so onStartLoading
			// fires once, before any element callback.
			case XmlPullParser.START_DOCUMENT:
				readingDataRetriever.onStartLoading();
				break;
			case XmlPullParser.START_TAG:
				String tmpName = parser.getName();
				BaseData readingDataNode = createType(tmpName);
				if (readingDataNode != null) {
				    // The node reads its own data from the parser at its current position, and the
				    // loop resumes from wherever load leaves the parser.
				    readingDataNode.load(parser, false);
				    saveReadingDataElement(tmpName, readingDataNode, readingDataRetriever);
				    // FreeHand elements are counted here, but saveReadingDataElement has no
				    // FreeHand branch, so the receiver gets no callback for them.
				    number++;
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			// END_DOCUMENT ends the loop, so a document with no recognised tags returns 0.
			parser.next(); // 解析下一个元素和事件类型
			eventType = parser.getEventType();
		}
		return number;
	}

	/**
	 * Maps a tag name, case-sensitively, to an empty node of the matching class, and any other
	 * name, including the root ReadingData, to null. Note and the line types come from the
	 * ReadingDataObjectCreator singleton with fixed boolean flags, while Bookmark and FreeLine are
	 * constructed directly.
	 */
	private static BaseData createType(String typeName) {
		BaseData node = null;
		if (typeName.equals("Bookmark")) {
			node = new Bookmark();
		} else if (typeName.equals("Note")) {
			node = ReadingDataObjectCreator.getInstance().createNote(true, false);
		} else if (typeName.equals("DeleteLine")) {
			node = ReadingDataObjectCreator.getInstance().createDeleteline(true, false, false);
		} else if (typeName.equals("UnderLine")) {
			node = ReadingDataObjectCreator.getInstance().createUnderline(true, false, false);
		} else if (typeName.equals("Highlight")) {
			node = ReadingDataObjectCreator.getInstance().createHighlight(true, false, false);
		} else if (typeName.equals("FreeHand")) {
			node = new FreeLine();
		}else{
			node = null;
		}
		return node;
	}
	
	/**
	 * The casts rely on createType having built the node from the same name, so the two name lists
	 * must stay in step.
	 */
	private static void saveReadingDataElement (String typeName, BaseData baseData, ReadingDataSerializer retriever) {
		if (typeName.equals("Bookmark")) {
			retriever.onBookmarkLoaded((Bookmark)baseData);
		} else if (typeName.equals("Note")) {
			retriever.onNoteLoaded((Note)baseData);
		} else if (typeName.equals("DeleteLine")) {
			retriever.onDeletelineLoaded((DeleteLine)baseData);
		} else if (typeName.equals("UnderLine")) {
			retriever.onUnderlineLoaded((UnderLine)baseData);
		} else if (typeName.equals("Highlight")) {
			retriever.onHighlightLoaded((Highlight)baseData);
		}
	}
	
	
	
	/**
	 * Replaces any existing file at path, writes the list through the stream variant and returns
	 * the XML text. Failures to create or open the file print a stack trace and return null
	 * instead of throwing. The finally block closes the stream even if the stream variant throws
	 * before its own close.
	 */
	protected static String save(List<BaseData> list, String path) throws IllegalArgumentException, IllegalStateException, IOException{
		FileOutputStream fileOutputStream = null;
		String xmlString = null;
		File file = new File(path);

		// The result of delete is ignored, so a missing file is not an error.
		file.delete();

		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return xmlString;
		}

		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return xmlString;
		}
		
		try {
			xmlString = save(list, fileOutputStream);
		} finally {
			fileOutputStream.close();
		}
		
		return xmlString;
	}
	
	/**
	 * Builds the whole document in memory, then writes it once as UTF-8 bytes and closes os, so
	 * the caller's stream cannot be written again. Unlike readingDataElementsToXmlStr, the root
	 * here carries the Version attribute, and items are written in list order with no grouping by
	 * type.
	 */
	protected static String save(List<BaseData> list, OutputStream os) throws IllegalArgumentException, IllegalStateException, IOException{
		String xmlString = null;
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(stringWriter);
		serializer.startDocument(ENCODING, true);
		serializer.startTag(null, READINGDATA_ROOT);
		serializer.attribute(null, "Version", READING_DATA_VERSION_VALUE);

		for (BaseData baseData : list) {
			baseData.save(serializer);
		}

		serializer.endTag(null, READINGDATA_ROOT);
		serializer.endDocument();
		xmlString = stringWriter.toString();
		os.write(xmlString.getBytes(ENCODING));

		os.flush();
		os.close();
		
		return xmlString;
	}
	
	
	/**
	 * Writes groups in a fixed order: highlights, delete lines, underlines, bookmarks, notes. When
	 * nothing throws, each group's onSavePreparationOK4* callback fires after it even if its list
	 * is null or empty, so the source receives all five in that order. FreeLine data has no getter
	 * here and is not written. The writer passed in is closed before returning.
	 */
	protected static String readingDataElementsToXmlStr(ReadingDataSerializer dataSrc, StringWriter stringWriter) throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(stringWriter);
		xmlSerializer.startDocument(ENCODING, true);
		xmlSerializer.startTag(null, READINGDATA_ROOT);

		// 序列化高亮信息
		ArrayList<Highlight> highs = dataSrc.getAllHighlights();
		if (null != highs && !highs.isEmpty()) {
			for (Highlight str : highs) {
				str.save(xmlSerializer);
			}
		}
		dataSrc.onSavePreparationOK4Highlights();
		
		
		// 序列化删除线信息
		ArrayList<DeleteLine> dels = dataSrc.getAllDeletelines();
		if (null != dels && !dels.isEmpty()) {
			for (DeleteLine str : dels) {
				str.save(xmlSerializer);
			}
		}
		dataSrc.onSavePreparationOK4DeleteLines();

		// 序列化下划线信息
		ArrayList<UnderLine> uls = dataSrc.getAllUnderlines();
		if (null != uls && !uls.isEmpty()) {
			for (UnderLine str : uls) {
				str.save(xmlSerializer);
			}
		}
		dataSrc.onSavePreparationOK4UnderLines();

		// 序列化书签信息
		ArrayList<Bookmark> bookmarks = dataSrc.getAllBookmarks();
		if (null != bookmarks && !bookmarks.isEmpty()) {
			for (Bookmark str : bookmarks) {
				str.save(xmlSerializer);
			}
		}
		dataSrc.onSavePreparationOK4Bookmarks();
		
		// 序列化批注信息
		ArrayList<Note> notes = dataSrc.getAllNotes();
		if (null != notes && !notes.isEmpty()) {
			for (Note str : notes) {
				str.save(xmlSerializer);
			}
		}
		dataSrc.onSavePreparationOK4Notes();

		xmlSerializer.endTag(null, READINGDATA_ROOT);
		xmlSerializer.endDocument();
		String xmlString = stringWriter.toString();

		stringWriter.flush();
		stringWriter.close();

		return xmlString;
	}

	/**
	 * Catches the three exception types the XML writer declares and returns null, which save
	 * treats as a failure; other runtime exceptions, such as from a null source, still propagate.
	 */
	protected String getReadingDataString4Save(ReadingDataSerializer src) {
		String xmlContent = null;
		
		try {
			StringWriter strWriter = new StringWriter();
			xmlContent = readingDataElementsToXmlStr(src, strWriter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return xmlContent;
	}
}
