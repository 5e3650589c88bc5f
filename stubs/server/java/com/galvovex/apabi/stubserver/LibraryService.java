/*
 * Stand-in, not the real thing: the library's login and menu server (login, library check, menu package,
 * feedback, published pages), the library's web site (library list for the map, search, activities, borrowed
 * books, points, the book and paper pages), the look-ups behind scanned QR codes, the magazine authorisation and the
 * static map image. It answers from stubs/server/data: users.txt, orgs.txt, libraries.txt, books.txt, papers.txt,
 * menu/ and html/.
 */
package com.galvovex.apabi.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class LibraryService implements StubServer.Service {
	/** The key the app signs magazine requests with (BookClientGenerator, ReadingActivity). */
	private static final String SIGN_SALT = "YOUR_SIGN_SALT";

	private final StubServer server;

	LibraryService(StubServer server) {
		this.server = server;
	}

	@Override
	public boolean answer(StubServer.Call call) throws IOException {
		String p = call.path;
		if (p.equals("/r2k/app/j_spring_security_check")) {
			login(call);
		} else if (p.equals("/r2k/api/org/suggest")) {
			checkOrg(call);
		} else if (p.equals("/r2k/menu.zip")) {
			menu(call);
		} else if (p.equals("/r2k/api/suggest")) {
			suggest(call);
		} else if (p.startsWith("/r2kFile/info/pub/") && p.endsWith(".html")) {
			File f = new File(server.data, "html/" + p.substring(p.lastIndexOf('/') + 1));
			if (f.isFile()) {
				call.send(200, "text/html", server.page("html/" + f.getName(), call));
			} else {
				call.send(404, "text/plain", "not found");
			}
		} else if (p.endsWith("/news.cfm")) {
			call.send(200, "text/html", server.page("html/news.html", call));
		} else if (p.endsWith("/map.cfm")) {
			libraries(call, p.split("/")[1]);
		} else if (p.endsWith("/webpac/searchindex.jsp")) {
			search(call);
		} else if (p.endsWith("/webpac/shelf_borrow.cfm")) {
			borrowed(call);
		} else if (p.endsWith("/points.cfm")) {
			points(call);
		} else if (p.startsWith("/r2k/wx/b/cl/")) {
			StringBuilder sb = new StringBuilder("<h1>图书</h1><ul>");
			for (String[] b : server.rows("books.txt", 8)) {
				sb.append("<li>").append(StubServer.esc(b[3])).append(" / ").append(StubServer.esc(b[4])).append("</li>");
			}
			call.html(200, "图书", sb.append("</ul>").toString());
		} else if (p.startsWith("/r2k/wx/p/pl/")) {
			StringBuilder sb = new StringBuilder("<h1>报纸</h1><ul>");
			for (String[] paper : server.rows("papers.txt", 3)) {
				sb.append("<li>").append(StubServer.esc(paper[1])).append("</li>");
			}
			call.html(200, "报纸", sb.append("</ul>").toString());
		} else if (p.equals("/r2k/qr/book")) {
			qrBook(call);
		} else if (p.equals("/r2k/api/shorturl")) {
			shortUrl(call);
		} else if (p.equals("/api/Authentification/UnityAuth")) {
			magazine(call);
		} else if (p.equals("/staticimage")) {
			call.send(200, "image/png", Files.readAllBytes(new File(server.data, "html/staticimage.png").toPath()));
		} else {
			return false;
		}
		return true;
	}

	/** Form fields j_username, j_password (Base64 of the password) and j_orgid; checked against users.txt. */
	private void login(StubServer.Call call) throws IOException {
		Map<String, String> form = StubServer.params(new String(call.body(), StandardCharsets.ISO_8859_1));
		String name = form.get("j_username");
		String password;
		try {
			password = new String(Base64.getMimeDecoder().decode(String.valueOf(form.get("j_password"))), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			password = null;
		}
		String[] user = name == null ? null : server.row("users.txt", 6, name);
		if (user == null || !user[1].equals(password)) {
			call.xml("<R2k><Error code=\"1\" message=\"用户名或密码错误\"/></R2k>");
			return;
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		String token = UUID.randomUUID().toString().replace("-", "");
		server.sessions.put(session, user[0]);
		server.sessions.put(token, user[0]);
		String[] org = server.row("orgs.txt", 2, user[2]);
		call.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		call.xml("<R2k>" + StubServer.el("Orgid", user[2]) + StubServer.el("Orgname", org == null ? "" : org[1])
				+ StubServer.el("Uid", user[0]) + StubServer.el("Jsessionid", session)
				+ StubServer.el("Menuurl", call.base + "r2k/menu.zip") + StubServer.el("Token", token) + "</R2k>");
	}

	private void checkOrg(StubServer.Call call) throws IOException {
		String prefix = call.q("name_startsWith").toLowerCase();
		for (String[] org : server.rows("orgs.txt", 2)) {
			if (prefix.length() > 0 && org[0].toLowerCase().startsWith(prefix)) {
				call.xml("<R2k>" + StubServer.el("OrgId", org[0]) + StubServer.el("OrgName", org[1]) + "</R2k>");
				return;
			}
		}
		call.xml("<R2k><Error code=\"1\" message=\"单位不存在\"/></R2k>");
	}

	/** A zip of the files in menu/, built for each request; 304 when not modified since the date asked. */
	private void menu(StubServer.Call call) throws IOException {
		File[] files = new File(server.data, "menu").listFiles();
		Arrays.sort(files);
		long modified = 0;
		for (File f : files) {
			modified = Math.max(modified, f.lastModified() / 1000 * 1000);
		}
		String since = call.ex.getRequestHeaders().getFirst("If-Modified-Since");
		if (since != null) {
			try {
				if (ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= modified) {
					call.send(304, null, new byte[0]);
					return;
				}
			} catch (DateTimeParseException e) {
				// "", "null" or another unreadable date: send the package
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : files) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(f.getName().endsWith(".xml") ? server.page("menu/" + f.getName(), call).getBytes(StandardCharsets.UTF_8)
						: Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		call.ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
				.format(ZonedDateTime.ofInstant(new Date(modified).toInstant(), ZoneOffset.UTC)));
		call.send(200, "application/zip", bytes.toByteArray());
	}

	/** Body R2k/Suggest with Content and Type; kept in the server's feedback list. */
	private void suggest(StubServer.Call call) throws IOException {
		String content;
		String type;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(new String(call.body(), StandardCharsets.UTF_8))));
			content = doc.getElementsByTagName("Content").getLength() > 0 ? doc.getElementsByTagName("Content").item(0).getTextContent() : "";
			type = doc.getElementsByTagName("Type").getLength() > 0 ? doc.getElementsByTagName("Type").item(0).getTextContent() : "";
		} catch (Exception e) {
			call.xml("<R2k><Error code=\"2\" message=\"格式错误\"/></R2k>");
			return;
		}
		if (content.trim().length() == 0) {
			call.xml("<R2k><Error code=\"1\" message=\"内容为空\"/></R2k>");
			return;
		}
		server.feedback.add(type + "|" + call.user() + "|" + content);
		call.xml("<R2k><Success code=\"0\"/></R2k>");
	}

	private void libraries(StubServer.Call call, String org) throws IOException {
		StringBuilder sb = new StringBuilder("<Libs>");
		for (String[] lib : server.rows("libraries.txt", 7)) {
			if (lib[0].equals(org)) {
				sb.append("<Lib>").append(StubServer.el("Name", lib[1])).append(StubServer.el("Link", lib[2]))
						.append(StubServer.el("Address", lib[3])).append(StubServer.el("OpenTime", lib[4]))
						.append(StubServer.el("Phone", lib[5])).append(StubServer.el("Bus", lib[6])).append("</Lib>");
			}
		}
		call.xml(sb.append("</Libs>").toString());
	}

	private void search(StubServer.Call call) throws IOException {
		String key = call.q("q");
		StringBuilder sb = new StringBuilder("<form method=\"get\"><input name=\"q\" value=\"" + StubServer.esc(key)
				+ "\"><input type=\"submit\" value=\"检索\"></form><ul>");
		for (String[] b : server.rows("books.txt", 8)) {
			if (key.length() > 0 && (b[3].contains(key) || b[4].contains(key) || b[5].contains(key))) {
				sb.append("<li>").append(StubServer.esc(b[3])).append(" / ").append(StubServer.esc(b[4])).append("</li>");
			}
		}
		call.html(200, "书目检索", sb.append("</ul>").toString());
	}

	private void borrowed(StubServer.Call call) throws IOException {
		String[] user = server.row("users.txt", 6, call.user());
		if (user == null) {
			call.html(200, "借阅", "<p>请先登录</p>");
			return;
		}
		int count = call.qInt("borrow_count", Integer.MAX_VALUE);
		StringBuilder sb = new StringBuilder("<h1>当前借阅</h1><ul>");
		for (String id : user[4].split(",")) {
			String[] b = server.row("books.txt", 8, id);
			if (b != null && count-- > 0) {
				sb.append("<li>").append(StubServer.esc(b[3])).append("</li>");
			}
		}
		call.html(200, "借阅", sb.append("</ul>").toString());
	}

	private void points(StubServer.Call call) throws IOException {
		String[] user = server.row("users.txt", 6, call.user());
		call.html(200, "积分", user == null ? "<p>请先登录</p>" : "<p>" + StubServer.esc(user[0]) + " 的积分：" + StubServer.esc(user[3]) + "</p>");
	}

	/** signkey = MD5(loginname + salt + yyyyMMddHH in GMT); this hour or the one before is accepted. */
	private void magazine(StubServer.Call call) throws IOException {
		String name = call.q("loginname");
		String[] user = server.row("users.txt", 6, name);
		SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH");
		hour.setTimeZone(TimeZone.getTimeZone("GMT0"));
		long now = System.currentTimeMillis();
		String key = call.q("signkey");
		if (user != null && (key.equalsIgnoreCase(md5(name + SIGN_SALT + hour.format(new Date(now))))
				|| key.equalsIgnoreCase(md5(name + SIGN_SALT + hour.format(new Date(now - 3600000)))))) {
			call.html(200, "期刊", "<h1>期刊</h1><p>欢迎，" + StubServer.esc(name) + "</p>");
		} else {
			call.html(403, "期刊", "<p>认证失败</p>");
		}
	}

	/**
	 * A scanned book code "<base>r2k/qr/book?u=<library>&id=<book>&sign=" to which the app appends the sign,
	 * MD5("<library>_<yyyyMMdd>_apabi") in upper case, and "&device=". Answers the URL the book is borrowed from.
	 */
	private void qrBook(StubServer.Call call) throws IOException {
		String org = call.q("u");
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		long now = System.currentTimeMillis();
		String sign = call.q("sign");
		if (server.row("orgs.txt", 2, org) == null || server.row("books.txt", 8, call.q("id")) == null
				|| !(sign.equals(md5(org + "_" + day.format(new Date(now)) + "_apabi").toUpperCase())
						|| sign.equals(md5(org + "_" + day.format(new Date(now - 86400000)) + "_apabi").toUpperCase()))) {
			call.xml("<Result><Message code=\"1\" text=\"无效的二维码\"/></Result>");
			return;
		}
		call.xml("<Result><Message code=\"0\" text=\"\"/>" + StubServer.el("borrowurl", call.base
				+ "api/ebook/circulate/gettrigger?metaid=" + call.q("id") + "&orgcode=" + org) + "</Result>");
	}

	/** A paper's short link "<base>s/<library>/<paper>" in url= resolves to ".../paper/<paper>/<library>" as JSON. */
	private void shortUrl(StubServer.Call call) throws IOException {
		String url = call.q("url");
		int s = url.indexOf("/s/");
		String[] parts = s < 0 ? new String[0] : url.substring(s + 3).split("/");
		if (parts.length != 2 || server.row("orgs.txt", 2, parts[0]) == null || server.row("papers.txt", 3, parts[1]) == null) {
			call.send(404, "application/json", "{}");
			return;
		}
		call.send(200, "application/json", "{\"longUrl\":\"" + call.base + "r2k/paper/" + parts[1] + "/" + parts[0] + "\"}");
	}

	/** MD5 in hex of the low byte of each character, as the app's MD5Util computes it. */
	static String md5(String s) {
		byte[] bytes = new byte[s.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) s.charAt(i);
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
