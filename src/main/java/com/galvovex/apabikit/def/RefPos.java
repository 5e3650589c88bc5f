/*
 * Records one text position in two forms: a fixed-layout part (object ID, page number and object
 * element index) and a flow part (paragraph and element indices). The setRefPos and fill methods
 * take whichever part is known and ask the CEBX structure document for the other; fillFixedPos
 * does its lookup under the render lock. All five values are stored as XML attributes. The
 * validity checks test each part against its unset markers, page 0 and index -1.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

/**
 * 参考位置，记录文本段落对应的固定版位置
 */
public class RefPos extends XmlAccessLogic implements Serializable {
    private static final long serialVersionUID = 7039678492076311000L;

    /**
     * setRefPos with a RefId stores that same object here. setRefPosFixedPart and copyTo change
     * only the value inside the current object.
     */
    public RefId objectId;
    public int pageNum;
    public int objectElemIndex;
    public int paragraphIndex;
    public int elementIndex;

    public RefPos() {
        objectId = new RefId();
        pageNum = 0;
        objectElemIndex = -1;
        paragraphIndex = elementIndex = -1;
    }

    public boolean isBothflowInfoValid() {
        return isValidReflowInfo() && isValidFixedflowInfo();
    }

    public boolean isValidReflowInfo() {
        return (paragraphIndex != -1 && elementIndex != -1);
    }

    public boolean isValidFixedflowInfo() {
        return (objectId != null && pageNum != 0 && objectElemIndex != -1);
    }

    /**
     * dest must already hold a RefId. Its value is overwritten rather than the object being
     * replaced.
     */
    public void copyTo(RefPos dest) {
        dest.objectId.set(objectId.get());
        dest.pageNum = pageNum;
        dest.objectElemIndex = objectElemIndex;
        dest.paragraphIndex = paragraphIndex;
        dest.elementIndex = elementIndex;
    }

    public long getObjId() {
        return objectId.get();
    }

    public CxFlowPosition getReflowPos() {
        return new CxFlowPosition(paragraphIndex, elementIndex);
    }

    // 设置固定版位置信息
    public void setRefPosFixedPart(long objId, int pageNo, int objelemIndex) {
        objectId.set(objId);
        pageNum = pageNo;
        objectElemIndex = objelemIndex;
    }

    public void setRefPosFixedPart(RefId refId, int pageNo, int objelemIndex) {
        setRefPosFixedPart(refId.get(), pageNo, objelemIndex);
    }

    // 设置流式版位置信息
    public void setRefPosReflowPart(int paraIndex, int elemIndex) {
        paragraphIndex = paraIndex;
        elementIndex = elemIndex;
    }

    /**
     * pageNum is assigned before fillReflowPos runs, because that lookup reads it. The given refId
     * object itself becomes objectId.
     */
    public boolean setRefPos(RefId refId, int pageNo, int objelemIndex, CxGRefElemPos srcPos,
            CEBXStructureDocWrapper cebxReflowWrapper) {
        objectId = refId;
        pageNum = pageNo;
        objectElemIndex = objelemIndex;
        return fillReflowPos(srcPos, cebxReflowWrapper);
    }

    /**
     * The flow part is stored first and is kept even when fillFixedPos fails.
     */
    public boolean setRefPos(int paraIndex, int elemIndex, CEBXStructureDocWrapper structureDoc, CEBXDocWrapper docWrapper) {
        paragraphIndex = paraIndex;
        elementIndex = elemIndex;
        return fillFixedPos(structureDoc, docWrapper);
    }

    public boolean setRefPos(int paraIndex, int elemIndex, CEBXDocWrapper docWrapper) {
        paragraphIndex = paraIndex;
        elementIndex = elemIndex;
        // If docWrapper returns no structure document, the method returns false with only the flow
        // part updated.
        CEBXStructureDocWrapper reflowDoc = docWrapper.GetStructureDoc();
        if (reflowDoc == null) {
            return false;
        } else {
            return fillFixedPos(reflowDoc, docWrapper);
        }
    }

