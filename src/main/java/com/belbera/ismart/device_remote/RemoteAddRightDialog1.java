/*
 * Shows a list of ten remote types and opens a setup screen for the one tapped. onCreate builds
 * one row map per entry from the parallel arrays name and image, then binds those maps to the row1
 * layout through a SimpleAdapter. A click sends the DID extra and an index to
 * RemoteDeviceActivity, or sends row 3 to RemoteSlaveUnitTip with the ip and deviceId extras as
 * well. The list position indexes name, image and images, so all three must keep the same order
 * and length.
 */
package com.belbera.ismart.device_remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.common.BaseCommonActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RemoteAddRightDialog1 extends BaseCommonActivity {

    /**
     * Read from the "DID" extra and passed on by every branch of the click handler.
     */
    private String did;
    private String ip;
    private String deviceId;
    private static final String TAG = RemoteAddRightDialog.class.getSimpleName();
    private HashMap<String, Object> map1;
    private ArrayList<HashMap<String, Object>> ad1;
    private SimpleAdapter listItemAdapter1;
    private ListView list1;

    /**
     * Parallel to name_english; one of the two is copied into name, so each needs at least ten
     * entries.
     */
    private String[] name_chinese = {"", "", "", "", "", "", "",
        "", "", ""};

    private String[] name_english = {"Air conditioner", "Television", "Audio device", "Slave device", "Millet box", "Apple TV", "Custom",
        "Touch switch 1", "Touch switch 2", "Touch switch 3"};

    /**
     * Filled in onCreate; its length of ten sets the number of list rows and is the bound for both
     * copy loops.
     */
    private String[] name = new String[10];

    /**
     * Gray icons shown in the list rows, in the same order as the names.
     */
    int[] image = {
        R.drawable.air_conditioner,
        R.drawable.television,
        R.drawable.audio,
        R.drawable.slave_unit,
        R.drawable.mi_box,
        R.drawable.apple_tv,
        R.drawable.custom,
        R.drawable.icon_rf_one_gray,
        R.drawable.icon_rf_two_gray,
        R.drawable.icon_rf_three_gray,
    };

    /**
     * Highlighted icons, not shown in this list, sent as RemoteImage for the tapped row.
     */
    int[] images = {
        R.drawable.air_conditioner_on,
        R.drawable.television_on,
        R.drawable.audio_on,
        R.drawable.slave_unit_on,
        R.drawable.mi_box_on,
        R.drawable.apple_tv_on,
        R.drawable.custom_on,
        R.drawable.icon_rf_one,
        R.drawable.icon_rf_two,
        R.drawable.icon_rf_three
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Chooses which label array fills name; each loop copies entries 0 to 9 by index.
        if ("".equals(Locale.getDefault().getLanguage())) {
            for (int i = 0; i < name.length; i++) {
                name[i] = name_chinese[i];
            }
        } else {
            for (int i = 0; i < name.length; i++) {
                name[i] = name_english[i];
            }
        }

        setContentView(R.layout.remote_add_right_dialog);

        // getStringExtra returns null for any missing extra, and those nulls are passed on
        // unchanged.
        Intent intent = getIntent();
        did = intent.getStringExtra("DID");
        ip = intent.getStringExtra("");
        deviceId = intent.getStringExtra("deviceId");

        list1 = (ListView) findViewById(R.id.listview1);

        // Each row map uses the keys listed in the adapter's from-array below, so the keys must
        // match exactly.
        ad1 = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < name.length; i++) {
            map1 = new HashMap<String, Object>();
            map1.put("remote", image[i]);
            map1.put("ItemsName", name[i]);
            map1.put("icon", R.drawable.arrow);
            ad1.add(map1);
        }
        Lg.v(TAG, "--did--" + did);
        // SimpleAdapter pairs each key with the view id at the same place: remote to R.id.remote,
        // ItemsName to itemname, icon to the arrow view.
        listItemAdapter1 = new SimpleAdapter(this, ad1, // 数据来源
                R.layout.row1,
                //动态数组与ImageItem对应的子项
                new String[]{"remote", "ItemsName", "icon"},

                new int[]{R.id.remote, R.id.itemname, R.id.icon}
        );

        list1.setAdapter(listItemAdapter1);

        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent i;

                // Row 3 goes to its own screen with index 4, which equals position + 1, and it
                // also carries ip and deviceId.
                if (3 == position) { //转接设备配置

                    i = new Intent();
                    i.putExtra("index", 4);
                    i.putExtra("", ip);
                    i.putExtra("DID", did);
                    i.putExtra("deviceId", deviceId);
                    i.setClass(RemoteAddRightDialog1.this, RemoteSlaveUnitTip.class);
                    startActivity(i);
                } else if ((7 == position) || (8 == position) || (9 == position)) {
                    i = new Intent();
                    i.putExtra("DID", did);
                    i.setClass(RemoteAddRightDialog1.this, RemoteDeviceActivity.class);
                    i.putExtra("RemoteName", name[position]);
                    i.putExtra("RemoteImage", images[position]);
                    i.putExtra("index", position + 6);
                    startActivity(i);
                } else {
                    // Rows 0, 1, 2, 4, 5 and 6 send position + 1, so row 0 sends 1 and row 6 sends
                    // 7.
                    i = new Intent();
                    i.putExtra("DID", did);
                    i.setClass(RemoteAddRightDialog1.this, RemoteDeviceActivity.class);
                    i.putExtra("RemoteName", name[position]);
                    i.putExtra("RemoteImage", images[position]);
                    i.putExtra("index", position + 1);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Its View parameter fits the signature of a layout click handler; it closes this screen.
     */
    public void go_back(View v) {
        finish();
    }
}
