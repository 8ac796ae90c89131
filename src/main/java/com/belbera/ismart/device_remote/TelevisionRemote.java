/*
 * Drives a television infrared remote screen. Each on-screen key either sends the infrared code
 * stored for it in a per-device database table, or, when no code is stored, starts a learning
 * session whose result arrives in studySuccess. The sixteen fixed keys share one index, keyIndex,
 * into arr1, isLearned_list and positions. A popup grid shows either twelve numeric slots or
 * twelve custom slots, stored under sign strings such as "number3" or "more3". The flags
 * isClickMore and isClickNum tell studySuccess and the grid's long-click handler which slot list a
 * learned code belongs to.
 */
package com.belbera.ismart.device_remote;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.DialogUtils;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.Utils.ScreenUtils;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseSetRemoteKeyActivity;
import com.belbera.ismart.common.CommonUtils;
import com.belbera.ismart.common.StudyDialog;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.dao.PopupWindowAdapter;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.telbevan.telbevan.helper.RequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * DID, deviceId, ip, tableName, tv_title, dialog, mHandler, mCountDownTimer and ir_data are not
 * declared in this class, so they come from BaseSetRemoteKeyActivity. The learning calls IR_Study,
 * sendIrData and cancelStudy also come from there.
 */
@SuppressLint("HandlerLeak")
public class TelevisionRemote extends BaseSetRemoteKeyActivity {
	private static final String TAG = TelevisionRemote.class.getSimpleName();
	/**
	 * MORE_SIGN and NUM_SIGN are prefixes for the sign strings of popup slots. The slot index is
	 * appended to the prefix, and refreshWindowList parses that index back out of the stored sign.
	 */
	private static final String MORE_SIGN = "more";
	private static final String NUM_SIGN = "number";
	private LinearLayout root;//父布局
	private Button remoteLearning_cancle;//学习框的取消按钮
	private ImageButton tv_switch;//开关机键
    private ImageButton mute;//静音键
    private ImageButton button_add;//音量加键 
    private ImageButton button_up;//频道加键
    private Button quit;//按键一
    private Button menu;//按键二
    private ImageButton button_sub;//音量减键
    private ImageButton button_down;//频道减键
    private ImageButton go_back;//返回键
    private ImageButton down_key;//向下键
    private ImageButton up_key;//向上键
    private ImageButton left_key;//向左键
    private ImageButton right_key;//向右键
    private ImageButton ok_key;//确定键
    private Button change;//按键三
    private ImageButton num_key;//数字键开关
    private Button more;//更多键开关
    /**
     * Every main-key click or long press resets both flags to false. They are set true only when
     * the more or number popup is opened, so they describe the open popup for as long as it is in
     * use.
     */
    private boolean isClickMore;//是否是更多按键的弹框
    private boolean isClickNum;//数字键的弹框
    private StudyDialog mDialog_more;// 更多界面长按按键弹出的提示框
    private StudyDialog mDialog_number;// 数字键界面长按按键弹出的提示框
    private PopupWindowAdapter  mPopupWindowAdapter;
    /**
     * Holds one learned flag per entry of arr1, at the same index. init fills it with sixteen
     * false values, and it then changes only through setbackgroundLearn and setbackgroundNoLearn.
     */
    private List<Boolean> isLearned_list;
    /**
     * The position in this array is the key index used throughout the class: keyIndex,
     * isLearned_list and the switch cases of the background setters all use it. For example, index
     * 1 is mute and index 11 is ok_key.
     */
    private int arr1[] = { R.id.tv_switch, R.id.mute, R.id.button_add, R.id.button_up, R.id.quit, R.id.menu, 
    		R.id.button_sub, R.id.button_down, R.id.go_back, R.id.change, R.id.more,R.id.ok_key,
    		R.id.left_key,R.id.up_key,R.id.right_key,R.id.down_key};//按键控件ID，用来存放被学习的按键名
    /**
     * Stays -1 until a main key is clicked or long-pressed. Those handlers set it before
     * IsSaveIr_data or studySuccess read it.
     */
    private int keyIndex = -1   ;
    /**
     * This one list object is cleared and refilled from queryAllRemoteKey whenever the stored keys
     * are reread.
     */
    private List<DeviceItem> list = new ArrayList<DeviceItem>();//存放红外数据的表
    private PopupWindow window;//弹出式窗口      
    /**
     * The grid adapter is bound to this single list object. Its contents are swapped between
     * list_more and list_number, so the same adapter serves both popups.
     */
    private List<CustomKeyBean> list_popup;
    private List<Integer> list1 = new ArrayList<Integer>();// 按键名索引表
    private List<Integer> list2 = new ArrayList<Integer>();// 数据库的按键名索引表
    private List<CustomKeyBean> list_number;// 数字键
    private List<CustomKeyBean> list_more; // 更多键
    /**
     * Maps keyIndex to the position string saved with a learned main key. For example, keyIndex 11
     * (ok_key) saves "16" and keyIndex 15 (down_key) saves "14".
     */
    private int positions[] = {0,1,2,3,4,5,6,7,8,9,10,16,15,12,13,14};
    /**
     * The row index in list where IsSaveIr_data found the pressed key's stored code.
     */
    private int searchIndex;//数据库按键名对应位置
    /**
     * The grid slot last clicked or long-pressed. studySuccess and the slot dialogs read it later,
     * so it must be set before a learning session starts.
     */
    private int index = -1;

