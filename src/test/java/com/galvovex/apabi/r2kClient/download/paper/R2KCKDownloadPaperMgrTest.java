package com.galvovex.apabi.r2kClient.download.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaperPage;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;
import com.galvovex.apabi.r2kutils.db.DBManager;
import com.galvovex.apabi.r2kutils.db.DBTable;
import com.galvovex.apabi.stubserver.StandInServer;

/** C9: an issue's pages are fetched from the device server and kept for the reader. */
@RunWith(RobolectricTestRunner.class)
public class R2KCKDownloadPaperMgrTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		DBManager.getInstance().close();
		R2KCKConnecterInfo.getInstance().setServerIp(null);
	}

	@Test
	public void anIssuesPagesAreKeptWithTheirPeriod() throws Exception {
		String base = StandInServer.start().getBaseUrl();
		// the address discovery gives, without the trailing separator the paper paths start with
		R2KCKConnecterInfo.getInstance().setServerIp(base.substring(0, base.length() - 1));
		DBManager.getInstance().init(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), "r2k.db");
		DBTable table = DBManager.getInstance().getTable();
		R2KCKDownloadPaperMgr mgr = new R2KCKDownloadPaperMgr(RuntimeEnvironment.getApplication());
		mgr.setPeriodID("p01-0908");

		assertTrue(mgr.downloadPaper());

		List<R2KCKPaperPage> pages = table.getDatasAll(R2KCKPaperPage.class, "periodId", "p01-0908", "=");
		assertEquals(2, pages.size());
		assertTrue(pages.get(0).getCebxfile().startsWith(base + "r2k/cebx/"));
		R2KCKPeriod period = (R2KCKPeriod) table.findObject(R2KCKPeriod.class, "p01-0908");
		assertEquals("p01", period.getPaperId());
		assertEquals("2015-09-08", period.publishedDate);
	}
}
