/*
 * Stand-in, not the real thing: the device server (newspapers, subjects, subscriptions, periods, pages, page
 * documents, articles, device registration). It answers from stubs/server/data: papers.txt, periods.txt,
 * users.txt (first subscriptions), articles.txt, orgs.txt, papers/, images/ and issues/<period>.cebx, the
 * stand-in CEBX document of each issue: one page per form-feed section, each "#" line an article's headline.
 */
package com.galvovex.apabi.stubserver;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class DeviceService implements StubServer.Service {
	private final StubServer server;
	/** Each user's subscribed papers, first read from users.txt. */
	private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<String, Set<String>>();

	DeviceService(StubServer server) {
		this.server = server;
	}

	@Override
	public boolean answer(StubServer.Call call) throws IOException {
		String p = call.path;
		if (p.equals("/r2k/api/paper")) {
			papers(call);
		} else if (p.equals("/r2k/api/subscribe/paper")) {
			subscribe(call);
		} else if (p.equals("/r2k/api/subjectCode")) {
			Set<String> subjects = new LinkedHashSet<String>();
			for (String[] paper : server.rows("papers.txt", 3)) {
				subjects.add(paper[2]);
			}
			StringBuilder sb = new StringBuilder("<R2k><SubjectCodes>");
			for (String s : subjects) {
				sb.append(StubServer.el("SubjectCode", s));
			}
			call.xml(sb.append("</SubjectCodes></R2k>").toString());
		} else if (p.startsWith("/r2k/api/paper/")) {
			periods(call, StubServer.decode(p.substring("/r2k/api/paper/".length())));
		} else if (p.startsWith("/r2k/api/period/")) {
			pages(call, StubServer.decode(p.substring("/r2k/api/period/".length())));
		} else if (p.startsWith("/r2k/api/page/")) {
			articles(call, StubServer.decode(p.substring("/r2k/api/page/".length())));
		} else if (p.startsWith("/r2k/api/article/")) {
			article(call, StubServer.decode(p.substring("/r2k/api/article/".length())));
		} else if (p.startsWith("/r2k/cebx/")) {
			String[] page = page(StubServer.decode(p.substring("/r2k/cebx/".length())));
			if (page == null) {
				call.send(404, "text/plain", "no such page");
			} else {
				call.send(200, "application/octet-stream", page[1].getBytes(StandardCharsets.UTF_8));
			}
		} else if (p.equals("/r2k/dev/register.do")) {
			register(call);
		} else {
			return false;
		}
		return true;
	}

	/** All papers, or those of one subject, or those whose name holds q (from/to: 1-based range of them). */
	private void papers(StubServer.Call call) throws IOException {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] paper : server.rows("papers.txt", 3)) {
			if ((call.query.containsKey("subjectCode") && !paper[2].equals(call.q("subjectCode")))
					|| (call.query.containsKey("q") && !paper[1].contains(call.q("q")))) {
				continue;
			}
			found.add(paper);
		}
		int from = Math.max(1, call.qInt("from", 1));
		int to = Math.min(found.size(), call.qInt("to", found.size()));
		call.xml(inView(call, from <= to ? found.subList(from - 1, to) : Collections.<String[]>emptyList()));
	}

	private synchronized Set<String> subscribed(String user) throws IOException {
		Set<String> set = subscriptions.get(user);
		if (set == null) {
			set = Collections.synchronizedSet(new LinkedHashSet<String>());
			String[] row = server.row("users.txt", 6, user);
			if (row != null && row[5].length() > 0) {
				Collections.addAll(set, row[5].split(","));
			}
			subscriptions.put(user, set);
		}
		return set;
	}

	/** GET lists the caller's papers; PUT subscribes and DELETE unsubscribes the papers named in the body. */
	private void subscribe(StubServer.Call call) throws IOException {
		Set<String> set = subscribed(call.user());
		if (call.method.equals("GET")) {
			List<String[]> found = new ArrayList<String[]>();
			for (String[] paper : server.rows("papers.txt", 3)) {
				if (set.contains(paper[0])) {
					found.add(paper);
				}
			}
			call.xml(inView(call, found));
			return;
		}
		List<String> ids = new ArrayList<String>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList nodes = f.newDocumentBuilder().parse(new InputSource(new StringReader(
					new String(call.body(), StandardCharsets.UTF_8)))).getElementsByTagName("Paper");
			for (int i = 0; i < nodes.getLength(); i++) {
				ids.add(((Element) nodes.item(i)).getAttribute("id"));
			}
		} catch (Exception e) {
			call.send(400, "text/plain", "bad request");
			return;
		}
		for (String id : ids) {
			if (server.row("papers.txt", 3, id) == null) {
				call.send(404, "text/plain", "no such paper: " + id);
				return;
			}
		}
		if (call.method.equals("PUT")) {
			set.addAll(ids);
		} else if (call.method.equals("DELETE")) {
			set.removeAll(ids);
		} else {
			call.send(405, "text/plain", "method not allowed");
			return;
		}
		call.xml("<R2k><Success code=\"0\"/></R2k>");
	}

	/** Papers with their latest period, as the paper lists give them. */
	private String inView(StubServer.Call call, List<String[]> papers) throws IOException {
		StringBuilder sb = new StringBuilder("<R2k><Papers>");
		for (String[] paper : papers) {
			String icon = call.base + "r2k/file/papers/" + paper[0] + ".png";
			sb.append("<Paper id=\"").append(StubServer.esc(paper[0])).append("\"><MetaInfo>")
					.append(StubServer.el("PaperName", paper[1])).append(StubServer.el("Icon", icon))
					.append(StubServer.el("Link", call.base + "r2k/api/paper/" + paper[0])).append("</MetaInfo><Periods>");
			String[] latest = null;
			for (String[] period : server.rows("periods.txt", 3)) {
				if (period[1].equals(paper[0]) && (latest == null || period[2].compareTo(latest[2]) > 0)) {
					latest = period;
				}
			}
			if (latest != null) {
				sb.append("<Period id=\"").append(StubServer.esc(latest[0])).append("\">")
						.append(StubServer.el("PaperName", paper[1])).append(StubServer.el("Icon", icon))
						.append(StubServer.el("Link", call.base + "r2k/api/period/" + latest[0]))
						.append(StubServer.el("PublishedDate", latest[2] + "T00:00:00")).append("</Period>");
			}
			sb.append("</Periods></Paper>");
		}
		return sb.append("</Papers></R2k>").toString();
	}

	/** The periods of a paper published from startdate to enddate (yyyy-MM-dd, compared as text). */
	private void periods(StubServer.Call call, String paperId) throws IOException {
		if (server.row("papers.txt", 3, paperId) == null) {
			call.send(404, "text/plain", "no such paper");
			return;
		}
		String start = call.q("startdate");
		String end = call.q("enddate");
		StringBuilder sb = new StringBuilder("<R2k><Paper id=\"" + StubServer.esc(paperId) + "\"><Periods>");
		for (String[] period : server.rows("periods.txt", 3)) {
			if (period[1].equals(paperId) && (start.length() == 0 || period[2].compareTo(start) >= 0)
					&& (end.length() == 0 || period[2].compareTo(end) <= 0)) {
				sb.append("<Period id=\"").append(StubServer.esc(period[0])).append("\">")
						.append(StubServer.el("PublishedDate", period[2]))
						.append(StubServer.el("Link", call.base + "r2k/api/period/" + period[0]))
						.append(StubServer.el("Icon", call.base + "r2k/file/papers/" + paperId + ".png")).append("</Period>");
			}
		}
		call.xml(sb.append("</Periods></Paper></R2k>").toString());
	}

	private void pages(StubServer.Call call, String periodId) throws IOException {
		String[] period = server.row("periods.txt", 3, periodId);
		String[] pages = period == null ? null : server.pages("issues/" + periodId + ".cebx");
		if (pages == null) {
			call.send(404, "text/plain", "no such period");
			return;
		}
		StringBuilder sb = new StringBuilder("<R2k><Period id=\"" + StubServer.esc(periodId) + "\"><MetaInfo><Paper id=\""
				+ StubServer.esc(period[1]) + "\"/>" + StubServer.el("PublishedDate", period[2]) + "</MetaInfo><Pages>");
		for (int n = 1; n <= pages.length; n++) {
			String id = periodId + "-" + n;
			sb.append("<Page id=\"").append(StubServer.esc(id)).append("\">")
					.append(StubServer.el("Icon", call.base + "r2k/file/papers/" + period[1] + ".png"))
					.append(StubServer.el("CebxFile", call.base + "r2k/cebx/" + id))
					.append(StubServer.el("PageName", "第" + n + "版")).append(StubServer.el("PageNumber", String.valueOf(n)))
					.append("</Page>");
		}
		call.xml(sb.append("</Pages></Period></R2k>").toString());
	}

	/** {period id, text} of a page id "<period>-<n>", or null. */
	private String[] page(String pageId) throws IOException {
		int dash = pageId.lastIndexOf('-');
		if (dash < 0 || server.row("periods.txt", 3, pageId.substring(0, dash)) == null) {
			return null;
		}
		String[] pages = server.pages("issues/" + pageId.substring(0, dash) + ".cebx");
		int n;
		try {
			n = Integer.parseInt(pageId.substring(dash + 1));
		} catch (NumberFormatException e) {
			return null;
		}
		return pages == null || n < 1 || n > pages.length ? null : new String[] { pageId.substring(0, dash), pages[n - 1] };
	}

	/** The articles of a page: each "#" line and the lines after it up to the next one. */
	private static List<String[]> articlesOf(String text) {
		List<String[]> list = new ArrayList<String[]>();
		StringBuilder body = null;
		for (String line : text.split("\n")) {
			String head = StubServer.heading(line);
			if (head != null) {
				body = new StringBuilder();
				list.add(new String[] { head, null });
			} else if (body != null && line.trim().length() > 0) {
				body.append("<p>").append(line.trim()).append("</p>");
			}
			if (!list.isEmpty()) {
				list.get(list.size() - 1)[1] = body.toString();
			}
		}
		return list;
	}

	private void articles(StubServer.Call call, String pageId) throws IOException {
		String[] page = page(pageId);
		if (page == null) {
			call.send(404, "text/plain", "no such page");
			return;
		}
		String n = pageId.substring(pageId.lastIndexOf('-') + 1);
		StringBuilder sb = new StringBuilder("<R2k><Page id=\"" + StubServer.esc(pageId) + "\">"
				+ StubServer.el("PageNumber", n) + StubServer.el("PageName", "第" + n + "版") + "<Articles>");
		List<String[]> list = articlesOf(page[1]);
		for (int i = 0; i < list.size(); i++) {
			String id = pageId + "-" + (i + 1);
			sb.append("<Article id=\"").append(StubServer.esc(id)).append("\">").append(StubServer.el("HeadLine", list.get(i)[0]))
					.append(StubServer.el("Link", call.base + "r2k/api/article/" + id)).append("</Article>");
		}
		call.xml(sb.append("</Articles></Page></R2k>").toString());
	}

	/** Headline and text from the issue; sub headline, author, editor, keyword and image from articles.txt. */
	private void article(StubServer.Call call, String articleId) throws IOException {
		int dash = articleId.lastIndexOf('-');
		String[] page = dash < 0 ? null : page(articleId.substring(0, dash));
		List<String[]> list = page == null ? null : articlesOf(page[1]);
		int i;
		try {
			i = Integer.parseInt(articleId.substring(dash + 1)) - 1;
		} catch (NumberFormatException e) {
			i = -1;
		}
		if (list == null || i < 0 || i >= list.size()) {
			call.send(404, "text/plain", "no such article");
			return;
		}
		String[] more = server.row("articles.txt", 8, articleId);
		if (more == null) {
			more = new String[8];
		}
		StringBuilder sb = new StringBuilder("<R2k><Article id=\"" + StubServer.esc(articleId) + "\">");
		sb.append(StubServer.el("Content", list.get(i)[1])).append(StubServer.el("HeadLine", list.get(i)[0]))
				.append(StubServer.el("SubHeadLine", more[1])).append(StubServer.el("AuthorTitle", "作者"))
				.append(StubServer.el("AuthorName", more[2])).append(StubServer.el("EditorTitle", "编辑"))
				.append(StubServer.el("EditorName", more[3])).append(StubServer.el("Keyword", more[4])).append("<Images>");
		if (more[5] != null && more[5].length() > 0) {
			sb.append("<Image>").append(StubServer.el("ImageTitle", more[6]))
					.append(StubServer.el("ImageItem", call.base + "r2k/file/images/" + more[5]))
					.append(StubServer.el("ImageContent", more[7])).append("</Image>");
		}
		call.xml(sb.append("</Images></Article></R2k>").toString());
	}

	/** Registers the device of the library in the orgid cookie (or the first library); Baseurl is this server. */
	private void register(StubServer.Call call) throws IOException {
		String orgId = call.cookies.get("orgid");
		String[] org = orgId == null || orgId.length() == 0 || orgId.equals("null") ? server.rows("orgs.txt", 2).get(0)
				: server.row("orgs.txt", 2, orgId);
		if (org == null) {
			call.xml("<R2k><Error Code=\"1\" Message=\"单位未注册\"/></R2k>");
			return;
		}
		String base = call.base.substring(0, call.base.length() - 1);
		call.xml("<R2k>" + StubServer.el("Orgid", org[0]) + StubServer.el("Syorgid", org[0])
				+ StubServer.el("Menuurl", call.base + "r2k/menu.zip") + StubServer.el("Baseurl", base)
				+ "<Softlink/><Version/><Conf/></R2k>");
	}
}
