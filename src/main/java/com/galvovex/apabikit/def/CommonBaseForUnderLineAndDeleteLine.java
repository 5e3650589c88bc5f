/*
 * Shared base for underline and cross-out annotations: a line width, style and color drawn over a
 * text range held in a RefContent. Range queries such as page checks, start and end positions and
 * intersections go to the RefContent's segment reference, and the RefContent is the single XML
 * child node. Loading reads Width, Color and Style on top of the base attributes. The width passes
 * through setWidth's clamp, and style names are mapped by Converter.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class CommonBaseForUnderLineAndDeleteLine extends BaseData {
	private static final long serialVersionUID = 5097705544488641209L;

	/**
	 * 3.0 matches the default used when the Width attribute is missing.
	 */
	public float lineWidth = 3.0f;

	/**
	 * Style code 1 maps to "Solid" in Converter.
	 */
	public int lineStyle = 1;

	private RefContent mRefContent = new RefContent();

	public boolean isValidFixedflowInfo() {
		return mRefContent.segRef.isValidFixedflowInfo();
	}

	public boolean isValidReflowInfo() {
		return mRefContent.segRef.isValidReflowInfo();
	}

	public boolean containSinglePage() {
		return mRefContent.segRef.isOnOnePage();		
	}

	/**
	 * Copies appearance and range but not the ID, so the copy counts as a distinct object for
	 * isTheSameObject.
	 */
	private void copyTo(CommonBaseForUnderLineAndDeleteLine dest) {
		super.copyTo(dest);
		dest.color = color;
		dest.lineWidth = lineWidth;
		dest.lineStyle = lineStyle;
		mRefContent.copyTo(dest.mRefContent);
	}
	
	/**
	 * Unlike copyTo, this also carries the ID, so the destination counts as the same object. A
	 * source whose ID is unassigned is logged, but its -1 is still copied.
	 */
	public void copyWhollyTo(CommonBaseForUnderLineAndDeleteLine dest) {
		copyTo(dest);
		
		if (getID() == -1) {
			Log.e("CommonBaseForUnderAndDeleteLine","copy wholly , id is -1, call copyTo instead");
		}
		dest.setID(getID());
	}

	public int getStartPageNo() {
		return mRefContent.segRef.getStartPageNo();
	}
	
	public RefPos getStartRefPos() {
		return mRefContent.segRef.startRefPos;
	}
	
	public RefPos getEndRefPos() {
		return mRefContent.segRef.endRefPos;
	}

	public boolean intersects(CxFlowPosition start , CxFlowPosition end) {
		return intersects(start.paraIndex , start.elemIndex , end.paraIndex , end.elemIndex);
	}

	public boolean intersects(int startParaIndex , int startElemIndex , int endParaIndex , int endElemIndex) {
		return mRefContent.segRef.intersects(startParaIndex, startElemIndex, endParaIndex, endElemIndex);
	}
	
	/**
	 * Unpacks the CxFlowPosition pairs into paragraph and element indexes, and the index overload
	 * writes the overlap into result1 and result2.
	 */
	public boolean getIntersected(CxFlowPosition start1, CxFlowPosition end1,
			CxFlowPosition result1, CxFlowPosition result2) {
		return getIntersected(start1.paraIndex, start1.elemIndex, end1.paraIndex, end1.elemIndex, result1, result2);
	}
	
	public boolean getIntersected(int startParaIndex , int startElemIndex , int endParaIndex , int endElemIndex ,
			CxFlowPosition resultStart , CxFlowPosition resultEnd) {
		return mRefContent.segRef.getIntersected(startParaIndex, startElemIndex, endParaIndex, endElemIndex,
				resultStart, resultEnd);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder().append(Integer.toString(mID));
		sb.append(" , ").append(mRefContent.toString());
		return sb.toString();
	}

	@Override
	public int getSubNodeCount() {
	    return 1;
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int i) {
	    return mRefContent;
	}

	@Override
	public String getType() {
	    return null;
	}

	@Override
	public void onTextLoaded(String s) {
	    
	}

	@Override
	public void saveText(XmlSerializer serializer) throws IllegalArgumentException,
	        IllegalStateException, IOException {
	    // do nothing
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		super.onAttributesLoaded(attributesTempStore);
		setWidth(attributesTempStore.getAsFloat("Width", 3.0f));
		
		String clrStr = attributesTempStore.getAsString("Color");
		if (clrStr != null) {
			// The color changes only when the attribute exists; a string with fewer than three
			// numbers yields getDefaultColor.
			setColor(Converter.stringToColor(clrStr, getDefaultColor()));
		}

		String lineStyleStr = attributesTempStore.getAsString("Style");
		// A missing or unknown Style becomes code 1.
		setLineStyle(Converter.convertLineStyle(lineStyleStr));
	}
	
	@Override
	public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException,
	        IllegalStateException, IOException {
		super.saveAttributes(serializer);

		// A zero width is not written, so loading it back gives the 3.0 default.
		if (getWidth() != 0.0f) {
			saveAttribute(serializer, "Width", String.valueOf(getWidth()));
		}

		saveColorAttribute(serializer, "Color", getColor());
		saveAttribute(serializer, "Style", Converter.lineStyleToString(getLineStyle()));
	}	

	public void setColor(int c) {
		color = c;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Sets the line width, clamped to the allowed range.
	 * @return false if the width had to be clamped
	 */
	public boolean setWidth(float w) {
		boolean result = true;
		if (w > DefaultValues.MAX_WIDTH) {
			lineWidth = DefaultValues.MAX_WIDTH;
			result = false;
		} else if (w < DefaultValues.MIN_WIDTH) {
			lineWidth = DefaultValues.MIN_WIDTH;
			result = false;
		}
		else {
			lineWidth = w;
		}
		return result;
	}

	public float getWidth() {
		return lineWidth;
	}
	
	/**
	 * @param lineStyle the lineStyle to set
	 */
	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * @return the lineStyle
	 */
	public int getLineStyle() {
		return lineStyle;
	}
	
	/**
	 * @return the mRefContent
	 */
	public RefContent getRefContent() {
		return mRefContent;
	}
	
    @Override
    public int getPageNo() {
        // The annotation is filed under the page where its range starts.
        return getStartPageNo();
    }
}