    /**
     * Maps the flow position to a page and graphic element through the structure document. A page
     * number below 1 means failure and changes nothing. On a hit, pageNum and objectId are set at
     * once; objectElemIndex is set, and true returned, only when FixedCalculator gives an index
     * other than -1. A failed index therefore leaves the page and ID already updated.
     */
    public boolean fillFixedPos(CEBXStructureDocWrapper structureDoc, CEBXDocWrapper docWrapper) {
        boolean result = false;
        // Both the structure lookup and the page fetch run while holding
        // FixedTypePageView4Animation.RENDER_LOCK, so they are serialised with any other code that
        // locks it.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            CxFlowPosition flowpos = new CxFlowPosition(paragraphIndex, elementIndex);
            CxGRefElemPos grefElemPos = new CxGRefElemPos();
            long pageNo = structureDoc.GetFixedPosition(flowpos, grefElemPos);
            if (pageNo >= 1) {
                pageNum = (int) pageNo;
                objectId.set(grefElemPos.grefID);
                int objElemIndex = FixedCalculator.calculateObjElemIndex(docWrapper.GetPage((int) pageNo), grefElemPos);
                if (objElemIndex != -1) {
                    objectElemIndex = objElemIndex;
                    result = true;
                }
            }
            return result;
        }
    }

    public boolean fillReflowPos(CxGRefElemPos srcPos, CEBXStructureDocWrapper cebxReflowWrapper) {
        CxFlowPosition flowpos = new CxFlowPosition();
        // The current pageNum is used as the page of srcPos, so the fixed part must be set first.
        // On failure the flow indices keep their previous values.
        if (!cebxReflowWrapper.GetFlowPosition(pageNum, srcPos, flowpos)) {
            return false;
        }
        paragraphIndex = flowpos.paraIndex;
        elementIndex = flowpos.elemIndex;
        return true;
    }

    /**
     * Builds a fixed position from the current pageNum and the given coordinates, so pageNum must
     * already be set. The flow indices change only when the lookup succeeds.
     */
    public boolean fillReflowPos(float x, float y, CEBXStructureDocWrapper cebxReflowWrapper) {
        CxFlowPosition flowpos = new CxFlowPosition();
        CxFixedPosition src = new CxFixedPosition();
        src.pagenum = pageNum;
        src.xpos = x;
        src.ypos = y;
        if (!cebxReflowWrapper.GetFlowPosition(src, flowpos)) {
            return false;
        }
        paragraphIndex = flowpos.paraIndex;
        elementIndex = flowpos.elemIndex;
        return true;
    }

    public void setReflowPos(CxFlowPosition reflowPos) {
        paragraphIndex = reflowPos.paraIndex;
        elementIndex = reflowPos.elemIndex;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append("ObjId:").append(objectId.toString())
                .append(" PageNum:").append(pageNum)
                .append(" ObjElemIndex").append(objectElemIndex)
                .append(" ParaIndex:").append(paragraphIndex)
                .append(" ElemIndex:").append(elementIndex);
        return sb.toString();
    }

    @Override
    public void onAttributesLoaded(AttributeTempStore attGetter) {
        // A fresh RefId is created, so a RefId shared in through setRefPos is not altered. Missing
        // attributes fall back to the constructor's values, and a missing ObjID gives -1.
        objectId = new RefId();
        objectId.loadAttributes(attGetter);
        pageNum = attGetter.getAsInt("PageNum", 0);
        objectElemIndex = attGetter.getAsInt("ObjElemIndex", -1);
        paragraphIndex = attGetter.getAsInt("ParaIndex", -1);
        elementIndex = attGetter.getAsInt("ElemIndex", -1);
    }

    @Override
    public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException,
            IOException {
        // ObjID
        if (objectId != null) {
            objectId.saveAttributes(serializer);
        } else {
            Log.e("RefPos", "null obj ID");
        }
        saveAttribute(serializer, "PageNum", String.valueOf(pageNum));
        saveAttribute(serializer, "ObjElemIndex", String.valueOf(objectElemIndex));
        saveAttribute(serializer, "ParaIndex", String.valueOf(paragraphIndex));
        saveAttribute(serializer, "ElemIndex", String.valueOf(elementIndex));
    }

    @Override
    public XmlAccessor getSubNodeAccessor(int index) {
        // 没有
        return null;
    }

    @Override
    public int getSubNodeCount() {
        return 0;
    }

    @Override
    public String getType() {
        Log.e("RefPos", "to be derived.");
        return null;
    }

    @Override
    public void onTextLoaded(String text) {
    }

    @Override
    public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
    }
}
