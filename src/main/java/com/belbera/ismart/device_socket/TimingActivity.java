/*
 * Lists the timer tasks of one device socket, lets the user add or edit a task in TimingSetting,
 * and deletes a task after a long press. Each onStart fetches the tasks from the device through
 * RequestHelper. The reply is parsed into tmlist, list_num_current and list, and then mHandler
 * sorts list by time and refreshes the adapter on the main thread. Deletion stores the row in
 * index, sends a request, and lets the reply remove that row through the same handler. The intent
 * extras are read in processExtraData before the adapter is built or any request is sent.
 */
package com.belbera.ismart.device_socket;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.DeviceAdapter;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间设置
 */
public class TimingActivity extends BaseCommonActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Request codes that onActivityResult uses to tell an add result from an edit result.
	 */
	private static final int reqCode_add = 1;
	private static final int reqCode_update = 2;
	private static final String TAG = TimingActivity.class.getSimpleName();

	private ListView listView = null;
	private List<Map<String, String>> tmlist = null;
	private Dialog outage_dialog; // 设备下线dialog
	private ProgressBar processBar; // 滚动条
	/**
	 * A task returned through the launching intent; showTimingList merges it into the fetched list
	 * only when all three are set, and mNum of -1 means none.
	 */
	private String mtime = null, mOn2 = null;
	private int mNum = -1;
	/**
	 * Sent to TimingSetting as the "tag" extra: 1 for add, 2 for edit.
	 */
	private int Tag;
	String weekNumber = "";
	private DeviceAdapter adapter = null;
	/**
	 * Backs the adapter; each change here is followed by sortListByTime and notifyDataSetChanged.
	 */
	private List<DeviceItem> list = null;
	/**
	 * What a delete reply posts to mHandler, which also receives 100 and 200 from showTimingList.
	 */
	private static final int Successed = 1;
	private static final int Failed = 2;
