/*
 * Runs the settings tab. It restores and saves the sound, message and lock toggles through
 * SwitchSound, and sends data export and import through the DataOutputServer and DataInputClient
 * services. It also stores a picked picture as the dashboard background and opens a device by a
 * spoken phrase. Transfer progress arrives as broadcasts on a receiver that onCreateView registers
 * and onDestroy unregisters. The receiver turns each report into a message for mHandler, and the
 * handler shows or dismisses the shared progress dialog. Picking a background or switching
 * language ends by restarting WiFiSmart and finishing the current activity, so the new setting
 * takes effect.
 */
package com.belbera.ismart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.common.CommonUtils;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_remote.RFOneRemoteActivity;
import com.belbera.ismart.device_remote.RFThreeRemoteActivity;
import com.belbera.ismart.device_remote.RFTwoRemoteActivity;
import com.belbera.ismart.device_socket.SocketActivity;
import com.belbera.ismart.data_interaction.ClientSendUdpRunnale;
import com.belbera.ismart.data_interaction.DataInputClient;
import com.belbera.ismart.data_interaction.DataOutputServer;
import com.belbera.ismart.data_interaction.TcpService;
import com.belbera.ismart.data_interaction.releasesocket.SocketReleaseManager;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.DeviceProbeHelper;
import com.telbevan.telbevan.listener.IProbeCallBack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Listens to the sound and message toggles through onCheckedChanged. Every clickable row, and the
 * language dialog's buttons, go through onClick and its switch on view id.
 */
