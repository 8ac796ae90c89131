/*
 * Builds MainDataBean lists from the local database for two device kinds: socket devices read
 * through SocketDeviceManager and remote devices read through RemoteDeviceManager. Each device's
 * serial number, with hyphens removed, names a per-device table, and when that table exists its
 * rows become SubDataBean children. For remote devices, a further per-key table, named by
 * appending the child's id, supplies infrared codes and either more-key labels or custom keys.
 * Every bean is first filled with blank defaults by the two set...Null helpers, so fields the
 * database lacks end up as empty strings or empty lists rather than null.
 */
package com.belbera.ismart.data_interaction.parsecontent;

import android.content.Context;
import android.text.TextUtils;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.common.CommonUtils;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.dao.CustomKeySqliteManager;
import com.belbera.ismart.dao.DatabaseHelper;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.data_interaction.bean.CustomBean;
import com.belbera.ismart.data_interaction.bean.MainDataBean;
import com.belbera.ismart.data_interaction.bean.SubDataBean;
import com.belbera.ismart.device_remote.CustomKeyBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 生成内容
 *
 */

public class OutputContentParseHelper {
    private static final String TAG=OutputContentParseHelper.class.getSimpleName();
    /**
     * These sign markers are tested with case-sensitive contains, so more and More are different
     * markers, and the order of the checks below decides which one wins when a sign holds more
     * than one.
     */
    private final static String Audio_SIGN_WINDOW = "window";
    private final static String TV_MORE_SIGN="more";
    private final static String Aircondition_MORE_SIGN="More";
    /**
     * Icon table for custom keys: a key's position in this array becomes its index string, so the
     * order of entries is part of the stored data. For example, an icon equal to the third entry
     * yields index "2".
     */
    private final static int[] drawables={
            R.drawable.cooling3, R.drawable.heating3, R.drawable.dehumidification3, R.drawable.ventilation3,
            R.drawable.go_back3, R.drawable.next3,
            R.drawable.audio_more3, R.drawable.stop3, R.drawable.previous3, R.drawable.loop3,
            R.drawable.set3, R.drawable.mute3, R.drawable.button_add3,
            R.drawable.button_down3, R.drawable.num_key3, R.drawable.button_sub3, R.drawable.button_up3,
            R.drawable.button3, R.drawable.rf_on2, R.drawable.rf_off2, R.drawable.rf_a2, R.drawable.rf_b2, R.drawable.rf_c2, R.drawable.rf_d2,
            R.drawable.rf_e2,

    };

    /**
     * Returns one MainDataBean per socket device; a device whose table is missing keeps the single
     * blank child set by setMainbeanNull.
     */
    public static List<MainDataBean> onputSocketDevice(Context cx){
        List<MainDataBean> mList=new ArrayList<>();
        List<DeviceItem>alist=SocketDeviceManager.queryAllDevice(cx,false);
        Lg.i(TAG,"-SocketDevice-alist--"+alist.size());
        // The loop starts at 1, so the first row returned by queryAllDevice is never turned into a
        // bean; the child loop below skips its first row the same way.
        for (int i=1;i<alist.size();i++){
            MainDataBean mBean=new MainDataBean();
            setMainbeanNull(mBean);
            // The table name is the serial without hyphens, e.g. AB-12-CD gives AB12CD.
            String tableName=alist.get(i).getSerialNumber().replace("-","");
           // The blank child list is replaced with the real children only when this table exists.
           if(CommonUtils.tabIsExist(tableName,DatabaseHelper.getInstance(cx).getReadableDatabase())){
               List<DeviceItem>blist=SocketDeviceManager.querySocketDevice(cx,tableName);
               Lg.i(TAG,"-SocketDevice-blist--"+blist.size());
               List<SubDataBean> nList=new ArrayList<>();
               for (int j=1;j<blist.size();j++){
                   SubDataBean sbean=new SubDataBean();
                   setSubDataBeanNull(sbean);
                   sbean.setDevId(blist.get(j).getSerialNumber());
                   sbean.setSubDevType(blist.get(j).getSubType());
                   sbean.setName(blist.get(j).getName());
                   sbean.setIndex(blist.get(j).getIndex()+"");
                   nList.add(sbean);
               }
               mBean.setDev(nList);
           }
            mBean.setUdid(alist.get(i).getSerialNumber());
            mBean.setName(alist.get(i).getName());
            mBean.setKey(alist.get(i).getCode());

            mList.add(mBean);
        }
        return mList;
    }

