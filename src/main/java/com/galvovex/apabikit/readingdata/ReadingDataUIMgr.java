/*
 * Controls how a page's reading data (highlights, underlines, deletelines, notes) is drawn and
 * picked, and turns the current text selection into stored annotations. A tap goes through
 * hitReadingData, which records one "activated" object in mCurActivatedRD; later calls read or act
 * on that object to delete it, recolor it, change its width, or get its bounds and text.
 * deleteHitObject and cancelActivatedState clear it. Subclasses supply readiness, layout, drawing,
 * hit testing, rect lookup and selection conversion. Storage goes through the DataAccessor
 * singleton, and notes go through a NotesUIMgr. In this class getNotesUIMgr returns null, so every
 * note path and hitReadingData needs a subclass that overrides it.
 */
package com.galvovex.apabikit.readingdata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.defs.CustomReadingDataConfig;
import com.galvovex.apabikit.readingdata.defs.ReadingDataRectsGetter;
import com.galvovex.apabikit.readingdata.ui.SelectionUI;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * 阅读词条UI管理类
 * 
 */
public abstract class ReadingDataUIMgr implements ReadingDataRectsGetter {

    /*
     * 选中文本UI
     */
    protected SelectionUI mSelectionUI = null;

    /*
     * 被点中的阅读词条
     */
    private Object mCurActivatedRD = null;

    /*
     * Context
     */
    protected Context mContext = null;

    /*
     * 配置
     */
    protected CustomReadingDataConfig mRecentConfig = CustomReadingDataConfig.getInstance();

    /*
     * 作者名
     */
    protected String mAuthor = null;

    public ReadingDataUIMgr(Context context) {
        mContext = context;
    }

    /**
     * 设置作者姓名
     * 
     * @param authorName
     */
    public void setAuthor(String authorName) {
        mAuthor = authorName;
    }

    /**
     * 获取作者姓名 <br>
     * 
     * @return
     */
    public String getAuthor() {
        return mAuthor;
    }

    /**
     * 是否设置了作者姓名
     * 
     * @return
     */
    public boolean haveAuthor() {
        return mAuthor != null;
    }

    /**
     * In this class this returns null. clearSelected and fillNoteContent check for null, so they
     * do nothing unless a subclass supplies a selector.
     */
    public TextSelector getTextSelector() {
        return null;
    }

    /**
     * 获取选中文本UI
     * 
     * @return
     */
    public SelectionUI getSelectionUI() {
        return mSelectionUI;
    }

    /**
     * In this class this returns null. hitReadingData, deleteHitObject for notes and the
     * note-creation methods call the result without a null check.
     */
    public NotesUIMgr getNotesUIMgr() {
        return null;
    }

    /**
     * 当前block是否准备好了
     * 
     * @return
     */
    public abstract boolean isReady();

    /**
     * 布局信息变化时重新初始化布局信息
     */
    public abstract void onLayoutChanged();

    /**
     * 绘制词条
     * 
     * @param canvas
     * @param converter
     *            logic坐标转换客户端坐标接口
     */
    public void draw(Canvas canvas, PageView converter) {
        // Nothing is drawn until the subclass reports it is ready. Layout is rebuilt before
        // drawing so the rects match the current layout.
        if (isReady()) {
            if (isLayoutChanged()) {
                onLayoutChanged();
            }
            drawReadingDatas(canvas, converter);
        }
    }

    /**
     * 绘制选中文本
     * 
     * @param canvas
     * @param converter
     *            logic坐标转换客户端坐标接口
     */
    public void drawSelectContent(Canvas canvas, PageView converter){
        if (isReady()) {
            if (isLayoutChanged()) {
                onLayoutChanged();
            }
            if (mSelectionUI != null) {
                mSelectionUI.draw(canvas, converter);
            }
        }
    }

