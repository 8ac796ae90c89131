/*
 * Lets the user pick an air-conditioner mode from four labels and a template number from 1 to 31,
 * then returns both to the caller. The incoming ir_data extra is passed back unchanged, together
 * with a model_template extra formed by joining the mode label and the template number. Two list
 * views act as drop-downs: tapping a header shows one list and hides the other, and tapping an
 * item hides its list and records the choice. init needs the views from findViews, and the
 * listeners read the adapters that init creates.
 */
package com.belbera.ismart.device_remote;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.common.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AirConditionStudyMoreActivity extends BaseActivity implements  View.OnClickListener {
    private final static String TAG=AirConditionStudyMoreActivity.class.getSimpleName();
    private ListView lv_model;
    private ListView lv_template;
    private TextView tv_model;
    private TextView tv_template;
    private RelativeLayout rlyt_template;
    private RelativeLayout rlyt_model;
    /**
     * Parallel with drawables by position: entry 0 of either label array and drawables[0] describe
     * the same mode, and a position in lv_model indexes all three.
     */
    private String[] funcation_chinese ={"","","",""};
    private String[] funcation_english ={"cooling","heating","dehumidification","ventilation"};

    private MyAdapter myAdapter_model;
    private MyAdapter myAdapter_template;
    private String[] funcation;
    private boolean isChinese;
    private TextView tv_save;
    private String ir_data;
    private String learn_mode;
    private ImageView iv_drawable;
    private int[] drawables={
            R.drawable.cooling, R.drawable.heating, R.drawable.dehumidification, R.drawable.ventilation
    };
    /**
     * Chosen mode position, -1 until a mode item is tapped; the save handler reads it.
     */
    private int index=-1;

    @Override
    public int setLayoutID() {
        return R.layout.activity_airconditionstudymore;
    }

    @Override
    public void findViews() {
        lv_model = (ListView) findViewById(R.id.lv_model);
        lv_template = (ListView) findViewById(R.id.lv_template);
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_template = (TextView) findViewById(R.id.tv_template);
        iv_drawable = (ImageView) findViewById(R.id.iv_drawable);
        rlyt_template = (RelativeLayout) findViewById(R.id.rly_choose_template);
        rlyt_model = (RelativeLayout) findViewById(R.id.rly_choose_model);
        tv_save = (TextView) findViewById(R.id.tv_save);
        ((TextView)findViewById(R.id.toolbaridd)).setText("Learn Settings");
    }

    @Override
    public void setListeners() {
        rlyt_model.setOnClickListener(this);
        rlyt_template.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        lv_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lv_model.setVisibility(View.GONE);
                // position is always 0 to 3, because the model list holds exactly the four labels
                // from funcation.
                iv_drawable.setImageResource(drawables[position]);
                tv_model.setText(myAdapter_model.getItem(position));
                index=position;
            }
        });
        lv_template.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lv_template.setVisibility(View.GONE);
                // Only the displayed text records the template; the save handler reads it back
                // from tv_template.
                tv_template.setText(myAdapter_template.getItem(position));
            }
        });
    }

    @Override
    public void init() {
        // Chooses which label array is copied into funcation; that copy is what the list shows and
        // what the save handler sends.
        isChinese = "".equals(Locale.getDefault().getLanguage());
        if (isChinese) {
            funcation = new String[funcation_chinese.length];
            for (int i = 0; i < funcation.length; i++) {
                funcation[i] = funcation_chinese[i];
            }
        } else {
            funcation = new String[funcation_english.length];
            for (int i = 0; i < funcation.length; i++) {
                funcation[i] = funcation_english[i];
            }
        }
        ir_data=getIntent().getStringExtra("ir_data");
        myAdapter_model = new MyAdapter(this, Arrays.asList(funcation));
        List<String>list=new ArrayList<>();
        // Template choices are the strings 1 through 31.
        for (int i=1;i<32;i++){
            list.add(i+"");
        }
        myAdapter_template = new MyAdapter(this, list);

        lv_model.setAdapter(myAdapter_model);
        lv_template.setAdapter(myAdapter_template);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                Intent intent=new Intent();
              intent.putExtra("ir_data",ir_data);
                // Maps the stored position to its label; the -1 case covers saving before any mode
                // was picked.
                switch(index){
                    case -1:
                        learn_mode="";
                        break;
                    case 0:
                        learn_mode=funcation[0];
                        break;
                    case 1:
                        learn_mode=funcation[1];
                        break;
                    case 2:
                        learn_mode=funcation[2];
                        break;
                    case 3:
                        learn_mode=funcation[3];
                        break;
                }

                // Mode and template are joined with no separator, e.g. heating and 12 give
                // heating12; if no template was picked, whatever text tv_template currently holds
                // is used.
                intent.putExtra("model_template",learn_mode+tv_template.getText().toString());
                Lg.e(TAG,"model_template---"+learn_mode+tv_template.getText().toString());
                // RESULT_OK with both extras goes back to the starting activity before this screen
                // closes.
                setResult(RESULT_OK,intent);
                finish();
                break;
            // The headers toggle the lists so that at most one is visible at a time.
            case R.id.rly_choose_template:
                lv_model.setVisibility(View.GONE);
                lv_template.setVisibility(View.VISIBLE);
                break;
            case R.id.rly_choose_model:
                lv_model.setVisibility(View.VISIBLE);
                lv_template.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED and no extras.
     */
    public void go_back(View v) {
        finish();
    }

    /**
     * Plain string adapter using the view-holder pattern: a recycled row reuses its stored
     * TextView instead of looking it up again.
     */
    private class MyAdapter extends BaseAdapter {
        private List<String> mList;

        private LayoutInflater mInflater;

        public MyAdapter(Context context, List<String> mList) {
            this.mList = mList;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list shows as empty instead of failing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_study, parent, false);
                holder = new ViewHodler();
                holder.tv = (TextView) convertView
                        .findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHodler) convertView.getTag();
            }
            holder.tv.setText(mList.get(position));
            return convertView;
        }

        private class ViewHodler {
            TextView tv;
        }
    }

}
