/*
 * Drives a one-key RF remote screen backed by a key table named from the device's DID and an Id.
 * The table is created if needed and read to show the key's learned image and name. Tapping an
 * unlearned key asks for a key name, opens the learning dialog, starts RF study and starts a
 * countdown timer. When the base class calls studySuccess, the learned data is saved at position
 * "0" and the view is reloaded. Tapping a learned key resends its data. Long-pressing a learned
 * key runs speech recognition four times and stores the comma-joined results as the key's voice
 * command.
 */
package com.belbera.ismart.device_remote;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseSetRemoteKeyActivity;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.RemoteDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RFOneRemoteActivity extends BaseSetRemoteKeyActivity implements OnClickListener {
	private static final String TAG = RFOneRemoteActivity.class.getSimpleName();
	private ImageView iBtn_rf_one;
	private TextView iBtn_rf_one_text;
	private Button remoteLearning_cancle;
	private int image_learn = R.drawable.light_3_learn;
	private int image_nolearn = R.drawable.light_3;
	private List<DeviceItem> mlist;
	String cat_name,headertext;
	String id;
	private String KeyName;
	private final int REQ_CODE_SPEECH_INPUT = 100;
	StringBuilder stringBuilder;
	TextView textView;
	int voicecount=0;
	boolean fromvoice = false;

	@SuppressLint("NewApi")
	@Override
	public int setLayoutID() {
		// The header chosen here is later written into the toolbar by findViews. A missing or
		// unmatched category falls back to the touch-switch label.
		cat_name= getIntent().getStringExtra("cat_name");
		if(cat_name!=null) {
			if (cat_name.equalsIgnoreCase("Light Controller")) {
				headertext = "Dimmer";
			} else if (cat_name.equalsIgnoreCase("Switches")) {
				headertext = "Switch 1";
			} else {
				headertext = "TouchSwitch 1";
			}

		}else{
			headertext = "TouchSwitch 1";
		}
		return R.layout.test1;
	}

	@Override
	public void findViews() {
		iBtn_rf_one = (ImageView) findViewById(R.id.iBtn_rf_one);
		tv_title=(TextView)findViewById(R.id.tv_title);
		// The learning dialog is built here so that its cancel button can be looked up now and
		// wired in setListeners.
		dialog = new MyDialog(RFOneRemoteActivity.this, R.style.MyDialog);
		remoteLearning_cancle = (Button) dialog.findViewById(R.id.RemoteLearning_cancel);
		textView = (TextView) findViewById(R.id.toolbaridd);
		stringBuilder = new StringBuilder();
		textView.setText("" + headertext);

		iBtn_rf_one_text = (TextView) findViewById(R.id.iBtn_rf_one_text);

		// Long press on a learned key records a voice command for it
		this.iBtn_rf_one.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(isLearn()){
					// Resetting the counter and buffer makes each long press begin a fresh
					// four-attempt recording.
					voicecount=0;
					stringBuilder.setLength(0);
					googlevoiceon();
				}
				else {
					Toast.makeText(getApplicationContext(), "Please Learn Device First.", Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
	}


	private void googlevoiceon() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Asks the recognizer to end input after a short silence, in milliseconds. The language
		// follows the device's default locale.
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 70);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.speech_prompt));
		try {
			// The result returns to onActivityResult under REQ_CODE_SPEECH_INPUT. If no speech
			// activity exists, only a toast is shown.
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					"Not Supported",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQ_CODE_SPEECH_INPUT: {
				// The counter grows on every return, including one with null data. A cancelled
				// attempt therefore still counts toward the four.
				voicecount=voicecount+1;

				if (null != data) {
					try {
						ArrayList<String> result = data
								.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						// An empty top result is skipped without re-prompting, so recording stops
						// there.
						if (!"".equals(result.get(0))) {

							String a = result.get(0);
							stringBuilder.append(a+",");

							// The same command is collected four times before it is stored
							if(voicecount<4) {
								Toast.makeText(getApplicationContext(),"Repeat same command",Toast.LENGTH_LONG).show();
								googlevoiceon();
							}else{
								voicecount=0;
								addvoice(stringBuilder.toString(),0);
							}
							Toast.makeText(getApplicationContext(),""+result.get(0),Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	private void addvoice(String voicemessage,int position) {
		// Position 0 matches the single key's position used by setBackGround and studySuccess.
		RemoteDeviceManager.AddVoiceCommand(getApplicationContext(),position, voicemessage,tableName);
	}

	@Override
	public void setListeners() {
		this.iBtn_rf_one.setOnClickListener(this);
		this.remoteLearning_cancle.setOnClickListener(this);
	}

	@Override
	public void init() {
		mlist = new ArrayList<DeviceItem>();
		Intent intent = getIntent();
		DID = intent.getStringExtra("DID");
		ip = intent.getStringExtra("IP");
		deviceId = intent.getStringExtra("deviceId");
		id = intent.getStringExtra("Id");
		fromvoice = intent.getBooleanExtra("fromvoice",false);
		// Example: DID "AB-CD" and Id "3" give table "ABCD3". The table must exist before
		// setBackGround queries it.
		tableName = DID.replace("-", "") + id;
		RemoteDeviceManager.createKeyTable(this, tableName);
		setBackGround();

		// Opened from voice, the screen simulates a tap after 3 seconds. That tap sends the key if
		// it is learned, or else opens the name dialog.
		if(fromvoice == true){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					iBtn_rf_one.performClick();
				}
			}, 3000);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stopping the screen runs the same steps as the cancel button: RF study is cancelled and
		// STUDY_CANCEL is posted to the base handler.
		cancelRFStudy(DID, deviceId);
		mHandler.sendEmptyMessage(STUDY_CANCEL);
		super.onStop();
	}

	private void setBackGround(){
		if (mlist != null) {
			mlist.clear();
		}
		// Only entries whose position parses to 0 update the key. If several do, the last one
		// decides the image and label.
		mlist.addAll(RemoteDeviceManager.queryAllRemoteKeyTest(RFOneRemoteActivity.this, tableName));
		for (int i = 0; i < mlist.size(); i++) {
			if(strToInt(mlist.get(i).getKey_position()) == 0){
				iBtn_rf_one.setImageResource(mlist.get(i).isLearn()?image_learn:image_nolearn);
				iBtn_rf_one_text.setText(mlist.get(i).getKeyname());
			}
		}
	}
  
	private void showRemoveDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.lngclkpop_tip))
				.setMessage(getString(R.string.reset_learned_key))
				.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the whole table and emptying mlist makes isLearn return false
						// until the list is reloaded.
						RemoteDeviceManager.clearKeyTable(RFOneRemoteActivity.this,tableName);
						iBtn_rf_one.setImageResource(image_nolearn);
						if (mlist != null) {
							mlist.clear();
						}
					}
				})
				.setNegativeButton(getString(R.string.Cancel), null)
				.show();
	}

	@Override
	public void studySuccess() {
		// The key is saved at position "0" as learned, with the data in ir_data, the name typed in
		// showKeyNameDialog and the category from the Intent.
		RemoteDeviceManager.addRemoteKeycategoory(this,R.id.iBtn_rf_one,ir_data,true,"0", tableName,"Touch Switch 1",KeyName, cat_name);
		setBackGround();
		dialog.dismiss();
	}

	public void remove(View v){
		if(isLearn()){
			showRemoveDialog();
		}else {
			ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_has_no_irdata);
		}
	}

    
	/**
	 * Returns true as soon as any entry is learned. An empty list gives false. The table is
	 * queried only when mlist is null.
	 */
	private boolean isLearn() {
		boolean islearn = false;
		if (mlist == null) {
			mlist = RemoteDeviceManager.queryAllRemoteKey(this,tableName);
		}
		for (int i = 0; i < mlist.size(); i++) {
			islearn = mlist.get(i).isLearn();
			if (islearn) {
				break;
			}
		}
		
		return islearn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    	
		case R.id.iBtn_rf_one:
			if (isLearn()) {
				// Sends only if more than 1000 ms have passed since Constant.LAST_SEND_RF_TIME. A
				// tap 800 ms after the last send is ignored. The data sent is that of the first
				// entry in mlist.
				if (System.currentTimeMillis()- Constant.LAST_SEND_RF_TIME > 1000) {
					sendRFData(DID, mlist.get(0).getIr_data());
				}
			} else {
				showKeyNameDialog(0);
			}
			break;
		case R.id.RemoteLearning_cancel:
			cancelRFStudy(DID, deviceId);
			mHandler.sendEmptyMessage(STUDY_CANCEL);
			break;
		default:
			break;
		}
		
	}
	public void showKeyNameDialog(final int index1) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.custom_dialogue, null);
		dialogBuilder.setView(dialogView);

		final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);

		dialogBuilder.setTitle("Key Name !");
		dialogBuilder.setMessage("Please enter keyname");
		dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog1, int whichButton) {
				// KeyName must be set before study begins, because studySuccess reads it when
				// saving. The learning dialog is shown only if not already open, then study and
				// the timer start.
				KeyName = edt.getText().toString();
				if (!dialog.isShowing()) {
					dialog.show();
				}
				RF_Study(DID,
						deviceId);
				mCountDownTimer.start();
			}
		});
		// Cancel only closes the name dialog, so no study is started.
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog b = dialogBuilder.create();
		b.show();
	}

	}
