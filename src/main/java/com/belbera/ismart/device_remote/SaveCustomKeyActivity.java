/*
 * Lets the user name a custom key and pick its images. Tapping the template row opens
 * TemplateLibActivity for a result; the chosen image pair and RF flag are stored and the preview
 * is redrawn. Tapping save returns the name, both image ids and the flag to the caller with
 * RESULT_OK and finishes.
 */
package com.belbera.ismart.device_remote;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.common.BaseActivity;

public class SaveCustomKeyActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rly_choose_template;
	private EditText edt_name;
	private TextView tv_save;
	private ImageView iv_drawable;
	/**
	 * Default image pair and RF flag, returned as they are if no template is picked.
	 */
	private int drawable = R.drawable.button3;
	private int drawable_learned = R.drawable.button1;
	private int isRf=0;
	/**
	 * Used both as the request code and as the expected result code, matching the result code 1
	 * that TemplateLibActivity sets; a back press there returns RESULT_CANCELED, so the defaults
	 * stay.
	 */
	private static final int reqCode = 1;
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 200 is handled; it copies the current drawable into the preview, so the
			// image changes on a later pass of the main loop.
			switch (msg.what) {
			case 200:
				iv_drawable.setImageResource(drawable);
				break;
			}
		}
	};

	@Override
	public int setLayoutID() {
		return R.layout.acitivty_save_customkey;
	}

	@Override
	public void findViews() {
		rly_choose_template = (RelativeLayout) findViewById(R.id.rly_choose_template);
		edt_name = (EditText) findViewById(R.id.edt_name);
		tv_save = (TextView) findViewById(R.id.tv_save);
		iv_drawable = (ImageView) findViewById(R.id.iv_drawable);
		TextView toolbaridd = (TextView) findViewById(R.id.toolbaridd);
		toolbaridd.setText("Custom Learn Info");

	}

	@Override
	public void setListeners() {
		rly_choose_template.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == reqCode && resultCode == reqCode && data != null) {
			drawable = data.getIntExtra("template",
					R.drawable.button3);
			drawable_learned = data.getIntExtra("template_learned",
					R.drawable.button1);
			isRf = data.getIntExtra("isRF", 0);
			mHandler.sendEmptyMessage(200);
		}
	}
	public void go_back(View v) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rly_choose_template:
			Intent intent = new Intent(this, TemplateLibActivity.class);
			startActivityForResult(intent, reqCode);
			break;
		case R.id.tv_save:
			Intent data = new Intent(this, CustomerRemote.class);
			data.putExtra("template", drawable);
			data.putExtra("template_learned", drawable_learned);
			// The name is not checked, so an empty string can be returned.
			data.putExtra("name", edt_name.getText().toString());
			data.putExtra("isRF", isRf);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}

	}
}
