/*
 * Shows a non-cancelable dialog built from the data_dialog layout, with a title that callers set
 * through setName. Tapping cancel first dismisses the dialog and then notifies the listener given
 * to the constructor, if there is one.
 */
package com.belbera.ismart;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ExportDialog extends Dialog implements View.OnClickListener {
	
	public OnCancelListener mCancelListener;
	
	private TextView tv_title;
	public ExportDialog(Context context, OnCancelListener onCancelListener) {
		super(context, R.style.data_dialog);
		this.mCancelListener = onCancelListener;
		createDialog(context);
	}
	
	private void createDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.data_dialog, null);
		setContentView(v);
		setCancelable(false);
		TextView tv_cancel = (TextView)v.findViewById(R.id.tv_cancel);
		tv_title = (TextView)v.findViewById(R.id.tv_name);
		tv_cancel.setOnClickListener(this);
	}
	
	/**
	 * Takes a string resource id, not text. tv_title is found in createDialog, which the
	 * constructor runs, so a call after construction works whenever the layout has tv_name.
	 */
	public void setName(int StringId) {
		if ((tv_title != null)) {
			tv_title.setText(StringId);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			// A null listener is allowed; in that case cancel only dismisses the dialog.
			if(mCancelListener != null)
			{
				mCancelListener.onCancel();
			}
			break;
		}
	}
	
	public interface OnCancelListener {
		public void onCancel();
	}

}
