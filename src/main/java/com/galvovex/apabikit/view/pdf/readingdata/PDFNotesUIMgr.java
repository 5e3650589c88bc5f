/*
 * Shows notes on fixed-layout pages, finds the note under a tap, and turns the current text
 * selection into a note position. The constructor registers this object as the base manager's note
 * calculator and keeps the render, which supplies the current page number and the document
 * wrapper. The hit test and the current-note list both read the current page's notes from the
 * DataAccessor singleton. When a note is placed, the selection's top-left corner becomes a fixed
 * page position, which is also mapped into the structure document when one exists.
 */
package com.galvovex.apabikit.view.pdf.readingdata;

import android.graphics.Point;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.NotesUIMgr;
import com.galvovex.apabikit.readingdata.defs.DataConversionInfo;
import com.galvovex.apabikit.readingdata.ui.NoteCalculator;
import com.galvovex.apabikit.readingdata.ui.NoteUI;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/* 描述：	笔记管理界面类，能够将笔记显示上去并响应用户操作, 实现PDF
 */
public class PDFNotesUIMgr extends NotesUIMgr implements NoteCalculator {
	private FixedflowRender		mFixedflowRender = null;

	public PDFNotesUIMgr(FixedflowRender fixedflowRender) {
		super();
		initialize(this);
		mFixedflowRender = fixedflowRender;
	}

	/* 描述：回调函数 - 计算笔记的显示位置
	 * @param	note			<input> 笔记对象指针，表明要计算哪个笔记对象的显示位置
	 * @param	outPos			<output> 输出结果用
	 * @return	false			失败
	 * @return	true			成功
	 */
	@Override
	public boolean getNotePosition(Note note, FloatPoint outPos) {
		boolean ret = false;

		// The position is the note's stored logical position, copied unchanged. The call fails if
		// the output, the note or its position is null.
		if ((outPos != null) && (note != null) && (note.mPos != null)) {
			outPos.x = note.mPos.x;
			outPos.y = note.mPos.y;

			ret = true;
		}

		return ret;
	}

	/* 描述：PageView的原型函数 - 点击位置，看看是否命中笔记
	 * @param	x				<input> - 要测试的点坐标
	 * @param	y				<input>
	 * @param	curCoordinate	<input> - PageView类的实例
	 * @return	NULL			未命中笔记
	 * @return					命中了笔记的笔记指针
	 */
	@Override
	public Note hit(int x, int y, PageView curCoordinate) {
		NoteUI noteUI = getNoteUI();

		if (noteUI != null) {
			int pageNo = mFixedflowRender.getCurPageNo();
			ArrayList<Note> notes = DataAccessor.getInstance().getNotes(pageNo);
			// Each stored position is converted with logicToClient because the tap is in client
			// coordinates. The first note in list order that lies near the tap wins.
			for (Note note : notes) {
				Point pos = curCoordinate.logicToClient(note.mPos);
				if (noteUI.isNear(x, y, pos)) {
					return note;
				}
			} // end for
		} // end if

		return null;
	}

	@Override
	protected ArrayList<Note> getCurNotes() {
		final int pageNo = mFixedflowRender.getCurPageNo();
		return DataAccessor.getInstance().getNotes(pageNo);
	}

	/* 描述：根据当前选择范内填充Note的位置字段，用以添加或编辑笔记
	 * @param	txtSelector：PDFTextSelector类指针
	 * @param	dstNote：目标Note对象
	 * @param	outInfo: 是否成功设置位置信息的结果描述，可以为NULL
	 * @return	false	失败
	 * @return	true	成功
	 */
	public boolean fillNotePos(PDFTextSelector txtSelector, Note dstNote, DataConversionInfo outInfo) {
		if (txtSelector == null || dstNote == null) {
			return false;
		}

		if (!txtSelector.haveSelected()) {
			return false;
		}

		boolean bRet = false;
		FloatPoint notePos = new FloatPoint();
		// If no anchor can be taken from the selection, outInfo marks both the fixed and structure
		// positions invalid.
		if (!calNotePosition(txtSelector, notePos)) {
			if (outInfo != null) {
				outInfo.setBothInvalid();
			}
			return false;
		}

		CEBXStructureDocWrapper structureDoc = mFixedflowRender.getDocWrapper().GetStructureDoc();
		// With no structure document, only the fixed page position is set. outInfo then reports
		// the fixed result and a failed structure result.
		if (structureDoc == null || structureDoc.IsEmpty()) {
			bRet = dstNote.setFixedPos(mFixedflowRender.getCurPageNo(), notePos.x, notePos.y);
			if (outInfo != null) {
				outInfo.set(bRet, false);
			}
			return bRet;
		} else {
			bRet = dstNote.setPosByFixedPos(mFixedflowRender.getCurPageNo(), notePos.x, notePos.y, structureDoc);
			// The method returns true even when this mapping fails. That failure shows only
			// through outInfo, as fixed-only success.
			if (!bRet) {
				if (outInfo != null) {
					outInfo.setOnlyFixedflowInfoOK();
				}
			} else {
				if (outInfo != null) {
					outInfo.setBothOK();
				}
			}
		}

		return true;
	}

    /* 描述：根据当前选文范围计算原始文档中的坐标位置（对应高亮、笔记、划线等）
     * @param	notePos：[OUT]存储计算出来的坐标位置的对象
	 * @return	false	失败
	 * @return	true	成功
     */
	private boolean calNotePosition(PDFTextSelector txtSelector, FloatPoint notePos) {
        if (!txtSelector.haveSelected()) {
            return false;
        }

		CommonRect topRowRect = new CommonRect();
        boolean bGetPosResult = txtSelector.getTopRowBound(topRowRect);
		if (!bGetPosResult) {
			return false;
		}

        // The anchor is the top-left corner of the first selected row. For example, a row rect
        // with left 72 and top 100 gives the note position (72, 100).
        float x = topRowRect.left;
        float y = topRowRect.top;

        notePos.x = x;
        notePos.y = y;

        return true;
    }
}
