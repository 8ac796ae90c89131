/*
 * Runs the screen for a two-key RF remote whose learned keys live in a per-device table named from
 * the DID and Id extras; mlist caches that table and drives the key images, labels and every
 * learned check. A tap on an unlearned key asks for a key name, then starts RF learning, and
 * studySuccess stores the result under the key saved in index. A tap on a learned key sends its
 * stored data. A long press on a learned key records a voice command four times through the speech
 * recognizer and saves the comma-joined results for positionclick. findViews reads headertext, so
 * setLayoutID must run before it.
 */
package com.belbera.ismart.device_remote;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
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

public class RFTwoRemoteActivity extends BaseSetRemoteKeyActivity implements
		View.OnClickListener {

	private static final String TAG = RFTwoRemoteActivity.class
			.getSimpleName();

	private ImageView iBtn_rf_one,iBtn_rf_two;

	private Button remoteLearning_cancle;

	/**
	 * Drawables for a key: image_learn once the key has stored data, image_nolearn otherwise.
	 */
	private int image_learn = R.drawable.light_3_learn, image_nolearn = R.drawable.light_3;

	private List<DeviceItem> mlist;

	/**
	 * Key position of the last clickEvent; studySuccess saves the learned data under this position
	 * as a string.
	 */
	private int index = -1;
	private String KeyName;
	String cat_name;
	String headertext;
	String keyposition;
	/**
	 * Key whose voice command is being recorded; set on long press and read by addvoice when the
	 * fourth result arrives.
	 */
	int positionclick;
	TextView iBtn_rf_one_text,iBtn_rf_two_text;
	private final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * Counts recognizer results in the current recording; reset on long press and after the fourth
	 * result.
	 */
	int voicecount=0;
	StringBuilder stringBuilder;
	boolean fromvoice=false;

	@Override
	public int setLayoutID() {
		// A cat_name of "switches" in any letter case gives "Switch 2"; a null or unmatched name
		// gives "TouchSwitch 2".
		cat_name = getIntent().getStringExtra("cat_name");
		if(cat_name!=null) {
			if(cat_name.equalsIgnoreCase("Light Controller")) {
				headertext="Dimmer";
			} else if(cat_name.equalsIgnoreCase("Switches")) {
				headertext="Switch 2";
			} else{
				headertext="TouchSwitch 2";
			}
		} else {
			headertext="TouchSwitch 2";
		}
		return R.layout.test2;
	}

	@Override
	public void findViews() {
		iBtn_rf_one = (ImageView) findViewById(R.id.iBtn_rf_one);
		iBtn_rf_two = (ImageView) findViewById(R.id.iBtn_rf_two);
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialog = new MyDialog(RFTwoRemoteActivity.this, R.style.MyDialog);
		stringBuilder=new StringBuilder();
		remoteLearning_cancle = (Button) dialog
				.findViewById(R.id.RemoteLearning_cancel);
		iBtn_rf_one_text = (TextView)findViewById(R.id.iBtn_rf_one_text);
		iBtn_rf_two_text = (TextView)findViewById(R.id.iBtn_rf_two_text);
		TextView textView=(TextView)findViewById(R.id.toolbaridd);
		// Shows "null" if setLayoutID has not already set headertext.
		textView.setText(""+headertext);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQ_CODE_SPEECH_INPUT: {
				// A null result intent is ignored and does not advance voicecount.
				if (null != data) {
					voicecount++;
					ArrayList<String> result = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// An empty first result still counts toward voicecount but is not appended.
					if (!"".equals(result.get(0))) {
						String a = result.get(0);

						// Results are joined with trailing commas; four matching results "on" give
						// "on,on,on,on,".
						stringBuilder.append(a + ",");

						// the same command is recorded four times before it is saved
						if (voicecount < 4) {
							Toast.makeText(getApplicationContext(),
									"Repeat same command", Toast.LENGTH_LONG)
									.show();
							googlevoiceon();

						} else {
							// The buffer is not cleared here; the next long press clears it before
							// a new recording.
							voicecount = 0;
							addvoice(stringBuilder.toString());
						}

						Toast.makeText(getApplicationContext(), "" + result.get(0), Toast.LENGTH_LONG).show();

					}
				}
				break;
			}

		}
	}

	private void googlevoiceon() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 70);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			// The recognizer's answer comes back through onActivityResult under
			// REQ_CODE_SPEECH_INPUT, which calls this again until four results are in.
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					"Not Supported",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void addvoice(String voicecommand) {
		RemoteDeviceManager.AddVoiceCommand(getApplicationContext(), positionclick, voicecommand, tableName);
	}


	@Override
	public void setListeners() {
		iBtn_rf_one.setOnClickListener(this);
		iBtn_rf_two.setOnClickListener(this);
		remoteLearning_cancle.setOnClickListener(this);

		iBtn_rf_one.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				// Voice commands can only be attached to a key that is already learned. Returning
				// true consumes the long press, so the click listener does not also fire.
				if (itemIsLearn(0)) {
					positionclick=0;
					voicecount=0;
					stringBuilder.setLength(0);
					googlevoiceon();
				} else
				{
					Toast.makeText(getApplicationContext(), "Please Learn Device First.", Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});
		iBtn_rf_two.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				if (itemIsLearn(1)) {
					positionclick=1;
					voicecount=0;
					stringBuilder.setLength(0);
					googlevoiceon();
				} else
				{
					Toast.makeText(getApplicationContext(), "Please Learn Device First.", Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});

	}

	@Override
	public void init() {

		mlist = new ArrayList<DeviceItem>();

		Intent it = getIntent();
		DID = it.getStringExtra("DID");
		ip = it.getStringExtra("IP");
		deviceId = it.getStringExtra("deviceId");
		String id = it.getStringExtra("Id");
		// Strips hyphens from DID and appends Id; DID "ab-cd" with Id "7" gives table "abcd7".
		tableName = DID.replace("-", "") + id;

		keyposition=it.getStringExtra("keyposition");
		fromvoice=it.getBooleanExtra("fromvoice", false);

		RemoteDeviceManager.createKeyTable(RFTwoRemoteActivity.this, tableName);

		// Must follow the table name and table creation, since it queries that table.
		setBackGround();


		// When opened from a voice command, key position "0" or "1" simulates a tap, so the same
		// send-or-learn path in onClick runs.
		if(fromvoice)
		{
			if(keyposition!=null) {
				if (keyposition.equals("0")) {
					iBtn_rf_one.performClick();
				} else if (keyposition.equals("1")) {
					iBtn_rf_two.performClick();}
			}
		}



	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Leaving the screen cancels any RF learning still pending on the device.
		cancelRFStudy(DID, deviceId);
		mHandler.sendEmptyMessage(STUDY_CANCEL);
		super.onStop();
	}

	/**
	 * Reloads mlist from the table, then sets the image and label of each entry at key position 0
	 * or 1; entries at other positions are ignored.
	 */
	private void setBackGround() {
		if (mlist != null)
			mlist.clear();

		mlist.addAll(RemoteDeviceManager.queryAllRemoteKeyTest(this, tableName));

		for (int i = 0; i < mlist.size(); i++) {
			if (strToInt(mlist.get(i).getKey_position()) == 0) {
				iBtn_rf_one.setImageResource(mlist.get(i).isLearn() ? image_learn
						: image_nolearn);
				iBtn_rf_one_text.setText(mlist.get(i).getKeyname());

			} else if( 1 == strToInt(mlist.get(i).getKey_position())){
				iBtn_rf_two.setImageResource(mlist.get(i).isLearn() ? image_learn
                        : image_nolearn);
				iBtn_rf_two_text.setText(mlist.get(i).getKeyname());

			}

		}

	}

	private void showRemoveDialog() {

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.lngclkpop_tip))
				.setMessage(getString(R.string.reset_learned_key))
				.setPositiveButton(getString(R.string.ensure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Clears every key in the table, so both keys go back to the
								// unlearned image.
								RemoteDeviceManager.clearKeyTable(
										RFTwoRemoteActivity.this,
										tableName);

								iBtn_rf_one
										.setImageResource(image_nolearn);
								iBtn_rf_two
                        .setImageResource(image_nolearn);


								if (mlist != null)
									mlist.clear();

							}
						}).setNegativeButton(getString(R.string.Cancel), null)
				.show();
	}

	@Override
	public void studySuccess() {
		// Saves the learned ir_data under key position index with the entered KeyName and
		// cat_name, then refreshes the keys from the table.
		RemoteDeviceManager.addRemoteKeycategoory(RFTwoRemoteActivity.this, R.id.iBtn_rf_one, ir_data, true, index + "",
				tableName, "Touch Switch 2",KeyName,cat_name);

		setBackGround();
		dialog.dismiss();
	}

	public void remove(View v) {
		// The reset dialog is offered only if at least one key has stored data.
		if (isLearn()) {
			showRemoveDialog();
		} else {
			ToastUtils.showToastShortOnce(getApplicationContext(),
					R.string.remind_has_no_irdata);
		}
	}

	/**
	 * Returns true as soon as any entry is learned; loads mlist from the table if it has not been
	 * built yet.
	 */
	private boolean isLearn() {
		boolean islearn = false;
		if (mlist == null)
			mlist = RemoteDeviceManager.queryAllRemoteKeyTest(this, tableName);

		for (int i = 0; i < mlist.size(); i++) {
			islearn = mlist.get(i).isLearn();
			if (islearn == true)
				break;
		}

		return islearn;
	}

	/**
	 * The first entry at the given position decides; with no entry at that position the key counts
	 * as unlearned.
	 */
	private boolean itemIsLearn(int index) {
		boolean	islearn = false;

		if (mlist == null)
			mlist = RemoteDeviceManager.queryAllRemoteKeyTest(this, tableName);

		for (int i = 0; i < mlist.size(); i++) {
			if (strToInt(mlist.get(i).getKey_position()) == index) {
				islearn = mlist.get(i).isLearn();
				break;
			}
		}

		return islearn;
	}

	/**
	 * Returns null when no entry has the given position.
	 */
	private String getIrData(int index) {
		String ir_data = null;

		for (int i = 0; i < mlist.size(); i++) {
			if (strToInt(mlist.get(i).getKey_position()) == index) {
				ir_data = mlist.get(i).getIr_data();
				break;
			}
		}

		return ir_data;
	}

	private void clickEvent(int index)
	{
		// Kept so that studySuccess knows which key was being learned.
		this.index = index;

		if (itemIsLearn(index)) {
			// Sends only if more than 1000 ms have passed since Constant.LAST_SEND_RF_TIME; a tap
			// 500 ms after that time is dropped.
			if (System.currentTimeMillis() - Constant.LAST_SEND_RF_TIME > 1000) {
				sendRFData(DID, getIrData(index));
			}
		} else {
			// Unlearned key: shows the learning dialog, asks the device to start RF study and
			// starts the countdown; studySuccess finishes the flow.
			if (!dialog.isShowing()) {
				dialog.show();
			}
			RF_Study(DID, deviceId);
			mCountDownTimer.start();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iBtn_rf_one:

				// An unlearned key first needs a name, which showKeyNameDialog collects before
				// learning starts.
				if (!itemIsLearn(0)) {

					showKeyNameDialog(0);
				} else {
					clickEvent(0);
				}
				break;
			case R.id.iBtn_rf_two:

				if (!itemIsLearn(1)) {

					showKeyNameDialog(1);
				} else {
					clickEvent(1);
				}
				break;


			// The cancel button inside the learning dialog stops RF study on the device.
			case R.id.RemoteLearning_cancel:
				cancelRFStudy(DID, deviceId);
				mHandler.sendEmptyMessage(STUDY_CANCEL);
				break;

			default:
				break;
		}
	}


	/**
	 * Done stores the typed text in KeyName, even if empty, then calls clickEvent, which starts
	 * learning because the key is still unlearned; Cancel does nothing.
	 */
	public void showKeyNameDialog( int position) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.custom_dialogue, null);
		dialogBuilder.setView(dialogView);

		final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);

		dialogBuilder.setTitle("Key Name !");
		dialogBuilder.setMessage("Please enter keyname");
		dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				KeyName= edt.getText().toString();

				clickEvent(position);
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}
}