    /**
     * 点击点的词条对象
     * 
     * @param clientX
     * @param clientY
     * @param converter
     * @return 词条对象
     */
    public Object hitReadingData(int clientX, int clientY, PageView converter) {
        // Notes are tested first, so a note takes priority over any other annotation at the same
        // point.
        Object rdObj = getNotesUIMgr().hit(clientX, clientY, converter);
        if (rdObj != null) {
            mCurActivatedRD = rdObj;
        }
        else {
            // The fallback result is stored even when it is null, so tapping empty space clears
            // the previous activation.
            rdObj = hitReadingDataObject(clientX, clientY, converter);
            mCurActivatedRD = rdObj;
        }
        return rdObj;
    }

    /**
     * 获取被点中的笔记, 不是笔记时返回null
     * 
     * @return
     * 
     */
    public Note getHitNote() {
        if (mCurActivatedRD == null || !(mCurActivatedRD instanceof Note)) {
            return null;
        }
        return (Note) mCurActivatedRD;
    }

    /**
     * 点击点词条的类型
     * 
     * @return<br>
     *         0: 无 <br>
     *         1: 高亮 <br>
     *         2: 下划线 <br>
     *         3: 删除线 <br>
     *         4: 笔记 <br>
     */
    public int getTypeOfHitObject() {
        int objType = 0;
        Object rdObj = mCurActivatedRD;
        // The first matching branch wins. If one of these classes extends another, reordering the
        // checks would change the reported code.
        if (rdObj != null) {
            if (rdObj instanceof DeleteLine) {
                objType = 3;
            }            
            else if (rdObj instanceof UnderLine) {
                objType = 2;
            }            
            else if (rdObj instanceof Highlight) {
                objType = 1;
            }
            else if (rdObj instanceof Note) {
                objType = 4;
            }
            else {
                ReaderLog.e("ReadingDataMgr", "unexpected reading data type");
            }
        }

        return objType;
    }

    /**
     * 删除hit的对象
     * 
     * @return
     */
    public boolean deleteHitObject() {
        boolean flag = false;
        Object rdObj = mCurActivatedRD;
        if (rdObj != null) {
            // The activation is cleared before the delete is attempted, so nothing stays activated
            // even if the delete fails.
            mCurActivatedRD = null;
            if (rdObj instanceof DeleteLine) {
                DeleteLine data = (DeleteLine) rdObj;
                flag = DataAccessor.getInstance().delete(data);

            }            
            else if (rdObj instanceof UnderLine) {
                UnderLine data = (UnderLine) rdObj;
                flag = DataAccessor.getInstance().delete(data);

            }            
            else if (rdObj instanceof Highlight) {
                Highlight data = (Highlight) rdObj;
                flag = DataAccessor.getInstance().delete(data);
            }
            else if (rdObj instanceof Note) {
                Note data = (Note) rdObj;
                // Notes are removed through the notes manager rather than DataAccessor directly.
                flag = getNotesUIMgr().deleteNote(data);
            }
        }
        return flag;
    }

    /**
     * 取消备选状态
     * 
     * @return
     */
    public boolean cancelActivatedState() {
        // Returns true only when something was activated before, which tells the caller whether
        // the state changed.
        boolean flag = false;
        if (mCurActivatedRD != null) {
            mCurActivatedRD = null;
            flag = true;
        }
        return flag;
    }

    /*--------------------------------高亮UI处理---------------------------------*/

    /**
     * 获取Highlight每行的区域
     * 
     * @param highlight
     * @param converter
     *            logic坐标转换客户端坐标接口
     * @return 每行的区域
     */
    @Override
    public ArrayList<Rect> getRects(Highlight highlight, PageView converter) {
        // Takes the logic-coordinate rects from the other getRects overload. A null result stays
        // null rather than becoming an empty list.
        ArrayList<CommonRect> docRects = getRects(highlight, true);
        return docRects == null ? null : logicToClient(converter, docRects);
    }

    /*--------------------------------下划线删除线UI处理---------------------------------*/

