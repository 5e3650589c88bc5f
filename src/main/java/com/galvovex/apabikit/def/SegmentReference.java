/*
 * Describes a text span by a start RefPos and an end RefPos, each carrying flow indices and
 * fixed-layout data. Positions are ordered by paragraph index first and element index second, and
 * the span is inclusive at both ends. intersects, getIntersected and contains compare query
 * positions against the two endpoints using the static isBefore and isAfter. As an XML node it has
 * no attributes or text, and it exposes the endpoints as children 0 and 1, creating either one if
 * it is missing.
 */
package com.galvovex.apabikit.def;

import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

/**
 * 段落片段的位置引用。
 * 包括直接对应的流式版位置供流式版使用，也包括对应的元素索引供固定版使用。
 */
public class SegmentReference extends XmlAccessLogic implements Serializable {
    private static final long serialVersionUID = -1051424073577789552L;

    public StartRefPos startRefPos;
    public EndRefPos endRefPos;


    public SegmentReference() {
        startRefPos = new StartRefPos();
        endRefPos = new EndRefPos();
    }


    public boolean isBothflowInfoValid() {
        return startRefPos.isBothflowInfoValid() && endRefPos.isBothflowInfoValid();
    }

    public boolean isValidFixedflowInfo() {
        return startRefPos.isValidFixedflowInfo() && endRefPos.isValidFixedflowInfo();
    }

    public boolean isValidReflowInfo() {
        return startRefPos.isValidReflowInfo() && endRefPos.isValidReflowInfo();
    }

    public int getStartPageNo() {
        // A start page of 0 is reported as -1. getEndPageNo returns the end page as stored, 0
        // included.
        return (startRefPos.pageNum == 0) ? -1 : startRefPos.pageNum;
    }

    public int getEndPageNo() {
        return endRefPos.pageNum;
    }

    public boolean isOnOnePage() {
        // True only when both endpoints are on the same page and that page is not 0.
        return (startRefPos.pageNum == endRefPos.pageNum) && (endRefPos.pageNum != 0);
    }

    public boolean intersects(int startPara, int startElem, int endPara, int endElem) {
        // Both ends need flow info. Both ends are inclusive: for segment (2,0)-(4,5), query
        // (4,5)-(6,0) and query (1,0)-(2,0) both intersect.
        return startRefPos.isValidReflowInfo() && endRefPos.isValidReflowInfo() &&
                !isBefore(endPara, endElem, startRefPos.paragraphIndex, startRefPos.elementIndex) &&
                        !isAfter(startPara, startElem, endRefPos.paragraphIndex, endRefPos.elementIndex);
    }

    /**
     * 当前段落位置片段为(startPara, startElem) - (endPara, endElem)
     * @param startPara 开始段
     * @param startElem 开始段落内的元素位置
     * @param endPara 结束段
     * @param endElem 结束段落内的元素位置
     * @param start 输出：相交部分开始段落元素位置
     * @param end 输出：相交部分结束段落元素位置
     * @return 如果相交则返回true，否则为false
     */
    public boolean getIntersected(int startPara, int startElem, int endPara, int endElem, CxFlowPosition start, CxFlowPosition end) {
        // The overlap runs from the later of the two starts to the earlier of the two ends. For
        // the span (2,0)-(4,5) and the query (1,3)-(3,7), the result is (2,0)-(3,7). When false is
        // returned, start and end are left untouched.
        if (!intersects(startPara, startElem, endPara, endElem)) {
            return false;
        }

        // Start过早
        if (isEqualOrAfterStart(startPara, startElem)) {
            start.paraIndex = startPara;
            start.elemIndex = startElem;
        } else {
            start.paraIndex = startRefPos.paragraphIndex;
            start.elemIndex = startRefPos.elementIndex;
        }

        // End过晚
        if (isEqualOrBeforeEnd(endPara, endElem)) {
            end.paraIndex = endPara;
            end.elemIndex = endElem;
        } else {
            end.paraIndex = endRefPos.paragraphIndex;
            end.elemIndex = endRefPos.elementIndex;
        }

        return true;
    }

    /**
     * Compares directly against the stored endpoint indices, without the flow-validity check that
     * intersects makes.
     */
    public boolean contains(int para, int elem) {
        boolean equalOrAfterStart = isEqualOrAfterStart(para, elem);
        boolean equalOrBeforeEnd = isEqualOrBeforeEnd(para, elem);
        
        // Both ends are inclusive. For end (4,5), contains(4,5) is true.
        return equalOrAfterStart && equalOrBeforeEnd;
    }

    private boolean isEqualOrBeforeEnd(int para, int elem) {
        return !isAfter(para, elem, endRefPos.paragraphIndex, endRefPos.elementIndex);
    }

    private boolean isEqualOrAfterStart(int para, int elem) {
        return !isBefore(para, elem, startRefPos.paragraphIndex, startRefPos.elementIndex);
    }

    /**
     * Compares by paragraph first and then by element: (3,9) is before (4,0), (4,2) is before
     * (4,5), and equal positions give false.
     */
    public static boolean isBefore(int para1, int elem1, int para2, int elem2) {
        return para1 < para2 || para1 == para2 && elem1 < elem2;
    }

    public static boolean isAfter(int para1, int elem1, int para2, int elem2) {
        // Strictly after: equal positions give false.
        return isBefore(para2, elem2, para1, elem1);
    }

    @Override
    public String toString() {
        String ret = "";
        if (startRefPos != null) {
            ret += startRefPos.toString();
            ret += " ";
        }
        if (endRefPos != null) {
            ret += endRefPos.toString();
        }
        return ret;
    }

    @Override
    public XmlAccessor getSubNodeAccessor(int index) {
        // Index 0 gives the start and index 1 the end, each created if null so the loader always
        // has an object to fill. Any other index gives null.
        RefPos accessor = null;
        if (index == 0) {
            if (startRefPos == null) {
                startRefPos = new StartRefPos();
            }
            accessor = startRefPos;
        } else if (index == 1) {
            if (endRefPos == null) {
                endRefPos = new EndRefPos();
            }
            accessor = endRefPos;
        }
        return accessor;
    }

    @Override
    public int getSubNodeCount() {
        return 2; // startPos, endPos
    }

    @Override
    public String getType() {
        return "SegmentReference";
    }

    @Override
    public void onAttributesLoaded(AttributeTempStore attributesTempStore) {

    }

    @Override
    public void onTextLoaded(String text) {
    }

    @Override
    public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
    }

    @Override
    public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
    }
    /**
     * Values are copied into dest's existing endpoint objects, so dest.startRefPos and
     * dest.endRefPos must be non-null.
     */
    public void copyTo(SegmentReference dest) {
        startRefPos.copyTo(dest.startRefPos);
        endRefPos.copyTo(dest.endRefPos);
    }
}
