/*
 * Draws and manages notes for a page. Subclasses provide the current page's notes and hit testing,
 * and this class owns the NoteUI that renders them. Creating, deleting, storing and updating notes
 * all go through the DataAccessor singleton. initialize must be called before draw, because draw
 * uses mNoteUI without a null check.
 */
package com.galvovex.apabikit.readingdata;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.ui.NoteCalculator;
import com.galvovex.apabikit.readingdata.ui.NoteUI;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

public abstract class NotesUIMgr{
	private NoteUI mNoteUI = null;
	
	public void initialize(NoteCalculator pNoteCalculator){
		mNoteUI = new NoteUI(pNoteCalculator);
	}

	public boolean isNoteIconNeeded() {
		// An icon is needed only when notes exist in the data store, initialize has run, and the
		// bitmap is not loaded yet.
		return (DataAccessor.getInstance().getCountOfNotes() != 0) && (mNoteUI != null) && !mNoteUI.isBitmapLoaded();
	}
	
	/**
	 * Returns false if initialize has not been called yet.
	 */
	public boolean setNoteIcon(Resources pResources, int pResId) {
		return (mNoteUI == null) ? false : mNoteUI.setBitmap(pResources, pResId);
	}
	  
	public void draw(Canvas canvas, PageView coordinateConverter) {
		// The notes are fetched again on every draw, so the UI always shows the subclass's current
		// list.
		mNoteUI.setNotes(getCurNotes());
		mNoteUI.draw(canvas, coordinateConverter);
	}
	
	public abstract Note hit(int x, int y, PageView coordinateConverter);
	
	public Note createNote(String author) {
		// The new note is only built here; it reaches the database only through storeNote.
		Note ret = ReadingDataObjectCreator.getInstance().createNote(true);
		ret.author = author;
		return ret;
	}
	
	public boolean deleteNote(Note note) {
		return DataAccessor.getInstance().delete(note);
	}
	
	public boolean storeNote(Note pNote) {
		return DataAccessor.getInstance().storeToDb(pNote);
	}
	
	public boolean updateNote (Note pNote) {
		return DataAccessor.getInstance().updateNote(pNote);
	}

	protected NoteUI getNoteUI(){
		return mNoteUI;
	}
	
	protected abstract ArrayList<Note> getCurNotes();
}
