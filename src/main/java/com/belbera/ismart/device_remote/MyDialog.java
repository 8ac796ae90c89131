package com.belbera.ismart.device_remote;

import android.app.Dialog;
import android.content.Context;

import com.belbera.ismart.R;

/**
 * "Learning…" dialog shown while the hub learns a key. Its content is set here, so the key screens
 * can look up and wire RemoteLearning_cancel right after construction; only that button (or the end
 * of learning) closes it, so the hub always gets the cancel.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_remote_learning);
		setCancelable(false);
	}
}
