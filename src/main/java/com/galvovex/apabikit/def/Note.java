/*
 * Represents a note anchored at a point on a fixed-layout page, which can also be tied to a
 * paragraph and element in the reflowable text. setFixedPos records the page and coordinates, and
 * setPosByFixedPos then converts that point into flow indices through the structure document.
 * isContainedBy tests those indices against a flow range. The content node from BaseData is its
 * single XML child; page, position, flow indices and an optional modification time are stored as
 * attributes.
 */
package com.galvovex.apabikit.def;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class Note extends BaseData implements Serializable {
    private static final long serialVersionUID = -6226587255815254166L;
    /**
     * 0 means no page; setFixedPos rejects any page number of 0 or below.
     */
    public int pageNum = 0;
    public Position mPos = new Position(0.0f, 0.0f);
    /**
     * -1 in paraIndex or elemIndex means the flow position is unknown. The loader falls back to
     * the same value.
     */
    public int paraIndex = -1;
    public int elemIndex = -1;
    public Date lastModTime = null;

    // ID如果需要，应该在这里设值
    Note(int id) {
        setID(id);
    }

    /**
     * Returns true only when the fixed position is stored and the flow lookup also succeeds. If
     * the page is valid but reflowDoc is null or empty, or the lookup fails, pageNum and mPos are
     * still updated and the flow indices keep their previous values. The point passed to the
     * lookup is the stored position shifted by 2.0 in x and in y.
     */
    public boolean setPosByFixedPos(int pageNo, float x, float y, CEBXStructureDocWrapper reflowDoc) {
        boolean result = false;
        if (setFixedPos(pageNo, x, y)) {
            if (reflowDoc != null && !reflowDoc.IsEmpty()) {
                CxFixedPosition fixedpos = new CxFixedPosition(pageNum, mPos.x + 2.0f, mPos.y + 2.0f);
                CxFlowPosition flowpos = new CxFlowPosition();
                if (reflowDoc.GetFlowPosition(fixedpos, flowpos)) {
                    paraIndex = flowpos.paraIndex;
                    elemIndex = flowpos.elemIndex;
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean setFixedPos(int pageNo, float x, float y) {
        if (pageNo <= 0) {
            return false;
        }
        pageNum = pageNo;
        mPos.x = x;
        mPos.y = y;
        return true;
    }

    /**
     * start must be equal to or before the note's flow position. The end test switches between
     * isBefore and isEqualOrBefore, so with endExclusive set, a note sitting exactly at end is
     * left out.
     */
    public boolean isContainedBy(CxFlowPosition start, CxFlowPosition end, boolean endExclusive) {
        CxFlowPosition tmp = new CxFlowPosition(paraIndex, elemIndex);
        if (!CxFlowPosition.isEqualOrBefore(start, tmp)) {
            return false;
        }
        if (endExclusive) {
            return (CxFlowPosition.isBefore(tmp, end));
        } else {
            return (CxFlowPosition.isEqualOrBefore(tmp, end));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Note)) {
            return false;
        }
        return super.isTheSameObject((BaseData)obj);
    }

    @Override
    public int hashCode() {
        return mID;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append(super.toString())
                .append(" PageNum:").append(pageNum)
                .append(" ParaIndex:").append(paraIndex)
                .append(" ElemIndex:").append(elemIndex)
                .append(" Content:").append(mContent.toString());
        return sb.toString();
    }

    @Override
    public int getSubNodeCount() {
        return 1;
    }

    /**
     * Returns mContent for any index; getSubNodeCount reports a single child.
     */
    @Override
    public XmlAccessor getSubNodeAccessor(int index) {
        // 只有一个子对象位置
        return mContent;
    }

    @Override
    public String getType() {
        return "Note";
    }

    @Override
    public void onTextLoaded(String text) {
    }

    @Override
    public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
    }

    @Override
    public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
        super.onAttributesLoaded(attributesTempStore);
        // Missing attributes fall back to 0 for the page and -1 for the flow indices, the same
        // values the fields start with.
        pageNum = attributesTempStore.getAsInt("PageNum", 0);
        // 对pos的拼写错误问题要在这里继续支持
        String strPos = attributesTempStore.getAsString("Position");
        if (strPos != null) {
            mPos = Converter.stringToPosition(strPos);
        } else {
            // The misspelled key is tried only when "Position" is absent, so files using either
            // key load; saveAttributes writes only "Position".
            mPos = Converter.stringToPosition(attributesTempStore.getAsString("Postion"));
        }
        paraIndex = attributesTempStore.getAsInt("ParaIndex", -1);
        elemIndex = attributesTempStore.getAsInt("ElemIndex", -1);
        String strModTime = attributesTempStore.getAsString("LastModTime");
        // lastModTime is replaced only when the attribute is present and otherwise keeps its
        // current value.
        if (strModTime != null) {
            lastModTime = Converter.stringToDate(strModTime);
        }
    }

    @Override
    public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
        super.saveAttributes(serializer);
        super.saveIntAttribute(serializer, "PageNum", pageNum);
        {
            // Position is written only when the converter returns a non-null string. Page and flow
            // indices are always written, even when they hold 0 or -1.
            String posStr = Converter.positionToString(mPos);
            if (posStr != null) {
                super.saveAttribute(serializer, "Position", posStr);
            }
        }
        super.saveIntAttribute(serializer, "ParaIndex", paraIndex);
        super.saveIntAttribute(serializer, "ElemIndex", elemIndex);
        if (lastModTime != null) {
            super.saveTimeAttribute(serializer, "LastModTime", lastModTime);
        }
    }

    @Override
    public int getPageNo() {
        return pageNum;
    }

    @Override
    public int getDataStyle() {
        return 1;
    }
}
