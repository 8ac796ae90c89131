/*
 * Bottom-anchored, non-cancelable dialog for the learning flow, inflated from dialog_study and
 * sized from the screen constants. Cancel only dismisses it. The process view dismisses it and
 * then calls onProcess, and the change-name view, relabeled with del_custom, dismisses it and then
 * calls deleteCustom. The process view's text comes from setProcessTitle and is applied at each
 * show.
 */
package com.belbera.ismart.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.constant.Constant;

/**
 * 处理学习中的弹出框
 */
public class StudyCustomDialog  extends Dialog {
	private TextView tv_process, tv_cancel, tv_change_name;
	private onDeleteCustom delete;
	private onProcessStudy process;
	private String title;

	public interface onDeleteCustom {
		void deleteCustom();
	}

	public interface onProcessStudy {
		void onProcess();
	}

	public StudyCustomDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	protected StudyCustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);

	}

	public StudyCustomDialog(Context context) {
		super(context);
		initView(context);
	}

	public StudyCustomDialog(Context context, onDeleteCustom delete, onProcessStudy process) {
		super(context, R.style.gt_dialog);
		this.delete = delete;
		this.process = process;
		initView(context);
	}

	public void setProcessTitle(String title) {
        this.title = title;
    }

    private void initView(Context context) {
		// Back presses and outside touches can't close it; only taps on its three views dismiss
		// it.
		setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_study, null);
		setContentView(view);
		getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The multiplication runs first, so a 1080-pixel width gives 1080*5/6 = 900, and a
		// 1920-pixel height gives 640.
		lp.width = Constant.SCREEN_WIDTH * 5 / 6;
		lp.height = Constant.SCREEN_HEIGHT / 3;
		getWindow().setAttributes(lp);
		tv_process = (TextView) view.findViewById(R.id.tv_process);
		tv_change_name = (TextView) view.findViewById(R.id.tv_changename);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_process.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
                process.onProcess();
			}
		});

        // Turns the change-name view into a delete action, replacing whatever text the layout
        // gives it.
        tv_change_name.setText(getContext().getString(R.string.del_custom));
        tv_change_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                delete.deleteCustom();
            }
        });

	}

	@Override
	public void show() {
        // The title is applied on each show, so a setProcessTitle call made while showing takes
        // effect only at the next show; a null title shows empty text.
        tv_process.setText(title);
		super.show();
	}
}
