/*
 * Turns touch points and handle positions in reflowed text into selections and flow positions,
 * leaving all text lookup to a ReflowCalculator that is fed the render's structure document. A
 * ReflowRender must be supplied through setRenderCaller before hit testing or select-all. hitWords
 * replaces the inherited selection on a hit, while handle drags refine it in place. Handle flow
 * positions are recomputed on each getter call and cached in the two position fields.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.ReflowCalculator;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.cebx.ReflowRender;
import com.galvovex.cebxkit.CxFlowPosition;

public class TextSelectorForReflow extends TextSelector{
    private final static String tag = "TextSelectorForReflow";
    private
            ReflowCalculator mCalculator = new ReflowCalculator();

	private ReflowRender mRender = null;

    private  CxFlowPosition mSelectedStartPos = null;
    private  CxFlowPosition mSelectedEndPos = null;

    public void setRenderCaller(ReflowRender render) {
        mRender = render;
    }

    @Override
    public boolean isReadyForSelection() {
        return (mRender != null);
    }

    @Override
    public HitStatus getHitState() {
        return mHitState;
    }

    @Override
    public boolean hitWords(
            FloatPoint pos,
            boolean keepOldIfMiss
    ) {
        SelectedInfo dest = new SelectedInfo();
        // The structure document is handed over again on every hit, so a hit needs mRender to be
        // set beforehand.
        mCalculator.setStructureDoc(mRender.getStructureDocWrapper());
        if (!mCalculator.hitWord(pos, mRender.getRowCount(), dest)) {
            // With keepOldIfMiss true, a miss leaves the current selection and handles untouched.
            if (!keepOldIfMiss) {
                clearSelected();
            }

            return false;
        }
        mSelectionInfo = dest;

        return updateHandlesPos();
    }

    @Override
    protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos) {
        mCalculator.getSelectedInfo(getFrontHandlePos(),
                newEndPos,
                mSelectionInfo,
                false);
    }

    @Override
    protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newStartPos) {
        mCalculator.getSelectedInfo(newStartPos,
                getTailHandlePos(),
                mSelectionInfo,
                false);
    }

    /**
     * Samples one pixel left of the tail handle at its vertical centre, so the point lies just
     * inside the selection; a tail at x=200 is sampled at x=199. The front handle is nudged one
     * pixel right in the same way.
     */
    private FloatPoint getTailHandlePos() {
        return new FloatPoint(mTailHandle.getX() - 1, mTailHandle.getVerticalCenter());
    }

    private FloatPoint getFrontHandlePos() {
        return new FloatPoint(mFrontHandle.getX() + 1, mFrontHandle.getVerticalCenter());
    }

    @Override
    public boolean doSelectAllContent() {
        if (!isReadyForSelection()) {
            return false;
        }

        // Unlike hitWords, this attaches the document only when the calculator is not yet ready.
        if (!mCalculator.isReady()) {
            mCalculator.setStructureDoc(mRender.getStructureDocWrapper());
        }

        return mCalculator.getAllContents(mRender.getRowCount(), mSelectionInfo, true);
    }

    public boolean getFrontReflowPos(CxFlowPosition dest) {
        // The start position is copied even when the lookup fails, so dest then gets a freshly
        // constructed position and the false result is the only sign of failure.
        boolean ret = getSelectionPos();

        mSelectedStartPos.copyTo(dest);

        return ret;
    }

    /**
     * Both ends come from one calculator call using the current handle positions, so the front and
     * tail getters each redo the whole lookup.
     */
    private boolean getSelectionPos() {
        mSelectedStartPos = new CxFlowPosition();
        mSelectedEndPos = new CxFlowPosition();
        if (!mCalculator.getSelectionPos(getFrontHandlePos(), getTailHandlePos(), mSelectedStartPos, mSelectedEndPos)) {
            ReaderLog.e(tag, "getSelectionPos failed");

            return false;
        }

        return true;
    }

    public boolean getTailReflowPos(CxFlowPosition dest) {
        boolean ret = getSelectionPos();

        mSelectedEndPos.copyTo(dest);

        return ret;
    }
}
