/*
 * Runs a three-key RF remote screen. setLayoutID reads the category from the intent and picks the
 * layout and header text; findViews and setBackGround read those later, so setLayoutID has to run
 * before them. init builds a per-device key table name and loads its rows into mlist.
 * setBackGround draws a learned or unlearned icon for each key from those rows. A tap on a learned
 * key sends its stored code. A tap on an unlearned key first asks for a name, then starts RF
 * learning, and studySuccess saves the result under the shared index and key_name. A long press on
 * a learned key records four speech results and stores them as that key's voice command.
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

public class RFThreeRemoteActivity extends BaseSetRemoteKeyActivity implements View.OnClickListener {
	private static final String TAG = RFThreeRemoteActivity.class.getSimpleName();
	private ImageView iBtn_rf_one, iBtn_rf_two, iBtn_rf_three;
	private Button remoteLearning_cancle;
	private TextView iBtn_rf_two_text, iBtn_rf_one_text, iBtn_rf_three_text;
	/**
	 * Icons for the fallback category, used when the category name matches none of the four known
	 * ones or is missing.
	 */
	private int image_learn = R.drawable.rf_btn_one_selector, image_nolearn = R.drawable.rf_no_learn;
	private int image_nolearn_light_0 = R.drawable.back_3, image_nolearn_light_1 = R.drawable.dimmer_3,
			image_nolearn_light_2 = R.drawable.next_3;
	private int image_nolearn_light_0_learn = R.drawable.back_3_learn, image_nolearn_light_1_learn = R.drawable.dimmer_3_learn,
			image_nolearn_light_2_learn = R.drawable.next_3_learn;
	private int image_nolearn_fan_0 = R.drawable.back_3, image_nolearn_fan_1 = R.drawable.fan_3,
			image_nolearn_fan_2 = R.drawable.next_3;
	private int image_nolearn_fan_0_learn = R.drawable.back_3_learn, image_nolearn_fan_1_learn = R.drawable.fan_3_learn,
			image_nolearn_fan_2_learn = R.drawable.next_3_learn;
	private int image_nolearn_switch_0 = R.drawable.light_3,
			image_nolearn_switch_0_learn = R.drawable.light_3_learn;
	private int image_nolearn_curtain_0 = R.drawable.curtain_close_3, image_nolearn_curtain_1 = R.drawable.pause_3,
			image_nolearn_curtain_2 = R.drawable.curtain_open_3;
	private int image_nolearn_curtain_0_learn = R.drawable.curtain_close_learn,
			image_nolearn_curtain_1_learn = R.drawable.pause_learn,
			image_nolearn_curtain_2_learn = R.drawable.curtain_open_learn;
	/**
	 * Cached rows of the key table; setBackGround reloads it and the lookup helpers read it by
	 * parsed key position.
	 */
	private List<DeviceItem> mlist;
	String headertext = "", cat_name;
	/**
	 * Key position passed to the last clickEvent call, -1 until then; studySuccess saves the
	 * learned code under this value.
	 */
	private int index = -1;
	/**
	 * Name typed in the key-name prompt; it stays null when learning starts without the prompt, as
	 * from a voice launch.
	 */
	private String key_name;
	/**
	 * Request code that onActivityResult matches to pick out speech results.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	String keyposition;
	/**
	 * Key position whose voice command is being recorded, set by the long-press listeners.
	 */
	int position;
	/**
	 * Counts speech results toward the four needed before the joined phrases are stored; reset to
	 * 0 once they are saved and by each long press that starts a recording.
	 */
	int voicecount = 0;
	/**
	 * Collects recognized phrases, each followed by a comma, until four are gathered.
	 */
	StringBuilder stringBuilder;
	/**
	 * True when the intent asks the screen to act on keyposition at once.
	 */
	boolean fromvoice=false;

	@Override
	public int setLayoutID() {

		// Matching is case-insensitive, so "fan" selects fan_3_button with header "Fan"; an
		// unknown or missing category keeps this layout.
		int layout = R.layout.test3;
		cat_name = getIntent().getStringExtra("cat_name");

		if (cat_name != null) {
			if (cat_name.equalsIgnoreCase("Light Controller")) {
				headertext = "Dimmer";
				layout = R.layout.light_3_button;
			} else if (cat_name.equalsIgnoreCase("Fan")) {
				headertext = "Fan";
				layout = R.layout.fan_3_button;
			} else if (cat_name.equalsIgnoreCase("Curtain")) {
				headertext = "Curtain";
				layout = R.layout.curtain_3_button;
			} else if (cat_name.equalsIgnoreCase("Switches")) {
				headertext = "Switch 3";
				layout = R.layout.switch_3_button;
			} else {
				headertext = "TouchSwitch 3";
			}
		} else {
			headertext = "TouchSwitch 3";
		}
		return layout;
	}

	@Override
	public void findViews() {
		iBtn_rf_one = (ImageView) findViewById(R.id.iBtn_rf_one);
		iBtn_rf_two = (ImageView) findViewById(R.id.iBtn_rf_two);
		iBtn_rf_three = (ImageView) findViewById(R.id.iBtn_rf_three);
		iBtn_rf_two_text = (TextView) findViewById(R.id.iBtn_rf_two_text);
		iBtn_rf_one_text = (TextView) findViewById(R.id.iBtn_rf_one_text);
		iBtn_rf_three_text = (TextView) findViewById(R.id.iBtn_rf_three_text);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The learning dialog is built here, and its cancel button is looked up in the dialog's
		// own views, not the activity's.
		dialog = new MyDialog(this, R.style.MyDialog);
		remoteLearning_cancle = (Button) dialog.findViewById(R.id.RemoteLearning_cancel);
		TextView textView = (TextView) findViewById(R.id.toolbaridd);
		// headertext must already be set by setLayoutID at this point, or the toolbar shows an
		// empty string.
		textView.setText("" + headertext);
		// Each listener below clears this builder and the counter first, so a new recording never
		// joins phrases left over from an earlier one.
		stringBuilder = new StringBuilder();

		// Long press on a learned key records a voice command for it
		iBtn_rf_one.setOnLongClickListener(new View.OnLongClickListener() {

			// Returning true consumes the press, so the normal click handler does not also fire.
			public boolean onLongClick(View v) {
				if(itemIsLearn(0)) {
					position = 0;
					voicecount = 0;
					stringBuilder.setLength(0);
					googlevoiceon();
				}else{
					Toast.makeText(getApplicationContext(),"Please Learn Device First.",Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		iBtn_rf_two.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				if(itemIsLearn(1)) {
					position = 1;
					voicecount = 0;
					stringBuilder.setLength(0);
					googlevoiceon();
				}else{
					Toast.makeText(getApplicationContext(),"Please Learn Device First.",Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		iBtn_rf_three.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				if(itemIsLearn(2)) {
					position = 2;
					voicecount = 0;
					stringBuilder.setLength(0);
					googlevoiceon();
				}else{
					Toast.makeText(getApplicationContext(),"Please Learn Device First.",Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

	}

	@Override
	public void setListeners() {
		iBtn_rf_one.setOnClickListener(this);
		iBtn_rf_two.setOnClickListener(this);
		iBtn_rf_three.setOnClickListener(this);
		// Short taps on all three keys and the learning dialog's cancel button go to the shared
		// onClick below.
		remoteLearning_cancle.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE_SPEECH_INPUT) {
			// A cancelled recognizer can return null data; the recording then just stops and the
			// counter keeps its value.
			if (null != data) {
				// The counter rises before the emptiness check, so an empty first result still
				// counts as one of the four.
				voicecount++;

				ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (!"".equals(result.get(0))) {
					String s = result.get(0);
					// After four phrases such as "on", the stored string is "on,on,on,on," with a
					// trailing comma.
					stringBuilder.append(s + ",");
					// The command is repeated four times before it is stored
					if (voicecount < 4) {
						Toast.makeText(getApplicationContext(), "Repeat same command", Toast.LENGTH_LONG).show();
						// Each repeat starts a new recognizer activity, whose result comes back
						// through this same method.
						googlevoiceon();
					} else {
						voicecount = 0;
						addvoice(stringBuilder.toString(), position);
						stringBuilder.setLength(0);
					}

					Toast.makeText(getApplicationContext(), "" + result.get(0), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void googlevoiceon() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Asks the recognizer to treat 70 ms of silence as the end of input.
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 70);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
		try {
			// Throws ActivityNotFoundException when no speech recognizer is installed; the catch
			// shows a toast instead.
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(), "Not Supported", Toast.LENGTH_SHORT).show();
		}
	}

	private void addvoice(String s, int position) {
		// Stores the joined phrases for one key position in the device's key table.
		RemoteDeviceManager.AddVoiceCommand(getApplicationContext(), position, s, tableName);
	}

	@Override
	public void init() {
		mlist = new ArrayList<DeviceItem>();
		Intent intent = getIntent();
		DID = intent.getStringExtra("DID");
		ip = intent.getStringExtra("IP");
		deviceId = intent.getStringExtra("deviceId");
		String id = intent.getStringExtra("Id");
		// The table name is the device ID with hyphens removed, followed by the Id extra: DID
		// "ab-cd" and Id "5" give "abcd5".
		tableName = DID.replace("-", "") + id;
        fromvoice = intent.getBooleanExtra("fromvoice", false);
        keyposition = intent.getStringExtra("keyposition");
		// The table is created before setBackGround queries it.
		RemoteDeviceManager.createKeyTable(this, tableName);
		setBackGround();

        // A voice launch calls clickEvent directly. It skips the name prompt that onClick shows
        // for an unlearned key, so learning can begin with key_name still null.
        if(fromvoice){
            if(keyposition!=null){
                // This check is case-sensitive, unlike setLayoutID. Every category takes the
                // stored key position "0" to "2".
                if("Switches".equals(cat_name)){
                    if(keyposition.equals("0")){
                        clickEvent(0);
                    }else if(keyposition.equals("1")){
                        clickEvent(1);
                    }else if(keyposition.equals("2")){
                        clickEvent(2);
                    }
                }
                else {
                    if (keyposition.equals("0"))
                        clickEvent(0);
                    else if (keyposition.equals("1"))
                        clickEvent(1);
                    else if (keyposition.equals("2"))
                        clickEvent(2);
                }
            }
        }

	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override protected void onStop() {
		// Stops any learning in progress when the screen leaves the foreground, and sends the same
		// STUDY_CANCEL message as the cancel button.
		cancelRFStudy(DID, deviceId);
		mHandler.sendEmptyMessage(STUDY_CANCEL);
		super.onStop();
	}

	private void setBackGround() {
		if (mlist != null) {
			// mlist is set in init before this call, so the list is emptied and refilled rather
			// than replaced.
			mlist.clear();
		}
		mlist.addAll(RemoteDeviceManager.queryAllRemoteKeyTest(RFThreeRemoteActivity.this, tableName));

		// Each row sets the icon and label of the button whose position it holds; positions
		// outside 0 to 2 are ignored, and a button with no row keeps the layout's default icon.
		for (int i = 0; i < mlist.size(); i++) {
			if (cat_name != null) {
				if (cat_name.equalsIgnoreCase("Light Controller")) {
					if (strToInt(mlist.get(i).getKey_position()) == 0) {
						iBtn_rf_one.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_light_0_learn : image_nolearn_light_0);
						iBtn_rf_one_text.setText(mlist.get(i).getKeyname());
					} else if (1 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_two.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_light_1_learn : image_nolearn_light_1);
						iBtn_rf_two_text.setText(mlist.get(i).getKeyname());
					} else if (2 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_three.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_light_2_learn : image_nolearn_light_2);
						iBtn_rf_three_text.setText(mlist.get(i).getKeyname());
					}
				} else if (cat_name.equalsIgnoreCase("Fan")) {
					if (strToInt(mlist.get(i).getKey_position()) == 0) {
						iBtn_rf_one.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_fan_0_learn : image_nolearn_fan_0);
						iBtn_rf_one_text.setText(mlist.get(i).getKeyname());
					} else if (1 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_two.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_fan_1_learn : image_nolearn_fan_1);
						iBtn_rf_two_text.setText(mlist.get(i).getKeyname());
					} else if (2 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_three.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_fan_2_learn : image_nolearn_fan_2);
						iBtn_rf_three_text.setText(mlist.get(i).getKeyname());
					}
				} else if (cat_name.equalsIgnoreCase("Curtain")) {
					if (strToInt(mlist.get(i).getKey_position()) == 0) {
						iBtn_rf_one.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_curtain_0_learn : image_nolearn_curtain_0);
						iBtn_rf_one_text.setText(mlist.get(i).getKeyname());
					} else if (1 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_two.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_curtain_1_learn : image_nolearn_curtain_1);
						iBtn_rf_two_text.setText(mlist.get(i).getKeyname());
					} else if (2 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_three.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_curtain_2_learn : image_nolearn_curtain_2);
						iBtn_rf_three_text.setText(mlist.get(i).getKeyname());
					}
				} else if (cat_name.equalsIgnoreCase("Switches")) {
					// All three Switches keys share one pair of light icons, one for learned and
					// one for unlearned.
					if (strToInt(mlist.get(i).getKey_position()) == 0) {
						iBtn_rf_one.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_switch_0_learn : image_nolearn_switch_0);
						iBtn_rf_one_text.setText(mlist.get(i).getKeyname());
					} else if (1 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_two.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_switch_0_learn : image_nolearn_switch_0);
						iBtn_rf_two_text.setText(mlist.get(i).getKeyname());
					} else if (2 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_three.setImageResource(
								mlist.get(i).isLearn() ? image_nolearn_switch_0_learn : image_nolearn_switch_0);
						iBtn_rf_three_text.setText(mlist.get(i).getKeyname());
					}
				} else {
					if (strToInt(mlist.get(i).getKey_position()) == 0) {
						iBtn_rf_one.setImageResource(mlist.get(i).isLearn() ? image_learn : image_nolearn);
						iBtn_rf_one_text.setText(mlist.get(i).getKeyname());
					} else if (1 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_two.setImageResource(mlist.get(i).isLearn() ? image_learn : image_nolearn);
						iBtn_rf_two_text.setText(mlist.get(i).getKeyname());
					} else if (2 == strToInt(mlist.get(i).getKey_position())) {
						iBtn_rf_three.setImageResource(mlist.get(i).isLearn() ? image_learn : image_nolearn);
						iBtn_rf_three_text.setText(mlist.get(i).getKeyname());
					}
				}
			}
		}
	}

	private void showRemoveDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.lngclkpop_tip))
				.setMessage(getString(R.string.reset_learned_key))
				.setPositiveButton(getString(R.string.ensure),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears every key in the table, not just one, so all three buttons go
						// back to their unlearned icons below.
						RemoteDeviceManager.clearKeyTable(RFThreeRemoteActivity.this, tableName);
						if (cat_name != null) {
							if (cat_name.equalsIgnoreCase("Light Controller")) {
								iBtn_rf_one.setImageResource(image_nolearn_light_0);
								iBtn_rf_two.setImageResource(image_nolearn_light_1);
								iBtn_rf_three.setImageResource(image_nolearn_light_2);
								if (mlist != null)
									mlist.clear();
							} else if (cat_name.equalsIgnoreCase("Fan")) {
								iBtn_rf_one.setImageResource(image_nolearn_fan_0);
								iBtn_rf_two.setImageResource(image_nolearn_fan_1);
								iBtn_rf_three.setImageResource(image_nolearn_fan_2);
								if (mlist != null)
									mlist.clear();
							} else if (cat_name.equalsIgnoreCase("Curtain")) {
								iBtn_rf_one.setImageResource(image_nolearn_curtain_0);
								iBtn_rf_two.setImageResource(image_nolearn_curtain_1);
								iBtn_rf_three.setImageResource(image_nolearn_curtain_2);
								if (mlist != null)
									mlist.clear();
							} else if (cat_name.equalsIgnoreCase("Switches")) {
								iBtn_rf_one.setImageResource(image_nolearn_switch_0);
								iBtn_rf_two.setImageResource(image_nolearn_switch_0);
								iBtn_rf_three.setImageResource(image_nolearn_switch_0);
								if (mlist != null)
									mlist.clear();
							} else {
								iBtn_rf_one.setImageResource(image_nolearn);
								iBtn_rf_two.setImageResource(image_nolearn);
								iBtn_rf_three.setImageResource(image_nolearn);
								if (mlist != null)
									mlist.clear();
							}
						} else {
							iBtn_rf_one.setImageResource(image_nolearn);
							iBtn_rf_two.setImageResource(image_nolearn);
							iBtn_rf_three.setImageResource(image_nolearn);
							if (mlist != null)
								mlist.clear();
						}
					}
				}).setNegativeButton(getString(R.string.Cancel),null).show();
	}

	@Override
	public void studySuccess() {
		// Saves the code in ir_data as learned, under the position in index and the name in
		// key_name, so clickEvent must have set index before learning ends.
		RemoteDeviceManager.addRemoteKeycategoory(RFThreeRemoteActivity.this, R.id.iBtn_rf_one, ir_data, true,
				index + "", tableName,"Touch Switch 3",key_name,cat_name);
		// Reloads from the table so the new key shows its learned icon and name.
		setBackGround();
		dialog.dismiss();
	}

	public void remove(View v) {
		// The reset dialog opens only when at least one key in the table is learned; otherwise a
		// toast reports there is nothing to clear.
		if (isLearn()) {
			showRemoveDialog();
		} else {
			ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_has_no_irdata);
		}
	}

	private boolean isLearn() {
		// Returns true as soon as any row is learned, and false for an empty table.
		boolean islearn = false;
		if (mlist == null) {
			mlist = RemoteDeviceManager.queryAllRemoteKeyTest(RFThreeRemoteActivity.this, tableName);
		}
		for (int i = 0; i < mlist.size(); i++) {
			islearn = mlist.get(i).isLearn();
			if (islearn)
				break;
		}
		return islearn;
	}

	private boolean itemIsLearn(int index) {
		// The first row whose parsed position equals index decides the result; with no such row
		// the key counts as unlearned.
		boolean learn = false;
		if (mlist == null) {
			mlist = RemoteDeviceManager.queryAllRemoteKeyTest(RFThreeRemoteActivity.this, tableName);
		}
		for (int i = 0; i < mlist.size(); i++) {
			if (strToInt(mlist.get(i).getKey_position()) == index) {
				learn = mlist.get(i).isLearn();
				break;
			}
		}
		return learn;
	}

	private String getIrData(int index) {
		// Returns null when no row has this position; clickEvent calls it only after itemIsLearn
		// has found a learned row.
		String ir = null;
		for (int i = 0; i < mlist.size(); i++) {
			if (strToInt(mlist.get(i).getKey_position()) == index) {
				ir = mlist.get(i).getIr_data();
				break;
			}
		}
		return ir;
	}

	// Sends the learned code, or starts learning when the key has none
	private void clickEvent(int index) {
		// Stored first, because studySuccess later saves the learned code under this position.
		this.index = index;
		if (itemIsLearn(index)) {
			// A tap within 1000 ms of the time stored in Constant.LAST_SEND_RF_TIME sends nothing.
			if (System.currentTimeMillis() - Constant.LAST_SEND_RF_TIME > 1000)
				sendRFData(DID, getIrData(index));
		} else {
			if (!dialog.isShowing())
				dialog.show();
			// Learning starts together with the countdown timer; the dialog stays up until
			// studySuccess or the cancel path handles it.
			RF_Study(DID, deviceId);
			mCountDownTimer.start();
		}
	}
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iBtn_rf_one:
			// An unlearned key asks for a name first, and that prompt's Done button then calls
			// clickEvent to start learning; a learned key sends at once.
			if (!itemIsLearn(0)) {
				showKeyNameDialog(0);
			}
			else
			clickEvent(0);
			break;
		case R.id.iBtn_rf_two:
			if (!itemIsLearn(1)) {
				showKeyNameDialog(1);
			}
			else
				clickEvent(1);
			break;
		case R.id.iBtn_rf_three:

			if (!itemIsLearn(2)) {
				showKeyNameDialog(2);
			}
			else
				clickEvent(2);

			break;
		case R.id.RemoteLearning_cancel:
			// Cancels RF study and sends STUDY_CANCEL, the same as onStop.
			cancelRFStudy(DID,deviceId);
			mHandler.sendEmptyMessage(STUDY_CANCEL);
			break;
		default:break;
		}
	}

	public void showKeyNameDialog(final int index) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RFThreeRemoteActivity.this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.custom_dialogue, null);
		dialogBuilder.setView(dialogView);
		final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);
		dialogBuilder.setTitle("Key Name !");
		dialogBuilder.setMessage("Please enter keyname");
		dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Any text is accepted, including an empty name.
				key_name = edt.getText().toString();
				clickEvent(index);
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			// Cancel does nothing, so no learning starts for the key.
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		AlertDialog b = dialogBuilder.create();
		b.show();
	}
}
