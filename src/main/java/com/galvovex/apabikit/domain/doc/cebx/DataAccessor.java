/*
 * Keeps the reading annotations (highlights, underlines, deletelines, notes and bookmarks) of the
 * open CEBX document in memory, behind one shared instance created on first use. Callers add,
 * query, edit and delete items, and most of these mutators set a dirty flag. saveToFile passes the
 * store to a ReadingDataManager only when a flag is set; otherwise it just empties the lists. As a
 * ReadingDataSerializer it gives the manager the live lists and receives its callbacks: loaded
 * items are appended, save preparation clears lists, and start/finish calls toggle mWorkDone under
 * the instance lock. Highlight, underline and deleteline queries return copies, while note queries
 * return the stored objects.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Color;

import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.RefContent;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.readingdata.ReadingDataManager;
import com.galvovex.apabikit.domain.readingdata.ReadingDataSerializer;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 用户数据的相关操作对外接口，包括增加、查询、删除、更新、保存以及从文件加载数据。
 * DataAccessor采用单例模式
 */
public class DataAccessor implements ReadingDataSerializer {

	/**
	 * Log tag passed to ReaderLog for every error message in this class.
	 */
	private static final String tag="DataAccessor";
	/**
	 * Created lazily by getInstance and never reset, so stored data outlives a document until
	 * loadFromFile or saveToFile clears the lists.
	 */
	private static DataAccessor mInstance = null;
	private ArrayList<Highlight> mHighlightsList = new ArrayList<Highlight>();
	private ArrayList<UnderLine> mUnderlinesList = new ArrayList<UnderLine>();
	private ArrayList<DeleteLine> mDeletelinesList = new ArrayList<DeleteLine>();
	private ArrayList<Note> mNotesList = new ArrayList<Note>();
	private ArrayList<Bookmark> mBookmarks = new ArrayList<Bookmark>();
	/**
	 * False while the manager is saving or loading, set between the on*Start and on*Finished
	 * callbacks; read through the synchronized isWorkDone.
	 */
	private boolean mWorkDone = true;
	/**
	 * This flag and the three below are ORed by isNeedSaving; only clearFlags, called from
	 * loadFromFile, resets them, so they stay set after a save.
	 */
	private boolean mNewItemAdded = false;
	private boolean mOldItemEdited = false;
	private boolean mItemDeleted = false;
	private boolean mBookmarkChanged=false;
	
	/**
	 * Private so that getInstance is the only way to get an instance.
	 */
	private DataAccessor() {
		
	}

	/**
	 * Not synchronized; the first call creates the instance and later calls return the same
	 * object.
	 */
	public static DataAccessor getInstance() {
		if (mInstance == null) {
			mInstance = new DataAccessor();
		}
		return mInstance;
	}

	/**
	 * 当阅读数据的版式位置已知时向数据库添加高亮并且自动填写高亮的流式位置 <br>
	 * 
	 * @param hl
	 * @param srcStartPos
	 *            被高亮区域的起始位置
	 * @param srcEndPos
	 *            被高亮区域的结束位置
	 * @param cebxReflowWrapper
	 *            CEBX版式文档流式容器
	 * @return 操作结果
	 */
	public boolean putHighlightWhenFixedInfoKnown(Highlight hl,
			CxGRefElemPos srcStartPos, CxGRefElemPos srcEndPos,
			CEBXStructureDocWrapper cebxReflowWrapper) {
		// Both ends get their flow positions filled from the given fixed positions, then the
		// highlight is stored without checking the fill; the result is storeToDb's.
		RefPos startPos = hl.getStartRefPos();
		startPos.fillReflowPos(srcStartPos, cebxReflowWrapper);

		RefPos endPos = hl.getEndRefPos();
		endPos.fillReflowPos(srcEndPos, cebxReflowWrapper);

		return storeToDb(hl);
	}

	/**
	 * 当阅读数据的流式位置已知时向数据库添加高亮并且自动填写高亮的版式位置 <br>
	 * 
	 * @param hl
	 * @param structureDoc
	 *            CEBX结构化文档
	 * @param docWrapper
	 *            CEBX文档
	 * @return 操作结果
	 */
	public boolean putHighlightWhenReflowInfoKnown(Highlight hl,
			CEBXStructureDocWrapper structureDoc, CEBXDocWrapper docWrapper) {
		// Stays false unless both ends are filled; the end is only tried after the start succeeds,
		// so a failed start leaves the end untouched and nothing is stored.
		boolean result = false;
		RefPos startPos = hl.getStartRefPos();
		{
			if(startPos.fillFixedPos(structureDoc, docWrapper)){
				RefPos endPos = hl.getEndRefPos();
				if(endPos.fillFixedPos(structureDoc, docWrapper)){
					result = storeToDb(hl);
				}
			}
		}

		return result;
	}