    // 学习框取消按钮点击后回调方法
    private Button.OnClickListener Cancle_buttonClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Learning is cancelled on the device first. Posting STUDY_CANCEL then lets the
            // inherited handler reset the learning UI.
            cancelStudy(DID,deviceId);
    		mHandler.sendEmptyMessage(STUDY_CANCEL);
        }
    };
    //设备控制键监听
    private View.OnClickListener ButtonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	// These are main-screen keys, so any earlier popup context is cleared before the key
        	// is dispatched.
        	isClickMore = false;
			isClickNum = false;
            switch (v.getId()) {
			case R.id.quit:{
				keyIndex = 4;
				IsSaveIr_data(v);
				break;
			}
			case R.id.mute:{
				keyIndex = 1;
				IsSaveIr_data(v);
				break;		
			}
			case R.id.menu:{
				keyIndex = 5;
				IsSaveIr_data(v);
				break;		
			}
			case R.id.go_back:{
				keyIndex = 8;
				IsSaveIr_data(v);
				break;
			}
			case R.id.tv_switch:{
				keyIndex = 0;
				IsSaveIr_data(v);
				break;
			}
			case R.id.button_add:{
				keyIndex = 2;
				IsSaveIr_data(v);
				break;		
			}
			case R.id.button_up:{
				keyIndex = 3;
				IsSaveIr_data(v);
				break;
			}
			case R.id.button_sub:{
				keyIndex = 6;
				IsSaveIr_data(v);
				break;
			}
			case R.id.button_down:{
				keyIndex = 7;
				IsSaveIr_data(v);
				break;		
			}
			case R.id.change:{
				keyIndex = 9;
				IsSaveIr_data(v);
				break;
			}
			case R.id.more:{
				// The order matters here. list_popup is emptied, refreshWindowList rebuilds
				// list_more from the database, and only then are the fresh beans copied in, so the
				// grid shows stored names and learned states.
				isClickMore = true;
				list_popup.clear();
				refreshWindowList();
				list_popup.addAll(list_more);
				showCenterWindow();
				// keyIndex is set to 10 only after the popup is already shown.
				keyIndex = 10;
				break;
			}
			case R.id.num_key:{
				// Same rebuild order as the more popup, but for list_number. keyIndex keeps
				// whatever value it had before.
				isClickNum = true;
				list_popup.clear();
				refreshWindowList();
				list_popup.addAll(list_number);
				showCenterWindow();
				break;
			}
			case R.id.ok_key:{
				keyIndex = 11;
				IsSaveIr_data(v);
				break;	
			}
			case R.id.left_key:{
				keyIndex = 12;
				IsSaveIr_data(v);
				break;
			}
			case R.id.up_key:{
				keyIndex = 13;
				IsSaveIr_data(v);
				break;
			}
			case R.id.right_key:{
				keyIndex = 14;
				IsSaveIr_data(v);
				break;
			}
			case R.id.down_key:{
				keyIndex = 15;
				IsSaveIr_data(v);
				break;
			}
			default:
				break;
			}		
		}
    };
    // 长按按键弹出学习或者删除对话框
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
        	isClickMore = false;
			isClickNum = false;
            switch (v.getId()) {
            case R.id.quit: {
                    keyIndex = 4;
                    break;
                }
                case R.id.mute: {
                    keyIndex = 1;
                    break;
                }
                case R.id.menu: {
                    keyIndex = 5;
                    break;
                }
                case R.id.go_back: {
                    keyIndex = 8;
                    break;
                }
                case R.id.tv_switch: {
                	keyIndex = 0;
                    break;
                }
                case R.id.button_add: {
                	keyIndex = 2;
                    break;
                }
                case R.id.button_up:{
                	keyIndex = 3;
                	break;	                	
                }
                case R.id.button_sub:{
                	keyIndex = 6;
                	break;
                }
                case R.id.button_down:{
                	keyIndex = 7;
                	break;
                }
                case R.id.change:{
                	keyIndex = 9;
                	break;
                }
                case R.id.ok_key:{
                	keyIndex = 11;
                	break;	
                }
                case R.id.left_key:{
                	keyIndex = 12;
                	break;
                }
                case R.id.up_key:{
                	keyIndex = 13;
                	break;
                }
                case R.id.right_key:{
                	keyIndex = 14;
                	break;
                }
                case R.id.down_key:{
                	keyIndex = 15;
                	break;
                }
			default:
				break;
        	}
	
        	// A learned key offers deletion: its row is removed by view id and the key returns to
        	// its unlearned look. An unlearned key offers learning through IsSaveIr_data, which
        	// finds no row and starts a session.
        	if(isLearned_list.get(keyIndex)){
        		showRemoveKeyDialog(v, keyIndex, new RemoveListener(){
    				@Override
    				public void sure(View v, int position) {
    					RemoteDeviceManager.deleteRemoteKey(TelevisionRemote.this, v.getId(), tableName);
    					setbackgroundNoLearn(position);
    				}
    			});
        	}else{
        		showAddKeyDialog(v, new AddListener(){
					@Override
					public void sure(View v) {
						IsSaveIr_data(v);
					}
        			
        		});
        	}			
            // Returning true consumes the long press, so Android does not also deliver a click for
            // the same touch.
            return true;
        }
    };
    //判断遥控界面是否有被学习过的按键
    private void isLearning(){
        // list1 starts with all sixteen key ids. The intersection below then reduces it to the ids
        // that have stored rows.
        list1.clear();
        for(int i =0;i<arr1.length;i++){  
            list1.add(arr1[i]);  	     	
        }
        List<DeviceItem> list3 = RemoteDeviceManager.queryAllRemoteKey(this,tableName);
        list.clear();
        list.addAll(list3);
        if(list!=null){           
            list2.clear();
            for(int i=0;i<list.size();i++){ 
               list2.add(list.get(i).getButtonId());   
               }
            // Example: if only mute and ok_key have rows, list1 shrinks to those two ids. Indices
            // 1 and 11 get the learned look and the other fourteen keys get the unlearned look.
            if(list1.retainAll(list2)){  //取交集，有按键不在数据库中时返回true
               for(int i=0;i<arr1.length;i++){
                  if(list1.contains(arr1[i])){
                     setbackgroundLearn(i);
                  }else{
                	  setbackgroundNoLearn(i);
                  }
               }
            }else{
            	for(int i=0;i<arr1.length;i++){
            		setbackgroundLearn(i);
                }
            }
         }else{
        	 for(int i =0;i<arr1.length;i++){
        		 setbackgroundNoLearn(i);
               }
         }
       // The popup slot lists and the more and number button looks are rebuilt from the same
       // table.
       refreshWindowList();    
    }
 // home键的广播接收器
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // The reason extra of the close-system-dialogs broadcast tells a short home press apart
        // from the recent-apps long press.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";// home key
        String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // short press the key we want 
                	RequestHelper.getInstance().releaseSocket();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //long press the key we want
                }
            }
        }
    };
 
  @Override
    protected void onStart() {
    	super.onStart();
        // Registering here pairs with the unregister in onStop, and the socket to ip is opened on
        // each start.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        RequestHelper.getInstance().createSocket(ip);
    }

 @Override
    protected void onStop() {
    	// Any learning session in progress is cancelled on the device and in the UI whenever the
    	// activity stops.
    	cancelStudy(DID,deviceId);
    	mHandler.sendEmptyMessage(STUDY_CANCEL);
    	super.onStop();
    	unregisterReceiver(mHomeKeyEventReceiver);
       
    }
 
    @Override
    protected void onResume() {
    	super.onResume();
    	// Learned state is reread from the database on every resume, which picks up any change to
    	// the table made while the activity was paused.
    	isLearning();
    	refreshWindowList();		
    }
      
    /**
     * Returns true as soon as one bean is learned. A null or empty list gives false.
     */
    private boolean isHasMoreKey(List<CustomKeyBean> list){
  boolean isHas = false;
  if(list != null){
   for(int i = 0;i < list.size();i ++){
    isHas = list.get(i).isLearn();
    if(isHas){
     break;
    }
   }
  }
  return isHas;
    }
     
  public void remove(View V){
   // A reset is offered only if something is learned somewhere: on a main key, a more slot or a
   // number slot. Otherwise only a toast is shown.
   if(isLearned_list.contains(true) || isHasMoreKey(list_more) || isHasMoreKey(list_number)){
           showRemoveDialog();
       }else{
           ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_has_no_irdata);
       }
  }
  /**
   * 显示移除对话框
   */
  private void showRemoveDialog(){
      new AlertDialog.Builder(this).setTitle(R.string.lngclkpop_tip)
              .setMessage(R.string.reset_learned_key)
              .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      // The whole table is cleared, so number and more rows go too.
                      // refreshWindowList then rebuilds both slot lists as unlearned placeholders
                      // and greys the more and number buttons.
                      RemoteDeviceManager.clearKeyTable(TelevisionRemote.this, tableName);
                      //设置所有按钮为未学习
                      for(int i=0;i<arr1.length;i++){
                          setbackgroundNoLearn(i);
                      }
                      refreshWindowList();
                  }
              }).setNegativeButton(R.string.Cancel, null).show();
  }
    /**
     * 主界面，设置未学习背景
     * @param i 下标
     */
    private void setbackgroundNoLearn(int i){
    	// The flag is written before the drawable, so flag and look change together. The case
    	// numbers are arr1 indices.
    	isLearned_list.set(i, false);
    	switch(i){
    	case 0:
    		tv_switch.setBackgroundResource(R.drawable.tv_switch3);
    		break;
    	case 1:
    		mute.setBackgroundResource(R.drawable.mute3);
    		break;
    	case 2:
    		button_add.setBackgroundResource(R.drawable.button_add3);
    		break;
    	case 3:
    		button_up.setBackgroundResource(R.drawable.button_up3);
    		break;
    	case 4:
    		quit.setBackgroundResource(R.drawable.button3);
    		break;
    	case 5:
    		menu.setBackgroundResource(R.drawable.button3);
    		break;
    	case 6:
    		button_sub.setBackgroundResource(R.drawable.button_sub3);
    		break;
    	case 7:
    		button_down.setBackgroundResource(R.drawable.button_down3);
    		break;
    	case 8:
    		go_back.setBackgroundResource(R.drawable.go_back3);
    		break;
    	case 9:
    		change.setBackgroundResource(R.drawable.button3);
    		break;
    	case 10:
    		more.setBackgroundResource(R.drawable.button3);
    		break;
    	case 11:
    		ok_key.setBackgroundResource(R.drawable.ok_key3);
    		break;
    	case 12:
    		left_key.setBackgroundResource(R.drawable.left_key3);
    		break;	
    	case 13:
    		up_key.setBackgroundResource(R.drawable.up_key3);
    		break;	
    	case 14:
    		right_key.setBackgroundResource(R.drawable.right_key3);
    		break;	
    	case 15:
    		down_key.setBackgroundResource(R.drawable.down_key3);
    		break;	
    	case 16:
    		down_key.setBackgroundResource(R.drawable.down_key3);
    		break;	
    	default:
    		break;
    	
    	
    }
	}
    
    /**
     * 主界面，设置学习成功背景
     * @param i下标
     */
    private void setbackgroundLearn(int i){
    	// This is the learned counterpart of setbackgroundNoLearn. Keys drawn as text buttons also
    	// get black text.
    	isLearned_list.set(i, true);
    	switch(i){
    	case 0:
    		tv_switch.setBackgroundResource(R.drawable.tv_switch);
    		break;
    	case 1:
    		mute.setBackgroundResource(R.drawable.mute);
    		break;
    	case 2:
    		button_add.setBackgroundResource(R.drawable.button_add);
    		break;
    	case 3:
    		button_up.setBackgroundResource(R.drawable.button_up);
    		break;
    	case 4:
    		quit.setBackgroundResource(R.drawable.share_button);
    		quit.setTextColor(Color.BLACK);
    		break;
    	case 5:
    		menu.setBackgroundResource(R.drawable.share_button);
    		menu.setTextColor(Color.BLACK);
    		break;
    	case 6:
    		button_sub.setBackgroundResource(R.drawable.button_sub);
    		break;
    	case 7:
    		button_down.setBackgroundResource(R.drawable.button_down);
    		break;
    	case 8:
    		go_back.setBackgroundResource(R.drawable.goback);
    		break;
    	case 9:
    		change.setBackgroundResource(R.drawable.share_button);
    		change.setTextColor(Color.BLACK);
    		break;
    	case 10:
    		more.setBackgroundResource(R.drawable.share_button);
    		more.setTextColor(Color.BLACK);
    	case 11:
    		ok_key.setBackgroundResource(R.drawable.ok_key);
    		break;
    	case 12:
    		left_key.setBackgroundResource(R.drawable.left_key);
    		break;	
    	case 13:
    		up_key.setBackgroundResource(R.drawable.up_key);
    		break;	
    	case 14:
    		right_key.setBackgroundResource(R.drawable.right_key);
    		break;	
    	case 15:
    		down_key.setBackgroundResource(R.drawable.down_key);
    		break;	
    	default:
    		break;
    
    	}
	}
    
