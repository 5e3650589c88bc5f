/*
 * Holds a list of floating-point coordinates that travels as the text of a Points XML element,
 * with no attributes and no child nodes. Loading replaces the whole list with the parsed text, and
 * saving writes text only when the list is non-null and non-empty.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Points extends XmlAccessLogic {
    private List<FloatPoint> mPoints;

    public Points() {
        mPoints = new ArrayList<FloatPoint>();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(1024);
        // Each point is rendered as x, the letter X, y and a space, so (1.5, 2.0) becomes "1.5X2.0
        // ".
        for(FloatPoint e : mPoints) {
            sb.append(e.x).append("X").append(e.y).append(" ");
        }
        return sb.toString();
    }

    @Override
    public XmlAccessor getSubNodeAccessor(int index) {
        return null;
    }

    @Override
    public int getSubNodeCount() {
        return 0;
    }

    @Override
    public String getType() {
        return "Points";
    }

    @Override
    public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
    }

    @Override
    public void onTextLoaded(String text) {
        mPoints = Converter.stringToPoints(text);
    }

    @Override
    public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException,
            IOException {
    }

    @Override
    public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
        if (mPoints != null && mPoints.size() != 0) {
            serializer.text(Converter.pointsToString(mPoints));
        }
    }

    /**
     * 获取坐标列表
     */
    public List<FloatPoint> getPoints() {
        return mPoints;
    }

    /**
     * 设置坐标列表
     */
    public void setPoints(List<FloatPoint> pts) {
        // Stores the caller's list itself, so later changes to that list show up here. A null list
        // is accepted, and saveText then writes nothing.
        mPoints = pts;
    }
}
