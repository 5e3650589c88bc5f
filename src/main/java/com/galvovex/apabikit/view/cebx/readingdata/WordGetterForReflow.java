/*
 * Expands a hit element on a reflowed line into the run of neighbouring text elements that share
 * its character type, given as a [from, to) index range. doFindWord scans outward and includes the
 * first divider on each side, recording in AssistInfo whether it found one. findWord then trims
 * those dividers off.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabikit.common.TextBroker;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowElemInfo;

import java.util.ArrayList;

/**
 * 根据触点（hitChar）判断一个英文单词的范围，该范围保存在类Range的一个实例中。
 * 此类相当于一个工具类
 *
 */
public class WordGetterForReflow extends TextBroker {
    /**
     * Flags set by doFindWord that tell findWord which edges of its range are dividers to drop.
     */
    static class AssistInfo {
        boolean foregoingDividerFound = false;
        boolean postDividerFound = false;
    }

    /**
     *
     * @param hitElemIndex 触点在elemsOfHitLine 中的索引
     * @return 若成功，返回true 同时在dest中返回英文单词对应的拾取元素在elemsOfHitLine中的[from, to)位置
     */
    public boolean findWord(
            Range dest,
            ArrayList<CxFlowElemInfo> elemsOfHitLine,
            int hitElemIndex
    ) {
        if ((elemsOfHitLine == null)
                || (hitElemIndex < 0)
                || (hitElemIndex >= elemsOfHitLine.size())) {
            return false;
        }

        CxFlowElemInfo hitElem = elemsOfHitLine.get(hitElemIndex);
        if (!hitElem.isTypeOfText()) {
            return false;
        }

        int htChartType = getCharType(hitElem.getText());
        // A hit of character type 2 is selected alone, without scanning its neighbours.
        if (htChartType == 2) {
            dest.from = hitElemIndex;
            dest.to = hitElemIndex + 1;

            return true;
        }

        AssistInfo assistInfo = new AssistInfo();
        Range wordRange = doFindWord(elemsOfHitLine, hitElemIndex, assistInfo);
        if (wordRange.isEmptyRange()) {
            ReaderLog.e("WordGetterForReflow", "logic error");

            return false;
        }

        if (wordRange.haveLengthOfOne()) {
            dest.from = hitElemIndex;
            dest.to = hitElemIndex + 1;

            return true;
        }

        // Worked case: if elements 0 and 4 differ in character type from the hit at 2 and elements
        // 1 to 3 share it, doFindWord gives [0, 5) with both flags set, and this step trims it to
        // [1, 4).
        if (assistInfo.foregoingDividerFound) {
            wordRange.from++;
        }
        if (assistInfo.postDividerFound) {
            wordRange.to--;
        }

        // If trimming leaves nothing, the hit element alone is selected instead of failing.
        if (wordRange.isEmptyRange()) {
            ReaderLog.e("WordGetterForReflow", "logic error");

            dest.from = hitElemIndex;
            dest.to = hitElemIndex + 1;

            return true;
        }

        wordRange.copyTo(dest);

        return true;
    }

    private Range doFindWord(
            ArrayList<CxFlowElemInfo> elems,
            int indexOfHitChar,
            AssistInfo assistInfo
    ) {
        int hitCharType = 0;

        Range ret = new Range();
        hitCharType = getCharType(elems.get(indexOfHitChar).getText());

        // 向前找
        ret.from = 0;
        assistInfo.foregoingDividerFound = false;
        // from stays 0 and the flag stays false when no divider lies before the hit, so the run
        // reaches the start of the line.
        for(int i = indexOfHitChar - 1; i >= 0; --i) {
            CxFlowElemInfo e = elems.get(i);
            // Null elements are skipped; they neither end the run nor count as dividers.
            if (e == null) {
                continue;
            }

            if (!e.isTypeOfText()) {
                assistInfo.foregoingDividerFound = true;
                ret.from = i;
                break;
            }

            int charType = getCharType(e.getText());
            if (charType != hitCharType) {
                assistInfo.foregoingDividerFound = true;
                ret.from = i;
                break;
            }
        }

        // 向后找
        ret.to = elems.size();
        assistInfo.postDividerFound = false;
        for(int i = indexOfHitChar + 1, n = elems.size(); i < n; ++i) {
            CxFlowElemInfo e = elems.get(i);
            if (e == null) {
                continue;
            }

            if (!e.isTypeOfText()) {
                assistInfo.postDividerFound = true;
                // to is set one past the divider, so the divider falls inside the range, matching
                // the inclusive from of the backward scan.
                ret.to = i + 1;

                return ret;
            }

            int charType = getCharType(e.getText());
            if (charType != hitCharType) {
                assistInfo.postDividerFound = true;
                ret.to = i + 1;

                return ret;
            }
        }

        return ret;
    }

}
