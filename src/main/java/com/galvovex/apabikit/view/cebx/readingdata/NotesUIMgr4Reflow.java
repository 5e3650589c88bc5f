/*
 * Places and finds notes in reflowed text for the NotesUIMgr base, with the ReflowRender supplying
 * the laid-out range and the structure doc. Notes for the current screen are those whose flow
 * positions fall between the render result's start and end, end excluded. A note's screen point is
 * the top-left of the first rectangle covering its element. A new note takes its flow position
 * from the front of the text selection, and its page and fixed point from mapping that position
 * back to the fixed layout.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import android.graphics.Point;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.readingdata.NotesUIMgr;
import com.galvovex.apabikit.readingdata.ReflowCalculator;
import com.galvovex.apabikit.readingdata.ui.NoteCalculator;
import com.galvovex.apabikit.readingdata.ui.NoteUI;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.ReflowRender;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class NotesUIMgr4Reflow extends NotesUIMgr implements NoteCalculator {

	private ReflowRender mReflowRender = null;

	public NotesUIMgr4Reflow(ReflowRender render) {
		initialize(this);

		mReflowRender = render;
	}

	@Override
	public Note hit(int x, int y, PageView coordConverter) {
		NoteUI noteUI = super.getNoteUI();
		if (noteUI == null)
			return null;

		CxFlowRenderResult curLayoutPos = new CxFlowRenderResult();
		// Without a render result there is no range to query, so nothing can be hit.
		if (!mReflowRender.getBriefResultOfRender(curLayoutPos)) {
			ReaderLog.e("NotesUIMgr4Reflow", "program error");
			return null;
		}

		boolean endIsExclusive = true;
		ArrayList<Note> notes = DataAccessor.getInstance().getNotes(curLayoutPos.posstart, curLayoutPos.posend, endIsExclusive);
		Point notePos;
		FloatPoint noteReflowPos = new FloatPoint();
		for (Note e : notes) {
			boolean b = getNotePosition(e, noteReflowPos);
			if (!b)
				continue;

			// The reflow point is converted to client coordinates before the NoteUI distance test,
			// just as in hit for fixed pages.
			notePos = coordConverter.logicToClient(noteReflowPos);
			if (noteUI.isNear(x, y, notePos))
				return e;
		}
		return null;
	}

	@Override
	public boolean getNotePosition(Note note, FloatPoint dest) {
		boolean ret = false;
		Note e = note;

		// The range spans exactly one element: from elemIndex up to, but not including, elemIndex
		// + 1 in the same paragraph.
		CxFlowPosition start = new CxFlowPosition();
		CxFlowPosition end = new CxFlowPosition();

		start.paraIndex = e.paraIndex;
		start.elemIndex = e.elemIndex;
		end.paraIndex = e.paraIndex;
		end.elemIndex  = e.elemIndex + 1;

		ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());
		// If the calculator is not ready or yields no rectangles, dest is left as it was and false
		// is returned.
		if (calculator.isReady()) {
			ArrayList<CommonRect> rects = calculator.getCapsulatedTextRects(start, end);
			if (rects != null && !rects.isEmpty()) {
				ret = true;
				CommonRect rect = rects.get(0);
				dest.x = rect.left;
				dest.y = rect.top;
			}
		}
		return ret;
	}

	public boolean fillNotePos(CEBXDocWrapper docWrapper, TextSelectorForReflow textSelector, Note note)
	{
		boolean result = false;
		// The whole lookup runs under FixedTypePageView4Animation.RENDER_LOCK, so it does not
		// interleave with other holders of that lock.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			if (mReflowRender != null && textSelector != null && note != null) {
				if (textSelector.haveSelected()) {
					CxFlowPosition frontPos = new CxFlowPosition();
					if (textSelector.getFrontReflowPos(frontPos)) {
						CxGRefElemPos grefElemPos = new CxGRefElemPos();
						int pageNo = (int) mReflowRender.getStructureDocWrapper().GetFixedPosition(frontPos, grefElemPos);
						// Only a positive page number counts as a mapping. Once it passes, the
						// note's page and flow indexes are written even if the fixed point below
						// cannot be computed, in which case the method still returns false.
						if (pageNo > 0) {
							note.pageNum = pageNo;
							note.paraIndex = frontPos.paraIndex;
							note.elemIndex = frontPos.elemIndex;
							FloatPoint dest = new FloatPoint();
							if (FixedCalculator.calculateFixedPos(docWrapper.GetPage(pageNo), grefElemPos, dest)) {
								note.mPos.x = dest.x;
								note.mPos.y = dest.y;
								result = true;
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	protected ArrayList<Note> getCurNotes() {
		CxFlowRenderResult renderResult = new CxFlowRenderResult();
		// Returns null, not an empty list, when the render result is unavailable.
		if (!mReflowRender.getBriefResultOfRender(renderResult))
			return null;

		boolean endIsExclusive = true;
		ArrayList<Note> notes = DataAccessor.getInstance().getNotes(renderResult.posstart, renderResult.posend, endIsExclusive);
		return notes;
	}
}