	/**
	 * 添加高亮对象到DataAccessor中
	 * 
	 * @param highlight
	 */
	public boolean storeToDb(Highlight highlight) {
		// The flag is set before the add, and ArrayList.add always returns true; adding the same
		// object twice stores it twice.
		mNewItemAdded = true;
		return mHighlightsList.add(highlight);
	}

	/**
	 * 添加下划线对象到DataAccessor中
	 * 
	 * @param underLine
	 */
	public boolean storeToDb(UnderLine underLine) {
		mNewItemAdded = true;
		return mUnderlinesList.add(underLine);
	}

	/**
	 * 添加删除线对象到DataAccessor中
	 * 
	 * @param deleteLine
	 */
	public boolean storeToDb(DeleteLine deleteLine) {
		mNewItemAdded = true;
		return mDeletelinesList.add(deleteLine);
	}

	/**
	 * 添加笔记对象到DataAccessor中
	 * 
	 * @param note
	 */
	public boolean storeToDb(Note note) {
		mNewItemAdded = true;
		return mNotesList.add(note);
	}

	/**
	 * Inclusive on both ends: a segment spanning pages 3 to 5 matches pages 3, 4 and 5.
	 */
	private boolean containPage(RefContent refContent, int pageNo) {
		return refContent.segRef.getStartPageNo() <= pageNo
				&& pageNo <= refContent.segRef.getEndPageNo();
	}

	/**
	 * 获取包含指定页的高亮对象容器
	 * @param page 页码
	 * @param doIntersection	注意！！！现在没有该功能，该功能必须在取得高亮位置区域容器之后自行计算。
	 * @return
	 */
	public ArrayList<Highlight> getHighlights(int page,
			boolean doIntersection) {

		// doIntersection is ignored in this overload; whole items are returned.
		ArrayList<Highlight> ret = new ArrayList<Highlight>();
		for (Highlight e : mHighlightsList) {
			// 跳过版式位置无效的数据
			if (!e.isValidFixedflowInfo()) {
				continue;
			}
			
			if (containPage(e.refContent, page)) {
				// A missing ID is only logged; the item is still returned.
				if (e.getID() == -1) {
					ReaderLog.e(tag, "id not set");
				}
				// A fresh copy is returned, so changes by the caller don't reach the stored item;
				// edits must go through the update methods by ID.
				Highlight tmp = ReadingDataObjectCreator.getInstance()
						.createHighlight(false);
				e.copyWhollyTo(tmp);
				ret.add(tmp);
			}
		}
		return ret;
	}

	/**
	 * 获取包含指定页的下划线对象容器
	 * @param page 页码
	 * @param doIntersection	注意！！！现在没有该功能，该功能必须在取得高亮位置区域容器之后自行计算。
	 * @return
	 */
	public ArrayList<UnderLine> getUnderlines(int page,
			boolean doIntersection) {

		ArrayList<UnderLine> ret = new ArrayList<UnderLine>();
		for (UnderLine e : mUnderlinesList) {
			// 跳过版式位置无效的数据
			if (!e.isValidFixedflowInfo()) {
				continue;
			}
			
			if (containPage(e.getRefContent(), page)) {
				UnderLine tmp = ReadingDataObjectCreator.getInstance()
						.createUnderline(false);
				e.copyWhollyTo(tmp);
				ret.add(tmp);
			}
		}
		return ret;
	}

	/**
	 * 获取包含指定页的删除线对象容器
	 * @param page 页码
	 * @param doIntersection	注意！！！现在没有该功能，该功能必须在取得高亮位置区域容器之后自行计算。
	 * @return
	 */
	public ArrayList<DeleteLine> getDeletelines(int page,
			boolean doIntersection) {

		ArrayList<DeleteLine> ret = new ArrayList<DeleteLine>();
		for (DeleteLine e : mDeletelinesList) {
			// 跳过版式位置无效的数据
			if (!e.isValidFixedflowInfo()) {
				continue;
			}
			
			if (containPage(e.getRefContent(), page)) {
				DeleteLine tmp = ReadingDataObjectCreator.getInstance()
						.createDeleteline(false);
				e.copyWhollyTo(tmp);
				ret.add(tmp);
			}
		}
		return ret;
	}

