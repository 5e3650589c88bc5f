/*
 * Appends event records as JSON lines to a log file in the configured directory, holding an
 * exclusive file lock while writing. A write that fails keeps its text in AGENT_INFO, and the next
 * onEvent writes that text ahead of the new record, so order is kept. logInit must run first,
 * because the file path is read from AGENT_CONFIG.
 */
package com.galvovex.apabi.r2kClient.agent;

import com.galvovex.apabi.r2kutils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class R2KCKAgent {
	public static R2KCKConfig AGENT_CONFIG = null;
	private static String AGENT_FILE_NAME = "r2kAgent.txt";
	public static List<String> AGENT_INFO=new ArrayList<String>();

	public static void logInit(R2KCKConfig config) {
		AGENT_CONFIG = config;
	}
	public static void onEvent(String eventId, JSONObject paramMap) {
		try {
			String agentString = agentToString(eventId, paramMap);
			// Pending text and the new record go out as one append. For example, with pending A
			// and B and new record C, it writes "ABC". The list is cleared before the write, so a
			// second failure queues "ABC" as a single entry.
			if (AGENT_INFO.size()>0) {
				List<String> copyList=new ArrayList<String>(AGENT_INFO);
				AGENT_INFO.clear();
				copyList.add(agentString);
				agentString="";
				for (String line : copyList) {
					agentString+=line;
				}
			}
			saveAgent(agentString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String agentToString(String eventId, JSONObject paramMap)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("param", paramMap);
		json.put("eventId", eventId);
		json.put("dateTime", getDateTimeString());
		// Each record is one JSON object ending in CRLF. dateTime uses the device's default time
		// zone with millisecond precision.
		return json.toString() + "\r\n";
	}
	public static String getDateTimeString() {
		String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(date);
	}

	public static void saveAgent(String angetString) throws IOException {
		String angetFilePath = getAgentFilePtah();
		if (angetFilePath == null) {
			angetFilePath="";
		}
        if(!R2KCKFileUtil.isExists(angetFilePath)){
        	R2KCKFileUtil.createFile(angetFilePath);
        }
        File angetFile = new File(angetFilePath);
        FileOutputStream fos = null;
        FileChannel fc ;
        FileLock fl ;
        try {
        	// The stream opens in append mode, so earlier records are kept. fc.lock() blocks until
        	// no other holder has the lock on this file.
        	fos = new FileOutputStream(angetFile, true);
        	fc = fos.getChannel();
        	fl= fc.lock();
        	if (fl!=null) {
        		fos.write(angetString.getBytes());
        	}
        	fl.release();
        	fos.close();
		} catch (Exception e) {
			// Any failure while opening, locking or writing queues the whole string for the next
			// onEvent.
			AGENT_INFO.add(angetString);
		} finally {
			// Closing the stream also closes its channel, which releases any lock still held.
			FileUtil.closeQuietly(fos);
		}
        
	}
	public static String getAgentFilePtah() {
		// The path is the configured directory plus "//" plus the fixed file name. It throws
		// NullPointerException if logInit has not run.
		return AGENT_CONFIG.getAngetFilePath()+"//"+AGENT_FILE_NAME;
	}
}
