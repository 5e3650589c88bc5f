/*
 * Shows a loading dialog with no title or buttons: onCreateDialog inflates the dialog layout, puts
 * a fixed loading message in its message view and hands that view to an AlertDialog.
 */
package com.galvovex.apabi.r2kphone.dialogfragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.wuxi.R;

public class Dialog extends DialogFragment{
	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();  
	    View v = inflater.inflate(R.layout.dialog, null); 
		TextView tv = (TextView) v.findViewById(R.id.message);
		tv.setText("加载中。。。");
		return new AlertDialog.Builder(getActivity())
				.setView(v)
				.create();
	}
}