public class SettingsFragment extends BaseCommanFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private static final String TAG = "";

	private ToggleButton mSoundToglBtn;
	private ToggleButton mMsgToglBtn;
	private ToggleButton lockToglBtn;
	boolean lockon=false;
	private TextView mAppVersionTv;

	/**
	 * One progress dialog is reused for every transfer message. The export and import dialogs are
	 * each built once, on first use, and then shown again.
	 */
	private ProgressDialog mDialog;
	private ExportDialog mDialog_export, mDialog_import;
	private TextView tv_data_import, tv_data_export,dashbordbackground;
	private  TextView gesturelocktexctview;
	private RelativeLayout tv_lang_switch;
	Context context;
	View view;
	/**
	 * Shares the value 100 with MSG_CONFIRMDIALOG, but the two travel on separate channels
	 * (activity results and handler messages), so they never meet.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * The request code that chooeseimage passes to startActivityForResult.
	 */
	private static final int REQ_CODE_PICK_IMAGE = 1;

	RelativeLayout locationRelativeLayout,sublocationRelativeLayout,socketsLayout;
	LinearLayout linearLayout;
	ProgressDialog progressDialog;
	int requestCode=0;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing a null parent means the root's layout parameters from the XML are not applied.
		view = inflater.inflate(R.layout.activity_third, null);
		context=getActivity();
		findViews();
		setOnClickListener();
		// The sound and message listeners were attached in setOnClickListener just above, so
		// restoring a checked state here fires onCheckedChanged, which writes the same true value
		// back.
		if (SwitchSound.getSoundOn(getActivity(), false)) {
			mSoundToglBtn.setChecked(true);
		}
		if (SwitchSound.getMessagePrefs(getActivity(), false)) {
			mMsgToglBtn.setChecked(true);
		}

		// The lock toggle's listener is attached only after this restore, so a saved lock state
		// does not relaunch Lockactivity each time the view is created.
		if (SwitchSound.getLockon(getActivity(), false)) {
			lockToglBtn.setChecked(true);
		}
		// Checking the toggle saves the lock flag and then leaves for Lockactivity, finishing the
		// host activity. Unchecking it only clears the flag.
		lockToglBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SwitchSound.setlock(getActivity(), true);
					gesturelock();
				} else {
					SwitchSound.setlock(getActivity(), false);
				}
			}


		});


		mAppVersionTv.setText(getAppVersionName(getActivity()));
		// Only broadcasts carrying this exact action reach UdpInfoBrocastReceive. On API 33 and
		// later the receiver is registered as not exported, as that release requires a flag.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telbevan.smarthome.ThirdActivity.UdpInfoBrocastReceive");
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(UdpInfoBrocastReceive, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(UdpInfoBrocastReceive, filter);
		}
		Lg.d(TAG, "--------onCreate------------->"); 


		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Compresses to PNG, which is lossless, so the quality value 100 has no effect. Base64.DEFAULT
	 * inserts line breaks into the text. A null bitmap throws before anything is returned.
	 */
	public static String convert(Bitmap bitmap)
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.requestCode=requestCode;
		// The phrase heard after Voice (request code 100) opens the device that it names.
		if (requestCode == REQ_CODE_SPEECH_INPUT && data != null) {
			openByVoice(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
		}
		// The picture chosen after chooeseimage. resultCode is not checked.
		if(requestCode==REQ_CODE_PICK_IMAGE && data !=null){
			progressDialog =new ProgressDialog(getActivity());
			progressDialog.setMessage("Please Wait While changing background");
			progressDialog.setCancelable(false);
			progressDialog.show();
			Thread t=new Thread(){
				@Override
				public void run() {
					try {
						// A 5 ms pause before decoding. The decode and the preference write then
						// run off the UI thread.
						sleep(5);
						if(data!=null)
							try{
								// A null bitmap leaves the stored background unchanged, but the
								// activity is still refreshed.
								final Bitmap bitmap = CommonUtils.pickedPicture(getActivity(), data);
								if(bitmap!=null){

									// The picture is written to the "background" preferences as
									// the Base64 text under "img", with "update" set to true.
									// commit writes synchronously, and that is acceptable here
									// because this is a worker thread.
									SharedPreferences prefs = getActivity().getSharedPreferences("background", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("img", convert(bitmap));
									editor.putBoolean("update",true);
									editor.commit();

								}
								if(progressDialog.isShowing())
									progressDialog.dismiss();
								// Restarts WiFiSmart so the newly stored background is loaded.
								refresh();
							}catch (Exception e){
								progressDialog.dismiss();
								e.printStackTrace();
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		Lg.d(TAG, "--------onStart------------->");
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the probe that openByVoice starts, as the device grids stop theirs.
		DeviceProbeHelper.getInstance().stopProbe();
	}

	/**
	 * A socket or an RF key whose recorded voice command holds the phrase, or a hub's RF remote
	 * recorded under it, opens as its grid opens it with fromvoice and the key position, once the
	 * probe finds its device online; the screen then switches or presses that key.
	 */
	private void openByVoice(String phrase) {
		// Only the first match opens. Once intent is set, every later branch is skipped, and
		// sockets are searched before any hub.
		Intent intent = null;
		DeviceItem device = null;
		for (DeviceItem socket : SocketDeviceManager.ConfiguredSocketsqueryAllDevice(context, false)) {
			// A socket matches when its own voice records, looked up with sub-id 0 and type
			// "socket", contain the phrase.
			if (intent == null && !RemoteDeviceManager.getRemotekeyDeviceVoice(context, false, socket.getSerialNumber(), phrase, 0, "socket").isEmpty()) {
				device = socket;
				intent = new Intent(context, SocketActivity.class).putExtra("name", socket.getName())
						.putExtra("did", socket.getSerialNumber()).putExtra("code", socket.getCode()).putExtra("subDev", "00");
			}
		}
		// The icon list and the screen array are index-aligned. A remote whose image is
		// icon_rf_two has index 1 and opens RFTwoRemoteActivity. A remote with any other image is
		// never opened.
		List<Integer> rf = Arrays.asList(R.drawable.icon_rf_one, R.drawable.icon_rf_two, R.drawable.icon_rf_three);
		Class<?>[] screens = {RFOneRemoteActivity.class, RFTwoRemoteActivity.class, RFThreeRemoteActivity.class};
		for (DeviceItem hub : RemoteDeviceManager.WithoutConfigurequeryAllRemoteDevice(context, false)) {
			// Each hub's remotes live in a table named by its serial with the hyphens removed, for
			// example "AB-12-CD" becomes the table "AB12CD".
			String did = hub.getSerialNumber(), table = did.replace("-", "");
			// A hub whose serial is "000000" is never searched.
			if (intent != null || did.equals("000000")) continue;
			RemoteDeviceManager.createTable(context, table); // as the hub's screen does
			// Remotes recorded under the phrase as a whole are listed first. Remotes matched
			// through one of their keys are appended after them, carrying the first matching key's
			// position. So within a hub, a whole-remote match wins over a key match.
			List<DeviceItem> remotes = RemoteDeviceManager.getAlldevicesWithVoice(context, false, did, phrase, null);
			for (DeviceItem remote : RemoteDeviceManager.queryAllRemoteDevice(context, table, false)) {
				List<DeviceItem> keys = RemoteDeviceManager.getRemotekeyDeviceVoice(context, false, did, phrase, remote.getId(), "remote");
				if (!keys.isEmpty()) {
					remote.setKey_position(keys.get(0).getKey_position());
					remotes.add(remote);
				}
			}
			for (DeviceItem remote : remotes) {
				if (intent == null && rf.contains(remote.getImageview())) {
					device = hub;
					intent = new Intent(context, screens[rf.indexOf(remote.getImageview())]).putExtra("Id", "" + remote.getId())
							.putExtra("cat_name", remote.getCategory()).putExtra("DID", did).putExtra("Title", remote.getName())
							.putExtra("location", hub.getLocation()).putExtra("sublocation", hub.getSublocation())
							.putExtra("keyposition", remote.getKey_position());
				}
			}
		}
		if (intent == null) {
			Toast.makeText(context, R.string.remind_deviceNotFound, Toast.LENGTH_SHORT).show();
			return;
		}
		final Intent open = intent;
		final DeviceItem found = device;
		// The probe list holds just the matched device, built from its serial and code, which is
		// why the callback reads only element 0.
		LinkedList<DeviceItemBean> probe = new LinkedList<DeviceItemBean>();
		probe.add(new DeviceItemBean.DeivceItemBuilder().deviceId(found.getSerialNumber()).key(found.getCode()).build());
		DeviceProbeHelper.getInstance().startProbe(context, probe, new IProbeCallBack() {
			@Override
			public void onCallBack(List<DeviceItemBean> beans) {
				final DeviceItemBean bean = beans.get(0);
				// Offline reports are ignored and probing continues. It ends when the device
				// reports online or when onPause stops it. The getActivity check drops reports
				// that arrive after the fragment is detached.
				if (!bean.isOnline() || getActivity() == null) {
					return;
				}
				// The probe is stopped first, but reports already in flight can still queue this
				// runnable more than once.
				DeviceProbeHelper.getInstance().stopProbe();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The fromvoice extra, added only when the screen is started, marks the
						// shared intent as used, so a second queued runnable returns without
						// starting the screen again.
						if (open.hasExtra("fromvoice")) {
							return; // opened already by an earlier report
						}
						// The probe's fresh IP and server IP are copied onto the device before
						// WifiSmartFragment.connect is handed it with the intent.
						found.setIp(bean.getIp());
						found.setServerIp(bean.getServerIp());
						WifiSmartFragment.connect(open, found);
						startActivity(open.putExtra("path", Constant.PATH).putExtra("fromvoice", true));
					}
				});
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(UdpInfoBrocastReceive);
		Lg.d(TAG, "--------onDestroy------------->");
	}

	private void findViews() {
		mSoundToglBtn = (ToggleButton) view.findViewById(R.id.sound_tog_btn);
		lockToglBtn = (ToggleButton) view.findViewById(R.id.lock_on);
		mMsgToglBtn = (ToggleButton) view.findViewById(R.id.msg_tog_btn);
		mAppVersionTv = (TextView) view.findViewById(R.id.app_version_name);
		tv_data_export = (TextView) view.findViewById(R.id.tv_data_export);
		tv_data_import = (TextView) view.findViewById(R.id.tv_data_import);
		dashbordbackground=(TextView)view.findViewById(R.id.backgroundtextview);
		gesturelocktexctview=(TextView)view.findViewById(R.id.gesturelock);
		tv_lang_switch = (RelativeLayout) view.findViewById(R.id.language);
        locationRelativeLayout=(RelativeLayout)view.findViewById(R.id.createlocation);
		linearLayout=(LinearLayout)view.findViewById(R.id.backgroundcolor);
		sublocationRelativeLayout=(RelativeLayout)view.findViewById(R.id.createsublocation);
		socketsLayout=(RelativeLayout)view.findViewById(R.id.sockets_on);


	}

	private void setOnClickListener() {
		mSoundToglBtn.setOnCheckedChangeListener(this);
		mMsgToglBtn.setOnCheckedChangeListener(this);
		tv_data_export.setOnClickListener(this);
		tv_data_import.setOnClickListener(this);
		dashbordbackground.setOnClickListener(this);
		gesturelocktexctview.setOnClickListener(this);
		tv_lang_switch.setOnClickListener(this);
      locationRelativeLayout.setOnClickListener(this);
		sublocationRelativeLayout.setOnClickListener(this);
		socketsLayout.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle writes its checked state straight to its own SwitchSound preference. Any
		// other button id is ignored.
		switch (buttonView.getId()) {
		case R.id.sound_tog_btn:
			if (isChecked) {
				SwitchSound.commitSoundEditor(getActivity(), true);
			} else {
				SwitchSound.commitSoundEditor(getActivity(), false);
			}
			break;
		case R.id.msg_tog_btn:
			if (isChecked) {
				SwitchSound.commitMessageEditor(getActivity(), true);
			} else {
				SwitchSound.commitMessageEditor(getActivity(), false);
			}
			break;


		default:
			break;
		}
	}

	/**
	 * Returns the installed package's versionName. It returns an empty string when the name is
	 * empty or when the lookup throws, and in the throwing case the message is logged.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
		return versionName;
	}

	/**
	 * Cancelling the dialog stops DataInputClient, which onClick started just before the dialog
	 * was shown.
	 */
	private void showImportDialog() {
		if (mDialog_import == null) {
			mDialog_import = new ExportDialog(getActivity(), new ExportDialog.OnCancelListener() {
				@Override
				public void onCancel() {
					Intent intent = new Intent(getActivity(), DataInputClient.class);
					getActivity().stopService(intent);
				}
			});
		}
		mDialog_import.setName(R.string.dialog_data_input);
		if (!mDialog_import.isShowing()) {
			mDialog_import.show();
		}
	}

	/**
	 * Cancelling the dialog stops DataOutputServer, which onClick started just before the dialog
	 * was shown.
	 */
	private void showExportDialog() {
		if (mDialog_export == null) {
			mDialog_export = new ExportDialog(getActivity(), new ExportDialog.OnCancelListener() {
				@Override
				public void onCancel() {
					Intent intent = new Intent(getActivity(), DataOutputServer.class);
					getActivity().stopService(intent);
				}
			});
		}
		mDialog_export.setName(R.string.dialog_data_output);
		if (!mDialog_export.isShowing()) {
			mDialog_export.show();
		}
	}

	/**
	 * When the dialog is already visible, only its message changes. This is how "connect failed"
	 * and "timeout" replace the "transporting" text in place.
	 */
	private void showProgressDialog(String title) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(getActivity());
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setMessage(title);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Always returns false, so the key is never reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
		    if(event.getRepeatCount() == 0){
		       System.out.println("??FirstActivity?????????---------------");
		    }

		}
		return false;
	}

	/**
	 * Confirming ends the app by killing its own process. The negative button only closes the
	 * dialog.
	 */
	public static void dialog_Exit(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.confirm_exit);
		builder.setTitle(R.string.point_out);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(R.string.remove, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Built once by showLanguageChooseDialog and then reused. The select_cancel case in onClick
	 * relies on it existing, which holds because that button exists only inside this dialog.
	 */
	private Dialog languageDialog = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.language:
			showLanguageChooseDialog(v);
			break;
		case R.id.gesturelock:
			// This branch does nothing whatever lockon holds.
			if(lockon){
			}

			break;
			case R.id.backgroundtextview:
				chooeseimage();
				break;
			case R.id.sockets_on:
				socketson();
				break;
		case R.id.createlocation:
			final Fragment fragment = new CreateLocation();
			// Swaps the container through WiFiSmart's static fragment manager. addToBackStack lets
			// Back return to this settings screen.
			WiFiSmart.fragmentManager.beginTransaction().replace(R.id.container, fragment, "Create Location").addToBackStack(null).commit();
			break;
		case R.id.createsublocation:
			final Fragment fragment1 = new CreateSublocation();
			WiFiSmart.fragmentManager.beginTransaction().replace(R.id.container, fragment1, "Create Sublocation").addToBackStack(null).commit();
			break;
		// The service is started before the dialog appears. When DataInputClient later broadcasts
		// "EXPORT_READY:<name>", the receiver closes this dialog and asks for confirmation.
		case R.id.tv_data_import:
			Intent intent = new Intent(getActivity(), DataInputClient.class);
			getActivity().startService(intent);
			showImportDialog();
			break;
		case R.id.tv_data_export:
			Intent intent1 = new Intent(getActivity(), DataOutputServer.class);
			getActivity().startService(intent1);
			showExportDialog();
			break;
		case R.id.select_english:
			// The language is saved and the activity restarted, so the new locale is used when
			// views are rebuilt.
			SwitchSound.switchLanguage(getActivity(), "en", true);
			refresh();
			break;
		case R.id.select_chinese:
			SwitchSound.switchLanguage(getActivity(), "zh", true);
			refresh();
			break;
		case R.id.select_cancel:
			languageDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void socketson(){
		// Uses request code 100, whose result onActivityResult hands to openByVoice. If no
		// recognizer activity is installed, a toast is shown instead.
		Intent intent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getActivity(), "Not Supported", Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Opens Lockactivity with "nonlock" set to "0", then finishes the host activity.
	 */
	private void gesturelock(){
		Intent i = new Intent(getActivity(), Lockactivity.class);
		i.putExtra("nonlock","0");
		startActivity(i);
		getActivity().finish();
	}
	private void chooeseimage() {

		try {
			// Asks the picker for a square 1:1 crop scaled to 256x256 and returned inline.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra("outputX", 256);
			intent.putExtra("outputY", 256);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("return-data", true);
			startActivityForResult(intent,REQ_CODE_PICK_IMAGE);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The dialog's views use this fragment as their click listener, so their ids arrive in
	 * onClick. Any failure while building or showing the dialog is only printed.
	 */
	public void showLanguageChooseDialog(View v) {
		try{
		if (languageDialog == null) {
			View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_lanuage, null);
			TextView english = (TextView) layout.findViewById(R.id.select_english);
			TextView chinese = (TextView) layout.findViewById(R.id.select_chinese);
			Button select_cancel = (Button) layout.findViewById(R.id.select_cancel);
			languageDialog = new Dialog(getActivity(), R.style.Custom_Dialog_Theme);
			languageDialog.setCanceledOnTouchOutside(false);
			english.setOnClickListener(this);
			chinese.setOnClickListener(this);
			select_cancel.setOnClickListener(this);
			languageDialog.setContentView(layout);
		}
		languageDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The "null" extras are literal strings, not null values.
	 */
	public void refresh() {
		Intent intent = new Intent(getActivity(), WiFiSmart.class);
		intent.putExtra("isThird", true);
		intent.putExtra("DID", "null");
		intent.putExtra("NAME", "null");
		intent.putExtra("CODE", "null");
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * The title is the start text, then the device name, then the end text. Confirming starts
	 * TcpService and shows the transport progress dialog.
	 */
	private void showConnectDialog(String deviceName) {
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.dialog_isreceive_start)).append(deviceName).append(getString(R.string.dialog_isreceive_end));
		new AlertDialog.Builder(getActivity()).setTitle(sb.toString())
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent service = new Intent(getActivity(), TcpService.class);
						getActivity().startService(service);
						// Half a second after TcpService is started, ClientSendUdpRunnale runs on
						// a new thread while the progress dialog is shown.
						mHandler.sendEmptyMessageDelayed(MSG_SOCKTTIVED, 500);
						showProgressDialog(getString(R.string.dialog_data_transport));
					}
				}).setNegativeButton(R.string.remove, null).show();
	}

	/**
	 * Reports are grouped by the "from" extra. From TcpService, "finish" dismisses the dialog at
	 * once, while "timeout" shows the timeout text and dismisses it 1.5 s later. From
	 * DataOutputServer, the export dialog always closes first; "success" leaves the transport
	 * dialog up until a later "finish", and "failed" shows its text for 2 s.
	 */
	private BroadcastReceiver UdpInfoBrocastReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			Lg.d(TAG, "-----------from---------" + from);
			if ("TcpService".equals(from)) {
				Lg.d(TAG, "TcpService---------");
				String result = intent.getStringExtra("result");
				if ("finish".equals(result)) {
					mHandler.sendEmptyMessage(MSG_DISMISSDIALOG);
				} else if ("timeout".equals(result)) {
					showProgressDialog(getString(R.string.dialog_connect_timeout));
					mHandler.sendEmptyMessageDelayed(MSG_DISMISSDIALOG, 1500);
				}
			} else if ("DataOutputServer".equals(from)) {
				String result = intent.getStringExtra("result");
				if (mDialog_export != null && mDialog_export.isShowing()) {
					mDialog_export.dismiss();
				}
				if ("success".equals(result)) {
					showProgressDialog(getString(R.string.dialog_data_transport));
					Lg.e(TAG, "Tcp??ok-----");

				} else if ("failed".equals(result)) {
					showProgressDialog(getString(R.string.dialog_connect_failed));
					mHandler.sendEmptyMessageDelayed(MSG_DISMISSDIALOG, 2000);
					Lg.e(TAG, "Tcp????-----");
				} else if ("finish".equals(result)) {
					mHandler.sendEmptyMessage(MSG_DISMISSDIALOG);
				}
			} else if ("DataInputClient".equals(from)) {
				String result = intent.getStringExtra("result");
				// Only results that start with the prefix are handled. For "EXPORT_READY:Kitchen"
				// the device name becomes "Kitchen". Null or other results are ignored.
				if (result == null || !result.startsWith("EXPORT_READY:")) {
					return;
				}
				if (mDialog_import != null) {
					mDialog_import.dismiss();
				}

				deviceName = result.substring("EXPORT_READY:".length());
				// The confirmation dialog is shown from the handler rather than directly inside
				// onReceive.
				mHandler.sendEmptyMessage(MSG_CONFIRMDIALOG);
			}
		}
	};
	private final static int MSG_CONFIRMDIALOG = 100;
	private final static int MSG_SOCKTTIVED = 400;
	private final static int MSG_DISMISSDIALOG = 300;
	private String deviceName;
	/**
	 * The no-argument Handler runs messages on the looper of the thread that creates this
	 * fragment. The dialogs it shows need that looper to be the main one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONFIRMDIALOG:
				showConnectDialog(deviceName);
				break;
			case MSG_SOCKTTIVED:
				new Thread(new ClientSendUdpRunnale(getActivity())).start();
				break;
			case MSG_DISMISSDIALOG:
				// Release listeners are notified before the progress dialog is dismissed, on every
				// dismissal path: finish, timeout and failure alike.
				SocketReleaseManager.getInstance().notifyReleaseListener();
				dismissProgressDialog();
				break;
			}
		}
	};
	 /**
	  * Each row shows a device's name, location and sublocation. A row view is inflated only when
	  * there is no recycled one, and the list passed in is used as is.
	  */
	 class adapterwithvices extends BaseAdapter {
		private Context context;
		List<DeviceItem> deviceItems;
		LayoutInflater inflater;
		public adapterwithvices(Context context,
								List<DeviceItem> deviceItems) {
			this.deviceItems = deviceItems;
			this.context = context;
			inflater = LayoutInflater.from(this.context);

		}

		@Override
		public int getCount() {
			return deviceItems.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.roomwithvoices, parent,
						false);
			}
			TextView tvname = (TextView) convertView
					.findViewById(R.id.textview1);
			TextView locationname = (TextView) convertView
					.findViewById(R.id.locationid);
			TextView sublocation = (TextView) convertView
					.findViewById(R.id.sublocationid);
			tvname.setText(deviceItems.get(position).getName());
			locationname.setText(deviceItems.get(position).getLocation());
			sublocation.setText(deviceItems.get(position).getSublocation());
			return convertView;
		}
	}
	/**
	 * A dialog listing devices through adapterwithvices. The list is passed to the constructor and
	 * kept in a field, not in arguments.
	 */
	@SuppressLint("ValidFragment")
	class SpinnerList extends DialogFragment implements AdapterView.OnItemClickListener {
		List<DeviceItem> spinner_data;
		ListView mylist;
		EditText editText;
		public SpinnerList(List<DeviceItem> spinner_data) {
			super();
			this.spinner_data = spinner_data;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.customdropdownllayout, null,
					false);
			mylist = (ListView) view.findViewById(R.id.listView1);

			// requestFeature has to run before the window gets content. DialogFragment sets the
			// content only after onCreateView returns, so this call is in time.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// The adapter is attached here, after onCreateView has found mylist. Any failure is
			// only printed.
			super.onActivityCreated(savedInstanceState);
			try {
				adapterwithvices adapterwithvices1 = new adapterwithvices(
						getActivity(), spinner_data);
				mylist.setAdapter(adapterwithvices1);
				mylist.setOnItemClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Dismisses whatever SpinnerList the enclosing fragment holds in its dialog field. The
			// clicked position is not read.
			dialog.dismiss();
		}


	}SpinnerList dialog;
}
