package com.galvovex.apabi.r2kClient.utils.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKArticle;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;
import com.galvovex.apabi.r2kutils.HttpUtils;
import com.galvovex.apabi.stubserver.StandInServer;

/**
 * C8/C9: from the newspaper list to an issue's calendar, its pages and a page's articles, each reply of
 * the device server read by the parser the client gives it to.
 */
@RunWith(RobolectricTestRunner.class)
public class R2KCKPaperIssueParsersTest {

	@Test
	public void aPaperLeadsToItsIssuesPagesAndArticles() throws Exception {
		String base = StandInServer.start().getBaseUrl();

		R2KCKPaperInViewResponseParser list = new R2KCKPaperInViewResponseParser();
		list.parse(HttpUtils.getJsonString(base + "r2k/api/paper?hasCebx=1"));
		assertEquals(3, list.papersVec.size());
		R2KCKPaper paper = (R2KCKPaper) list.papersVec.get(0);
		assertEquals("新区日报", paper.name);
		assertEquals("p01-0908", paper.period.id);
		// the reader shows the date before the "T"
		assertTrue(paper.period.publishedDate.startsWith("2015-09-08T"));

		R2KCKPaperInPeriodsResponseParser periods = new R2KCKPaperInPeriodsResponseParser();
		periods.parse(HttpUtils.getJsonString(base + "r2k/api/paper/" + paper.id
				+ "?startdate=2015-09-01&enddate=2015-09-31&hasCebx=1"));
		assertEquals(2, periods.getPaper().periods.size());
		R2KCKPeriod issue = periods.getPaper().dateOfPeriodMap.get("2015-09-08");

		R2KCKPaperInPagesResponseParser pages = new R2KCKPaperInPagesResponseParser();
		pages.parse(HttpUtils.getJsonString(issue.link));
		List<R2KCKPage> pageList = pages.paper.pages;
		assertEquals(2, pageList.size());
		R2KCKPage first = pageList.get(0);
		assertEquals("1", first.pageNumber);
		assertEquals("p01", first.paperId);
		assertEquals("p01-0908", first.periodId);
		assertTrue(first.getCebxfile().startsWith(base));

		R2KCKArticlesInPageResponseParser articles = new R2KCKArticlesInPageResponseParser();
		articles.parse(HttpUtils.getJsonString(base + "r2k/api/page/" + first.id));
		List<R2KCKArticle> found = articles.paperPage.getArticls();
		assertEquals("第1版", articles.paperPage.pageName);
		assertEquals(2, found.size());
		assertEquals("新区图书馆新馆开放", found.get(0).getArticleName());
		assertTrue(found.get(0).getarticleLink().startsWith(base + "r2k/api/article/"));
	}
}