private int index=-1;//需要删除的定时任务的序号
	private String did;
	private String ip;
	private String path;

	private String subDev;

	/**
	 * 获取定时器数据，解析数据
	 */
	private String tm;
	private String num;
	private String en;
	private String on2;

	/**
	 * list_num_current holds the number strings of the tasks on the device; list_num is scratch
	 * space for finding the lowest free number from 0 to 9.
	 */
	private List<String> list_num = null;
	private List<String> list_num_current = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.timing);
		processBar = new ProgressBar(this);
		list = new ArrayList<DeviceItem>();
		tmlist = new ArrayList<Map<String, String>>();
		list_num = new ArrayList<String>();
		list_num_current = new ArrayList<String>();
		listView = (ListView) findViewById(R.id.timinglist);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
        outage_dialog=new AlertDialog.Builder(this).setTitle(getString(R.string.remind_networkBusy)).setView(processBar).create();
        // Must run before the adapter is built and before Constant.PATH and Constant.DID are set,
        // because it fills path, did and subDev.
        processExtraData();
		adapter = new DeviceAdapter(this, list, DeviceAdapter.TIMING);
		listView.setAdapter(adapter);
	
		// Publishes this device's path and id through static fields for other screens to read.
		Constant.PATH = path;
		Constant.DID = did;

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the list each time the screen becomes visible, including on return from
		// TimingSetting.
		timingRun();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void timingRun() {

		// 构建请求参数
		Lg.v(
				TAG,
				"---------timingrun----------" + "did="
						+ did + "-----------" + "subdev="
						+ subDev);

		// Parameters built from did and subDev are serialized to JSON and sent to the address in
		// Constant.DEVICE_IP and Constant.PATH1; onFailed does nothing, so the list stays as it
		// was.
		LinkedHashMap<String, Object> params = RequestParamsHelper.getSocketTiming(did,subDev);
		
		String param = new JsonBuilder(params).toString();

		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did)
				.ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();

		RequestHelper.getInstance().requestData(bean, param,
				new ResponseCallBack() {

					/**
					 * 获取成功
					 */
					@Override
					public void onSuccess(int flag, JSONObject data) {
						showTimingList(data);
					}

					/**
					 * 获取失败
					 */
					@Override
					public void onFailed(Exception e) {
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so processExtraData reads the new extras.
		setIntent(intent);
		processExtraData();
	}

	private void processExtraData() {
		Intent intent = getIntent();
		did = intent.getStringExtra("Did");
		ip = intent.getStringExtra("IP");
		path = intent.getStringExtra("path");
		subDev = intent.getStringExtra("subDev");
		// 获取上一界面返回数据
		mtime = intent.getStringExtra("time");
		mNum = intent.getIntExtra("num", -1);
		mOn2 = intent.getStringExtra("on2");
	}

	// 返回
	public void go_back(View view) {
		finish();
	}

	// 设置时间
	@SuppressWarnings("deprecation")
	public void timing_setting(View view) {

		// 设置定时器个数：最多10个
		if (list.size() == 10) {

			ToastUtils.showToastShortOnce(getApplicationContext(),
					R.string.task_timing_delay);
		} else {

			Tag = 1;
			Intent intent = new Intent(this, TimingSetting.class);

			intent.putExtra("Did", did);
			intent.putExtra("IP", ip);
			intent.putExtra("path", path);
			intent.putExtra("tag", Tag);
			intent.putExtra("subDev", subDev);

			// With no fetched tasks the number is 0; otherwise numbers in use are removed from 0–9
			// and the first one left is used. For example, with "0", "1" and "3" in use, list_num
			// becomes 2, 4…9 and 2 is sent.
			if (tmlist.size() == 0) {

				intent.putExtra("num", 0);

			} else {
				// 0-9
				list_num.clear();
				for (int i = 0; i < 10; i++) {
					list_num.add(i + "");
				}
				list_num.removeAll(list_num_current);
				intent.putExtra("num", Integer.parseInt(list_num.get(0))); // 编号（0-9）
			}

			// Position -1 marks an add, and onActivityResult appends an add result only when this
			// -1 comes back.
			intent.putExtra("position", -1);
			startActivityForResult(intent,reqCode_add);
		}
	}

	// 点击定时器item设置时间
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Tag = 2;
		Intent intent = new Intent(this, TimingSetting.class);
		intent.putExtra("Did", did);
		intent.putExtra("subDev", subDev);
		intent.putExtra("path", path);
		intent.putExtra("IP", ip);
		intent.putExtra("tag", Tag);

		// The number is stored as a string in DeviceItem and parsed back to int for TimingSetting;
		// position lets the result replace this row.
		intent.putExtra("num", Integer.valueOf(list.get(position).getNum()).intValue()); // 编号
		intent.putExtra("time", list.get(position).getTm());
		intent.putExtra("on2", list.get(position).getOn2());
		intent.putExtra("position", position);
		startActivityForResult(intent,reqCode_update);

	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				sortListByTime(list);
				adapter.notifyDataSetChanged();
				outage_dialog.dismiss();
				break;
			case 100:
				// The dialog is shown only if it is not already showing and the activity is not
				// finishing.
				if(outage_dialog!=null && !isFinishing() && !outage_dialog.isShowing()){
					outage_dialog.show();
				}
				break;
			case Successed:
				// msg.obj is the row index stored when the deletion was confirmed.
				int position=(Integer) msg.obj;
				// Frees the task number for the next add; this must come before list.remove
				// because it reads the row being removed.
				list_num_current.remove(list.get(position).getNum());
				list.remove(position);
				sortListByTime(list);
				adapter.notifyDataSetChanged();
				break;
			case Failed:				
				ToastUtils.showToastLongOnce(getApplicationContext(), getString(R.string.remind_networkBusy));
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DeviceItem deviceItem=null;
		// Default -2 tells a missing extra apart from -1 (add) and from a real row index.
		int position=-2;
		
		if(requestCode==reqCode_add && resultCode==RESULT_OK){
			//如果是添加定时的返回
			if(data!=null){
				position=data.getIntExtra("position", -2);
				deviceItem=new DeviceItem( );
				deviceItem.setOn2(data.getStringExtra("on2"));
				deviceItem.setTm(data.getStringExtra("time"));
				deviceItem.setNum(""+data.getIntExtra("num", 0));
			}
			//新添加的任务position为-1
			if(-1==position &&deviceItem!=null){
				Log.i("","");
				list.add(deviceItem);
				sortListByTime(list);
				adapter.notifyDataSetChanged();
			}
			
			
		}else if(requestCode==reqCode_update&& resultCode==RESULT_OK){
			//如果是修改定时的返回
			if(data!=null){
				position=data.getIntExtra("position", -2);
				deviceItem=new DeviceItem( );
				deviceItem.setOn2(data.getStringExtra("on2"));
				deviceItem.setTm(data.getStringExtra("time"));
				deviceItem.setNum(""+data.getIntExtra("num", 0));
				Lg.v(TAG, ""+position);
				Lg.v(TAG, ""+data.getStringExtra(""));
				Lg.v(TAG, ""+data.getIntExtra("num", 0));
				Lg.v(TAG, ""+data.getStringExtra("time"));
			}
			//修改的任务替换列表中原位置的任务
			if(position>-1 &&deviceItem!=null && list.size()!=0){
				list.set(position, deviceItem);
				sortListByTime(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each tm is split on "-", and its first two fields are read as hour and minute, zero-padded
	 * to HH:mm, parsed and compared. For example, "7-30" becomes "07:30" and sorts before "12:00".
	 * The comparator returns 1 only when the first time is later and -1 otherwise.
	 */
	private void sortListByTime(List<DeviceItem> list) {

		if (list != null && list.size() != 0) {
			Collections.sort(list, new Comparator<DeviceItem>() {

				@Override
				public int compare(DeviceItem arg0, DeviceItem arg1) {
					String[] week_number0=arg0.getTm().split("-");
		        	String[] week_number1=arg1.getTm().split("-");
		        	
					String time0=String.format("%1$02d", Integer.valueOf(week_number0[0]))
		        			+":"+String.format("%1$02d", Integer.valueOf(week_number0[1]));
		        	String time1=String.format("%1$02d", Integer.valueOf(week_number1[0]))
		        			+":"+String.format("%1$02d", Integer.valueOf(week_number1[1]));
		        	if(dataFormat(time0).after(dataFormat(time1))){
		          		return 1;
		          	}
		          	else return -1;
				}
			});
		}
	}

	/**
	 * Parses from position 0 with a new HH:mm format on each call; SimpleDateFormat returns null
	 * from this overload when the text does not match.
	 */
	private Date dataFormat(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		ParsePosition position = new ParsePosition(0);
		Date dateValue = sdf.parse(date, position);
		return dateValue;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {		
		
		showDeleteDialog(position);
		
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}

	private void showDeleteDialog(final int position) {
		
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.lngclkpop_tip))
				.setMessage(getString(R.string.del_time_task))
				.setPositiveButton(getString(R.string.ensure),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// Copies the chosen row's number, on2 and time into the request,
								// and keeps the position in index for the handler.
								TimingParamBean bean = new TimingParamBean();
								
								bean.setDid(did);
								bean.setIp(ip);
								bean.setSubDev(subDev);
								bean.setNum(list.get(position).getNum());
								bean.setOn2(list.get(position).getOn2());
								bean.setTime(list.get(position).getTm());
								
								Log.i("del", "" + bean.getIp());
								Log.i("del", "did: " + bean.getDid());
								Log.i("del", "num: " + bean.getNum());
								Log.i("del", "" + bean.getOn2());
								Log.i("del", "time: " + bean.getTime());
								Log.i("del", "SubDev: " + bean.getSubDev());
								index=position;
								// Type "2" is what this screen passes to sendMission for deleting
								// a task.
								processData(bean, "2");

							}
						}).setNegativeButton(getString(R.string.Cancel), null).show();

	}

	private void processData(TimingParamBean bean, String type) {
		Log.v(TAG, bean.toString());
		LinkedHashMap<String, Object> params = RequestParamsHelper
				.sendMission(bean.getDid(), bean.getSubDev(), type,
						bean.getNum(), "0", bean.getOn2(), bean.getTime());
		Log.i("bean", params.toString());
		String param = new JsonBuilder(params).toString();

		DeviceItemBean beans = new DeviceItemBean.DeivceItemBuilder().deviceId(did)
				.ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();

		RequestHelper.getInstance().requestData(beans, param,
				new ResponseCallBack() {

					/**
					 * 获取成功
					 */
					@Override
					public void onSuccess(int flag, JSONObject data) {
						// The reply is handed to deleteData; onFailed is empty, so no toast
						// appears when the request itself fails.
						deleteData(data);
					}

					/**
					 * 获取失败
					 */
					@Override
					public void onFailed(Exception e) {

					}
				});
	}

	private void showTimingList(JSONObject addresult) {

		// A null reply posts 100, which shows the busy dialog and leaves the list as it is.
		if (addresult==null) {
			
			mHandler.sendEmptyMessage(100);
		}else{

		try {
			String wifi_cmd = addresult.getString("wifi_cmd");

			// tmlist and list_num_current are rebuilt only when wifi_cmd is "15"; for any other
			// value, list is rebuilt from the previous tmlist.
			if ("15".equals(wifi_cmd)) {
				String suc = addresult.getString("suc");
				Log.i(Constant.TAG, ""
						+ suc);
				JSONArray jsonArray = addresult.getJSONArray("tmlist");
				// Both are cleared so tasks no longer on the device drop out.
				tmlist.clear();
				list_num_current.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);

					String on2 = item.getString("on2");
					String tm = item.getString("tm");
					String num = item.getString("num");
					String en = item.getString("en");

					HashMap<String, String> tmmap = new HashMap<String, String>();
					tmmap.put("on2", on2);
					tmmap.put("tm", tm);
					tmmap.put("num", num);
					tmmap.put("en", en);

					tmlist.add(tmmap);
					list_num_current.add(num);
				}

				// This loop only copies each entry into the tm, num, en and on2 fields and logs
				// them.
				for (Map<String, String> entry : tmlist) {
					on2 = entry.get("on2");
					tm = entry.get("tm");
					num = entry.get("num");
					en = entry.get("en");

					Log.i(Constant.TAG, "" + on2 + ""
							+ tm + "---num:" + num + "" + en);
				}
			}
			// 清空后重新添加
			list.clear();
			if (tmlist != null) {

				for (int i = 0; i < tmlist.size(); i++) {

					DeviceItem device = new DeviceItem(
							tmlist.get(i).get("on2"),
							tmlist.get(i).get("tm"),
							tmlist.get(i).get("num"),
							tmlist.get(i).get("en"));

					list.add(device);

				}
			}

			// Looks for a row whose number matches mNum, and the last match wins. It updates that
			// row's on2 and time, or appends a new row with en "1" when none matches.
			if (mtime != null && mOn2 != null && -1 != mNum) {
				int pos =-1;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getNum().equals(String.valueOf(mNum))) {

						pos = i;

					}
				}
				
				Log.i(Constant.TAG, pos+"");
				Log.i(Constant.TAG, mOn2 + "");
				Log.i(Constant.TAG, mNum+"");
				if (-1==pos) {
					DeviceItem device = new DeviceItem(mOn2, mtime,
							String.valueOf(mNum), "1");
					list.add(device);		
				}else{
					
					list.get(pos).setOn2(mOn2);
					list.get(pos).setTm(mtime);
				}
			}
			// 200 sorts and refreshes the list and dismisses the busy dialog on the main thread.
			mHandler.sendEmptyMessage(200);
		} catch (Exception e) {

			// Any parse error, such as a missing key, is only logged; the list is not refreshed
			// and a busy dialog stays open.
			Lg.e(TAG, "-----showTimingList----" + e.getMessage());
		}
		}

	}

	private void deleteData(JSONObject addresult) {
		if(addresult!=null){
		try {
			
			// getString throws if wifi_cmd is absent, so such a reply posts neither Successed nor
			// Failed.
			String wifi_cmd=addresult.getString("wifi_cmd");
			if ("15".equals(wifi_cmd)) {
				
			}
			
			String suc=addresult.getString("result");
			// A "result" of "0" counts as success; any other value posts Failed.
			if(suc!=null && "0".equals(suc) ){
				
				// 删除成功从列表中删除
				Message msg = mHandler.obtainMessage(Successed, Integer.valueOf(index));
				mHandler.sendMessage(msg);
			}else{
				mHandler.sendEmptyMessage(Failed);
				
				}
			
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		}
		
	}


}