    /**
     * 获取UnderLine/DeleteLine区域
     * 
     * @param underOrDeleteLine
     * @param converter
     *            logic坐标转换客户端坐标接口
     * @return
     */
    @Override
    public ArrayList<Rect> getRects(CommonBaseForUnderLineAndDeleteLine underOrDeleteLine,
            PageView converter) {
        ArrayList<CommonRect> docRects = getRects(underOrDeleteLine, true);
        return docRects == null ? null : logicToClient(converter, docRects);
    }

    /*
     * Logic区域组转客户端区域组
     */
    protected ArrayList<Rect> logicToClient(PageView converter, ArrayList<CommonRect> docRects) {
        // Builds one client Rect per logic rect, in the same order.
        ArrayList<Rect> ret = new ArrayList<Rect>();
        for (CommonRect rect : docRects) {
            ret.add(converter.logicToClient(rect));
        }
        return ret;
    }

    /**
     * 由选中文本生成并保存Hightlight
     * 
     * @param cebxDocWrapper
     *            CEBXDoc对象
     * @return
     */
    public boolean storeAsHighlight(CEBXDocWrapper cebxDocWrapper) {
        // If the subclass's conversion returns null, this returns false and nothing is written.
        // Otherwise the author and the most recently used highlight color are applied before
        // storing.
        boolean ret = false;
        Highlight highlight = turnSelectedToHighlight(cebxDocWrapper);
        if (highlight != null) {
            highlight.author = mAuthor;
            highlight.color = mRecentConfig.colorOfHighlight;
            if (DataAccessor.getInstance().storeToDb(highlight)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 由选中文本生成并保存Deleteline
     * 
     * @param cebxDocWrapper
     *            CEBXDoc对象
     * @return
     */
    public boolean storeAsDeleteline(CEBXDocWrapper cebxDocWrapper) {
        boolean ret = false;
        // Follows the same steps as storeAsHighlight, using the deleteline conversion and the
        // recent crossout color.
        DeleteLine crossout = turnSelectedToDeleteline(cebxDocWrapper);
        if (crossout != null) {
            crossout.author = mAuthor;
            crossout.color = mRecentConfig.colorOfCrossout;
            if (DataAccessor.getInstance().storeToDb(crossout)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 由选中文本生成并保存Underline
     * 
     * @param cebxDocWrapper
     *            CEBXDoc对象
     * @return
     */
    public boolean storeAsUnderline(CEBXDocWrapper cebxDocWrapper) {
        boolean ret = false;
        UnderLine underline = turnSelectedToUnderline(cebxDocWrapper);
        if (underline != null) {
            underline.author = mAuthor;
            if (DataAccessor.getInstance().storeToDb(underline)) {
                underline.color = mRecentConfig.colorOfUnderline;
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 获得被备选的词条的bounds
     * 
     * @param converter
     *            logic坐标转换客户端坐标接口
     * @return
     */
    public Rect getBoundsOfActivated(PageView converter) {
        Rect bounds = null;
        Object rdObj = mCurActivatedRD;
        if (rdObj != null) {
            bounds = getReadingDataBounds(rdObj, converter);
        }
        return bounds;
    }
    
    /**
     * 获取被备选词条的文本
     * @return
     */
    public String getTextOfActivatedReadingData()
    {
        String result = null;
        Object rdObj = mCurActivatedRD;
        if (rdObj != null) {
            result = getReadingDataText(rdObj);
        }
        return result;
    }

    /**
     * 获取数组中所有区域的最小包围矩形
     * 
     * @return 最小包围矩形, null空
     */
    protected static CommonRect getBoundingRect(ArrayList<CommonRect> rects) {
        // Returns null for a null or empty list.
        CommonRect boundingRect = null;
        if (rects == null || rects.isEmpty()) {
            return boundingRect;
        }
        // Seeds the box with a new CommonRect built from the first rect, then widens it and skips
        // null entries. Example: (left 10, top 20, right 50, bottom 30) and (5, 30, 40, 45) give
        // (5, 20, 50, 45).
        boundingRect = new CommonRect(rects.get(0));
        for (CommonRect r : rects) {
            if (r != null) {
                if (r.top < boundingRect.top) {
                    boundingRect.top = r.top;
                }
                if (r.bottom > boundingRect.bottom) {
                    boundingRect.bottom = r.bottom;
                }
                if (r.left < boundingRect.left) {
                    boundingRect.left = r.left;
                }
                if (r.right > boundingRect.right) {
                    boundingRect.right = r.right;
                }
            }

        }
        return boundingRect;
    }

    /**
     * 清除选中文本
     */
    protected void clearSelected() {
        TextSelector textSelector = getTextSelector();
        if (textSelector != null && textSelector.haveSelected()) {
            textSelector.clearSelected();
        }
    }

    /**
     * 清除持有的数据
     */
    protected abstract void clearHeldData();

    /**
     * 绘制词条
     * 
     * @param untransformedCanvas
     *            未被转换过的Canvas
     * @param converter
     *            logic坐标转换客户端坐标接口
     */
    protected abstract void drawReadingDatas(Canvas untransformedCanvas, PageView converter);

    /**
     * 点击点的阅读词条对象
     * 
     * @param clientX
     *            客户端X坐标
     * @param clientY
     *            客户端Y坐标
     * @param converter
     *            logic坐标转换客户端坐标接口
     * @return 词条对象
     */
    protected abstract Object hitReadingDataObject(int clientX, int clientY, PageView converter);

    /**
     * 获得词条在屏幕上的bounds
     * 
     * @param rdObject
     *            词条对象
     * @param converter
     *            logic坐标转换客户端坐标接口
     * @return
     */
    public abstract Rect getReadingDataBounds(Object rdObject, PageView converter);

    /**
     * 获取阅读词条的文本
     * 
     * @param rdObject
     *            阅读词条对象
     * @return
     */
    public abstract String getReadingDataText(Object rdObject);

    /**
     * 获取指定页中阅读词条的文本
     */
    public abstract String getReadingDataText(Object rdObject, int pageNo, CEBXPageWrapper pageWrapper);

    /**
     * 布局信息是否变化
     * 
     * @return
     */
    protected abstract boolean isLayoutChanged();

    /**
     * 记录数据源发生变化
     * 
     * @param type
     *            变化类型
     * @param oldData
     *            变化的数据
     */
    protected abstract void setDataChanged(int type, Object oldData);

    /*--------------------------------选中文本转换UI---------------------------------*/

    public abstract Highlight turnSelectedToHighlight(CEBXDocWrapper cebxDocWrapper);

    public abstract DeleteLine turnSelectedToDeleteline(CEBXDocWrapper cebxDocWrapper);

    public abstract UnderLine turnSelectedToUnderline(CEBXDocWrapper cebxDocWrapper);

    // --------------------备选集合配置处理-------------------------//
    /**
     * 当前存在备选阅读数据对象
     * 
     * @return
     */
    public boolean haveActivatedReadingData() {
        return mCurActivatedRD != null;
    }

    /**
     * 当前存在备选批注
     * 
     * @return
     */
    public boolean haveActivatedAnnotation() {
        // Notes are excluded. Only the three line or highlight kinds count.
        return mCurActivatedRD != null && (mCurActivatedRD instanceof DeleteLine
                || mCurActivatedRD instanceof UnderLine
        || mCurActivatedRD instanceof Highlight);
    }

    /**
     * 设置hit object的颜色
     * 
     * @param color
     * @return
     */
    public boolean setColorOfActivated(int color) {
        boolean ret = false;
        Object rdObj = mCurActivatedRD;
        if (rdObj != null) {
            // A color of -1 changes nothing and returns false. Otherwise the color also becomes
            // the recent default for new annotations of that kind, even if the database update
            // fails.
            if (color != -1) {
                if (rdObj instanceof DeleteLine) {
                    DeleteLine data = (DeleteLine) rdObj;
                    mRecentConfig.colorOfCrossout = color;
                    ret = DataAccessor.getInstance().updateDeletelineColor(data.getID(), color);
                }                
                else if (rdObj instanceof UnderLine) {
                    UnderLine data = (UnderLine) rdObj;
                    mRecentConfig.colorOfUnderline = color;
                    ret = DataAccessor.getInstance().updateUnderlineColor(data.getID(), color);
                }                
                else if (rdObj instanceof Highlight) {
                    Highlight data = (Highlight) rdObj;
                    mRecentConfig.colorOfHighlight = color;
                    ret = DataAccessor.getInstance().updateHighlightColor(data.getID(), color);
                }
            }
        }
        return ret;
    }

    /**
     * 设置hit object的宽度
     * 
     * @param width
     * @return
     */
    public boolean setWidthOfActivated(int width) {
        boolean ret = false;
        Object rdObj = mCurActivatedRD;
        if (rdObj != null) {
            // Only deletelines and underlines have a width. Highlights and notes return false. The
            // incoming width is in client units and is stored in logic units.
            if (rdObj instanceof DeleteLine) {
                DeleteLine data = (DeleteLine) rdObj;
                ret = DataAccessor.getInstance().updateDeletelineWidth(data.getID(),
                        widthFromClientToLogic(width));
            }
            
            else if (rdObj instanceof UnderLine) {
                UnderLine data = (UnderLine) rdObj;
                ret = DataAccessor.getInstance().updateUnderlineWidth(data.getID(),
                        widthFromClientToLogic(width));
            }
        }
        return ret;
    }

    /**
     * 计算逻辑坐标宽度
     * 
     * @param width
     * @return
     */
    protected float widthFromClientToLogic(float width) {
        // A scale below 0.001, such as an unset 0, yields a fixed 3 instead of dividing by almost
        // nothing. Example: width 6 at scale 2 gives 3.
        return getScale() < 0.001 ? 3 : width / getScale();
    }

    /**
     * 逻辑坐标宽度转客户端坐标宽度
     * 
     * @param width
     * @return
     */
    protected float widthFromLogicToClient(float width) {
        // This is the reverse of widthFromClientToLogic. Example: 3 at scale 2 gives 6.
        return getScale() * width;
    }

    // --------------------Note的UI处理-------------------------------//

    /**
     * 新建一个空笔记对象
     */
    public Note createUninitedNote() {
        // The note is created with a null author and is not stored.
        Note note = getNotesUIMgr().createNote(null);
        return note;

    }

    /**
     * 初始化空笔记并保存注释框的位置
     */
    public Note storeAsNote(CEBXDocWrapper cebxDocWrapper, String author) {
        Note note = getNotesUIMgr().createNote(author);
        // Returns null when positioning or storing fails, so a non-null result means the note was
        // saved.
        if (!storeAsNote(cebxDocWrapper, note)) {
            note = null;
        }
        return note;
    }

    /**
     * 删除笔记
     */
    public boolean deleteNote(Note note) {
        return getNotesUIMgr().deleteNote(note);
    }

    /**
     * 初始化空笔记并保存注释框的位置
     */
    public boolean storeAsNote(CEBXDocWrapper cebxDocWrapper, Note note) {
        boolean ret = false;
        // The position must be filled first. If fillNotePos fails, no content is set and nothing
        // is stored.
        if (fillNotePos(cebxDocWrapper, note)) {
            fillNoteContent(note);
            if (getNotesUIMgr().storeNote(note)) {
                // The selection is cleared only after a successful store, so a failed store keeps
                // the user's selection.
                clearSelected();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 填充内容,来自当前选中文本
     * 
     * @param note
     */
    private void fillNoteContent(Note note) {
        TextSelector textSelector = getTextSelector();
        if (textSelector != null && textSelector.haveSelected()) {
            // With no selection the note's content is left unchanged.
            note.setContent(textSelector.getSelectedInfo().text);
        }
    }

    /**
     * 填充位置参数
     * 
     * @param note
     * @return
     */
    public abstract boolean fillNotePos(CEBXDocWrapper cebxDocWrapper, Note note);

}
