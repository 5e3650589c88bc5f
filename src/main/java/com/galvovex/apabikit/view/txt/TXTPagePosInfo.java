/*
 * Position of a text page as a start offset and a current offset. Each equality check compares one
 * offset and never matches a position of another subclass or null.
 */
package com.galvovex.apabikit.view.txt;

import com.galvovex.apabikit.view.common.PagePosInfo;

public class TXTPagePosInfo extends PagePosInfo{
	
	public long startOffset;
	public long currentOffset;
	
	/**
	 * 比较两者的开始位置是否相等
	 */
	@Override
	public  boolean isEqualStart(PagePosInfo right){
		if (!(right instanceof TXTPagePosInfo)){
			return false;
		}
		
		TXTPagePosInfo txtRight = (TXTPagePosInfo) right;
		return txtRight.startOffset == this.startOffset;
	}

	@Override
	/**
	 * 比较两者的结束位置是否相等
	 */
	public boolean isEqualEnd(PagePosInfo right){
		if (!(right instanceof TXTPagePosInfo)){
			return false;
		}
		
		TXTPagePosInfo txtRight = (TXTPagePosInfo) right;
		return txtRight.currentOffset == this.currentOffset;		
	}
}
