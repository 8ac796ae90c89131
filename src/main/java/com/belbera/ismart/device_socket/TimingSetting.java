/*
 * Edits one timed on/off task for a device. onCreate reads the device fields, an optional
 * "HH-MM[-day...]" time string and the on/off flag from the launching intent. It then fills a
 * 24-hour TimePicker, a toggle and seven weekday checkboxes, and a shared checkbox listener keeps
 * the chosen days in list as "d#" tokens. clock_save rebuilds the time string, prepares the result
 * intent and sends the task through processData. saveData closes the screen with RESULT_OK when
 * the reply's result is "0"; a failed request or any other result goes through mHandler, which
 * dismisses the progress dialog and shows a network-busy toast.
 */
package com.belbera.ismart.device_socket;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingSetting extends BaseCommonActivity {
    /**
     * Both start at -1, so onCreate fills them from the current GMT+8 time. After that they follow
     * the picker and are read from it again on save.
     */
    private int mHour = -1;
    private int mMinute = -1;
    private TimePicker timepicker;
    private ToggleButton togBtn;
    private CheckBox Sunday, Monday, Tuesday, Wednesday, Thursday, Friday,
            Saturday;
    /**
     * on2 holds the switch action, "1" for on and "0" for off, and is kept in step with togBtn.
     */
    private String on2, path,did,subDev;
    /**
     * Tag picks the request type in clock_save: 1 sends type "1" and 2 sends type "3". num is
     * passed through to both the request and the result intent.
     */
    private int Tag, num;
    private Intent intent;
    /**
     * Selected weekdays as "d#" tokens, from 0 = Sunday to 6 = Saturday, kept in the order they
     * were ticked and without duplicates.
     */
    private ArrayList<String> list = null;
    private int position;
    private String ip;
    private String tm = "";
    private static final String TAG=TimingSetting.class.getSimpleName();
    private static final int Failed = 100;
    private ProgressDialog mProgressDialog;
    /**
     * The Handler is created with the activity on the UI thread, so a failure reported from the
     * request callback is handled on that thread, where the dialog and toast can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Failed:
                    dismissProgressDialog();
                    // 网络繁忙数据提交失败，提示用户重新操作
                    ToastUtils.showToastShortOnce(TimingSetting.this.getApplicationContext(), R.string.remind_networkBusy);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.timing_setting);
	    TextView tv = (TextView) findViewById(R.id.toolbaridd);
        tv.setText(getResources().getString(R.string.add_timing));
        list = new ArrayList<String>();

        Intent intent = getIntent();
        position = intent.getIntExtra("position", -2);
        did = intent.getStringExtra("Did");
        ip = intent.getStringExtra("IP");
        Lg.i(TAG, "----------" +  ip);
        subDev = intent.getStringExtra("subDev");
        path = intent.getStringExtra("path");
        num = intent.getIntExtra("num", 0);
        Lg.d(TAG, "intent.getIntExtra(num)--------->" + num);
        Tag = intent.getIntExtra("tag", 0);
        tm = intent.getStringExtra("time");
        on2 = intent.getStringExtra("on2");
        // Stores the path and device id in the shared static fields of Constant, replacing any
        // earlier values.
        Constant.PATH = path;
        Constant.DID = did;

        Calendar mCal = Calendar.getInstance();
        mCal.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // This is always true on a fresh instance because both fields start at -1. The clock
        // values are kept only when no saved time replaces them below.
        if (mHour == -1 && mMinute == -1) {
            mHour = mCal.get(Calendar.HOUR_OF_DAY);
            mMinute = mCal.get(Calendar.MINUTE);
        }
        timepicker = (TimePicker) findViewById(R.id.timePicker1);
        togBtn = (ToggleButton) findViewById(R.id.TogBtn);
        Monday = (CheckBox) findViewById(R.id.Monday);
        Tuesday = (CheckBox) findViewById(R.id.Tuesday);
        Wednesday = (CheckBox) findViewById(R.id.Wednesday);
        Thursday = (CheckBox) findViewById(R.id.Thursday);
        Friday = (CheckBox) findViewById(R.id.Friday);
        Saturday = (CheckBox) findViewById(R.id.Saturday);
        Sunday = (CheckBox) findViewById(R.id.Sunday);

        timepicker.setIs24HourView(true);
        // A saved time such as "07-30-1-5" gives hour 7, minute 30, and the days Monday and
        // Friday. With only "HH-MM", no day repeats. on2 must be non-null here because equals is
        // called on it.
        if (tm != null && !tm.isEmpty()) {
            String[] week_number = tm.split("-");
            mHour = Integer.valueOf(week_number[0]);
            mMinute = Integer.valueOf(week_number[1]);
            togBtn.setChecked(on2.equals("1"));
            if (2 == week_number.length) {
                Repeat_off(false);

            } else {
                // The checkbox listeners are attached only further down, so the setChecked calls
                // in setWeek do not reach chooseWeek. That is why the tokens are added to list by
                // hand.
                for (int i = 2; i < week_number.length; i++) {
                    Log.i(TAG, "" + week_number[i]);
                    list.add(week_number[i]+"#");
                    setWeek(Integer.valueOf(week_number[i]));

                }
            }
        } else {
            // A new task starts with every day unchecked and list empty.
            Repeat_off(false);
        }

        timepicker.setCurrentHour(mHour);
        timepicker.setCurrentMinute(mMinute);

        timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {
                mHour = hourOfDay;
                mMinute = minute;

            }
        });

        // One listener serves all seven boxes and maps each box to its day token.
        Monday.setOnCheckedChangeListener(checkListener);
        Tuesday.setOnCheckedChangeListener(checkListener);
        Wednesday.setOnCheckedChangeListener(checkListener);
        Thursday.setOnCheckedChangeListener(checkListener);
        Friday.setOnCheckedChangeListener(checkListener);
        Saturday.setOnCheckedChangeListener(checkListener);
        Sunday.setOnCheckedChangeListener(checkListener);

        // Mirrors the toggle into on2; clock_save also reads the toggle again before sending.
        togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    on2 = "1";
                } else {
                    on2 = "0";
                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

	@Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sunday is "0#" and Saturday is "6#", matching the day numbers setWeek accepts when a saved
     * time is loaded.
     */
    private CheckBox.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.Sunday:
                    chooseWeek("0#", isChecked);
                    break;
                case R.id.Monday:
                    chooseWeek("1#", isChecked);
                    break;
                case R.id.Tuesday:
                    chooseWeek("2#", isChecked);
                    break;
                case R.id.Wednesday:
                    chooseWeek("3#", isChecked);
                    break;
                case R.id.Thursday:
                    chooseWeek("4#", isChecked);
                    break;
                case R.id.Friday:
                    chooseWeek("5#", isChecked);
                    break;
                case R.id.Saturday:
                    chooseWeek("6#", isChecked);
                    break;
            }
        }

    };

    public void go_back(View V) {
        finish();
    }

    /**
     * Sets every weekday box to the given state and then empties list. Once the listeners are
     * attached, unchecking also removes each token through chooseWeek, while any token added by
     * checking is removed again by the clear.
     */
    public void Repeat_off(boolean isTure) {
        Monday.setChecked(isTure);
        Tuesday.setChecked(isTure);
        Wednesday.setChecked(isTure);
        Thursday.setChecked(isTure);
        Friday.setChecked(isTure);
        Saturday.setChecked(isTure);
        Sunday.setChecked(isTure);

        list.clear();
    }

    /**
     * Creates the dialog once and reuses it, and never shows it twice at the same time.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.save_timer_task));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds the time string from the picker and list; for example, 7:05 with list ["1#", "5#"]
     * gives "07-05-1-5". Only Tag 1 or 2 sends a request. The intent built here is the one
     * saveData hands back with RESULT_OK.
     */
    public void clock_save(View view) {

        showProgressDialog();
        String w = "";

        intent = new Intent(this, TimingActivity.class);
        on2 = togBtn.isChecked() ? "1" : "0";

        // Each token's first character is its day digit, so days are appended in list order, not
        // in weekday order.
        for (int i = 0; i < list.size(); i++) {
            w = w + "-" + list.get(i).substring(0, 1);
        }

        // Clearing focus makes the picker apply a value still being edited in its text field
        // before the hour and minute are read.
        timepicker.clearFocus();
        mHour = timepicker.getCurrentHour();
        mMinute = timepicker.getCurrentMinute();
        // Pads to two digits, so 7 becomes "07".
        String tim = String.format("%1$02d", Integer.valueOf(mHour));
        tim += "-";
        tim += String.format("%1$02d", Integer.valueOf(mMinute));

        tim += w;
        Log.i(TAG, "" + tim);

        intent.putExtra("Did", did);
        intent.putExtra("path", path);
        intent.putExtra("subDev", subDev);
        intent.putExtra("time", tim);
        intent.putExtra("Tag", Tag);
        intent.putExtra("on2", on2);
        intent.putExtra("position", position);

        TimingParamBean bean = new TimingParamBean();
        bean.setDid(did);
        bean.setIp(ip);
        bean.setSubDev(subDev);
        bean.setOn2(on2);
        bean.setTime(tim);

        // Both branches pass num as a string and differ only in the request type.
        if (1 == Tag) {
        	intent.putExtra("num", num);
            Lg.v(TAG, "num---------->" + num);
            bean.setNum(num +"");
            processData(bean, "1");
        } else if (2 == Tag) {
            intent.putExtra("num", num);
            bean.setNum( num+"");
            processData(bean, "3");
        }

    }

    /**
     * Encodes the task fields with RequestParamsHelper.sendMission as JSON, with "0" fixed as the
     * fifth field. The request goes to the device built from did, Constant.DEVICE_IP and
     * Constant.PATH1. The reply goes to saveData, and a failure posts Failed.
     */
    private void processData(TimingParamBean bean, String type) {
    	LinkedHashMap<String,Object> params = RequestParamsHelper.sendMission(bean.getDid(), bean.getSubDev(), type, bean.getNum(), "0", bean.getOn2(), bean.getTime());
    	String param = new JsonBuilder(params).toString();
    	DeviceItemBean beans = new DeviceItemBean
				.DeivceItemBuilder()
				.deviceId(did)
				.ip(Constant.DEVICE_IP)
				.serverIp(Constant.PATH1)
				.build();
    	RequestHelper.getInstance().requestData(beans, param, new ResponseCallBack() {
			
			@Override
			public void onSuccess(int flag, JSONObject data) {
				saveData(data);
				
			}
			
			@Override
			public void onFailed(Exception e) {
				mHandler.sendEmptyMessage(Failed);
			}
		});
    }

    /**
     * Checks the box for a day number from 0 to 6, where 0 is Sunday; other numbers change
     * nothing.
     */
    public void setWeek(int i) {
        switch (i) {
            case 0:
                Sunday.setChecked(true);
                break;
            case 1:
                Monday.setChecked(true);
                break;
            case 2:
                Tuesday.setChecked(true);
                break;
            case 3:
                Wednesday.setChecked(true);
                break;
            case 4:
                Thursday.setChecked(true);
                break;
            case 5:
                Friday.setChecked(true);
                break;
            case 6:
                Saturday.setChecked(true);
                break;
        }
    }

    /**
     * Adds the token only if it is absent and removes it only if it is present, so repeated events
     * never leave more than one copy.
     */
    private void chooseWeek(String w, boolean isTrue) {
        if (isTrue) {
            if (!list.contains(w))
                list.add(w);
        } else {
            if (list.contains(w))
                list.remove(w);
        }
    }

    /**
     * A null reply is ignored. getString throws when "wifi_cmd" or "result" is missing, and that
     * exception is only printed. A result of "0" closes the screen with RESULT_OK and the result
     * intent; any other value posts Failed.
     */
    private void saveData(JSONObject addresult){
    	if (addresult != null) {
            Log.i("", "addresult: " + addresult.toString());
            try{
            	String wifi_cmd = addresult.getString("wifi_cmd");
            	String result = addresult.getString("result");
            	if (result != null && "0".equals(result)){
            		dismissProgressDialog();
            		Lg.v(TAG, "update----->result=" + result + "---------wifi_cmd=" + wifi_cmd);
            		setResult(RESULT_OK, intent);
            		finish();
            	}else{
            		mHandler.sendEmptyMessage(Failed);
            	}
            }catch (JSONException e) {
                e.printStackTrace();
            }
    	}
    }
    

}
