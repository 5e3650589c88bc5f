/*
 * Represents a highlight annotation whose span is held by the segment reference inside refContent,
 * and forwards page, validity and intersection queries to it. It takes part in the XML accessor
 * scheme: refContent is its single child node, the Color attribute is read and written after the
 * base attributes, and the element carries no text. Equality is decided by BaseData's
 * isTheSameObject after a type check, and the hash is the ID alone.
 */
package com.galvovex.apabikit.def;

import android.graphics.Color;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 高亮数据。
 */
public class Highlight extends BaseData {
    private static final long serialVersionUID = 6109503817985214694L;

    public RefContent refContent;

    /**
     * refContent is created before the ID is set, so the forwarding methods below find a
     * refContent to dereference.
     */
    Highlight(int id) {
        refContent = new RefContent();
        super.setID(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Highlight)) {
            return false;
        }
        return super.isTheSameObject((BaseData)obj);
    }

    @Override
    public int hashCode() {
        return mID;
    }

    public boolean isBothflowInfoValid() {
        return refContent.segRef.isBothflowInfoValid();
    }

    public boolean isValidReflowInfo() {
        return refContent.segRef.isValidReflowInfo();
    }

    public boolean isValidFixedflowInfo() {
        return refContent.segRef.isValidFixedflowInfo();
    }

    public boolean containSinglePage() {
        return (refContent.segRef.getStartPageNo() == refContent.segRef.getEndPageNo());
    }

    public int getStartPageNo() {
        return refContent.segRef.getStartPageNo();
    }

    public int getEndPageNo() {
        return refContent.segRef.getEndPageNo();
    }

    /**
     * Inclusive at both ends: for a span on pages 3 to 5, pages 3, 4 and 5 return true, while 2
     * and 6 return false.
     */
    public boolean isIntersected(int pageNo) {
        return (refContent.segRef.getStartPageNo() <= pageNo && pageNo <= refContent.segRef.getEndPageNo());
    }



    /**
     * 复制自身内容到目标，只需要复制可序列化的部分，id不要拷贝
     *
     * @param dest 拷贝目标
     */
    private void copyTo(Highlight dest) {
        dest.author = author;
        dest.color = color;
        refContent.copyTo(dest.refContent);
    }

    /**
     * 复制所有内容（包括id）
     */
    public void copyWhollyTo(Highlight dest) {
        // The serializable fields are copied first and the ID after them. An ID of -1 only logs an
        // error, and the copy still goes ahead.
        copyTo(dest);
        if (getID() == -1) {
            ReaderLog.e("Highlight", "copy wholly , id is -1, call copyTo instead");
        }
        dest.setID(getID());
    }

    public boolean intersects(int startPara, int startElem, int endPara, int endElem) {
        return refContent.segRef.intersects(startPara, startElem, endPara, endElem);
    }

    public boolean intersects(CxFlowPosition start, CxFlowPosition end) {
        return intersects(start.paraIndex, start.elemIndex, end.paraIndex, end.elemIndex);
    }

    /**
     * Unpacks both flow positions into paragraph and element indices. The segment reference writes
     * the overlap into destStart and destEnd.
     */
    public boolean getIntersected(CxFlowPosition srcStart, CxFlowPosition srcEnd, CxFlowPosition destStart, CxFlowPosition destEnd)
    {
        return  getIntersected(srcStart.paraIndex, srcStart.elemIndex, srcEnd.paraIndex, srcEnd.elemIndex, destStart, destEnd);
    }

    public boolean getIntersected(int startPara, int startElem, int endPara, int endElem, CxFlowPosition start, CxFlowPosition end) {
        return refContent.segRef.getIntersected(startPara, startElem, endPara, endElem, start, end);
    }

    public RefPos getStartRefPos() {
        return refContent.segRef.startRefPos;
    }

    public RefPos getEndRefPos() {
        return refContent.segRef.endRefPos;
    }

    @Override
    public XmlAccessor getSubNodeAccessor(int index) {
        // Index 0 is the only child and yields refContent. Any other index yields null, which
        // matches getSubNodeCount returning 1.
        switch(index) {
            case 0:
                return refContent;
        }
        return null;
    }

    @Override
    public int getSubNodeCount() {
        return 1;
    }

    @Override
    public String getType() {
        return "Highlight";
    }

    @Override
    public void onTextLoaded(String text) {
    }

    @Override
    public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
    }

    @Override
    public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
        // Base attributes load first. color is replaced only when a Color attribute exists and
        // otherwise keeps its current value; Color.BLUE is passed to the converter along with the
        // string.
        super.onAttributesLoaded(attributesTempStore);
        String clrStr = attributesTempStore.getAsString("Color");
        if (clrStr != null) {
            color = Converter.stringToColor(clrStr, Color.BLUE);
        }
    }

    @Override
    public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // Base attributes are written before Color, in the same order onAttributesLoaded reads
        // them.
        super.saveAttributes(serializer);
        super.saveColorAttribute(serializer, "Color", color);
    }

    @Override
    public String toString() {
        return refContent.toString();
    }

    @Override
    public int getPageNo() {
        return refContent.segRef.getStartPageNo();
    }

    @Override
    public int getDataStyle() {
        // Returns 2, where Note returns 1, so the two data kinds report different styles.
        return 2;
    }
}
