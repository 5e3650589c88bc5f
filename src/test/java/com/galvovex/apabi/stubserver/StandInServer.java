package com.galvovex.apabi.stubserver;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts the stand-in server once per test JVM on a free loopback port and points the r2k.server setting at
 * it, before the classes that read the setting are loaded.
 */
public final class StandInServer {
	private static StubServer server;

	private StandInServer() {
	}

	public static synchronized StubServer start() throws IOException {
		if (server == null) {
			server = new StubServer(new File("stubs/server/data"));
			server.start(0);
			System.setProperty("r2k.server", server.getBaseUrl());
		}
		return server;
	}

	/** A GET; the status comes back through the connection. */
	public static HttpURLConnection get(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.getResponseCode();
		return con;
	}
}
