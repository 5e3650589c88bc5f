/*
 * Stand-in, not the real thing: the e-book service (sign-in, recommended list, categories, category lists,
 * search, borrow history, borrow trigger, licence, book content) and the local circulation server's trigger.
 * It answers from stubs/server/data: users.txt, books.txt, categories.txt, covers/ and books/ (stand-in CEBX
 * documents). The licence call always refuses: this stand-in grants no licence.
 */
package com.galvovex.apabi.stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class BookService implements StubServer.Service {
	private final StubServer server;

	BookService(StubServer server) {
		this.server = server;
	}

	@Override
	public boolean answer(StubServer.Call call) throws IOException {
		String api = call.q("api");
		if (call.path.endsWith("/mobile.mvc")) {
			if (api.equals("signin")) {
				signin(call);
			} else if (api.equals("commendlist")) {
				list(call, "1", null, null);
			} else if (api.equals("commendcategory")) {
				categories(call);
			} else if (api.equals("categorysearch")) {
				list(call, null, call.q("code"), null);
			} else if (api.equals("metadatasearch")) {
				list(call, null, null, call.q("key"));
			} else {
				call.xml("<Result><Return code=\"2\" message=\"unknown api\"/></Result>");
			}
		} else if (call.path.endsWith("/uspservice.mvc")) {
			String user = server.sessions.get(call.q("token"));
			if (user == null) {
				call.send(403, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result><Return code=\"1\" message=\"token无效\"/></Result>");
			} else if (api.equals("borrowhistory")) {
				history(call, user);
			} else if (api.equals("borrow")) {
				trigger(call, call.q("metaid"));
			} else {
				call.xml("<Result><Return code=\"2\" message=\"unknown api\"/></Result>");
			}
		} else if (call.path.equals("/api/ebook/circulate/gettrigger")) {
			trigger(call, call.q("metaid"));
		} else if (call.path.equals("/r2k/licence")) {
			call.send(403, "text/plain", "licence refused");
		} else {
			return false;
		}
		return true;
	}

	private void signin(StubServer.Call call) throws IOException {
		String[] user = server.row("users.txt", 6, call.q("uid"));
		if (user == null || !user[1].equals(call.q("pwd"))) {
			call.xml("<Result><Return code=\"1\" message=\"用户名或密码错误\"/></Result>");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		server.sessions.put(token, user[0]);
		call.xml("<Result><Return code=\"0\" message=\"\"/>" + StubServer.el("token", token) + "</Result>");
	}

	/** Books of books.txt, filtered by the recommended flag, a category (or its parent) or a key; paged. */
	private void list(StubServer.Call call, String recommended, String category, String key) throws IOException {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] b : server.rows("books.txt", 8)) {
			if (recommended != null && !b[2].equals(recommended)) {
				continue;
			}
			if (category != null) {
				String[] cat = server.row("categories.txt", 4, b[1]);
				if (!b[1].equals(category) && (cat == null || !cat[3].equals(category))) {
					continue;
				}
			}
			if (key != null && (key.length() == 0 || !(b[3].contains(key) || b[4].contains(key) || b[5].contains(key) || b[7].contains(key)))) {
				continue;
			}
			found.add(b);
		}
		records(call, found);
	}

	private void history(StubServer.Call call, String name) throws IOException {
		List<String[]> found = new ArrayList<String[]>();
		for (String id : server.row("users.txt", 6, name)[4].split(",")) {
			String[] b = server.row("books.txt", 8, id);
			if (b != null) {
				found.add(b);
			}
		}
		records(call, found);
	}

	private void records(StubServer.Call call, List<String[]> books) throws IOException {
		int size = Math.max(1, call.qInt("pagesize", 10));
		int from = (Math.max(1, call.qInt("page", 1)) - 1) * size;
		StringBuilder sb = new StringBuilder("<Result><Return code=\"0\" message=\"\"/>");
		sb.append(StubServer.el("TotalCount", String.valueOf(books.size()))).append("<Records>");
		for (int i = from; i < books.size() && i < from + size; i++) {
			String[] b = books.get(i);
			sb.append("<Record>").append(StubServer.el("Identifier", b[0]))
					.append(StubServer.el("CoverUrl", call.base + "r2k/file/covers/" + b[0] + ".png"))
					.append(StubServer.el("Title", b[3])).append(StubServer.el("Creator", b[4]))
					.append(StubServer.el("Publisher", b[5])).append(StubServer.el("Abstract", b[7]))
					.append(StubServer.el("PublishDate", b[6])).append("</Record>");
		}
		call.xml(sb.append("</Records></Result>").toString());
	}

	private void categories(StubServer.Call call) throws IOException {
		StringBuilder sb = new StringBuilder("<Result Code=\"0\"><Category>");
		for (String[] c : server.rows("categories.txt", 4)) {
			sb.append("<CatItem Name=\"").append(StubServer.esc(c[1])).append("\" Code=\"").append(StubServer.esc(c[0]))
					.append("\" CategoryType=\"").append(StubServer.esc(c[2])).append("\" ParentCode=\"")
					.append(StubServer.esc(c[3])).append("\"/>");
		}
		call.xml(sb.append("</Category></Result>").toString());
	}

	/**
	 * The borrow trigger of a book, a few "name=value" lines of text: the book, where its licence is asked
	 * for and where its content lies.
	 */
	private void trigger(StubServer.Call call, String id) throws IOException {
		if (server.row("books.txt", 8, id) == null) {
			call.send(404, "text/plain", "no such book");
			return;
		}
		call.send(200, "application/octet-stream", "MetaId=" + id + "\nLicenseUrl=" + call.base + "r2k/licence\nContentUrl="
				+ call.base + "r2k/file/books/" + id + ".cebx\n");
	}
}