/**
 * Looks up the view's id among the stored rows and sends the first matching code. Otherwise it
 * starts a learning session: IR_Study, show the dialog, start the countdown. The caller must set
 * keyIndex first, because studySuccess stores the new code under arr1[keyIndex].
 */
private void IsSaveIr_data(View v){
       
       List<DeviceItem> list3 = RemoteDeviceManager.queryAllRemoteKey(this,tableName);
       list.clear();
       list.addAll(list3);
       if(list != null){          
           list2.clear();
           for(int i = 0;i < list.size();i ++){  
        	   list2.add(list.get(i).getButtonId());
           }
           // The contains check decides whether a row exists. The scan below then finds which row
           // holds it.
           if(list2.contains(v.getId())){
        	   searchIndex = 0;
               while(searchIndex < list.size()){
                   if(v.getId() == list.get(searchIndex).getButtonId() ){  
                	   sendIrData(DID,list.get(searchIndex).getIr_data());
                       break;
                   }
                   searchIndex ++;
               }               
           }else{                         
               IR_Study(DID,deviceId);
               dialog.show();
               mCountDownTimer.start();
           }   
       }else{
           IR_Study(DID,deviceId);
           dialog.show();
           mCountDownTimer.start();
       }        
   }
    /**  
    * 接受红外学习命令成功的信息
    */  
	@Override
	public void studySuccess() {
		// The flags set by the last click choose the destination of the learned code. A more slot
		// goes through naming, a number slot is stored directly, and anything else is a main key.
		dialog.dismiss();
		if (isClickMore) {
			showSetKeynameDialog(ir_data);
		} else if (isClickNum) {
			// The slot at index is marked learned, then saved with sign "number"+index and a
			// position of "11" plus the two-digit index. For example, index 3 gives "1103" and
			// index 11 gives "1111".
			list_number.get(index).setIr_data(ir_data);
			list_number.get(index).setLearn(true);
			list_popup.clear();
			list_popup.addAll(list_number);
			mPopupWindowAdapter.notifyDataSetChanged();
			String s = "";
			if (index < 10) {
				s = "11" + "0" + index;
			} else {
				s = "11" + index;
			}
			RemoteDeviceManager.addRemoteKey(this, NUM_SIGN + index,
					list_popup.get(index).getName(), ir_data, list_popup.get(index).isLearn(), s, tableName);
			refreshWindowList();
		} else {
			// A main key is saved under its view id arr1[keyIndex] with position
			// positions[keyIndex]. For example, keyIndex 2 (button_add) stores position "2".
			RemoteDeviceManager.addRemoteKey(this, arr1[keyIndex], ir_data, true, positions[keyIndex] + "",tableName);
			setbackgroundLearn(keyIndex);
		}
		
	}

	/*设置布局*/
	@Override
	public int setLayoutID() {
		return R.layout.television_remote;
	}
   /*初始化所有控件*/
	@Override
	public void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);//标题View
        // The learning dialog is created here, and its cancel button is looked up in the dialog's
        // own view rather than the activity's.
        dialog = new MyDialog(this, R.style.MyDialog);//学习对话框
        remoteLearning_cancle = (Button) dialog.findViewById(R.id.RemoteLearning_cancel);//学习对话框取消按钮
        tv_switch = (ImageButton) findViewById(R.id.tv_switch);//开关按键
        mute = (ImageButton) findViewById(R.id.mute);//静音键
        button_add = (ImageButton) findViewById(R.id.button_add);//音量加键 
        button_up = (ImageButton) findViewById(R.id.button_up);//频道加键
        quit = (Button) findViewById(R.id.quit);//按键一
        menu = (Button) findViewById(R.id.menu);//按键二
        button_sub = (ImageButton) findViewById(R.id.button_sub);//音量减键
        button_down = (ImageButton) findViewById(R.id.button_down);//频道减键
        go_back = (ImageButton) findViewById(R.id.go_back);//返回键
        change = (Button) findViewById(R.id.change);//按键三
        more = (Button) findViewById(R.id.more);//更多键开关
        num_key = (ImageButton) findViewById(R.id.num_key);//数字键开关
        ok_key = (ImageButton) findViewById(R.id.ok_key);//确定键
        left_key = (ImageButton) findViewById(R.id.left_key);//向左键
        up_key = (ImageButton) findViewById(R.id.up_key);//向上键
        right_key = (ImageButton) findViewById(R.id.right_key);//向右键
        down_key = (ImageButton) findViewById(R.id.down_key);//向下键
        root=(LinearLayout)findViewById(R.id.layout_root);
        TextView tv = (TextView) findViewById(R.id.toolbaridd);
		tv.setText("Television");
	}
    
	/*设置控件监听*/
	@Override
	public void setListeners() {
		// more and num_key get click listeners only and no long-click listener, so they open
		// popups but are never learned as keys themselves.
		tv_switch.setOnClickListener(ButtonClickListener);//开关按键
        mute.setOnClickListener(ButtonClickListener);//静音键
        button_add.setOnClickListener(ButtonClickListener);//音量加键 
        button_up.setOnClickListener(ButtonClickListener);//频道加键
        quit.setOnClickListener(ButtonClickListener);//按键一
        menu.setOnClickListener(ButtonClickListener);//按键二
        button_sub.setOnClickListener(ButtonClickListener);//音量减键
        button_down.setOnClickListener(ButtonClickListener);//频道减键
        go_back.setOnClickListener(ButtonClickListener);//返回键
        change.setOnClickListener(ButtonClickListener);//按键三
        more.setOnClickListener(ButtonClickListener);//更多键开关
        num_key.setOnClickListener(ButtonClickListener);//数字键开关
        ok_key.setOnClickListener(ButtonClickListener);//确定键
        left_key.setOnClickListener(ButtonClickListener);//向左键
        up_key.setOnClickListener(ButtonClickListener);//向上键
        right_key.setOnClickListener(ButtonClickListener);//向右键
        down_key.setOnClickListener(ButtonClickListener);//向下键
        remoteLearning_cancle.setOnClickListener(Cancle_buttonClickListener);//学习框的取消按钮
        tv_switch.setOnLongClickListener(onLongClickListener);//开关按键
        mute.setOnLongClickListener(onLongClickListener);//静音键
        button_add.setOnLongClickListener(onLongClickListener);//音量加键 
        button_up.setOnLongClickListener(onLongClickListener);//频道加键
        quit.setOnLongClickListener(onLongClickListener);//按键一
        menu.setOnLongClickListener(onLongClickListener);//按键二
        button_sub.setOnLongClickListener(onLongClickListener);//音量减键
        button_down.setOnLongClickListener(onLongClickListener);//频道减键
        go_back.setOnLongClickListener(onLongClickListener);//返回键
        change.setOnLongClickListener(onLongClickListener);//按键三
        ok_key.setOnLongClickListener(onLongClickListener);//确定键
        left_key.setOnLongClickListener(onLongClickListener);//向左键
        up_key.setOnLongClickListener(onLongClickListener);//向上键
        right_key.setOnLongClickListener(onLongClickListener);//向右键
        down_key.setOnLongClickListener(onLongClickListener);//向下键		
	}

	/*初始化数据*/
	@Override
	public void init() {
		// Sixteen flags, matching the lengths of arr1 and positions.
		isLearned_list = new ArrayList<>();
		for(int i = 0;i < 16;i ++){
			isLearned_list.add(false);
		}
        list_popup = new ArrayList<>();
        
        Intent intent = getIntent();
        DID = intent.getStringExtra("DID");
        ip = intent.getStringExtra("IP");
        String id = intent.getStringExtra("Id");
        // DID must be read before this line. For example, a DID of "ab-12" with id "7" gives the
        // table name "ab127".
        tableName = DID.replace("-", "")+id;
        // The table is created before any query in the lifecycle methods reads it.
        RemoteDeviceManager.createKeyTable(this,tableName);// 创建设备对应命令ir数据table
        deviceId = intent.getStringExtra("deviceId");  
        System.out.println("\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdDID\u00ef\u00bf\u00bd\u00c7\u00a3\u00ef\u00bf\u00bd"+DID);
        // Initial look of the number button. refreshWindowList replaces it once the stored slots
        // are known.
        num_key.setBackgroundResource(R.drawable.tv_remote_add);	
	}