    /**
     * Same shape as onputSocketDevice, but each child also gets infrared codes and, depending on
     * its index, custom keys or more-key labels, and the finished child list gets a leading
     * placeholder.
     */
    public static List<MainDataBean> onputReomteDevice(Context cx) {
        List<MainDataBean> mList = new ArrayList<>();
        List<DeviceItem> alist = RemoteDeviceManager.queryAllDevice(cx, false);
        Lg.i(TAG, "alist--" + alist.size());
        for (int i = 1; i < alist.size(); i++) {
            MainDataBean mBean = new MainDataBean();
            setMainbeanNull(mBean);
            String tableName = alist.get(i).getSerialNumber().replace("-", "");
            if (CommonUtils.tabIsExist(tableName,DatabaseHelper.getInstance(cx).getReadableDatabase())) {
                List<DeviceItem> blist = RemoteDeviceManager.queryAllRemoteDevice(cx, tableName, false);
                Lg.i(TAG, "blist--" + blist.size());
                List<SubDataBean> nList = new ArrayList<>();

                for (int j = 1; j < blist.size(); j++) {
                    SubDataBean sbean = new SubDataBean();
                    setSubDataBeanNull(sbean);
                    // index selects the branch below: 7 reads custom keys and any other value
                    // reads learned keys; of those, only 1 keeps its custom entries and only 2 or
                    // 3 keep the more list.
                    int index = blist.get(j).getIndex();
                    Lg.d(TAG, "--------index-------" + index);
                    sbean.setDevId(blist.get(j).getSerialNumber());
                    sbean.setName(blist.get(j).getName());
                    sbean.setIndex(blist.get(j).getIndex() + "");
                    sbean.setSubDevType(blist.get(j).getSubType());
                    sbean.setDevId(blist.get(j).getSubDev());
                    sbean.setRemotecategory(blist.get(j).getCategory());
                    // The per-key table name is the parent table name plus the child's id, e.g.
                    // AB12CD and id 5 give AB12CD5. Children without such a table keep the empty
                    // lists from setSubDataBeanNull.
                    String table_key = tableName + blist.get(j).getId();
                    if (CommonUtils.tabIsExist(table_key,DatabaseHelper.getInstance(cx).getReadableDatabase())) {

                      Lg.i(TAG,"-----table_key-----"+table_key);

                        ArrayList<CustomBean> custom = new ArrayList<>();
                        ArrayList<String> more = new ArrayList<>();
                        ArrayList<LinkedHashMap<String, String>> ircodes = new ArrayList<>();

                        if (index!=7) {
                            List<DeviceItem>clist=RemoteDeviceManager.queryAllRemoteKey(cx,table_key);
                            // Twelve slots let a sign's number place a label by position; set
                            // needs a position from 0 to 11, and slots with no matching key keep
                            // their initial value.
                            for (int m = 0; m < 12; m++) {
                                more.add("");
                            }
                          for(int k=0;k<clist.size();k++){
                              String sign = clist.get(k).getSign();
                              if (!TextUtils.isEmpty(sign)) {
                                  // A sign such as window3 puts the key name into slot 3; a suffix
                                  // that cannot be parsed becomes slot 0 through stringToInt.
                                  if (sign.contains(Audio_SIGN_WINDOW)) {//判断音响界面更多
                                      int pos = stringToInt(sign.substring(Audio_SIGN_WINDOW.length()));
                                      more.set(pos, clist.get(k).getName());
                                  } else if (sign.contains(TV_MORE_SIGN)) {//判断电视机配置界面更多
                                      int pos = stringToInt(sign.substring(TV_MORE_SIGN.length()));
                                      more.set(pos, clist.get(k).getName());
                                  } else if (sign.contains(Aircondition_MORE_SIGN)) {//判断空调学习更多
                                      CustomBean cbean = new CustomBean();
                                      cbean.setName(clist.get(k).getName().substring(2));
                                      String cindex = "";
                                      if (clist.get(k).getName().contains("")) {
                                          cindex = "0";
                                      } else if (clist.get(k).getName().contains("")) {
                                          cindex = "1";
                                      } else if (clist.get(k).getName().contains("")) {
                                          cindex = "2";
                                      } else if (clist.get(k).getName().contains("")) {
                                          cindex = "3";
                                      }
                                      cbean.setIndex(cindex);
                                      custom.add(cbean);
                                  }
                              }
                              // Any key with a position and non-empty IR data becomes a one-entry
                              // map from position to code, whatever its sign was.
                              if (clist.get(k).getKey_position() != null && !TextUtils.isEmpty(clist.get(k).getIr_data())) {
                                  LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                  map.put(clist.get(k).getKey_position(), clist.get(k).getIr_data());
                                  ircodes.add(map);
                              }
                          }
                            // ircodes is attached for every child whose index is not 7, while
                            // custom and more are attached only for the indices that use them; in
                            // all other cases the empty defaults remain.
                            sbean.setIrcodes(ircodes);
                            if (1 == index)
                                sbean.setCustom(custom);
                            if (2 == index || 3 == index)
                                sbean.setMore(more);

                        } else {
                           List<CustomKeyBean>clist=CustomKeySqliteManager.queryAllCustomKey(cx,table_key);
                            // The loop starts at 1, so the first custom-key row is skipped, and
                            // ircode keys are shifted down by one: row 3, for example, is stored
                            // under "2".
                            for (int k = 1; k < clist.size(); k++) {
                                CustomBean bean = new CustomBean();
                                // A linear search finds the key's unlearned icon in drawables; if
                                // nothing matches, this loop leaves the bean's index unset.
                                for (int l = 0; l < drawables.length; l++) {
                                    if (clist.get(k).getImg_nolearn() == drawables[l]) {
                                        bean.setIndex(l + "");
                                        break;
                                    }
                                }
                                bean.setName(clist.get(k).getName());
                                custom.add(bean);
                                // Keys without IR data still appear in custom but get no ircode
                                // entry, so custom and ircodes can differ in length.
                                if (!TextUtils.isEmpty(clist.get(k).getIr_data())) {
                                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                    map.put(k - 1 + "", clist.get(k).getIr_data());
                                    ircodes.add(map);
                                }
                            }
                            sbean.setCustom(custom);
                            sbean.setIrcodes(ircodes);
                        }
                    }

                    nList.add(sbean);
                }
                // A blank child with index 12 is inserted at the front only after all real
                // children are built, so the real children start at position 1.
                SubDataBean fbean = new SubDataBean();
                setSubDataBeanNull(fbean);
                fbean.setIndex("12");
                nList.add(0, fbean);
                mBean.setDev(nList);
            }
                // These identity fields are set for every device, whether or not its table exists.
                mBean.setUdid(alist.get(i).getSerialNumber());
                mBean.setName(alist.get(i).getName());
                mBean.setKey(alist.get(i).getCode());
                mList.add(mBean);
            }
        return mList;
    }

