/*
 * Walks a CEBX document and exercises its action operations, only logging what it finds. Pages are
 * visited from 1 to the page count, each under the shared render lock. The graphic references on
 * each page are iterated with Restart, MoveNext and Current, then closed with End. Each action op
 * of type 1 has its goto destination fetched, and each of type 4 has its base and URI logged.
 */
package com.galvovex.apabikit.view.cebx;

import android.util.Log;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.cebxkit.CEBXActionOpWrapper;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.commondef.CommonGotoDest;

/**
 * 用来对CEBX中的动作进行测试验证
 *
 */
public class CEBXFixedflowTestHelper {

	private final static String tag = "CEBXFixedflowTestHelper";
	public void test(CEBXDocWrapper docWrapper) {
		
		int pagecounts = docWrapper.GetPageCount();
		// Page numbers are 1-based, so the loop runs from 1 up to and including the count.
		for (int pageNo = 1; pageNo <= pagecounts; pageNo++) {
			testOnePage(docWrapper, pageNo);
		}
		
	}

	private void testOnePage(CEBXDocWrapper docWrapper, int pageNo) {
		
		// Holds the render lock that animated fixed views also use, so page access here does not
		// interleave with rendering.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {

			final CEBXPageWrapper pageWrapper = docWrapper.GetPage(pageNo);
			if (null == pageWrapper) {
				Log.e(tag, "null page wrapper");
			}else{
				testPageActions(pageWrapper);
				
			}
			
		}
		
		
	}

	void testPageActions(CEBXPageWrapper pageWrapper) {
		
		// Restart must come before the MoveNext/Current loop, and End closes the iteration once
		// MoveNext returns false.
		pageWrapper.Restart();
		while (pageWrapper.MoveNext()) {
			final CEBXGraphicRefWrapper graphRef = pageWrapper.Current();
			if (null == graphRef) {
				ReaderLog.e(tag, "null pointer : graphic ref");
				continue;
			}
			
			doTestActions(graphRef);
			
		} // of while loop

		pageWrapper.End();
		
	}

	private void doTestActions(CEBXGraphicRefWrapper graphRef) {

		int actionOpCounts = graphRef.GetActionOpCount();
		// Action op indices are 1-based, like page numbers.
		for (int opNo = 1; opNo <= actionOpCounts; opNo++) {
			final CEBXActionOpWrapper op = graphRef.GetActionOp(opNo);
			// 只处理goto与uri类型的action
			if (op.GetType() == 1) {
				testGotoAction(op);
			}else if (op.GetType() == 4) {
				testUriAction(op);
			}
			
		}
		
	}

	private void testUriAction(CEBXActionOpWrapper op) {
		
		// 测试uri类型的action
		final String base = op.GetBase();
		final String uri = op.GetURI();
		Log.i(tag, base+" -- "+uri);
		
	}

	private void testGotoAction(CEBXActionOpWrapper op) {

		final CommonGotoDest gotodest = new CommonGotoDest();
		// Success only means a destination was read into gotodest; nothing is navigated.
		if (!op.GetGotoDest(gotodest)) {
			Log.e(tag, " failed to goto dest.");
			return;
		} else {
			Log.i(tag, " goto dest got.");
		}
		
	}

}
