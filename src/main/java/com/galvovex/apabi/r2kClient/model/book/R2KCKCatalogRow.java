/*
 * Describes one catalogue entry: a chapter name, a page number and a selection flag. It is
 * Parcelable so rows can be passed in Intents or Bundles.
 */
package com.galvovex.apabi.r2kClient.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class R2KCKCatalogRow implements Parcelable{
	private String chapterName;
	private int pageNum;
	public boolean isSelected;
	
	public void setChapterName(String chapterName){
		this.chapterName = chapterName;
	}
	
	public String getChapterName(){
		return chapterName;
	}
	
	public void setPageNum(int pageNum){
		this.pageNum = pageNum;
	}
	
	public int getPageNum(){
		return pageNum;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(chapterName);
		dest.writeInt(pageNum);
		dest.writeByte((byte) (isSelected ? 1 : 0));
	}
	public static final Parcelable.Creator<R2KCKCatalogRow> CREATOR = new Parcelable.Creator<R2KCKCatalogRow>(){

		@Override
		public R2KCKCatalogRow createFromParcel(Parcel source) {
			return new R2KCKCatalogRow(source);
		}

		@Override
		public R2KCKCatalogRow[] newArray(int size) {
			return new R2KCKCatalogRow[size];
		}
		   
	};
	public R2KCKCatalogRow(Parcel in){
		chapterName = in.readString();
		pageNum = in.readInt();
		isSelected = in.readByte() != 0;
	}
	public R2KCKCatalogRow(){
		
	}
	
}
