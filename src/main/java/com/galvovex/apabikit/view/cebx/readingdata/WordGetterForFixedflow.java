/*
 * Finds the word under a point on a fixed-layout page by narrowing the page's content in stages.
 * First the text graphic objects are gathered. Next comes the first consecutive run of those
 * objects whose boundary contains y, and then each text code in that run whose box contains y.
 * That code list and the point go to a CEBXContentBroker, which works out the word's sides.
 * Optional top and bottom expansions widen every boundary and box before the y tests.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabikit.readingdata.defs.HitTextSides4Fixedflow;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class WordGetterForFixedflow {
    private int mTopExpansion = 0;
    private int mBottomExpandsion = 0; // 仅当触点能够触及某文字代码时，才能在**相关坐标范围内**选中一个单词


    /**
     * Zero for both means no expansion. With top 5 and bottom 3, a box spanning 100 to 120 becomes
     * 95 to 123, so y=122 then hits.
     */
    public void setExpansions(int top, int bottom) {
        mTopExpansion = top;
        mBottomExpandsion = bottom;
    }

    public boolean isExpansionsSet() {
        return (mTopExpansion != 0 || mBottomExpandsion != 0);
    }

    /**
     *
     * @param x x，y  确定了一个文字代码，该文字代码所属的单词将被选择
     */
    public HitTextSides4Fixedflow findWord(CEBXPageWrapper pageWrapper, float x, float y) {
        // Each early return hands back this default-constructed result when a stage finds nothing.
        HitTextSides4Fixedflow ret = new HitTextSides4Fixedflow();

        ArrayList<CEBXGraphicRefWrapper> textObjs = new ArrayList<CEBXGraphicRefWrapper>();
        collectTextObjs(pageWrapper, textObjs);
        if (textObjs.isEmpty()) {
            return ret;
        }

        Range range = findSidesInTextObjs(textObjs, y);
        if (range.isEmptyRange()) {
            return ret;
        }

        ArrayList<CxTextCodeInfo> dest = new ArrayList<CxTextCodeInfo>();
        collectTextCodes(textObjs, range, y, dest);
        if (dest.isEmpty()) {
            return ret;
        }

        CEBXContentBroker isolated = new CEBXContentBroker();
        ret = isolated.findSides(dest, x, y);

        return ret;
    }

    private void collectTextCodes(ArrayList<CEBXGraphicRefWrapper> textObjs, Range range, float y, ArrayList<CxTextCodeInfo> dest) {
        for(int i = range.from; i < range.to; ++i) {
            collectTextCodesContaining(textObjs.get(i), y, dest);
        }
    }

    private int collectTextCodesContaining(CEBXGraphicRefWrapper gRefWrapper, float y, ArrayList<CxTextCodeInfo> dest) {
        int old = dest.size();

        int n = gRefWrapper.GetTextCodeCount();
        for (int i = 0; i < n; ++i) {
            CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
            // A failed read or an invalid code ends the scan of this object, so the codes after it
            // are not considered.
            if (!gRefWrapper.GetTextCode(i, textcodeinfo)) {
                break;
            }

            if (!textcodeinfo.isValid()) {
                break;
            }

            CommonRect box = textcodeinfo.box;
            // box refers to the code's own rectangle, so the expansion stays in the stored code
            // and is passed on to findSides.
            if (isExpansionsSet()) {
                box.top -= mTopExpansion;
                box.bottom += mBottomExpandsion;
            }
            if (box.containY(y)) {
                dest.add(textcodeinfo);
            }
        }

        return  dest.size() - old;
    }

    private Range findSidesInTextObjs(ArrayList<CEBXGraphicRefWrapper> textObjs, float y) {
        Range ret = new Range();

        boolean fromFound = false;
        int i = 0;
        for (int n = textObjs.size(); i < n; ++i) {
            CEBXGraphicRefWrapper e = textObjs.get(i);
            CommonRect boundary = new CommonRect();
            e.GetBoundary(boundary);
            if (isExpansionsSet()) {
                boundary.top -= mTopExpansion;
                boundary.bottom += mBottomExpandsion;
            }
            // from is the first object containing y; the second loop resumes at that same index,
            // which passes the test.
            if (boundary.containY(y)) {
                ret.from = i;
                fromFound = true;
                break;
            }
        }

        if (!fromFound) {
            ret.clear();
            return ret;
        }

        // to defaults to the list size and otherwise stops at the first object after from that
        // does not contain y, so only the first consecutive run counts. With hits at indexes 1, 2
        // and 4, the range is [1, 3).
        ret.to = textObjs.size();
        for (int n = textObjs.size(); i < n; ++i) {
            CEBXGraphicRefWrapper e = textObjs.get(i);
            CommonRect boundary = new CommonRect();
            e.GetBoundary(boundary);
            if (isExpansionsSet()) {
                boundary.top -= mTopExpansion;
                boundary.bottom += mBottomExpandsion;
            }
            if (!boundary.containY(y)) {
                ret.to = i;
                break;
            }
        }

        return ret;
    }

    private void collectTextObjs(CEBXPageWrapper pageWrapper, ArrayList<CEBXGraphicRefWrapper> textObjs) {
        // Iteration starts with Restart and is closed with End after the walk. Null references are
        // logged and skipped, and only units whose type equals the text unit type's ordinal are
        // kept.
        pageWrapper.Restart();
        while (pageWrapper.MoveNext()) {
            CEBXGraphicRefWrapper graphRef = pageWrapper.Current();
            if (graphRef == null) {
                ReaderLog.e("WordGetterForFixed", "null pointer : graphic ref");
                continue;
            }

            if (graphRef.GetUnitType() == CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()) {
                textObjs.add(graphRef);
            }
        }

        pageWrapper.End();
    }
}
