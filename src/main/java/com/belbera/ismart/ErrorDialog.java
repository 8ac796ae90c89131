/*
 * Shows a centered dialog built from the error_dialog layout at four fifths of the screen width.
 * It can only be closed with its cancel text, because back presses and outside taps are disabled.
 * The nested OnCancelListener is not called by this class.
 */
package com.belbera.ismart;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belbera.ismart.Utils.ScreenUtils;

public class ErrorDialog extends Dialog implements View.OnClickListener {
	
	public ErrorDialog(Context context) {
		super(context, R.style.data_dialog);
		createDialog(context);
	}
	
	private void createDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.error_dialog, null);
		setContentView(v);
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// For a screen 1080 px wide this gives 1080 * 4 / 5 = 864 px.
		params.width = ScreenUtils.getScreenWidth(context) * 4 / 5;
		
		window.setAttributes(params);
		setCancelable(false);
		
		TextView tv_cancel = (TextView)v.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Dismissing is the only way out, since setCancelable(false) blocks the back key.
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}
	
	public interface OnCancelListener {
		public void onCancel();
	}

}