	/**
	 * 获取指定页的笔记对象容器
	 * @return
	 */
	public ArrayList<Note> getNotes(int page) {

		ArrayList<Note> ret = new ArrayList<Note>();
		for (Note e : mNotesList) {
			// Matches only an exact pageNum, with no validity check, and returns the stored notes
			// themselves, so changing them alters the store without setting any dirty flag.
			if (e.pageNum==page) {
				ret.add(e);
			}
		}
		return ret;
	}

	/**
	 * 获取指定版式位置范围内的高亮对象容器
	 * 
	 * @param start
	 * @param end
	 * @param doIntersection
	 *            若为true，则返回的高亮数据会用和当前CxFlowPosition的交集替换高亮自身的起始结束位置
	 * @return
	 */
	public ArrayList<Highlight> getHighlights(CxFlowPosition start,
			CxFlowPosition end, boolean doIntersection) {

		// A document-end position is replaced by the largest possible position, so items that
		// reach the end of the document still intersect the range.
		CxFlowPosition position = correctReflowPos(end);

		ArrayList<Highlight> ret = new ArrayList<Highlight>();
		// Output parameters: getIntersected writes the clipped range of each matching item into
		// them, and they are reused for the next item.
		CxFlowPosition destStart = new CxFlowPosition();
		CxFlowPosition destEnd = new CxFlowPosition();
		for (Highlight e : mHighlightsList) {
			if (e.getIntersected(start, position, destStart,
					destEnd)) {
				if (e.getID() == -1) {
					ReaderLog.e(tag, "id not set , reflow get");
				}
				Highlight tmp = ReadingDataObjectCreator.getInstance()
						.createHighlight(false);
				e.copyWhollyTo(tmp);
				ret.add(tmp);

				// When true, the copy's ends become the clipped range; a highlight running past
				// the queried end comes back ending at that end.
				if (doIntersection) {					
					tmp.getStartRefPos().setReflowPos(destStart);
					tmp.getEndRefPos().setReflowPos(destEnd);
				}
			}
		}
		return ret;
	}

	/**
	 * 获取指定版式位置范围内的下划线对象容器
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public ArrayList<UnderLine> getUnderlines(CxFlowPosition start,
			CxFlowPosition end, boolean doIntersection) {

		// Same document-end correction as in getHighlights, so underlines that reach the document
		// end still match.
		CxFlowPosition position = correctReflowPos(end);
		
		ArrayList<UnderLine> ret = new ArrayList<UnderLine>();
		CxFlowPosition destStart = new CxFlowPosition();
		CxFlowPosition destEnd = new CxFlowPosition();
		for (UnderLine e : mUnderlinesList) {
			if (e.getIntersected(start, position, destStart,
					destEnd)) {
				if (e.getID() == -1) {
					ReaderLog.e(tag, "id not set , reflow get");
				}
				UnderLine tmp = ReadingDataObjectCreator.getInstance()
						.createUnderline(false);
				e.copyWhollyTo(tmp);
				ret.add(tmp);

				if (doIntersection) {
					tmp.getStartRefPos().setReflowPos(destStart);
					tmp.getEndRefPos().setReflowPos(destEnd);
				}
			}
		}
		return ret;
	}

	/**
	 * 获取指定版式位置范围内的删除线对象容器
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public ArrayList<DeleteLine> getDeletelines(CxFlowPosition start,
			CxFlowPosition end, boolean doIntersection) {

		// Same document-end correction as in getHighlights, so deletelines that reach the document
		// end still match.
		CxFlowPosition position = correctReflowPos(end);

		ArrayList<DeleteLine> ret = new ArrayList<DeleteLine>();
		CxFlowPosition destStart = new CxFlowPosition();
		CxFlowPosition destEnd = new CxFlowPosition();

		for (DeleteLine e : mDeletelinesList) {
			if (e.getIntersected(start, position, destStart,
					destEnd)) {
				if (e.getID() == -1) {
					ReaderLog.e(tag, "id not set , reflow get");
				}
				DeleteLine tmp = ReadingDataObjectCreator.getInstance()
						.createDeleteline(false);
				e.copyWhollyTo(tmp);
				ret.add(tmp);

				if (doIntersection) {				
					tmp.getStartRefPos().setReflowPos(destStart);
					tmp.getEndRefPos().setReflowPos(destEnd);
				}
			}
		}
		return ret;
	}

	/**
	 * 获取指定版式位置范围内的笔记容器
	 * 
	 * @param posstart
	 * @param posend
	 * @param useOpenInterval
	 *            设置区间的exclusive标志
	 * @return
	 */
	public ArrayList<Note> getNotes(CxFlowPosition posstart,
			CxFlowPosition posend, boolean useOpenInterval) {

		// Notes must be contained in the range, not merely intersect it; useOpenInterval is passed
		// on to choose exclusive bounds.
		CxFlowPosition position = correctReflowPos(posend);

		ArrayList<Note> ret = new ArrayList<Note>();
		for (Note e : mNotesList) {
			if (e
					.isContainedBy(posstart, position,
							useOpenInterval)) {
				ret.add(e);
			}
		}
		return ret;
	}

