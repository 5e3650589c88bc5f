/*
 * Keeps the stored paper, period and page rows consistent when a period is replaced, all through
 * the DBManager table. deleteOldSamePeriod removes the stored period and every page row with that
 * periodId. updatePeriodData adds the new period. Both then call updatePaperData, which sets the
 * paper's last period to the first period the table returns for that paper when sorted on
 * publishedDate.
 */
package com.galvovex.apabi.r2kClient.download.paper;

import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaperPage;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;
import com.galvovex.apabi.r2kutils.db.DBManager;

import java.util.List;

public class R2KCKDownloadPaperDataSave {
	public static void updatePeriodData(R2KCKPeriod period) {
		DBManager.getInstance().getTable().add(period);
		updatePaperData(period.getPaperId());
	}

	public static void deleteOldSamePeriod(String periodID) {
		R2KCKPeriod mperiod = (R2KCKPeriod) DBManager.getInstance().getTable()
				.findObject(R2KCKPeriod.class, periodID);
		if (mperiod != null) {
			DBManager.getInstance().getTable().del(mperiod);
			// Recomputes the paper's last period after removal; if no periods remain, the paper
			// row is left unchanged.
			updatePaperData(mperiod.getPaperId());
		}
		List<R2KCKPaperPage> ppages = DBManager.getInstance().getTable()
				.getDatasAll(R2KCKPaperPage.class, "periodId", periodID, "=");
		if (ppages != null && ppages.size() > 0) {
			int count = ppages.size();
			// Walks the list from last to first and skips null entries.
			for (int i = count - 1; i > -1; i--) {
				R2KCKPaperPage page = ppages.get(i);
				if (page != null) {
					DBManager.getInstance().getTable().del(page);
				}
			}
		}

	}

	public static void updatePaperData(String paperID) {
		List<R2KCKPeriod> periodlist = DBManager.getInstance().getTable()
				.getDatasAll(R2KCKPeriod.class, "paperId", paperID, "=",
						"publishedDate", true);
		if (periodlist != null && periodlist.size() > 0) {
			// Takes the head of the publishedDate-sorted list as the paper's last period.
			R2KCKPeriod period = periodlist.get(0);
			if (period != null) {
				R2KCKPaper paper = (R2KCKPaper) DBManager.getInstance()
						.getTable().findObject(R2KCKPaper.class, paperID);
				if (paper != null) {
					paper.setLastperiod(period.getId());
					DBManager.getInstance().getTable().update(paper);
				}
			}
		}

	}
}