//创建弹出的more/number窗口
    private void createPopupWidow() {
        // Built once, on the first showCenterWindow call, and reused after that.
        window = new PopupWindow(this);
        final View view = getLayoutInflater().inflate(R.layout.comm_popupwindow, null);
        window.setContentView(view);
        // 点击窗口外部消失
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        // Three quarters of each screen dimension. For example, a 1080-pixel-wide screen gives an
        // 810-pixel popup.
        window.setWidth(ScreenUtils.getScreenWidth(this) * 3 / 4);
        window.setHeight(ScreenUtils.getScreenHeight(this) * 3 / 4);
        window.setFocusable(true);
        // 适配器
        GridView gv_popup = (GridView) view.findViewById(R.id.gv_popupwindow);
        // A transparent selector removes the highlight frame drawn on a pressed grid item.
        gv_popup.setSelector(new ColorDrawable(0));// 去除点击GridView的Item后黑框
        mPopupWindowAdapter = new PopupWindowAdapter(this, list_popup);
        gv_popup.setAdapter(mPopupWindowAdapter);
        gv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The slot is recorded before learning starts, so studySuccess knows where to put
                // the code.
                index = position;
                if (list_popup.get(position).isLearn()) {
                	sendIrData(DID,list_popup.get(position).getIr_data());
                } else {
                    IR_Study(DID,deviceId);
                    dialog.show();
                    mCountDownTimer.start();
                }
            }
        });
        gv_popup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	// Only the flag for the open popup opens a dialog. If neither flag is set, nothing
            	// is shown but the long press is still consumed.
            	if(isClickNum){
            		index = position;
            		showStudyDialog_num(list_popup.get(position).isLearn());
            	}
            	if(isClickMore){
            		index = position;
                	showStudyDialog(list_popup.get(position).isLearn());
            	}               
                return true;
            }
        });
        // 取消按钮
        TextView cancel_tv = (TextView) view.findViewById(R.id.tv_more_cancel);
        // 取消按钮点击事件
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
    }

    /**
     * 设置layout显示的位置
     */
    private void showCenterWindow() {
        // The popup is created lazily here, which also creates mPopupWindowAdapter.
        if (window == null) {
            createPopupWidow();
        }
        window.showAtLocation(root, Gravity.CENTER,0,
                0);
    }
 //数字键长按学习
    private void showStudyDialog_num(boolean b){
        // The dialog is built once. Its callback reads index and list_popup at press time, so the
        // reused dialog always acts on the current slot.
        if (mDialog_number == null) {
            mDialog_number = new StudyDialog(this, new StudyDialog.onProcessStudy() {
                @Override
                public void onProcess() {
                    // 进度按钮点击后，隐藏对话框
                    mDialog_number.dismiss();
                    // For a learned slot, the row with sign "number"+index is deleted, then the
                    // slot lists are rebuilt from the database and the grid is reloaded.
                    if (list_popup.get(index).isLearn()) {
                        RemoteDeviceManager.deleteRemoteKey(TelevisionRemote.this, NUM_SIGN + index ,tableName);
                        list_popup.get(index).setLearn(false);
                                                
                        list_popup.clear();
                        refreshWindowList();
                        Lg.v(TAG, "-------------listMore--------"+list_number.size());
                        list_popup.addAll(list_number);
                        mPopupWindowAdapter.notifyDataSetChanged();
                    } else {
                        IR_Study(DID,deviceId);
                        dialog.show();
                        mCountDownTimer.start();
                    }
                }
            });
        }
        // The title shows delete or add depending on b, the slot's learned state.
        mDialog_number.setProcessTitle(b?getString(R.string.del_learned):getString(R.string.add_learned));
        mDialog_number.show();
    }
    //更多键长按学习
    private void showStudyDialog(boolean b) {
        // Same lazy pattern as the number dialog, with an added rename action for more slots.
        if (mDialog_more == null) {
            // 创建对话框
            mDialog_more = new StudyDialog(this, new StudyDialog.OnChangeName() {
                // 点击修改按钮
                @Override
                public void changName() {
                    // 更多界面修改按钮点击后，隐藏对话框
                    mDialog_more.dismiss();
                    // Renaming passes the slot's existing code along, so the slot keeps its code
                    // under the new name.
                    showSetKeynameDialog(list_popup.get(index).getIr_data());
                }
            }, new StudyDialog.onProcessStudy() {
                // 点击进度按钮
                @Override
                public void onProcess() {
                    // 隐藏对话框
                    mDialog_more.dismiss();
                    if (list_popup.get(index).isLearn()) {
                        RemoteDeviceManager.deleteRemoteKey(TelevisionRemote.this, MORE_SIGN + index ,tableName);
                        list_popup.get(index).setLearn(false);
                                                
                        list_popup.clear();
                        refreshWindowList();
                        Lg.v(TAG, "-------------listMore--------"+list_more.size());
                        list_popup.addAll(list_more);
                        mPopupWindowAdapter.notifyDataSetChanged();
                    } else {
                        IR_Study(DID,deviceId);
                        dialog.show();
                        mCountDownTimer.start();
                    }
                }
            });
        }
        mDialog_more.setProcessTitle(b?getString(R.string.del_learned):getString(R.string.add_learned));
        mDialog_more.show();
    }
    
    /**
     * 显示输入名称对话框
     */
    private void showSetKeynameDialog(final String ir_data){
    	// The input is prefilled with the default custom label.
    	final EditText name=new EditText(this);//输入框
        name.setText(R.string.custom);  
        DialogUtils.createDialog(this, name, R.string.new_key_name,
                -1, new DialogUtils.DialogListener() {
            @Override
            public void sure() {
            	// 修改小图标
                list_popup.get(index).setLearn(!TextUtils.isEmpty(ir_data));
                // 在对话框内获取名字
                String nam = name.getText().toString();
                String sign = MORE_SIGN + index ;
                // 修改数据
                list_more.get(index).setName(nam);
                // The stored learned flag is copied from list_popup, which was set just above
                // from whether the slot has a code.
                list_more.get(index).setLearn(
                        list_popup.get(index).isLearn());
                list_more.get(index).setIr_data(ir_data);
                              
                list_popup.clear();
                list_popup.addAll(list_more);
                
                // Checks whether a row with this sign already exists, which decides between
                // updating and inserting.
                List<DeviceItem> mlist = RemoteDeviceManager.
                		queryAllRemoteKey(getApplicationContext(),tableName);
                boolean isHasSign = false;
                for(int i = 0;i < mlist.size();i ++){
                    if(sign.equals(mlist.get(i).getSign())){
                        isHasSign = true;
                        break;
                    }
                }
                if(isHasSign){
                    RemoteDeviceManager.updateRemoteKey(TelevisionRemote.this, sign, nam, ir_data,list_popup.get(index).isLearn(),tableName);
                }else{
                    // New more rows get position "10" plus the two-digit index. For example, index
                    // 3 gives "1003" and index 11 gives "1011".
                    String s = "";
                    if (index < 10) {
                        s = "10"+0+index;
                    } else {
                        s = "10"+index;
                    }
                    RemoteDeviceManager.addRemoteKey(TelevisionRemote.this, sign, list_popup.get(index).getName(), ir_data, list_popup.get(index).isLearn(), s, tableName);
                }        
                mPopupWindowAdapter.notifyDataSetChanged();          
                // The slot lists are reloaded from the table after the write.
                refreshWindowList();
                                
                CommonUtils.hideSoftInput(TelevisionRemote.this, name);
            }
        });
    }
    /**
     * 刷新的窗口数据
     */
    private void refreshWindowList(){
        // listMore用来存放更多键
    	if (list_more == null) {
		// list_more is rebuilt as twelve unlearned slots with the default custom name.
		list_more = new ArrayList<>();
	}
	list_more.clear();
	for (int i = 0; i < 12; i++) {
		CustomKeyBean ckb = new CustomKeyBean();
		ckb.setLearn(false);
		ckb.setName(getString(R.string.tv_more_custom));
		list_more.add(ckb);

	}
	if (list_number == null) {
		list_number = new ArrayList<>();
	}
	list_number.clear();
	// The number slots are labelled like a phone keypad: i from 0 to 8 gives "1" to "9", then 9
	// gives "*", 10 gives "0" and 11 gives "#".
	for (int i = 0; i < 12; i++) {
		CustomKeyBean ckb = new CustomKeyBean();
		ckb.setLearn(false);		
		if(i==9){
			ckb.setName("*");
		}else if(i==10){
			ckb.setName("0");
		}else if(i==11){
			ckb.setName("#");
		}else {
			ckb.setName("" + (i+1));
		}		
		list_number.add(ckb);

	}
	// 将更新好的按钮数据替换掉原来的数据
	List<DeviceItem> alist = RemoteDeviceManager.queryAllRemoteKey(this, tableName);
	// Stored rows are laid over the placeholders. The index is parsed from the sign suffix, so
	// "number10" fills slot 10, the "0" key. The number prefix is checked before the more prefix.
	for (int i = 0; i < alist.size(); i++) {
		if(alist.get(i).getSign() != null){
			if (alist.get(i).getSign().contains(NUM_SIGN)) {
				int list_index = Integer.parseInt(alist.get(i).getSign().substring(NUM_SIGN.length()));
				list_number.get(list_index).setName(alist.get(i).getName());
				list_number.get(list_index).setLearn(alist.get(i).isLearn());
				list_number.get(list_index).setIr_data(alist.get(i).getIr_data());
			}else if(alist.get(i).getSign().contains(MORE_SIGN)){
				int list_index = Integer.parseInt(alist.get(i).getSign().substring(MORE_SIGN.length()));
				list_more.get(list_index).setName(alist.get(i).getName());
				list_more.get(list_index).setLearn(alist.get(i).isLearn());
				list_more.get(list_index).setIr_data(alist.get(i).getIr_data());
			}
		}						
	}
    // The more and number buttons show the active look when at least one of their slots is
    // learned.
    more.setBackgroundResource(
            isHasMoreKey(list_more)?R.drawable.button1:R.drawable.button3);
    num_key.setBackgroundResource(
            isHasMoreKey(list_number)?R.drawable.audio_more1:R.drawable.audio_more3);
                   
    }
}