	/**
	 * 删除全部的笔记对象
	 */
	public void deleteAllNotes() {
		// The flag is set only when something was removed, so clearing an empty list doesn't
		// trigger a save.
		if (!mNotesList.isEmpty()) {
			mNotesList.clear();
			mItemDeleted = true;
		}
	}

	/**
	 * 删除全部的高亮对象
	 */
	public void deleteAllHighlights() {
		if (!mHighlightsList.isEmpty()) {
			mHighlightsList.clear();
			mItemDeleted = true;
		}
	}

	/**
	 * 删除全部的删除线对象
	 */
	public void deleteAllDeletelines() {
		if (!mDeletelinesList.isEmpty()) {
			mDeletelinesList.clear();
			mItemDeleted = true;
		}
	}

	/**
	 * 删除所有下划线对象
	 */
	public void clearAllUnderlines() {
		if (!mUnderlinesList.isEmpty()) {
			mUnderlinesList.clear();
			mItemDeleted = true;
		}
	}

	/**
	 * 从DataAccessor删除一条删除线对象
	 * 
	 * @param deleteLine
	 * @return 因为删除而改变了存储数据的状态时返回true
	 */
	public boolean delete(DeleteLine deleteLine) {
		// Null returns false and leaves the flags unchanged.
		if (deleteLine == null){
			return false;
		}

		if (deleteLine.getID() == -1) {
			ReaderLog.e(tag, "the object to delete is with ID -1");
		}

		// The flag is set before the removal and even when the object isn't in the list; remove
		// matches by equals and drops only the first match.
		mItemDeleted = true;
		return mDeletelinesList.remove(deleteLine);
	}

	/**
	 * 从DataAccessor删除一条下划线对象
	 * 
	 * @param underLine
	 * @return 因为删除而改变了存储数据的状态时返回true
	 */
	public boolean delete(UnderLine underLine) {
		if (underLine == null){
			return false;
		}
		
		if (underLine.getID() == -1) {
			ReaderLog.e(tag, "the object to delete is with ID -1");
		}

		// As with deletelines, the flag is set even when nothing matches the given underline.
		mItemDeleted = true;
		return mUnderlinesList.remove(underLine);
	}

	/**
	 * 从DataAccessor删除一条高亮对象
	 * 
	 * @param highlight
	 * @return 因为删除而改变了存储数据的状态时返回true
	 */
	public boolean delete(Highlight highlight) {
		if (highlight == null){
			return false;
		}
		
		if (highlight.getID() == -1) {
			ReaderLog.e(tag, "the object to delete is with ID -1");
		}

		// As with deletelines, the flag is set even when nothing matches the given highlight.
		mItemDeleted = true;
		return mHighlightsList.remove(highlight);
	}

	/**
	 * 从DataAccessor删除一条笔记对象
	 * 
	 * @param note
	 * @return 因为删除而改变了存储数据的状态时返回true
	 */
	public boolean delete(Note note) {
		if (note == null){
			return false;
		}
		
		if (note.getID() == -1) {
			ReaderLog.e(tag, "the object to delete is with ID -1");
		}

		// As with deletelines, the flag is set even when nothing matches the given note.
		mItemDeleted = true;
		return mNotesList.remove(note);
	}

	/**
	 * 将DataAccessor中暂存的数据保存到文件里
	 */
	public boolean saveToFile(CEBXDocWrapper docWrapper) {
		boolean result = false;
		// Nothing changed: the lists are emptied and true is returned without writing anything.
		if (!isNeedSaving()) {
			clearData();
			return true;
		}

		ReadingDataManager tool = new ReadingDataManager();
		// The manager reads the lists through the getAll* methods and empties them through the
		// onSavePreparationOK4* callbacks; the flags are not reset here.
		result = tool.save(docWrapper, this);		

		return result;
	}

