/*
 * Freehand drawing annotation on one page. It keeps its point list as the only XML child and
 * writes page, color and width as attributes after the base ones. Loading reads the same three
 * attributes with defaults 0, the class's own default color and 3.0, while the Points child
 * handles the coordinates.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FreeLine extends BaseData {
	private static final long serialVersionUID = 4394182742192706971L;

	public int pageNum = 0;

	public int color = 0xff0000ff;

	public float width = 3.0f;

	public Points points = new Points();

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(1024);
		sb.append(super.toString())
		  .append(" PageNum:").append(pageNum)
		  .append(" Color:").append(color)
		  .append(" Width:").append(width)
		  .append(" Points:").append(points.toString());
		return sb.toString();
	}

	public List<FloatPoint> getPoints() {
		return points.getPoints();
	}

	public void setPoints(List<FloatPoint> points) {
		this.points.setPoints(points);
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int i) {
		// Only index 0 returns the Points child; any other index yields null.
		return (i == 0) ? points : null;
	}

	@Override
	public String getType() {
		// The element name for this kind is "FreeHand", not the class name.
		return "FreeHand";
	}

	@Override
	public void onTextLoaded(String s) {
	}

	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		super.onAttributesLoaded(attributesTempStore);

		pageNum = attributesTempStore.getAsInt("PageNum",0);

		String clrStr = attributesTempStore.getAsString("Color");
		if (clrStr != null) {
			// A color string with fewer than three numbers falls back to the same value as the
			// field initializer.
			color = Converter.stringToColor(clrStr,0xff0000ff);
		}

		width = attributesTempStore.getAsFloat("Width",3.0f);
	}
	
	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);
		
        saveIntAttribute(serializer,"PageNum",pageNum);
        saveColorAttribute(serializer, "Color", color);
        saveFloatAttribute(serializer,"Width",width);
	}

	@Override
	public int getPageNo() {
		return pageNum;
	}

	@Override
	public int getDataStyle() {
		return FREELINE;
	}
}
