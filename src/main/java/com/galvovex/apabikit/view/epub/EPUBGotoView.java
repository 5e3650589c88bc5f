/*
 * Shows a go-to dialog whose seek bar picks a target position as a fraction of the document, in
 * steps of one ten-thousandth. show reads the caller's current fraction, rounds it to a seek step,
 * and labels the dialog with the chapter title and percentage. Each seek-bar move recomputes
 * posPercent and relabels the dialog through getShortenedTitle and getCurrentPercent. OK passes
 * the last posPercent to the caller's gotoPosition, and Cancel only dismisses.
 * onConfigurationChanged does nothing until show has created the seek bar.
 */
package com.galvovex.apabikit.view.epub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.domain.doc.DocPositionInfo;

import java.text.DecimalFormat;

/**
 * 
 * <p>
 * <b>Description: </b>Dialog with a seek bar for jumping to a position in an EPUB document
 * </p>
 */
public class EPUBGotoView
{
	// The go-to dialog
	private AlertDialog mGotoPageDlg = null;

	// Seek bar inside the go-to dialog
	private SeekBar mGotoPageSeekBar = null;

	// Supplies position info and performs the jump
	private EPUBGotoViewCaller mCaller = null;

	// Target position as a fraction of the document
	private float posPercent = 0.0f;

	/**
	 * <p>
	 * <b>Description: </b> Shows the go-to dialog at the caller's current position
	 * </p>
	 * 
	 * @param caller
	 *            The view that owns the document
	 */
	public void show(EPUBGotoViewCaller caller)
	{
		mCaller = caller;
		RelativeLayout gotoPageDlgview = (RelativeLayout)mCaller.getLayoutInflater().inflate(R.layout.view_epub_goto_page, null);
		
		final TextView curChapter = (TextView)gotoPageDlgview.findViewById(com.galvovex.apabi.r2kClient.R.id.current_chapter_content);
		final TextView curPagePercent = (TextView)gotoPageDlgview.findViewById(com.galvovex.apabi.r2kClient.R.id.current_percent_content);
		posPercent = mCaller.getCurPosPercent();
		// Progress is in hundredths of a percent, rounded
		float curPercent = posPercent * 10000;
		// Rounds half up to hundredths of a percent: a fraction of 0.12345 gives 1234.5, which is
		// truncated to 1234 and bumped to 1235, shown as 12.35.
		int progress = (int)curPercent;
		if (curPercent - progress>= 0.5)
		{
		    progress++;
		}
		curChapter.setText(getShortenedTitle(mCaller.getPosInfo()));		
		curPagePercent.setText(getCurrentPercent(progress));		
		mGotoPageSeekBar = (SeekBar)gotoPageDlgview.findViewById(com.galvovex.apabi.r2kClient.R.id.gotopage_seekbar);
		// Seek values 0 to 9999 stand for 1 to 10000 hundredths of a percent, so each reading adds
		// one and the bar is set to progress minus one; 1235 is stored as 1234.
		mGotoPageSeekBar.setMax(9999);
		mGotoPageSeekBar.setProgress(progress-1);
		// The listener is attached after setProgress, so the opening labels come from the rounded
		// progress above and not from a callback.
		mGotoPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{			
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Repeats the onProgressChanged calculation when the finger lifts, so posPercent
				// and the labels end on the final seek value.
				Integer nPregress = seekBar.getProgress();
				nPregress++;
				posPercent = (float)nPregress / 10000;
				
				curChapter.setText(getShortenedTitle(mCaller.getPosInfo(posPercent)));
				curPagePercent.setText(getCurrentPercent(nPregress));
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Seek value 4999 gives 5000, a fraction of 0.5 and a label of 50.00.
				posPercent = (float)(progress + 1) / 10000;
				curChapter.setText(getShortenedTitle(mCaller.getPosInfo(posPercent)));
				curPagePercent.setText(getCurrentPercent(progress + 1));
			}
		});
		
		Context context = mCaller.getContext();
		mGotoPageDlg = new AlertDialog.Builder(context).create();
		mGotoPageDlg.setTitle(com.galvovex.apabi.r2kClient.R.string.dlg_gotopage_title);
		mGotoPageDlg.setView(gotoPageDlgview);
		mGotoPageDlg.setButton(context.getText(com.galvovex.apabi.r2kClient.R.string.btn_gotopage_Ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				// Uses the last posPercent set by show or the listener; the next show resets
				// posPercent from the caller.
				mCaller.gotoPosition(posPercent);
			}
		});
		mGotoPageDlg.setButton2(context.getText(com.galvovex.apabi.r2kClient.R.string.btn_gotopage_Cancle), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		mGotoPageDlg.show();
	}
	
	// Titles with multi-byte characters are cut shorter than single-byte ones
    private String getShortenedTitle(DocPositionInfo posInfo)
    {
    	String strChapter = mCaller.getTitle(posInfo); 
    	if (strChapter == null || strChapter.length() == 0)
    	{
    		strChapter = "";
    	}
    	else
    	{
            Context context = mCaller.getContext();
            // More bytes than characters means some character needs several bytes in the default
            // charset, so such titles get half the room: over 13 characters keeps 12 plus the
            // ellipsis string, otherwise over 26 keeps 25.
            if(strChapter.getBytes().length > strChapter.length())
            {
                if(strChapter.length() > 13)
                {
                    strChapter = strChapter.substring(0, 12) + context.getString(com.galvovex.apabi.r2kClient.R.string.suspention_points);
                }
            }
            else
            {
                if(strChapter.length() > 26)
                {
                    strChapter = strChapter.substring(0, 25) + context.getString(com.galvovex.apabi.r2kClient.R.string.suspention_points);
                }
            }
    	}
    	return strChapter;
    }

    
    private String getCurrentPercent(int progress)
    {
        // progress is in hundredths of a percent, so 10000 formats as 100.00, wrapped in the
        // prefix and tail resource strings.
        DecimalFormat decFormat = new DecimalFormat("0.00");
        String formatPercent = decFormat.format((float)progress / 100).toString();
        Context context = mCaller.getContext();
        String show = context.getString(com.galvovex.apabi.r2kClient.R.string.current_percent_content) + formatPercent +
                     	context.getString(com.galvovex.apabi.r2kClient.R.string.current_percent_content_tail);
        return show;
    }
    
    public void onConfigurationChanged(Configuration newConfig)
	{
    	// Landscape gets less vertical padding than portrait.
    	if(mGotoPageSeekBar != null && newConfig != null)
    	{
    		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    		{
    			mGotoPageSeekBar.setPadding(15, 5, 15, 5);
    		}
    		else
    		{
    			mGotoPageSeekBar.setPadding(15, 15, 15, 15);
    		}
    		mGotoPageSeekBar.refreshDrawableState();
    	}
	}
}