	/**
	 * 从文件中读取数据并加载到DataAccessor中
	 */
	public boolean loadFromFile(CEBXDocWrapper docWrapper) {
		// Clears lists and flags first, so loaded items aren't appended to stale ones and freshly
		// loaded data doesn't count as changed.
		clearData();
		clearFlags();
		ReadingDataManager tool = new ReadingDataManager();		
		return tool.load(docWrapper, this);
	}

	@Override
	public ArrayList<DeleteLine> getAllDeletelines() {
		// Returns the live list, not a copy; the getAll* methods all do this.
		return mDeletelinesList;
	}

	@Override
	public ArrayList<Highlight> getAllHighlights() {
		return mHighlightsList;
	}

	@Override
	public ArrayList<UnderLine> getAllUnderlines() {
		return mUnderlinesList;
	}

	@Override
	public ArrayList<Note> getAllNotes() {
		return mNotesList;
	}

	@Override
	public void onDeletelineLoaded(DeleteLine deleteLine) {
		// The load callbacks append items without setting any dirty flag.
		mDeletelinesList.add(deleteLine);
	}

	@Override
	public void onUnderlineLoaded(UnderLine underLine) {
		mUnderlinesList.add(underLine);
	}

	@Override
	public void onHighlightLoaded(Highlight highlight) {
		mHighlightsList.add(highlight);
	}

	@Override
	public void onNoteLoaded(Note note) {
		mNotesList.add(note);
	}

	@Override
	public void onSavePreparationOK4Notes() {
		// Clearing during save preparation doesn't set mItemDeleted; the other
		// onSavePreparationOK4* callbacks behave the same way.
		mNotesList.clear();
	}

	@Override
	public void onSavePreparationOK4DeleteLines() {
		mDeletelinesList.clear();
	}

	@Override
	public void onSavePreparationOK4Highlights() {
		mHighlightsList.clear();
	}

	@Override
	public void onSavePreparationOK4UnderLines() {
		mUnderlinesList.clear();
	}

	/**
	 * Synchronized like the callbacks, so a thread polling this sees the value they set.
	 */
	public synchronized boolean isWorkDone() {
		return mWorkDone;
	}

	@Override
	public synchronized void onStartSaving() {
		mWorkDone = false;

	}

	@Override
	public synchronized void onSaveFinished(boolean success) {
		if (!success) {
			ReaderLog.e(tag, "failed to save reading data to file!");
		}

		mWorkDone = true;
		
	}

	@Override
	public synchronized void onStartLoading() {
		// Clears bookmarks, deletelines, highlights and underlines but not notes; notes are
		// emptied by clearData when loading goes through loadFromFile.
		mWorkDone = false;
		mBookmarks.clear();
		mDeletelinesList.clear();
		mHighlightsList.clear();
		mUnderlinesList.clear();
	}

	@Override
	public synchronized void onLoadFinished(boolean success) {
		if (!success) {
			ReaderLog.e(tag, "failed to load reading data from file!");
		}

		mWorkDone = true;
		
	}

	/**
	 * Updates the first item with the given ID; width changes set no dirty flag, so they alone
	 * don't make saveToFile write.
	 */
	public boolean updateDeletelineWidth(int id, float widthInLogic) {
		for (DeleteLine e : mDeletelinesList) {
			if (e.getID() == id) {
				e.setWidth(widthInLogic);
				return true;
			}
		}

		return false;
	}

	public boolean updateUnderlineWidth(int id, float widthInLogic) {
		for (UnderLine e : mUnderlinesList) {
			if (e.getID() == id) {
				e.setWidth(widthInLogic);
				return true;
			}
		}

		return false;
	}

