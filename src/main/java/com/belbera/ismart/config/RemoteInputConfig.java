/*
 * Collects a device's id, name, six-character code, category, location and sublocation, then
 * stores it as a new socket or remote device or updates a device already known. onCreate prefills
 * the fields from stored preferences and from intent extras, and loads every stored socket and
 * remote device into DeviceList. The location and sublocation pickers read names from tbl_location
 * into the shared location and sublocation arrays, which the click listeners hand to a SpinnerList
 * dialog. save checks the fields, compares the code with code2, and looks the id up in DeviceList
 * before writing through the two device managers and opening WiFiSmart.
 */
package com.belbera.ismart.config;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.ismart.ErrorDialog;
import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.WiFiSmart;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.DatabaseHelper;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.telbevan.telbevan.bean.DeviceItemBean;

import java.util.ArrayList;
import java.util.List;

public class RemoteInputConfig extends AddDeviceActivity {
	Constant constant;
	String category;
	String type;
	String dashbord;
	String fromdashbord;
	private EditText deviceDid, deviceName, deviceCode,locationEditText,sublocationEditText,categoryEditText;
	private List<DeviceItem> DeviceList = null;
	private String did, name;
	private String selectcategory,categoryString;
	private String locationString,sublocationString;
	private String code;
	public ErrorDialog mDialog;
	/**
	 * Code passed in by the intent, or the key of a passed bean; when null, save accepts any
	 * six-character code.
	 */
	private String code2;
	/**
	 * Set by showName, then set again in save from the "HD0" prefix of the id as typed.
	 */
	private boolean isRemote = false;
	private  boolean isIntranet = false;
	private Intent intent;
	RelativeLayout relativeLayout;
	/**
	 * Filled by getlocation and getsublocation; each query replaces the array, so a picker shows
	 * only the names from the latest query.
	 */
	String[] location,sublocation;

