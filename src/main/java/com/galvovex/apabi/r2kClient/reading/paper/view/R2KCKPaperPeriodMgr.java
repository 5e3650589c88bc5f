/*
 * Runs the calendar popup used to pick a newspaper issue by date. Opening it parses the static
 * viewer date into the calendar and starts a worker that fetches that month's issues. The popup is
 * shown with the static clickEnable flag false, and the month buttons repeat the fetch for the new
 * month. Each fetch carries a sequence number, and the UI-thread handler keeps only the newest
 * result, storing it in paper and passing the dates that have issues to the calendar. Tapping such
 * a day resets the viewer's page indices, starts a second worker that loads that issue's pages
 * into fixedPicViewer and reports success or FAIL through the inherited handler, then closes the
 * popup.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.api.paper.R2KCKPaperResoureApi;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPaper;
import com.galvovex.apabi.r2kClient.model.paper.R2KCKPeriod;
import com.galvovex.apabi.r2kClient.reading.paper.view.fixed.R2KCKFixedPicViewer;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;

/**
 * 日历控制类
 *
 */
public class R2KCKPaperPeriodMgr extends R2KCKPaperMenuMgr implements R2KCKCalendarView.OnCellTouchListener {
    private RelativeLayout goneLayout;                          //全屏隐藏布局
    private LinearLayout calendarviewLayout;                     //日历容器布局
    private TextView calendar_close;                             //关闭日历
    private TextView calendar_paperName;                         //日历标题：报纸名
    private Button calendarViewCurInfo;                          //显示日历当前日期

    /**
     * 当前月份的报纸期数据
     */
    public R2KCKPaper paper;
    /**
     * Default id until setPaperMessage replaces it; the periods worker reads this field when it
     * runs.
     */
    private String paperId = "n.D110000bjwb";
    private List<R2KCKPeriod> periods;
    /**
     * Last period chosen by a calendar tap.
     */
    private R2KCKPeriod t_period = null;
    // 最近一次期数据加载的序号，仅在UI线程读写
    private int periodsLoadSeq = 0;

    private R2KCKCalendarView calendarView;

    private String paperName = "北京日报";

    /**
     * Created in a field initializer, so this no-argument Handler is bound to the looper of the
     * thread that constructs the manager.
     */
    private PeroidsLoadHandler periodsLoadHandler = new PeroidsLoadHandler();
    /**
     * Receives the pages of the chosen issue from the pages worker.
     */
    R2KCKFixedPicViewer fixedPicViewer = new R2KCKFixedPicViewer();
    private ProgressDialog dialog;

    // 最近触摸的日历单元格区域
    private Rect ecBounds;

    public R2KCKPaperPeriodMgr(Activity context, Handler handler) {
        super(context, handler);
        initView();
    }

    /**
     * Only stores values; nothing on screen changes until loadPeriods() runs. curTime goes into
     * the shared static time, which loadPeriods() parses as yyyy-MM-dd.
     */
    public void setPaperMessage(String curTime, String paperId, String paperName) {
        R2KCKFixedPicViewer.time = curTime;
        this.paperId = paperId;
        this.paperName = paperName;

    }

