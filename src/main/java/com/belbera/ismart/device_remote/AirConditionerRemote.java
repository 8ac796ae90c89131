/*
 * Screen for a learnable air-conditioner remote, with six fixed buttons and a grid of extra keys.
 * Each key either sends its stored IR code or, when none is stored, starts a learning session.
 * Codes live in a per-device key table named from the DID and Id extras, which is read through
 * RemoteDeviceManager on every resume and after each change. A tap sets keyIndex or index plus the
 * isClickAdd and isClickMore flags before IR_Study starts, and the inherited studySuccess callback
 * reads those flags to decide where the captured ir_data goes. New grid keys pass through
 * AirConditionStudyMoreActivity and come back in onActivityResult, while isLearned_list mirrors
 * which fixed buttons show their learned drawable.
 */
package com.belbera.ismart.device_remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseSetRemoteKeyActivity;
import com.belbera.ismart.common.StudyCustomDialog;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.dao.AirConditionAdapter;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.telbevan.telbevan.helper.RequestHelper;

import java.util.ArrayList;
import java.util.List;

public class AirConditionerRemote extends BaseSetRemoteKeyActivity {
    private final static String TAG = AirConditionerRemote.class.getSimpleName();
    /**
     * Marker that refreshMoreList looks for inside a row's sign to decide the row belongs in the
     * grid; onActivityResult passes it when storing a new grid key.
     */
    private static final String MORE_SIGN = "More";
    private ImageButton button_on;
    private ImageButton button_off;
    private ImageButton cooling;
    private ImageButton heating;
    private ImageButton Dehumidification;
    private ImageButton Ventilation;

    /**
     * Position 0–5 of the last fixed button tapped or long-pressed. It stays -1 until then, a
     * value that neither studySuccess nor the long-click check can index with.
     */
    private int keyIndex = -1;
    /**
     * Scratch lists shared by isLearning and IsSaveIr_data: list holds the queried rows, list1 the
     * fixed button ids and list2 the stored button ids. Both methods clear and refill them, so
     * nothing carries over between calls.
     */
    private List<DeviceItem> list=new ArrayList<>();
    private List<Integer> list1=new ArrayList<Integer>();
    private List<Integer> list2=new ArrayList<Integer>();
    /**
     * The order here defines keyIndex. Position 0–5 must match the switch cases in both listeners
     * and in the two setbackground methods.
     */
    private int[] arr1 = {R.id.button_on,
            R.id. button_off,
            R.id. cooling,
            R.id. heating,
            R.id.Dehumidification,
            R.id.Ventilation};
    private Button remoteLearning_cancle;
    /**
     * Used only as the loop counter in IsSaveIr_data.
     */
    private int searchIndex;
    private ImageButton  add;
    /**
     * Set only by the add button, so that studySuccess sends the next captured code to
     * AirConditionStudyMoreActivity instead of storing it.
     */
    private boolean isClickAdd;
    private GridView gv_more;
    /**
     * Grid rows. The same list instance is handed to mAdapter, so it is refilled in place rather
     * than replaced.
     */
    private List<DeviceItem> mList_more;
    private AirConditionAdapter mAdapter;
    /**
     * Learned state of the fixed buttons by keyIndex, changed only through the two setbackground
     * methods. init fills ten false entries, though only 0–5 are used; remove() treats any true
     * entry as something to clear.
     */
    private List<Boolean> isLearned_list;
    private StudyCustomDialog mCustomDialog;
    /**
     * Grid position of the last tapped or long-pressed grid item, read by studySuccess when
     * isClickMore is set.
     */
    private int index = -1;
    private boolean isClickMore;

    // Releases the socket when the user presses the home key
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the home-key reason releases the socket held by RequestHelper.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    RequestHelper.getInstance().releaseSocket();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the receiver is active only between those
        // two callbacks.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }

    @Override
    protected void onStop() {
        // Any learning session still running is cancelled before the activity stops, using the
        // same pair of calls that the dialog's cancel button makes.
        cancelStudy(DID,deviceId);
        mHandler.sendEmptyMessage(STUDY_CANCEL);
        super.onStop();

        unregisterReceiver(mHomeKeyEventReceiver);
    }

    @Override
    public int setLayoutID() {
        return R.layout.airconditioner_remote;
    }

