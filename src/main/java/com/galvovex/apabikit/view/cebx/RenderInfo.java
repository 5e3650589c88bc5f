/*
 * Keeps one process-wide copy of the most recent flow render result, created on the first
 * getInstance call. Views compare their own result against it to tell whether they were rendered
 * last.
 */
package com.galvovex.apabikit.view.cebx;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowRenderResult;

public class RenderInfo {
	private static RenderInfo mInstance = null;
	private CxFlowRenderResult mResult = null;
	
	private RenderInfo() {}
	
	public static RenderInfo getInstance() {
		if( mInstance == null ) {
			mInstance = new RenderInfo();
		}
		return mInstance;
	}
	
	public void updateRenderInfo(CxFlowRenderResult result) {
		if( result == null ) {
			ReaderLog.e("RenderInfo", "input error");
			return ;
		}
		if( mResult == null ) {
			mResult = new CxFlowRenderResult();
		}
		// Copies the data into the held object rather than keeping the caller's reference.
		result.getData(mResult, true);
	}
	
	public boolean isRendered(CxFlowRenderResult result) {
		if( result==null || mResult==null ) {  //参数为空，或尚无渲染结果
			return false ;
		}
		// Matches on the start and end positions only, not on the other fields.
		return result.posstart.equals(mResult.posstart) && result.posend.equals(mResult.posend);
	}
	
	public boolean getRenderInfo(CxFlowRenderResult result) {
		if( mResult == null ) return false;
		else
			mResult.getData(result, true);
		return true;
	}
	
	public boolean isRendered() {
		return mResult!=null;
	}
}
