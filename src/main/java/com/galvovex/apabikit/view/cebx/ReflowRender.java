package com.galvovex.apabikit.view.cebx;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowRenderResult;

/**
 * A reflowed page as the reading data and search code see it.
 */
public interface ReflowRender {
	public boolean getBriefResultOfRender(CxFlowRenderResult result);

	public CEBXStructureDocWrapper getStructureDocWrapper();

	public float getCurScale();

	public int getRowCount();

	/**
	 * Lays the page out again without drawing, so the kernel position matches this page.
	 */
	public boolean render();

	public boolean isRendered();
}