    /**
     * Parses a decimal integer and returns 0 on any failure, e.g. "4" gives 4 and "x" gives 0.
     */
    private static int stringToInt(String str) {
        int pos = 0;
        try {
            pos = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return pos;
    }
    /**
     * Resets a MainDataBean to blanks, with a one-element dev list holding a blank child; callers
     * then overwrite the fields they have data for.
     */
    private static void setMainbeanNull(MainDataBean bean) {

        ArrayList<SubDataBean> beans = new ArrayList<>();
        SubDataBean sbean = new SubDataBean();
        setSubDataBeanNull(sbean);
        beans.add(sbean);
        bean.setDev(beans);

        bean.setImage("");
        bean.setIp("");
        bean.setKey("");
        bean.setMask("");
        bean.setName("");
        bean.setUdid("");
        bean.setOnline("");
    }
    /**
     * Sets blank child defaults: devId 00, empty strings and fresh empty lists, so each bean owns
     * its own list instances.
     */
    private static void setSubDataBeanNull(SubDataBean bean) {
        bean.setCustom(new ArrayList<CustomBean>());
        bean.setDevId("00");
        bean.setImage("");
        bean.setIndex("");
        bean.setIrcodes(new ArrayList<LinkedHashMap<String, String>>());
        bean.setMore(new ArrayList<String>());
        bean.setName("");
        bean.setSubDevType("");
        bean.setVersion("");

    }




}