	/**
	 * change the deleteline 's color with id refered to
	 * 
	 * @param id
	 * @param color
	 * @return	false if the deleteline is not found.
	 */
	public boolean updateDeletelineColor(int id, int color) {
		for (DeleteLine e : mDeletelinesList) {
			if (e.getID() == id) {
				// The flag is set only when the color actually differs; a found item returns true
				// either way.
				if (e.color != color) {
					e.color = color;
					mOldItemEdited = true;
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * change the underline 's color with id refered to
	 * 
	 * @param id
	 * @param color
	 * @return	false if the underline is not found.
	 */
	public boolean updateUnderlineColor(int id, int color) {
		for (UnderLine e : mUnderlinesList) {
			if (e.getID() == id) {
				if (e.color != color) {
					e.color = color;
					mOldItemEdited = true;
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * change the Highlight 's color with id refered to, keeping the highlight's own alpha
	 * 
	 * @param id
	 * @param color only its RGB part is used
	 * @return	false if the highlight is not found.
	 */
	public boolean updateHighlightColor(int id, int color) {
		for (Highlight e : mHighlightsList) {
			if (e.getID() == id) {			
				// Keeps the stored alpha and takes only the RGB of the argument: stored 0x80FF0000
				// with 0xFF00FF00 gives 0x8000FF00. The flag is set even when the result is
				// unchanged.
				e.color = Color.argb(Color.alpha(e.color), Color.red(color), Color.green(color), Color.blue(color));
				mOldItemEdited = true;
				return true;
			}
		}

		return false;
	}
	
	public void updateAllBookmarks(ArrayList<Bookmark> bookmarks) {
		// Compares before replacing; a null argument counts as an empty set.
		if(!isEqualSet(bookmarks, mBookmarks)){
			mBookmarkChanged=true;
		}

		// Null clears the current list; otherwise the caller's list is kept by reference, so later
		// changes to it alter the store.
		if(bookmarks==null){
			mBookmarks.clear();
		}else{
			mBookmarks = bookmarks;	
		}
		
	}
	
	/**
	 * Order-sensitive comparison by equals: [A, B] and [B, A] are unequal, two empty or null sets
	 * are equal, and an empty set never equals a non-empty one.
	 */
	private boolean isEqualSet(ArrayList<Bookmark> set1,ArrayList<Bookmark> set2){
		if(isEmptySet(set1) || isEmptySet(set2))
		{			
			return isEmptySet(set1)==isEmptySet(set2);
		}
		
		if(!(set1.size()==set2.size())){
			return false;
		}
		
		int n=set1.size();
		for(int i=0;i<n;++i){
			Bookmark e1=set1.get(i);
			Bookmark e2=set2.get(i);
			
			if(!e1.equals(e2)){
				return false;
			}			
		}
		
		return true;
	}
	
	private boolean isEmptySet(ArrayList<Bookmark> set){
		return set==null||set.isEmpty();
	}

	
	public boolean updateNote(Note note) {
		for (Note e : mNotesList) {
			// Matched by ID, first match only; a note without content changes returns true with no
			// edit.
			if (e.getID() == note.getID()) {
				// 仅在内容改变时修改mOldItemEdited。
				if(isNoteContentChanged(e, note)){
					// Only the content and modification time are taken from the argument; other
					// fields of the stored note stay as they were.
					e.lastModTime = Calendar.getInstance().getTime();
					e.setContent(note.getContent());
					mOldItemEdited = true;
				}
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isNoteContentChanged(Note orginalNote,Note newNote){
		// A null note counts as unchanged.
		if(orginalNote==null||newNote==null){
			return false;
		}
		
		String content=orginalNote.getContent();
		return !content.equals(newNote.getContent());
	}

	public int getCountOfNotes(){
		// Counts every stored note, regardless of page or position.
		return mNotesList.size();
	}
	
	private boolean isNeedSaving() {
		return mItemDeleted||mNewItemAdded||mOldItemEdited||mBookmarkChanged;
	}

	private void clearData() {
		mHighlightsList.clear();
		mUnderlinesList.clear();
		mDeletelinesList.clear();
		mNotesList.clear();
		mBookmarks.clear();
	}
	
	private void clearFlags(){
		mNewItemAdded=false;
		mOldItemEdited=false;
		mItemDeleted=false;
		mBookmarkChanged=false;
	}

	@Override
	public ArrayList<Bookmark> getAllBookmarks() {
		return mBookmarks;
	}

	@Override
	public void onBookmarkLoaded(Bookmark bookmark) {
		mBookmarks.add(bookmark);
	}

	@Override
	public void onSavePreparationOK4Bookmarks() {
		mBookmarks.clear();
	}
	
	private CxFlowPosition correctReflowPos(CxFlowPosition position){
		// The largest position serves as the range's upper bound when the document end is queried.
		if(position.isDocEnd()){
			return new CxFlowPosition(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
				
		return position;
	}
}