	private static final String KEY_CODE = "oneKeySet";
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_input_conn);	
		constant = new Constant();
		
		TextView toolbaridd = (TextView) findViewById(R.id.toolbaridd);
		toolbaridd.setText("Mannual Input");
		deviceName = (EditText) findViewById(R.id.DeviceName);
		deviceDid = (EditText) findViewById(R.id.DeviceDid);
		deviceCode = (EditText) findViewById(R.id.DeviceCode);
		this.categoryEditText = (EditText) findViewById(R.id.category);
		this.locationEditText = (EditText) findViewById(R.id.locationid);
		this.sublocationEditText = (EditText) findViewById(R.id.sublocid);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);

		intent = getIntent();
		String did = intent.getStringExtra("did");
		code2 = intent.getStringExtra("code");
		// Starts empty so the sublocation click sees zero entries until a query fills it.
		sublocation = new String[0];
		selectcategory = Constant.getselectcategory(getApplicationContext());
		category = Constant.getremotetype(getApplicationContext());
		subloc = Constant.getsublocation(getApplicationContext());
		
			try {
				if(selectcategory!=null && category!=null){
					// In the "select" mode the category stays pickable and stored locations are
					// prefilled; in any other mode the category is fixed to the stored remote type
					// and locked.
					if(selectcategory.equalsIgnoreCase("select")){
						categoryEditText.setText(category);
						if(subloc!=null && !subloc.equals("")){
							// The stored value splits on "//" into sublocation first and location
							// second; for example "Kitchen//Home" fills sublocation Kitchen and
							// location Home. With fewer than two parts nothing is filled.
							String loc[] = subloc.split("//");
							try {
								if(loc.length>1){
									sublocstr = loc[0];
									locationstr = loc[1];

								sublocationEditText.setText(""+loc[0]);
								locationEditText.setText(loc[1]+"");
								// Prefilled locations are locked, and the sublocation list for
								// that location is loaded at once.
								locationEditText.setFocusable(false);	
								sublocationEditText.setFocusableInTouchMode(false);
								getsublocation("Sublocation",locationstr );
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}	
							
						
						}
					}else{
						categoryEditText.setText(category);
						categoryEditText.setFocusableInTouchMode(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	

			// dropdown for Category
			categoryEditText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The category picker opens only in the "select" mode; in other modes the
					// click does nothing.
					if(selectcategory!=null && !selectcategory.equals("")){
					if(selectcategory.equalsIgnoreCase("select")){
					FragmentManager manager = getSupportFragmentManager();
					String SPINNER_DATA1[] = { "Socket", "Switches", "Air Conditionar", "Light Controller",
							"Curtain", "Speaker", "TV", "Other" };
					dialog = new RemoteInputConfig.SpinnerList(SPINNER_DATA1,
							categoryEditText);
					dialog.show(manager, "dialog");
					}
					}

				}
			});
		
			// dropdown for Location
						locationEditText.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								 // The list is read again on every click so newly created
								 // locations appear. When locationstr was set from preferences the
								 // click leaves the preset location alone. Otherwise the
								 // sublocation is cleared first, because it belonged to the
								 // previous location.
								 getlocation("Location");
								FragmentManager manager = getSupportFragmentManager();
								  if (locationstr != null && !locationstr.equals("")) {
								
								} else {
								if (location != null && location.length > 0) {
									sublocationEditText.setText("");
									dialog = new RemoteInputConfig.SpinnerList(
											location, locationEditText);
									dialog.show(manager, "dialog");
								} else {
									Toast.makeText(getApplicationContext(), "First Create Location", Toast.LENGTH_LONG).show();
								}

							}

							}
						});
						
						
						// dropdown for Sub Location
						sublocationEditText.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The query uses the location now shown, so the list
										// follows the location picker. When a sublocation was
										// preset from preferences the click changes nothing.
										String m = locationEditText.getText().toString();

										if (m != null && !m.equals("")) {
											 getsublocation("Sublocation",m);
											if (subloc != null && !subloc.equals("")) {
												
												
											} else {
												if (sublocation != null && sublocation.length > 0) {
													FragmentManager manager = getSupportFragmentManager();
													dialog = new RemoteInputConfig.SpinnerList(
															sublocation,
															sublocationEditText);
													dialog.show(manager, "dialog");
												} else {
													Toast.makeText(getApplicationContext(), "First Create Location", Toast.LENGTH_LONG).show();
												}

											}
										} else {
											Toast.makeText(getApplicationContext(), "Pleaes Select  Location", Toast.LENGTH_LONG).show();

										}
									}
								});

		
							   // Prefill sources run in this order, each overwriting the id field:
							   // a bean's device id (its key also replaces code2), the part after
							   // "#" in result, then a plain did longer than two characters.
							   DeviceItemBean bean = (DeviceItemBean) getIntent().getSerializableExtra("bean");
							    if (bean != null) {
							    	code2 = bean.getKey();
							    	showName(bean.getDeviceId());
							    }

							    result = intent.getStringExtra("result");
								// Only the second part is used; for example "x#HD1234" shows
								// HD1234.
								if (result != null && result.contains("#")) {
								String[] result_msg = result.split("#");
								    showName(result_msg[1]);
								}

		
								if (did != null && did.length()>2) {// 局域网绑定过来的
									isIntranet = true;
							    	showName(did);
								}

		// save looks the entered id up in this list to choose between inserting and updating.
		DeviceList = new ArrayList<>();
		List<DeviceItem> list2 = SocketDeviceManager.queryAllDevice(this, false);
		List<DeviceItem> list3 = RemoteDeviceManager.queryAllDevice(this, false);
		DeviceList.clear();
		DeviceList.addAll(list2);
		DeviceList.addAll(list3);
	}
	/**
	 * The third character of the id picks the kind: '1' is a socket and '0' a remote, so "HD0..."
	 * is a remote. The stored name is shown, or the default name for that kind when none is
	 * stored. Any other character leaves the name and isRemote unchanged. The id needs at least
	 * three characters for substring. The id field is locked in every case.
	 */
	private void showName(String deviceId) {
		deviceDid.setText(deviceId);
		 if (deviceId.substring(2, 3).equals("1")){
		   	  //插座
		   	  String name = SocketDeviceManager.queryDeviceName(getApplicationContext(), deviceId);
		   	  deviceName.setText(name == null ? getString(R.string.socket_name) : name);
		   	  isRemote = false;
		   	} else if (deviceId.substring(2, 3).equals("0")){
		   	  //遥控器
		   	  String name = RemoteDeviceManager.queryDeviceName(getApplicationContext(), deviceId);
		   	  deviceName.setText(name == null ? getString(R.string.remoter_name) :name);
		   	  isRemote = true;
		   	}
		   deviceDid.setFocusable(false);
		   deviceDid.setFocusableInTouchMode(false);
		
	}
	/**
	 * Leaves the form the same way the back key does.
	 */
	public void cancel(View view) {
		this.onBackPressed();
	}

	/**
	 * Checks run in this order: all six fields filled, code exactly six characters, id starting
	 * with "HD", then code equal to the one passed in, if one was (manual entry and a QR code
	 * without a key pass none).
	 */
	public void save(View view) {
		name = deviceName.getText().toString();
		did = deviceDid.getText().toString();
		code = deviceCode.getText().toString();
		categoryString = categoryEditText.getText().toString();
		locationString = locationEditText.getText().toString();
		sublocationString = sublocationEditText.getText().toString();

		if (!TextUtils.isEmpty(categoryString) && !TextUtils.isEmpty(locationString) && !TextUtils.isEmpty(sublocationString) && !TextUtils.isEmpty(did) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
			if (code.length() != 6) {
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_PSWInputLength);
			} else if (!did.startsWith("HD")) {
				Toast.makeText(this, R.string.remind_deviceDIDInputErr, Toast.LENGTH_SHORT).show();
			} else if (code2 == null || TextUtils.equals(code2, code)) {//密码要和传入的一致才能操作
				// The kind comes from the typed id here: "HD0..." is stored as a remote, and any
				// other "HD" id as a socket.
				isRemote = did.startsWith("HD0");

				int pos = -1;//默认没有查到
				// The id is compared with each stored serial number; the first match picks the
				// update path.
				for (int i = 0; i < DeviceList.size(); i++) {
					if (did.equals(DeviceList.get(i).getSerialNumber())) {
						pos = i;
						break;
					}
				}
				if(-1 == pos) {//没查到，是新增的
					if (name != ""&&did != ""&&code != ""){
						if (code2==null){
							Log.i("ing", "code2 is null!!!, config psw may wrong.");
							if (isRemote) {
								// A new device gets a row through addallDevices, tagged "remote"
								// or "socket", plus a row in its own kind's table; only remotes
								// store the category.
								RemoteDeviceManager.addallDevices(getApplicationContext(), did, "remote");
								RemoteDeviceManager.addRemoteDevices(getApplicationContext(), did, name, code , categoryString, locationString, sublocationString);
							} else {
							Log.i("code", "insert to db!");
							RemoteDeviceManager.addallDevices(getApplicationContext(), did, "socket");
								SocketDeviceManager.addSocketDevices(getApplicationContext(), did, name, code , locationString, sublocationString);
							}
							startMainActivity();
						}else{
							if (TextUtils.equals(code2, code)) {
								if (isRemote) {
									Log.i("code", "insert to db!");
							RemoteDeviceManager.addallDevices(getApplicationContext(), did, "remote");
								RemoteDeviceManager.addRemoteDevices(getApplicationContext(), did, name, code , categoryString, locationString, sublocationString);
							} else {
								Log.i("code", "insert to db!");
								RemoteDeviceManager.addallDevices(getApplicationContext(), did, "socket");
									SocketDeviceManager.addSocketDevices(getApplicationContext(), did, name, code , locationString, sublocationString);
							}
							startMainActivity();
							} else {
							Log.i("code", code2);
							}
					}
					}
				} else {
					// Only the name and code change. Category and locations of an existing device
					// are left as they were.
					if (isRemote) {
						RemoteDeviceManager.updateDevice(getApplicationContext(), did, name, code);
					} else {
						SocketDeviceManager.updateDevice(getApplicationContext(), did, name, code);
					}
					startMainActivity();
				}

			}else {				
				// Reached when a code was passed in and the typed code differs from it.
				showErrorDialog();
			}
		} else {
			// Missing fields are reported one at a time, in this order: category, location,
			// sublocation, name, id, code.
			if(TextUtils.isEmpty(categoryString)){
				ToastUtils.showToastShortOnce(getApplicationContext(), "Please Select Category");
			}else if(TextUtils.isEmpty(locationString)){
				ToastUtils.showToastShortOnce(getApplicationContext(), "Please Select Location");
			}else if(TextUtils.isEmpty(sublocationString)){
				ToastUtils.showToastShortOnce(getApplicationContext(), "Please Select Sub Location");
			}else if (TextUtils.isEmpty(name)) {
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_NameInputNull);
			} else if (TextUtils.isEmpty(did)) {
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_DidInputNull);
			} else if (TextUtils.isEmpty(code)) {
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_CodeInputNull);
			}
		}
	}

	/**
	 * Logs each stored socket's serial number, confirms with a toast, then opens WiFiSmart and
	 * finishes this screen.
	 */
	private void startMainActivity() {
		List<DeviceItem> mlist = SocketDeviceManager.queryAllDevice(this, true);
		for(int i=0;i<mlist.size();i++){
		Lg.d("insert", "sqlite--did--"+mlist.get(i).getSerialNumber());
		}
		Toast.makeText(getApplicationContext(), "connected", Toast.LENGTH_LONG).show();
		this.onBackPressed();
		Intent intent = new Intent(this, WiFiSmart.class);
		this.startActivity(intent);
		finish();
	}

	/**
	 * 显示密码错误的提示
	 */
	public void showErrorDialog() {
		// The dialog is created once and reused. It is not shown while it is already visible or
		// while the activity is finishing.
		if (mDialog == null) {
			mDialog = new ErrorDialog(this);
		}
		if (!this.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
	}
	/**
	 * Dialog listing fixed strings. A tap writes the chosen string into the given EditText. The
	 * strings and the EditText's id are also kept in the arguments, so a picker that the system
	 * rebuilds (after a rotation) with the empty constructor finds them again.
	 */
	@SuppressLint("ValidFragment")
	public static class SpinnerList extends DialogFragment implements AdapterView.OnItemClickListener {
		String spinner_data[];
		EditText editText;
		ListView mylist;

		public SpinnerList() {
		}

		public SpinnerList(String[] spinner_data, EditText editText) {
			this.spinner_data = spinner_data;
			this.editText = editText;
			Bundle args = new Bundle();
			args.putStringArray("spinner_data", spinner_data);
			args.putInt("editText", editText.getId());
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.customdropdownllayout, null,
					false);
			mylist = (ListView) view.findViewById(R.id.listView1);
			// The feature must be requested before content is added, so it is requested here.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Only a rebuilt picker has null fields; the EditText is then found again by its saved
			// id among the activity's views.
			if (spinner_data == null) {
				spinner_data = getArguments().getStringArray("spinner_data");
				editText = (EditText) getActivity().findViewById(getArguments().getInt("editText"));
			}
			try {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_list_item_1,
						spinner_data) {
					// Both the returned row and a second view from the adapter get black text; the
					// returned row is the one that is shown.
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						TextView textView = (TextView) super.getView(position,
								convertView, parent);
						textView.setTextColor(Color.BLACK);
						 
						try {
							View view = super.getView(position, convertView, parent);
							TextView tv = (TextView) view
									.findViewById(android.R.id.text1);
							tv.setTextColor(Color.BLACK);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return textView;

					}

				};
				mylist.setAdapter(adapter);
				mylist.setOnItemClickListener(this);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			dismiss();
			// position indexes spinner_data directly, because the adapter holds the same array in
			// the same order.
			editText.setText("" + spinner_data[position]);

		}

	}

	/**
	 * Holds the picker shown last; each click that opens a picker replaces it.
	 */
	RemoteInputConfig.SpinnerList dialog;
	String sublocstr;
	/**
	 * subloc holds the stored "sublocation//location" value, and locationstr its location part;
	 * when either is set, the matching picker stays closed.
	 */
	String subloc,locationstr;
	
	/**
	 * The sublocations come from rows whose locationtype and correspondlocation match, in cursor
	 * order. Zero rows leave the array empty.
	 */
	private void getsublocation(String type,String locationname) {String name = null;
	
	try {
	SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext())
				.getReadableDatabase();
		// The type and location name are passed as bound arguments.
		String sql = "Select * from tbl_location where locationtype = ? AND correspondlocation = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { type, locationname });
		if (cursor != null) {
			int arraycnt = 0;
			// The array is sized to the row count before reading, so each row fills one slot in
			// order.
			sublocation = new String[cursor.getCount()];
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					int nameIndex = cursor.getColumnIndex("locationname");
					Lg.d("Sqlite", "---------name----1-->"+name);
					name = cursor.getString(nameIndex);
					sublocation[arraycnt] = name;
					arraycnt++;
				}
			}
			Lg.d("Sqlite", "---------name---2--->"+name);
			cursor.close();
			db.close();
		}
		db.close();
	} catch (Exception e) {
		e.printStackTrace();
	}  
	if ("---------name---3--->"+name == null) {
		name = "null";
	}
	Lg.d("Sqlite", name);
}

	/**
	 * Rows of the given locationtype go into location when the type is "Location" and into
	 * sublocation otherwise. With zero rows the array keeps its old contents, while getsublocation
	 * empties it.
	 */
	private void getlocation(String type) {
		String name = null;
		
		try {
			SQLiteDatabase db = DatabaseHelper
					.getInstance(getApplicationContext()).getReadableDatabase();
			// The only call in this class passes the fixed string "Location".
			String sql = "Select * from tbl_location where locationtype = '"+type+"'";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				int arraycnt = 0;
				if (cursor.getCount() != 0) {
					if(type.equals("Location")){
						location = new String[cursor.getCount()];
						while (cursor.moveToNext()) {
							int nameIndex = cursor.getColumnIndex("locationname");
							
							Lg.d("Sqlite", "---------name----1-->"+name);
							name = cursor.getString(nameIndex);
							location[arraycnt] = name;
							arraycnt++;
						}
					}else{
						 sublocation = new String[cursor.getCount()];
						while (cursor.moveToNext()) {
							int nameIndex = cursor.getColumnIndex("locationname");
						
							Lg.d("Sqlite", "---------name----1-->"+name);
							name = cursor.getString(nameIndex);
							sublocation[arraycnt] = name;
							arraycnt++;
						    }
					}
					
				}
				Lg.d("Sqlite", "---------name---2--->"+name);
				cursor.close();
				db.close();
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}  
		if ("---------name---3--->"+name == null) {
			name = "null";
		}
		Lg.d("Sqlite", name);
	}
	

}
