package com.galvovex.apabikit.domain.readingdata;

import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;

import java.util.ArrayList;

/**
 * Source and receiver of the reading data that ReadingDataManager writes into and reads from a
 * document: it hands out every item for saving and takes each item back as it is loaded.
 */
public interface ReadingDataSerializer {
	ArrayList<Highlight> getAllHighlights();

	ArrayList<DeleteLine> getAllDeletelines();

	ArrayList<UnderLine> getAllUnderlines();

	ArrayList<Bookmark> getAllBookmarks();

	ArrayList<Note> getAllNotes();

	void onSavePreparationOK4Highlights();

	void onSavePreparationOK4DeleteLines();

	void onSavePreparationOK4UnderLines();

	void onSavePreparationOK4Bookmarks();

	void onSavePreparationOK4Notes();

	void onStartSaving();

	void onSaveFinished(boolean success);

	void onStartLoading();

	void onLoadFinished(boolean success);

	void onHighlightLoaded(Highlight highlight);

	void onDeletelineLoaded(DeleteLine deleteLine);

	void onUnderlineLoaded(UnderLine underLine);

	void onBookmarkLoaded(Bookmark bookmark);

	void onNoteLoaded(Note note);
}