    public void loadPeriods() {

        // The calendar is moved to the stored date first, so the fetch range below covers that
        // date's month.
        publishTime(R2KCKFixedPicViewer.time);
        loadPeriods(paperId, getCurMonStartDataInfo(), getCurMonEndDataInfo());

        calendarviewLayout.setVisibility(View.VISIBLE);                                     //显示日历布局
        // clickEnable stays false while the popup is shown; each close path sets it back to true.
        R2KCKFixedPicViewer.clickEnable = false;
        goneLayout.setVisibility(View.VISIBLE);                                             //显示全屏隐藏布局
        R2KCKFixedPicViewer.clickEnable = false;
        goneLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_enter_anim));

        // The title comes from the calendar's year and month. Parsing here still needs time to
        // have an integer third part after splitting on '-', or this line throws.
        updateCalendarviewCurInfo(new R2KCKCell(Integer.parseInt(R2KCKFixedPicViewer.time.split("-")[2]), null, 0, 0));
        calendar_paperName.setText(paperName);
    }

    /**
     * 启动线程加载报纸所有期信息
     *
     * @param startTime  初始时间
     * @param finishTiem 结束时间
     */
    private void loadPeriods(String paperId, String startTime, String finishTiem) {
        // Each worker construction increments periodsLoadSeq on this thread, so the newest request
        // holds the highest number.
        PeroidsLoadThread peroidsLoadThread = new PeroidsLoadThread(startTime, finishTiem);
        new Thread(peroidsLoadThread).start();
    }

    private void initView() {
        goneLayout = (RelativeLayout) context.findViewById(R.id.goneLayout);
        calendarviewLayout = (LinearLayout) context.findViewById(R.id.calendarviewRect);
        // The calendar layout is inflated and added to the Activity's hierarchy before the lookups
        // below, which search that hierarchy.
        LinearLayout linearLayoutInt = (LinearLayout) context.getLayoutInflater().inflate(R.layout.calendarview, null);   //调用calendarview.xml文件
        calendarviewLayout.addView(linearLayoutInt);
        calendarviewLayout.setVisibility(View.GONE);                                //隐藏日历
        R2KCKFixedPicViewer.clickEnable = true;
        calendarView = (R2KCKCalendarView) context.findViewById(R.id.calendar);             //日历控件
        calendarView.setOnCellTouchListener(this);
        calendarViewCurInfo = (Button) findViewByIdAndSetOnclickListener(R.id.calendarview_cur_info);
        findViewByIdAndSetOnclickListener(R.id.calendarview_up);
        findViewByIdAndSetOnclickListener(R.id.calendarview_down);
        findViewByIdAndSetOnclickListener(R.id.calendar_close);

        calendar_close = (TextView) context.findViewById(R.id.calendar_close);
        calendar_paperName = (TextView) context.findViewById(R.id.paperName);

    }

    public View findViewByIdAndSetOnclickListener(int id) {
        View v = context.findViewById(id);
        // A missing id yields null with no listener attached, so callers using the result must
        // allow for that.
        if (v != null) {
            v.setOnClickListener(clickListener);
        }
        return v;
    }

    /**
     * Builds the button text from the calendar's current year and month; month 3 gives the year
     * followed by 年3月.
     */
    private void updateCalendarviewCurInfo(R2KCKCell cell) {
        StringBuilder b = new StringBuilder(String.valueOf(calendarView.getYear())).append("年").append(calendarView.getMonth()).append("月");
        calendarViewCurInfo.setText(b.toString());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.calendarview_up) {
                // The month changes first, so the title and the fetch range both read the new
                // month.
                calendarView.previousMonth();
                updateCalendarviewCurInfo(new R2KCKCell());
                loadPeriods(paperId, getCurMonStartDataInfo(), getCurMonEndDataInfo());
            } else if (viewId == R.id.calendarview_down) {
                calendarView.nextMonth();
                updateCalendarviewCurInfo(new R2KCKCell());
                loadPeriods(paperId, getCurMonStartDataInfo(), getCurMonEndDataInfo());
            } else if (viewId == R.id.calendar_close) {

                // Closing mirrors onCellTouch: the exit animation plays on the overlay, both
                // layouts are hidden and viewer clicks are enabled again.
                goneLayout.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.dialog_exit_anim));
                calendarviewLayout.setVisibility(View.GONE);
                R2KCKFixedPicViewer.clickEnable = true;

                goneLayout.setVisibility(View.GONE);
                R2KCKFixedPicViewer.clickEnable = true;
            }
        }
    };

    /**
     * 获得当前月得开始日期
     */
    public String getCurMonStartDataInfo() {
        // The 00 pattern pads the month to two digits, so 3 becomes 03 and 12 stays 12; the day is
        // fixed at 01.
        DecimalFormat df = new DecimalFormat("00");
        StringBuilder b = new StringBuilder(String.valueOf(calendarView.getYear())).append("-").append(df.format(calendarView.getMonth())).append("-").append("01");
        String strSTtart = b.toString();
        System.out.println("开始日期：" + strSTtart);
        return strSTtart;
    }

    /**
     * 获得当前月得结束日期
     */
    public String getCurMonEndDataInfo() {
        DecimalFormat df = new DecimalFormat("00");
        // The end day is always the literal 31, whatever the month's length; month padding matches
        // getCurMonStartDataInfo.
        StringBuilder b = new StringBuilder(String.valueOf(calendarView.getYear())).append("-").append(df.format(calendarView.getMonth())).append("-").append("31");
        String strEndate = b.toString();
        System.out.println("结束日期：" + strEndate);
        return strEndate;
    }

    private void publishTime(String params) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A null date leaves the calendar where it is; an unparseable one is logged and also
        // leaves it unchanged.
        if (params != null) {
            try {
                long timeStart = sdf.parse(params).getTime();
                calendarView.setTimeInMillis(timeStart);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onCellTouch(R2KCKCell cell) {
        // Only cells whose whichMonth is 0 react; any other value is ignored.
        if (cell.whichMonth == 0) {
            ecBounds = cell.getBound();
            calendarView.getDate();

            calendarView.invalidate();

            // Page indices reset to the first page before the lookup, even when the tapped day has
            // no issue.
            R2KCKFixedPicViewer.lastPosition = 0;
            R2KCKFixedPicViewer.currentNumber = 0;
            // The key has yyyy-MM-dd form, with day 5 padded to 05. If no month load has stored
            // paper yet, or the day is missing from the map, the tap selects nothing and the popup
            // stays open.
            String key = getCurDateInfo(cell).trim();
            R2KCKPeriod selectPeriod = paper == null ? null : paper.dateOfPeriodMap.get(key);
            if (selectPeriod != null) {
                // The shared time switches to the chosen date, so a later loadPeriods() reopens on
                // this issue's month.
                R2KCKFixedPicViewer.time = key;
                this.t_period = selectPeriod;
                loadDatas(selectPeriod);
                goneLayout.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.dialog_exit_anim));
                calendarviewLayout.setVisibility(View.GONE);
                R2KCKFixedPicViewer.clickEnable = true;

                goneLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 启动线程加载数据
     *
     * @param period
     */
    public void loadDatas(R2KCKPeriod period) {

        // 正在加载时不重复加载
        if (R2KCKFixedPicViewer.isLoadingPagesInfo || period == null)
            return;
        // The flag is set on this thread before the worker starts, so a second tap cannot pass the
        // guard. This class never clears it, so later calls here return early until it is reset.
        R2KCKFixedPicViewer.isLoadingPagesInfo = true;
        dialog = new ProgressDialog(context);
        dialog.setMessage("数据加载中...");


        PagesLoadThread pagesLoadThread = new PagesLoadThread(period);
        new Thread(pagesLoadThread).start();
    }

    /**
     * 获取当前日期
     *
     * @param cell
     * @return
     */
    private String getCurDateInfo(R2KCKCell cell) {
        DecimalFormat df = new DecimalFormat("00");
        // The day is padded like the month, so day 7 of month 3 ends in -03-07.
        StringBuilder b = new StringBuilder(String.valueOf(calendarView.getYear())).append("-").append(df.format(calendarView.getMonth())).append("-").append(df.format(cell.getDayOfMonth()));
        return b.toString();
    }

    private class PagesLoadThread implements Runnable {

        private R2KCKPeriod period;

        public PagesLoadThread(R2KCKPeriod period) {
            this.period = period;
        }

        @Override
        public void run() {
            // Runs off the UI thread; the fetched list is stored on fixedPicViewer before the
            // handler is notified, so the receiver can read it.
            fixedPicViewer.setPages(R2KCKPaperResoureApi.getItemsInfo(period.link));

            // A null or empty list sends FAIL; anything else sends what 0 to the inherited
            // handler.
            if (fixedPicViewer.getPages() == null || fixedPicViewer.getPages().size() == 0) {
                handler.sendEmptyMessage(FAIL);

            } else {

                handler.sendEmptyMessage(0);
            }

        }
    }

    private class PeroidsLoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results of older requests are dropped. If month requests 1 and 2 are in flight and 1
            // answers last, its arg1 of 1 differs from periodsLoadSeq 2 and the message is
            // ignored.
            if (msg.arg1 != periodsLoadSeq) {
                return;
            }
            // paper is replaced on both outcomes, so lookups no longer use the previous month's
            // issues.
            paper = (R2KCKPaper) msg.obj;
            periods = paper.periods;
            // what 0 means the month has periods, and their date keys go to the calendar;
            // otherwise the calendar gets an empty set.
            if (msg.what == 0) {
                calendarView.updateCells(paper.dateOfPeriodMap.keySet());

            } else {
                calendarView.updateCells(new HashSet<String>());

            }

        }
    }

    private class PeroidsLoadThread implements Runnable {
        private String startData;
        private String endData;
        /**
         * The field initializer runs in the constructor, so the increment happens on the thread
         * that creates the worker, not on the worker thread.
         */
        private final int seq = ++periodsLoadSeq;

        public PeroidsLoadThread(String startTime, String finishTiem) {
            this.startData = startTime;
            this.endData = finishTiem;
        }

        @Override
        public void run() {

            // paper is loaded on the worker thread and replaced on the UI thread by the handler,
            // only for the latest load; it is read there by the handler and by onCellTouch.
            R2KCKPaper result = R2KCKPaperResoureApi.getPeriods(paperId, startData, endData);
            List<R2KCKPeriod> resultPeriods = result.periods;
            // In the message, what is -1 for no periods and 0 otherwise, arg1 carries the sequence
            // number and obj the whole result.
            if (resultPeriods == null || resultPeriods.size() == 0) {
                periodsLoadHandler.obtainMessage(-1, seq, 0, result).sendToTarget();
            } else {
                periodsLoadHandler.obtainMessage(0, seq, 0, result).sendToTarget();
            }
        }
    }

}