    @Override
    public void findViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The dialog is created first because the cancel button is looked up inside the dialog's
        // layout, not the activity's.
        dialog = new MyDialog(this,R.style.MyDialog);
        remoteLearning_cancle = (Button)dialog.findViewById(R.id.RemoteLearning_cancel);
        button_on = (ImageButton)findViewById(R.id.button_on);
        button_off = (ImageButton)findViewById(R.id.button_off);
        cooling = (ImageButton)findViewById(R.id.cooling);
        heating = (ImageButton)findViewById(R.id.heating);
        Dehumidification = (ImageButton)findViewById(R.id.Dehumidification);
        Ventilation=(ImageButton)findViewById(R.id.Ventilation);
        add = (ImageButton)findViewById(R.id.add);

        gv_more = (GridView) findViewById(R.id.gv_more);

        TextView tv_deviceName = (TextView) findViewById(R.id.toolbaridd);
        tv_deviceName.setText("Custom Air Conditioner");
    }

    @Override
    public void setListeners() {


        // The six fixed buttons and the add button share one click listener that tells them apart
        // by view id; the add button gets no long-click listener.
        button_on.setOnClickListener(ButtonClickListener);
        button_off.setOnClickListener(ButtonClickListener);
        cooling.setOnClickListener(ButtonClickListener);
        heating.setOnClickListener(ButtonClickListener);
        Dehumidification.setOnClickListener(ButtonClickListener);
        Ventilation.setOnClickListener(ButtonClickListener);
        add.setOnClickListener(ButtonClickListener);

        remoteLearning_cancle.setOnClickListener(Cancle_buttonClickListener);

        button_on.setOnLongClickListener(onLongClickListener);
        button_off.setOnLongClickListener(onLongClickListener);
        cooling.setOnLongClickListener(onLongClickListener);
        heating.setOnLongClickListener(onLongClickListener);
        Dehumidification.setOnLongClickListener(onLongClickListener);
        Ventilation.setOnLongClickListener(onLongClickListener);
        // A grid tap sends the item's stored code if it is learned. Otherwise learning starts with
        // isClickMore set, so studySuccess writes the result into the item at index.
        gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                isClickMore = true;
                isClickAdd = false;
                if (mList_more.get(position).isLearn()) {
                    sendIrData(DID, mList_more.get(position).getIr_data());
                }else {
                    IR_Study(DID,deviceId);
                    if(dialog!=null&&!dialog.isShowing()&&!isFinishing()) {
                        dialog.show();
                    }
                    mCountDownTimer.start();
                }
            }
        });
        // A long press records the position and flags the same way a tap does, then leaves the
        // choice between deleting and learning or unlearning to the bottom dialog.
        gv_more.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                isClickMore = true;
                isClickAdd = false;
                showBottomDialog(mList_more.get(position));

                return true;
            }
        });

    }
    /**
     * Builds a new dialog for the given item on each call. Delete removes the row and reloads the
     * grid. The process action clears the code of a learned item, or starts learning for an
     * unlearned one, relying on the flags set by the long press.
     */
    private void showBottomDialog(final DeviceItem bean) {
        if (mCustomDialog != null) {
            mCustomDialog = null;
        }
        mCustomDialog = new StudyCustomDialog(AirConditionerRemote.this, new StudyCustomDialog.onDeleteCustom() {
            @Override
            public void deleteCustom() {
                RemoteDeviceManager.deleteRemoteKey(AirConditionerRemote.this, bean, tableName);
                refreshMoreList();
            }
        },new StudyCustomDialog.onProcessStudy() {
            @Override
            public void onProcess() {
                if (bean.isLearn()) {
                    bean.setLearn(false);
                    bean.setIr_data("");
                    RemoteDeviceManager.updateRemoteKey(AirConditionerRemote.this, bean, tableName);
                    refreshMoreList();
                } else {
                    IR_Study(DID,deviceId);
                    if(dialog!=null&&!dialog.isShowing()&&!isFinishing()) {
                        dialog.show();
                    }
                    mCountDownTimer.start();
                }
            }
        });
        // The title names the action that the process callback will take for the item's current
        // state.
        mCustomDialog.setProcessTitle(bean.isLearn() ? getString(R.string.del_learned) : getString(R.string.add_learned));
        mCustomDialog.show();
    }

    @Override
    public void init() {
        mList_more = new ArrayList<>();
        mAdapter = new AirConditionAdapter(this, mList_more);
        gv_more.setAdapter(mAdapter);
        isLearned_list = new ArrayList<>();

        // Ten slots, so the setbackground methods can index 0–5 without growing the list.
        for (int i=0;i<10;i++){
            isLearned_list.add(false);
        }

        Intent intent = getIntent();
        DID = intent.getStringExtra("DID");
        ip = intent.getStringExtra("IP");
        String id = intent.getStringExtra("Id");
        // The table name is the DID with dashes removed followed by the Id extra; for example, DID
        // "A1-B2" and Id "5" give "A1B25". A missing DID extra throws here.
        tableName = DID.replace("-","") + id;
        // The table is created here, before the queries that onResume runs against it.
        RemoteDeviceManager.createKeyTable(this,tableName);
        deviceId = intent.getStringExtra("deviceId");
        System.out.println("\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdDID\u00ef\u00bf\u00bd\u00c7\u00a3\u00ef\u00bf\u00bd"+DID);
        add.setBackgroundResource(R.drawable.add_device);
    }

    /**
     * Called when an IR code has been captured. The flags set by the last tap choose where it
     * goes: the add button first, then a grid item, otherwise the fixed button at keyIndex.
     */
    @Override
    public void studySuccess() {
        if(isClickAdd){
            // Request code 1 is the one onActivityResult accepts, and the captured code travels as
            // the ir_data extra.
            Intent intent = new Intent(AirConditionerRemote.this,AirConditionStudyMoreActivity.class);
            intent.putExtra("ir_data",ir_data);
            startActivityForResult(intent,1);
        }else if(isClickMore){
            // Marks the grid item learned, stores the code in its row and reloads the grid from
            // the table.
            dialog.dismiss();
            mList_more.get(index).setLearn(true);
            mList_more.get(index).setIr_data(ir_data);
            RemoteDeviceManager.updateRemoteKey(this,mList_more.get(index), tableName);
            refreshMoreList();
        }else {
            // keyIndex must be 0–5 here, because arr1[keyIndex] with the initial -1 would throw. The
            // row is keyed by the button's view id, with keyIndex passed as text.
            RemoteDeviceManager.addRemoteKey(this,  arr1[keyIndex], ir_data, true, keyIndex + "", tableName);
            if(dialog!=null&&dialog.isShowing()) {
                dialog.dismiss();
            }
            // Shows the learned drawable for the button and sets its isLearned_list flag, which
            // later long presses consult.
            setbackgroundLearn(keyIndex);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A grid key is added only for a RESULT_OK reply to request 1 that carries data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null){
                String ir_data = data.getStringExtra("ir_data");
                String model_template = data.getStringExtra("model_template");
                List<DeviceItem> mDeviceItems = RemoteDeviceManager.queryAllRemoteKey(this, tableName);
                int size = mDeviceItems.size();
                // Counts every stored row with a non-empty sign, including fixed-button rows if
                // their rows carry one.
                int count = 0;
                for (int i=0;i<size;i++){
                    if (!TextUtils.isEmpty(mDeviceItems.get(i).getSign()))
                        count++;
                }
                // The value passed after true is built from that count. Below ten it is "60" plus
                // the count, so 3 gives "603"; from ten on it is "6" plus the count, so 12 gives
                // "612".
                RemoteDeviceManager.addRemoteKey(this,MORE_SIGN,model_template, ir_data, true,(count<10?"60"+count:"6"+count),tableName);
                Lg.i(TAG, "------ir_data------" + ir_data);
                Lg.i(TAG,"------model_template------"+model_template);
                refreshMoreList();
            }
        }
    }
    private void refreshMoreList(){
        // Reloads from the table on each call. Rows with a null sign are skipped, as are rows
        // whose sign lacks MORE_SIGN.
        List<DeviceItem> list = RemoteDeviceManager.queryAllRemoteKey(this, tableName);
        Lg.i(TAG,"------list------"+list.size());
        mList_more.clear();
        int size = list.size();
        for(int i=0;i<size;i++){
            if(list.get(i).getSign()!=null && list.get(i).getSign().contains(MORE_SIGN))
            mList_more.add(list.get(i));
        }
        // Needed because mList_more is the adapter's own list and has been changed in place.
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Sets each fixed button's drawable and isLearned_list entry from the stored rows; it runs on
     * every resume.
     */
    private void isLearning() {
        list1.clear();
        for (int i = 0; i < arr1.length; i++) {
            list1.add(arr1[i]);
        }
        List<DeviceItem> list3 = RemoteDeviceManager.queryAllRemoteKey(this, tableName);
        list.clear();
        list.addAll(list3);
        if (list != null) {
            list2.clear();
            for (int i = 0; i < list.size(); i++) {
                list2.add(list.get(i).getButtonId());
            }
            // retainAll keeps only the fixed ids that have a stored row and returns true if it
            // removed any. For example, rows for only button_on and cooling leave those two, so
            // positions 0 and 2 show learned and the other four show unlearned. An empty table
            // removes all six ids, and every button shows unlearned.
            if (list1.retainAll(list2)) {
                for (int i = 0; i < arr1.length; i++) {
                    if (list1.contains(arr1[i])) {
                        setbackgroundLearn(i);
                    } else {
                        setbackgroundNoLearn(i);
                    }
                }
            }else {
                // retainAll changed nothing, so every fixed id has a row and all six buttons show
                // learned.
                for (int i = 0; i < arr1.length; i++) {
                   setbackgroundLearn(i);
                }
            }
        } else {
            for (int i = 0; i < arr1.length; i++) {
                setbackgroundNoLearn(i);
            }
        }
    }

    private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing both flags makes studySuccess store the code under the fixed button at
            // keyIndex.
            isClickMore = false;
            isClickAdd = false;
            switch (v.getId()) {
                case R.id.button_on:
                    keyIndex = 0;
                    IsSaveIr_data(v);
                    break;

                case R.id.button_off:
                    keyIndex = 1;
                    IsSaveIr_data(v);
                    break;

                case R.id.cooling:
                    keyIndex = 2;
                    IsSaveIr_data(v);
                    break;

                case R.id.heating:
                    keyIndex = 3;
                    IsSaveIr_data(v);
                    break;

                case R.id.Dehumidification:
                    keyIndex = 4;
                    IsSaveIr_data(v);
                    break;

                case R.id.Ventilation:
                    keyIndex = 5;
                    IsSaveIr_data(v);
                    break;

                case R.id.add:
                    // Learning starts with no target button; studySuccess then hands the captured
                    // code to AirConditionStudyMoreActivity.
                    isClickAdd = true;
                    IR_Study(DID,deviceId);
                    if(dialog!=null&&!dialog.isShowing()&&!isFinishing()) {
                        dialog.show();
                    }
                    mCountDownTimer.start();

                    break;

                default:
                    break;
            }

        }
    };
    private View.OnClickListener Cancle_buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Cancels the running session and posts STUDY_CANCEL to the inherited handler, as
            // onStop does.
            cancelStudy(DID,deviceId);
            mHandler.sendEmptyMessage(STUDY_CANCEL);
        }
    };

    /**
     * Handles a fixed-button tap. If any stored row has the view's id, the first such row's code
     * is sent; otherwise learning starts, with keyIndex and the flags already set by the caller.
     */
    private void IsSaveIr_data(View v) {
        List<DeviceItem> list3 = RemoteDeviceManager.queryAllRemoteKey(this, tableName);
        list.clear();
        list.addAll(list3);
        if (list != null) {
            list2.clear();
            for (int i = 0; i < list.size(); i++) {
                list2.add(list.get(i).getButtonId());
                System.out.println("\u00ef\u00bf\u00bd\u00d1\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b0\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdID\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd"+list.get(i).getButtonId());
            }
            if (list2.contains(v.getId())) {
                for (searchIndex = 0; searchIndex < list.size(); searchIndex++) {
                    if (v.getId() == list.get(searchIndex).getButtonId()) {
                        sendIrData(DID, list.get(searchIndex).getIr_data());
                        return;
                    }
                }
            } else {
                IR_Study(DID,deviceId);
                if(dialog!=null&&!dialog.isShowing()&&!isFinishing()) {
                    dialog.show();
                }
                mCountDownTimer.start();

            }
        } else {
            IR_Study(DID,deviceId);
            if(dialog!=null&&!dialog.isShowing()&&!isFinishing()) {
                dialog.show();
            }
            mCountDownTimer.start();
        }
    }

    /**
     * 定义OnLongClick点击监听器
     * */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
             // Clearing both flags routes a code learned through the add dialog to the fixed
             // button at keyIndex.
             isClickAdd = false;
             isClickMore = false;
            switch (v.getId()) {
                case R.id.button_on:
                    keyIndex = 0;
                    break;
                case R.id.button_off:
                    keyIndex = 1;
                    break;
                case R.id.cooling:
                    keyIndex = 2;
                    break;
                case R.id.heating:
                    keyIndex = 3;
                    break;
                case R.id.Dehumidification:
                    keyIndex = 4;
                    break;
                case R.id.Ventilation:
                    keyIndex = 5;
                    break;
                default:
                    break;
            }
            // 判断是否已经学习过
            if (isLearned_list.get(keyIndex)) {
                // A learned button offers removal, which deletes its row by view id and resets the
                // drawable and flag at keyIndex. Otherwise the add dialog leads to IsSaveIr_data,
                // which finds no row for the button and starts learning.
                showRemoveKeyDialog(v, keyIndex, new BaseSetRemoteKeyActivity.RemoveListener() {
                    @Override
                    public void sure(View v, int position) {
                        RemoteDeviceManager.deleteRemoteKey(AirConditionerRemote.this, v.getId(), tableName);
                        setbackgroundNoLearn(position);
                    }
                });
            } else {
                showAddKeyDialog(v, new AddListener() {
                    @Override
                    public void sure(View v) {
                        IsSaveIr_data(v);
                    }
                });
            }
            return true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        tv_title.setText(R.string.air_custom);
        // Re-reading the table on each resume makes changes from elsewhere appear, such as a grid
        // key added after AirConditionStudyMoreActivity returns.
        isLearning();
        refreshMoreList();
    }

    public void remove(View v) {
        // The confirm dialog opens only when a fixed key is learned or the grid holds an item.
        // Otherwise a toast is shown.
        if ((isLearned_list.contains(true))||(mList_more!=null&&mList_more.size()>0))
            showRemoveDialog();
        else {
            ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_has_no_irdata);
        }
    }

    /**
     * The reset wipes the whole key table, fixed and grid rows alike. It then resets all six
     * buttons and empties the grid without another query.
     */
    private void showRemoveDialog() {
        new AlertDialog.Builder(AirConditionerRemote.this).setTitle(getString(
                R.string.lngclkpop_tip))
                .setMessage(getString(R.string.reset_learned_key))
                .setPositiveButton(getString(R.string.ensure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                RemoteDeviceManager.clearKeyTable(AirConditionerRemote.this, tableName);
                                for (int i = 0; i < arr1.length; i++) {
                                    setbackgroundNoLearn(i);
                                }
                                mList_more.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(getString(R.string.Cancel), null)
                .show();
    }

    /**
     * Keeps isLearned_list in step with the drawable. An index of 6–9 changes only the flag, and
     * an index past 9 makes set throw.
     */
    private void setbackgroundNoLearn(int i) {
        isLearned_list.set(i, false);
        switch (i) {
            case 0:
                button_on.setBackgroundResource(R.drawable.button_on3);
                break;
            case 1:
                button_off.setBackgroundResource(R.drawable.button_off3);
                break;
            case 2:
                cooling.setBackgroundResource(R.drawable.cooling3);
                break;
            case 3:
                heating.setBackgroundResource(R.drawable.heating3);
                break;
            case 4:
                Dehumidification.setBackgroundResource(R.drawable.dehumidification3);
                break;
            case 5:
                Ventilation.setBackgroundResource(R.drawable.ventilation3);
                break;
        }
    }

    /**
     * Counterpart of setbackgroundNoLearn: marks position i learned and shows that button's
     * learned drawable.
     */
    private void setbackgroundLearn(int i) {
        isLearned_list.set(i, true);
        switch (i) {
            case 0:
                button_on.setBackgroundResource(R.drawable.button_on);
                break;
            case 1:
                button_off.setBackgroundResource(R.drawable.button_off);
                break;
            case 2:
                cooling.setBackgroundResource(R.drawable.cooling);
                break;
            case 3:
                heating.setBackgroundResource(R.drawable.heating);
                break;
            case 4:
                Dehumidification.setBackgroundResource(R.drawable.dehumidification);
                break;
            case 5:
                Ventilation.setBackgroundResource(R.drawable.ventilation);
                break;
        }
    }
}
