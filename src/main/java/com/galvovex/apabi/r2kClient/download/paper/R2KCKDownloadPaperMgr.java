/*
 * Fetches one period of a paper from the resource API and stores its period and page records
 * locally. The class extends R2KCKDownloadMgr only for its context constructor. setPeriodID must
 * be called before downloadPaper or CebxLoadThread runs. CebxLoadThread runs downloadPaper and, on
 * success, posts message 3 to the handler. The handler is set only by the two-argument
 * constructor.
 */
package com.galvovex.apabi.r2kClient.download.paper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.download.R2KCKDownloadMgr;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPage;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaperPage;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;
import com.galvovex.apabi.r2kutils.db.DBManager;

import java.util.List;

public class R2KCKDownloadPaperMgr extends R2KCKDownloadMgr {
	private String periodID;
	private Handler handler;

	public R2KCKDownloadPaperMgr(Context context) {
		super(context);
	}

	public R2KCKDownloadPaperMgr(Context context, Handler handler) {
		super(context);
		this.handler = handler;

	}

	public void setPeriodID(String periodID) {
		this.periodID = periodID;
	}

	public class CebxLoadThread implements Runnable {
		@Override
		public void run() {
			boolean result = downloadPaper();
			if (result) {
				Message msg = new Message();
				msg.what = 3;
				// handler is null when the one-argument constructor was used.
				handler.sendMessage(msg);
			}
		}

	}

	public boolean downloadPaper() {
		R2KCKPaper paper = R2KCKPaperResoureApi.getPeriodPaper(periodID);
		if (paper == null) {
			return false;
		} else if (paper.period == null) {
			return false;
		}

		R2KCKPeriod period = paper.period;
		// Deleting first means re-fetching the same period replaces its rows instead of
		// duplicating them.
		R2KCKDownloadPaperDataSave.deleteOldSamePeriod(periodID);
		R2KCKDownloadPaperDataSave.updatePeriodData(period);
		List<R2KCKPage> pages = paper.pages;
		// By this point the period is already saved, so returning false here leaves a period with
		// no pages.
		if (pages == null || pages.size() < 1) {
			return false;
		}
		for (int i = 0; i < pages.size(); i++) {
			R2KCKPage page = pages.get(i);
			// Pages without a cebx file name are not stored and do not change the result, so true
			// is returned even if every page is skipped.
			if (page == null || page.getCebxfile() == null
					|| page.getCebxfile().length() <= 0) {
				continue;
			}
			R2KCKPaperPage dpage = new R2KCKPaperPage(page);
			DBManager.getInstance().getTable().add(dpage);
		}
		return true;
	}
}
