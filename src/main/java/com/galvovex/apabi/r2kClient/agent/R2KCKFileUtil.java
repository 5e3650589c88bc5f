package com.galvovex.apabi.r2kClient.agent;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the event log.
 */
public class R2KCKFileUtil {

	public static boolean isExists(String path) {
		return new File(path).exists();
	}

	public static void createFile(String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
	}

	/**
	 * Replaces the extension with newTail: ("a/r2kAgent.txt", "-bak.txt") gives
	 * "a/r2kAgent-bak.txt".
	 */
	public static String changeFileName(String path, String newTail) {
		int dot = path.lastIndexOf('.');
		int sep = path.lastIndexOf('/');
		String base = dot > sep ? path.substring(0, dot) : path;
		return base + newTail;
	}
}
