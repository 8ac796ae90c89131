/*
 * Writes a hub description held in a MainDataBean into local storage. inputSocketDevice stores the
 * hub and one row per sub-device in a table named after the hub. inputRemoteDevice stores the hub
 * and each sub-device from the second on, reads back the new row to name that device's key table,
 * then uses the device's index to pick a key writer. The static block fills, once, maps from a key
 * position string to a layout view id for each remote type. getIrData flattens the list of IR code
 * maps into one ordered map of position to code, which every key writer walks.
 */
package com.belbera.ismart.data_interaction.parsecontent;

import android.content.Context;
import android.text.TextUtils;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.dao.CustomKeySqliteManager;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.data_interaction.bean.CustomBean;
import com.belbera.ismart.data_interaction.bean.MainDataBean;
import com.belbera.ismart.data_interaction.bean.SubDataBean;
import com.belbera.ismart.device_remote.CustomKeyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InputContentParseHelper {

	private static final String TAG = InputContentParseHelper.class
			.getSimpleName();

	/**
	 * Each map keys a button position, written as a decimal string, to the view id bound to it.
	 * The static block fills them once, and the key writers read them.
	 */
	private static HashMap<String, Integer> mi_map = new HashMap<String, Integer>();
	private static HashMap<String, Integer> apple_map = new HashMap<String, Integer>();
	private static HashMap<String, Integer> tv_map = new HashMap<String, Integer>();
	private static HashMap<String, Integer> air_map = new HashMap<String, Integer>();
	private static HashMap<String, Integer> audio_map = new HashMap<String, Integer>();
	private static HashMap<String, Integer> rf1_map = new HashMap<String, Integer>();
	private static HashMap<String, Integer> rf2_map = new HashMap<String, Integer>();
	private static HashMap<String, Integer> rf3_map = new HashMap<String, Integer>();

	/**
	 * Number-pad labels by index: 0–8 are "1"–"9", then "*", "0" and "#". tvInputKey reads them
	 * for positions with the prefix "11".
	 */
	private static ArrayList<String> list_num = new ArrayList<String>();
	/**
	 * These prefixes are joined with an index to make key names, such as "number2", "More3",
	 * "more5" or "window3".
	 */
	private static final String TV_NUM_SIGN = "number";

	private static final String Aircondition_MORE_SIGN = "More";

	private static final String TV_MORE_SIGN = "more";

	private static final String Audio_SIGN_WINDOW = "window";

	// 定制化按钮图标（未学习）
	private static final int[] drawables = new int[] {
			R.drawable.cooling3,
			R.drawable.heating3,
			R.drawable.dehumidification3,
			R.drawable.ventilation3,

			R.drawable.go_back3,
			R.drawable.next3,
			R.drawable.audio_more3,
			R.drawable.stop3,
			R.drawable.previous3,
			R.drawable.loop3,
			R.drawable.set3,
			R.drawable.mute3,

			R.drawable.button_add3,
			R.drawable.button_down3,
			R.drawable.num_key3,
			R.drawable.button_sub3,
			R.drawable.button_up3,
			R.drawable.button3,

			R.drawable.rf_on2,
			R.drawable.rf_off2,
			R.drawable.rf_a2,
			R.drawable.rf_b2,
			R.drawable.rf_c2,
			R.drawable.rf_d2,
			R.drawable.rf_e2 };

	/**
	 * Icons for learned keys, parallel to drawables: the same index picks the same button in both
	 * arrays. Indexes 0–3 are the air modes, 4–11 are the audio keys, 12–17 are the generic
	 * buttons, and 18–24 are the rf_ keys.
	 */
	private static final int[] drawables_learned = new int[] {
			R.drawable.cooling1,
			R.drawable.heating1,
			R.drawable.dehumidification1,
			R.drawable.ventilation1,

			R.drawable.go_back1,
			R.drawable.next1,
			R.drawable.audio_more1,
			R.drawable.stop1,
			R.drawable.previous1,
			R.drawable.loop1,
			R.drawable.set1,
			R.drawable.mute1,

			R.drawable.button_add1,
			R.drawable.button_down1,
			R.drawable.num_key1,
			R.drawable.button_sub1,
			R.drawable.button_up1,
			R.drawable.button1,

			R.drawable.rf_on1,
			R.drawable.rf_off1,
			R.drawable.rf_a1,
			R.drawable.rf_b1,
			R.drawable.rf_c1,
			R.drawable.rf_d1,
			R.drawable.rf_e1 };

	static {

		// 小米盒子
		// pos数据初始化
		int[] positions_mi = new int[] { 4, 3, 0, 1, 2, 5, 6, 7, 8 };
		// 小米盒子 键值对应
		int[] arr1_mi = new int[] { R.id.center_key, R.id.left_mibox,
				R.id.up_mibox, R.id.right_mibox, R.id.down_mibox,
				R.id.mibox_switch, R.id.mibox_goback, R.id.mibox_homepage,
				R.id.mibox_menu };

		// positions_mi[j] pairs with arr1_mi[j], so "4" maps to center_key, "3" to left_mibox and
		// "0" to up_mibox. The two arrays must stay the same length.
		for (int j = 0; j < positions_mi.length; j++) {

			mi_map.put(positions_mi[j] + "", arr1_mi[j]);
		}

		// APPLE tv
		// 苹果电视
		// pos数据初始化
		int[] arr1_apple = new int[] { R.id.left_apple, R.id.up_apple,
				R.id.right_apple, R.id.down_apple, R.id.suspend_apple,
				R.id.apple_menu };
		// Same pairing for Apple TV: "3" maps to left_apple, "0" to up_apple and "4" to
		// apple_menu.
		int[] positions_apple = new int[] { 3, 0, 1, 2, 5, 4 };

		for (int i = 0; i < positions_apple.length; i++) {

			apple_map.put(positions_apple[i] + "", arr1_apple[i]);
		}

		// 电视
		// pos数据初始化
		int[] arr1_tv = new int[] { R.id.tv_switch, R.id.mute, R.id.button_add,
				R.id.button_up, R.id.quit, R.id.menu, R.id.button_sub,
				R.id.button_down, R.id.go_back, R.id.change, R.id.more,
				R.id.ok_key, R.id.left_key, R.id.up_key, R.id.right_key,
				R.id.down_key

		};

		// After 10 the positions jump to 16, 15, 12, 13, 14, so "16" maps to ok_key and "15" to
		// left_key, and no plain "11" entry exists.
		int[] positions_tv = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 16,
				15, 12, 13, 14 };

		for (int i = 0; i < positions_tv.length; i++) {

			tv_map.put(positions_tv[i] + "", arr1_tv[i]);
		}

		// 空调
		// pos数据初始化
		int[] arr1_air = new int[] { R.id.button_on, R.id.button_off,
				R.id.cooling, R.id.heating, R.id.Dehumidification,
				R.id.Ventilation };

		int[] positions_air = new int[] { 0, 1, 2, 3, 4, 5 };

		for (int i = 0; i < positions_air.length; i++) {

			air_map.put(positions_air[i] + "", arr1_air[i]);
		}

		// 音响
		// pos数据初始化
		int[] arr1_audio = new int[] { R.id.audio_switch, R.id.mute, R.id.menu,
				R.id.sound_channel, R.id.go_back, R.id.stop, R.id.previous,
				R.id.next, R.id.loop, R.id.set, R.id.suspend, R.id.rewind,
				R.id.void_add, R.id.fast_forward, R.id.void_sub };

		// Positions 15 and 14 map to suspend and rewind, and 11–13 map to void_add, fast_forward
		// and void_sub.
		int[] positions_audio = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 15,
				14, 11, 12, 13 };

		for (int i = 0; i < positions_audio.length; i++) {

			audio_map.put(positions_audio[i] + "", arr1_audio[i]);
		}

		// For i = 9, 10 and 11 this adds "*", "0" and "#". Every other i adds i+1 as text.
		for (int i = 0; i < 12; i++) {
			if (i == 9) {
				list_num.add("*");
			} else if (i == 10) {
				list_num.add("0");
			} else if (i == 11) {
				list_num.add("#");
			} else {
				list_num.add((i + 1) + "");
			}

		}

		// The three RF maps share button ids, each with one more entry: rf1 covers position 0, rf2
		// covers 0–1 and rf3 covers 0–2.
		int[] arr1_rf1 = new int[] { R.id.iBtn_rf_one, };

		int[] positions_rf1 = new int[] { 0 };

		for (int i = 0; i < positions_rf1.length; i++) {

			rf1_map.put(positions_rf1[i] + "", arr1_rf1[i]);
		}

		int[] arr1_rf2 = new int[] { R.id.iBtn_rf_one, R.id.iBtn_rf_two };

		int[] positions_rf2 = new int[] { 0, 1 };

		for (int i = 0; i < positions_rf2.length; i++) {

			rf2_map.put(positions_rf2[i] + "", arr1_rf2[i]);
		}

		int[] arr1_rf3 = new int[] { R.id.iBtn_rf_one, R.id.iBtn_rf_two,
				R.id.iBtn_rf_three };

		int[] positions_rf3 = new int[] { 0, 1, 2 };

		for (int i = 0; i < positions_rf3.length; i++) {

			rf3_map.put(positions_rf3[i] + "", arr1_rf3[i]);
		}

	}

	/**
	 * 录入socket设备 socket设置
	 */
	public static void inputSocketDevice(MainDataBean bean, Context context) {
		SocketDeviceManager.queryAllDevice(context, false);
		// 一个红外转发器
		SocketDeviceManager.addDevice(context, bean.getUdid(), bean.getName(),
				bean.getKey());

		int size = bean.getDev().size();

		// The per-hub table name is the udid with its hyphens removed, e.g. "ab-12" becomes
		// "ab12".
		String tableName = bean.getUdid().replace("-", "");

		// Every sub-device, including the first, gets a row. The table is created before each
		// insert.
		for (int i = 0; i < size; i++) {
			SubDataBean sbean = bean.getDev().get(i);
			SocketDeviceManager.createTable(context, tableName);
			SocketDeviceManager.querySocketDevice(context, tableName);
			SocketDeviceManager.addSocketDevice(context, sbean.getDevId(),
					sbean.getName(), "", sbean.getIndex(), tableName);
		}
	}

	/**
	 * 录入远程设备 红外设置
	 */
	public static void inputRemoteDevice(MainDataBean bean, Context context) {

		RemoteDeviceManager.queryAllDevice(context, false);
		// 一个红外转发器
		RemoteDeviceManager.addDevice(context, bean.getUdid(), bean.getName(),
				bean.getKey());

		String tableName = bean.getUdid().replace("-", "");

		int size = bean.getDev().size();

		// 从第二个子设备开始录入
		for (int i = 1; i < size; i++) {
			// Index 0 in the list is skipped. The second sub-device is the first one stored.
			SubDataBean sbean = bean.getDev().get(i);
			// A missing or non-numeric index becomes 0, which matches no case in the switch, so no
			// key writer runs for it.
			int index = stringToInt(sbean.getIndex());

			Lg.e(TAG, "----index---" + index);
			RemoteDeviceManager.createTable(context, tableName);
			// the hub's first row is the add tile, as a hub's screen inserts it
			RemoteDeviceManager.configureddevices(context, tableName, false, null);
			// 添加子设备

			RemoteDeviceManager.addRemoteDevice(context, sbean.getName(),
					setRemoteDeviceImagView(sbean.getIndex()), sbean.getDevId(),
					sbean.getSubDevType(), index, tableName,
					sbean.getRemotecategory());

			// The rows are read back after the insert so that the new row's id can name this
			// device's key table.
			List<DeviceItem> mDeviceItems = RemoteDeviceManager
					.queryAllRemoteDevice(context, tableName, false);

			Lg.d(TAG, tableName + "---tableName--size----"
					+ mDeviceItems.size());
			String tableName_key = null;
			// Row 0 is the add tile, so row j lines up with sub-device i, both starting at 1. The
			// key table is the hub table name plus that row's id, e.g. "ab12" and id 5 give
			// "ab125". With fewer than i+1 rows, tableName_key stays null.
			for (int j = 1; j < mDeviceItems.size(); j++) {

				if (i == j) {
					tableName_key = tableName + mDeviceItems.get(j).getId();
					break;
				}
			}

			Lg.e(TAG, "tablekey-------" + tableName_key);

			// 创建遥控器内部参数
			if (index != 7) {
				RemoteDeviceManager.createKeyTable(context, tableName_key);
			} else {
				// Index 7 keeps its keys in a custom-key table rather than the ordinary key table.
				CustomKeySqliteManager.createCustomKeyTable(context,
						tableName_key);
				CustomKeySqliteManager.queryAllCustomKey(context, tableName_key);
			}

			// Indexes 5, 6 and 13–15 share inputKey, each with its own position map. Index 4 and
			// values not listed write no keys.
			switch (index) {

			case 1:
				airInputKey(context, sbean.getIrcodes(), sbean.getCustom(),
						tableName_key);
				break;
			case 2:
				tvInputKey(context, sbean.getIrcodes(), sbean.getMore(),
						tableName_key);
				break;
			case 3:
				audioInputKey(context, sbean.getIrcodes(), sbean.getMore(),
						tableName_key);
				break;
			case 5:
				inputKey(context, sbean.getIrcodes(), tableName_key, mi_map);
				break;
			case 6:
				inputKey(context, sbean.getIrcodes(), tableName_key, apple_map);
				break;
			case 7:
				customInputKey(context, sbean.getIrcodes(), sbean.getCustom(),
						tableName_key);
				break;
			case 13:
				inputKey(context, sbean.getIrcodes(), tableName_key, rf1_map);
				break;
			case 14:
				inputKey(context, sbean.getIrcodes(), tableName_key, rf2_map);
				break;
			case 15:
				inputKey(context, sbean.getIrcodes(), tableName_key, rf3_map);
				break;
			}

		}
	}

	/**
	 * 普通遥控键值添加（小米、apple、RF）
	 */
	private static void inputKey(Context context,
			List<LinkedHashMap<String, String>> ircodes, String tableName,
			HashMap<String, Integer> maps) {
		// A null code list writes nothing. maps.get gives null for a position that has no entry in
		// the map.
		if (ircodes != null) {
			// 遥控器键值
			LinkedHashMap<String, String> map = getIrData(ircodes);
			Iterator<Map.Entry<String, String>> it;
			for (it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry2 = it.next();

				String pos = entry2.getKey();

				String ir_data = entry2.getValue();

				RemoteDeviceManager.addRemoteKey(context,
						maps.get(pos), ir_data, true, pos, tableName);

			}
		}

	}

	/**
	 * 空调添加遥控键值
	 * */
	private static void airInputKey(Context context,
			List<LinkedHashMap<String, String>> ircodes,
			List<CustomBean> custom, String tableName) {

		// getIrData returns an empty map for null or empty ircodes.
		LinkedHashMap<String, String> map = getIrData(ircodes);
		Iterator<Map.Entry<String, String>> it;
		// 空调自定义键值
		for (int i = 0; i < custom.size(); i++) {
			String name = setAirCustomName(custom.get(i));
			// First adds a placeholder row for each custom key, with empty IR data and learned
			// false, at position "6" plus a two-digit index, e.g. i=3 gives "603" and i=12 gives
			// "612". The loop below fills in those rows.
			RemoteDeviceManager.addRemoteKey(context,
					Aircondition_MORE_SIGN + i, name, "", false,
					6 + (i < 10 ? "0" + i : "" + i), tableName);
		}

		for (it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry2 = it.next();

			String pos = entry2.getKey();

			String ir_data = entry2.getValue();

			Lg.d(TAG, "=======pos-" + pos);
			// 通过判断pos 来 区分 是 空调固定键值 还是空调自定义键值
			if (pos.startsWith("6")) {

				// Dropping the leading "6" gives the custom index, so "603" becomes 3 and updates
				// the row named "More3". Indexes outside custom are skipped.
				int index = stringToInt(pos.substring(1));
				if (!inRange(custom, index)) {
					continue;
				}

				String name = setAirCustomName(custom.get(index));

				Lg.v(TAG, "name" + name);
				// 空调自定义键值
				RemoteDeviceManager.updateRemoteKey(context,
						Aircondition_MORE_SIGN + index, name, ir_data, true,
						tableName);
			} else {
				// Positions 0–5 are the fixed keys: on, off, cooling, heating, dehumidification
				// and ventilation.
				RemoteDeviceManager.addRemoteKey(context,
						air_map.get(pos), ir_data, true, pos, tableName);
			}

		}

	}

	/**
	 * 设置空调自定义键值显示
	 */
	private static String setAirCustomName(CustomBean bean) {
		// Only the indexes "0" to "3" give a name. Any other index returns null, and a null bean
		// name becomes the text "null" through the concatenation.
		String name = null;
		if ("0".equals(bean.getIndex())) {
			name = "" + bean.getName();
		} else if ("1".equals(bean.getIndex())) {
			name = "" + bean.getName();
		} else if ("2".equals(bean.getIndex())) {
			name = "" + bean.getName();
		} else if ("3".equals(bean.getIndex())) {
			name = "" + bean.getName();
		}
		return name;
	}

	/**
	 * 音响添加遥控键值
	 */
	private static void audioInputKey(Context context,
			List<LinkedHashMap<String, String>> ircodes,
			List<String> more, String tableName) {
		if (ircodes != null) {
			LinkedHashMap<String, String> map = getIrData(ircodes);
			Iterator<Map.Entry<String, String>> it;

			for (it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry2 = it.next();

				String pos = entry2.getKey();

				String ir_data = entry2.getValue();
				// A position longer than two characters that starts with "10" is an extra key:
				// "103" uses more.get(3) and is named "window3". Every other position goes through
				// audio_map, e.g. "15" maps to suspend.
				if (pos.length() > 2) {
					if ("10".equals(pos.substring(0, 2))) {

						int index = stringToInt(pos.substring(2));
						if (!inRange(more, index)) {
							continue;
						}

						RemoteDeviceManager.addRemoteKey(context,
								Audio_SIGN_WINDOW + index, more.get(index),
								ir_data, true, pos, tableName);
					} else {

						RemoteDeviceManager.addRemoteKey(context,
								audio_map.get(pos), ir_data, true, pos,
								tableName);

					}

				} else {
					RemoteDeviceManager.addRemoteKey(context,
							audio_map.get(pos), ir_data, true, pos, tableName);
				}
			}
		}
	}

	/**
	 * 电视添加遥控键值
	 */
	private static void tvInputKey(Context context,
			List<LinkedHashMap<String, String>> ircodes, List<String> more,
			String tableName) {

		if (ircodes != null) {
			LinkedHashMap<String, String> map = getIrData(ircodes);
			Iterator<Map.Entry<String, String>> it;

			for (it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry2 = it.next();

				String pos = entry2.getKey();

				String ir_data = entry2.getValue();
				// Positions longer than two characters are split by prefix. "10" marks extra keys,
				// e.g. "105" gives more.get(5), named "more5", and "1011" gives index 11. "11"
				// marks the number pad, e.g. "112" gives list_num.get(2) = "3", named "number2".
				if (pos.length() > 2) {
					if ("10".equals(pos.substring(0, 2))) {

						int index = stringToInt(pos.substring(2));
						if (!inRange(more, index)) {
							continue;
						}
						Lg.d(TAG, "tv----more=" + more.get(index));
						Lg.d(TAG, "tv----pos=" + pos.substring(2));

						RemoteDeviceManager.addRemoteKey(context,
								TV_MORE_SIGN + index, more.get(index), ir_data,
								true, pos, tableName);

					} else if ("11".equals(pos.substring(0, 2))) {

						int index = stringToInt(pos.substring(2));
						if (!inRange(list_num, index)) {
							continue;
						}

						RemoteDeviceManager.addRemoteKey(context,
								TV_NUM_SIGN + index, list_num.get(index),
								ir_data, true, pos, tableName);
					} else {

						RemoteDeviceManager.addRemoteKey(context,
								tv_map.get(pos), ir_data, true, pos, tableName);
					}

				} else {

					// Positions of one or two characters go straight through tv_map, e.g. "16"
					// maps to ok_key.
					RemoteDeviceManager.addRemoteKey(context,
							tv_map.get(pos), ir_data, true, pos, tableName);
				}
			}
		}
	}

	/**
	 * 定制化添加遥控键值
	 */
	private static void customInputKey(Context context,
			List<LinkedHashMap<String, String>> ircodes,
			List<CustomBean> custom, String tableName) {
		Lg.d(TAG, "-------customInputKey---------");
		LinkedHashMap<String, String> map = getIrData(ircodes);
		Iterator<Map.Entry<String, String>> it;

		// Each custom entry's index picks a pair of icons, and indexes outside the arrays are
		// skipped. The boolean is true for 18 and above, which are the rf_ icons.
		for (int i = 0; i < custom.size(); i++) {
			int pos = stringToInt(custom.get(i).getIndex());
			if (pos < 0 || pos >= drawables.length
					|| pos >= drawables_learned.length) {
				continue;
			}
			CustomKeySqliteManager.addCustomKey(context, pos > 17,
					drawables_learned[pos], drawables[pos], custom.get(i)
							.getName(), tableName);
		}

		// The rows are read back from the table, and the updates below are made on those returned
		// beans.
		List<CustomKeyBean> mCustomKeyBeans = CustomKeySqliteManager
				.queryAllCustomKey(context, tableName);

		for (int i = 0; i < mCustomKeyBeans.size(); i++) {

			CustomKeyBean bean = mCustomKeyBeans.get(i);

			boolean learnState = false;
			String ir_data = null;
			for (it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry2 = it.next();

				String poss = entry2.getKey();

				// The IR position is matched against the row index minus one, so row 1 takes the
				// code at "0" and row 0 looks for "-1". A row counts as learned only if its code
				// is non-empty.
				if (poss.equals((i - 1) + "")) {
					ir_data = entry2.getValue();
					bean.setIr_data(ir_data);
					learnState = !TextUtils.isEmpty(ir_data);
					bean.setLearn(learnState);
					CustomKeySqliteManager.updateCustomKey(context, bean,
							tableName);
					break;
				}
			}

		}
	}

	/**
	 * 设置远程设备图标
	 */
	public static int setRemoteDeviceImagView(String index) {
		// Unparsable text becomes 0. Index 0, index 12 and any index not listed return -1.
		int pos = stringToInt(index);
		int imageRes = -1;
		switch (pos) {

		case 1:
			imageRes = R.drawable.air_conditioner_on;
			break;
		case 2:
			imageRes = R.drawable.television_on;
			break;
		case 3:
			imageRes = R.drawable.audio_on;
			break;
		case 4:
			imageRes = R.drawable.slave_unit_on;
			break;
		case 5:
			imageRes = R.drawable.mi_box_on;
			break;
		case 6:
			imageRes = R.drawable.apple_tv_on;
			break;
		case 7:
			imageRes = R.drawable.custom_on;
			break;
		case 8:
			imageRes = R.drawable.socket_on;
			break;
		case 9:
			imageRes = R.drawable.door_on;
			break;
		case 10:
			imageRes = R.drawable.pir_on;
			break;
		case 11:
			imageRes = R.drawable.curtain;
			break;
		case 13:
			imageRes = R.drawable.icon_rf_one;
			break;
		case 14:
			imageRes = R.drawable.icon_rf_two;
			break;
		case 15:
			imageRes = R.drawable.icon_rf_three;
			break;

		}
		return imageRes;
	}

	/**
	 * 获取遥控键值哈希表
	 */
	private static LinkedHashMap<String, String> getIrData(
			List<LinkedHashMap<String, String>> irdata) {

		// Merges every map in list order. A repeated key takes the later value but keeps its first
		// place in the LinkedHashMap.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

		if (irdata != null && irdata.size() > 0) {
			int size = irdata.size();

			for (int i = 0; i < size; i++) {

				JSONObject json;
				try {
					json = new JSONObject(irdata.get(i));
					Iterator it = json.keys();
					while (it.hasNext()) {

						String key = (String) it.next();
						String value = json.getString(key);

						map.put(key, value);

					}
				} catch (JSONException e) {

					// A map that throws is reported and the loop moves on to the next one. Keys
					// already put from it stay in the result.
					e.printStackTrace();
				}

			}

		}
		return map;

	}

	private static boolean inRange(List<?> list, int index) {
		// False for a null list, a negative index, or an index at or past the end.
		return list != null && index >= 0 && index < list.size();
	}

	private static int stringToInt(String str) {

		// Any parse failure, including null or empty text, yields 0, e.g. "12" gives 12 and "x"
		// gives 0.
		int pos = 0;
		try {

			pos = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return pos;

	}
}
