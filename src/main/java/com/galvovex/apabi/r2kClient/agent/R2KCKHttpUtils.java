/*
 * upload first writes a zip next to the log file. It then streams that zip as a single multipart
 * part in a POST body assembled by hand, and returns the reply as text. copy serves both steps and
 * closes only its input stream. The zip file stays on disk after the call.
 */
package com.galvovex.apabi.r2kClient.agent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Sends the event log to the server.
 */
public class R2KCKHttpUtils {
	/**
	 * The body frames its one part with "--" plus this value and ends with the same value followed
	 * by "--".
	 */
	private static final String BOUNDARY = "----r2kAgentBoundary";

	/**
	 * Zips the file beside it (same name, ".zip") and posts the zip as the multipart part "file".
	 * Returns the reply text, or null when the server does not answer 200.
	 */
	public static String upload(String url, String filePath) throws Exception {
		File src = new File(filePath);
		// For example, "logs/r2kAgent.txt" becomes "logs/r2kAgent.zip". FileOutputStream
		// overwrites an existing file of that name.
		File zip = new File(R2KCKFileUtil.changeFileName(filePath, ".zip"));
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		try {
			// The entry is named with the source's file name only, without its directories.
			zos.putNextEntry(new ZipEntry(src.getName()));
			copy(new FileInputStream(src), zos);
			zos.closeEntry();
		} finally {
			// The zip must be closed, which writes its central directory, before it is read back
			// for the request.
			zos.close();
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Both timeouts are in milliseconds: 10 s to connect and 20 s to read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + zip.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/zip\r\n\r\n");
			copy(new FileInputStream(zip), out);
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			// Closing the stream sends the body; getResponseCode then waits for the status.
			out.close();
			// Any status other than 200, including other 2xx codes, gives null. I/O failures
			// propagate to the caller as exceptions.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(conn.getInputStream(), reply);
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. It closes the input but leaves the output for
	 * the caller to close.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buff = new byte[8192];
			int len;
			while ((len = in.read(buff)) > 0) {
				out.write(buff, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
