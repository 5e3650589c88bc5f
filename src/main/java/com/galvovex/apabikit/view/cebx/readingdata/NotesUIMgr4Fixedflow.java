/*
 * Places and finds notes on a fixed-layout page for the NotesUIMgr base, with the FixedflowRender
 * supplying the current page number and document. Notes are fetched per page from the DataAccessor
 * singleton. A new note takes its position from the top-left of the text selection's top row. It
 * also gets a flow position when the document has a non-empty structure doc.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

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

public class NotesUIMgr4Fixedflow extends NotesUIMgr implements NoteCalculator {

	private FixedflowRender mFixedflowRender = null;

	public NotesUIMgr4Fixedflow(FixedflowRender render) {
		// The base class is given this object as its NoteCalculator before the render is stored.
		super.initialize(this);

		mFixedflowRender = render;
	}

	@Override
	public Note hit(int x, int y, PageView coordConverter) {
		NoteUI noteUI = super.getNoteUI();
		if (null == noteUI)
			return null;

		// Notes are tested in list order against their client position from the PageView, and the
		// first one the NoteUI deems near is returned.
		ArrayList<Note> notes = DataAccessor.getInstance().getNotes(mFixedflowRender.getCurPageNo());
		for (Note e : notes) {
			Point notePos = coordConverter.logicToClient(e.mPos);

			if (noteUI.isNear(x, y, notePos))
				return e;
		}
		return null;
	}

	@Override
	public boolean getNotePosition(Note note, FloatPoint dest) {
		if (dest == null || note == null || note.mPos == null)
			return false;
		dest.x = note.mPos.x;
		dest.y = note.mPos.y;
		return true;
	}

	/**
	 * Returns false without touching the note when nothing is selected. Once the fixed position is
	 * set, the result stays true even if only the flow position fails. resultInfo, if given,
	 * records which of the two positions were set.
	 */
	public boolean fillNotePos(TextSelectorForFixedflow textSelector, Note note, DataConversionInfo resultInfo) {
		if (textSelector == null || note == null)
			return false;

		if (!textSelector.haveSelected())
			return false;

		FloatPoint pos = new FloatPoint();
		boolean b1 = calNotePosition(textSelector, pos);
		if (!b1) {
			if (resultInfo != null)
				resultInfo.setBothInvalid();
			return false;
		}

		CEBXStructureDocWrapper structureDoc = mFixedflowRender.getDocWrapper().GetStructureDoc();
		if (structureDoc == null || structureDoc.IsEmpty()) {
			boolean b2 = note.setFixedPos(mFixedflowRender.getCurPageNo(), pos.x, pos.y);
			if (resultInfo != null)
				resultInfo.set(b2, false);
			return b2;
		}

		boolean b3 = note.setPosByFixedPos(mFixedflowRender.getCurPageNo(), pos.x, pos.y, structureDoc);
		if (!b3) {
			if (resultInfo != null)
				resultInfo.setOnlyFixedflowInfoOK();
		} else {
			if (resultInfo != null)
				resultInfo.setBothOK();
		}

		return true;
	}

	/**
	 * Uses the left and top of the selection's top row bound; dest is untouched when no bound is
	 * available.
	 */
	private boolean calNotePosition(TextSelectorForFixedflow textSelector, FloatPoint dest) {
		if (textSelector.haveSelected()) {
			CommonRect rect = new CommonRect();
			if (textSelector.getTopRowBound(rect)) {
				dest.x = rect.left;
				dest.y = rect.top;
				return true;
			}
		}

		return false;
	}

	@Override
	protected ArrayList<Note> getCurNotes() {
		int curPageNo = mFixedflowRender.getCurPageNo();
		return DataAccessor.getInstance().getNotes(curPageNo);
	}
}
