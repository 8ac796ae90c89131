/*
 * Builds the ordered key-value maps sent as device commands, with one static factory per command
 * and each map starting with an "app_cmd" code string. Most builders follow that with "imei" and
 * then the command's own fields. LinkedHashMap keeps insertion order, so anything that iterates or
 * serializes a map sees the keys in the order they are put here. All values are Strings except the
 * JSONArray built from a list in pushData and setLinkWork. Each call returns a new map, so callers
 * can add or change keys without touching other requests.
 */
package com.belbera.ismart.constant;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;

public class RequestParamsHelper {

    /**
     * IR and RF select the SubDev code, "00" and "11" respectively, in the four methods that take
     * an int type; any other int leaves SubDev out of the map entirely.
     */
    public static final int TYPE_IR = 1;

    public static final int TYPE_RF = 2;

    /**
     * Uses app_cmd "0". For example, getStudyResult("A","P",TYPE_IR) yields {app_cmd=0, imei=A,
     * SubDev=00, phoneCode=P} in that order.
     */
    public static LinkedHashMap<String, Object> getStudyResult(String imei, String phoneCode,
                                                               int type) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "0");
        params.put("imei", imei);
        if (RequestParamsHelper.TYPE_IR == type) {
            params.put("SubDev","00");
        } else if (RequestParamsHelper.TYPE_RF == type) {
            params.put("SubDev","11");
        }
        params.put("phoneCode",phoneCode);
        return params;
    }

    /**
     * Uses app_cmd "1" with the same layout as getStudyResult, so only the command code tells the
     * two maps apart.
     */
    public static LinkedHashMap<String, Object> irStudy(String imei, String phoneCode,
                                                                int type) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "1");
        params.put("imei", imei);
        if (RequestParamsHelper.TYPE_IR == type) {
            params.put("SubDev","00");
        } else if (RequestParamsHelper.TYPE_RF == type) {
            params.put("SubDev","11");
        }
        params.put("phoneCode",phoneCode);
        return params;
    }

    /**
     * Builds the same four keys as irStudy under code "2"; passing the same type as the earlier
     * call keeps the SubDev value matching.
     */
    public static LinkedHashMap<String, Object> cancelIRStudy(String imei, String phoneCode,
                                                            int type) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "2");
        params.put("imei", imei);
        if (RequestParamsHelper.TYPE_IR == type) {
            params.put("SubDev","00");
        } else if (RequestParamsHelper.TYPE_RF == type) {
            params.put("SubDev","11");
        }
        params.put("phoneCode",phoneCode);
        return params;
    }

    /**
     * Unlike the three builders above, this one sends no phoneCode. It carries the caller's code
     * string under app_ircode and always adds sec "0" as the last key.
     */
    public static LinkedHashMap<String, Object> transitCode(String imei, String ir_data,
                                                            int type) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "3");
        params.put("imei", imei);
        if (RequestParamsHelper.TYPE_IR == type) {
            params.put("SubDev","00");
        } else if (RequestParamsHelper.TYPE_RF == type) {
            params.put("SubDev","11");
        }
        params.put("app_ircode",ir_data);
        params.put("sec", "0");
        return params;
    }

    /**
     * Takes the SubDev value as a raw string rather than an IR/RF type, so the caller must supply
     * the exact sub-device code.
     */
    public static LinkedHashMap<String, Object> deleteSubDevice(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "5");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        return params;
    }

    /**
     * Uses code "6" with only imei and phoneCode, and no SubDev, unlike the study builders.
     */
    public static LinkedHashMap<String, Object> rfPair(String imei, String phoneCode) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "6");
        params.put("imei", imei);
        params.put("phoneCode",phoneCode);
        return params;
    }

    /**
     * Shares app_cmd "0" with getStudyResult and always sets SubDev "00", which gives the same map
     * as getStudyResult called with TYPE_IR.
     */
    public static LinkedHashMap<String, Object> getPairResult(String imei, String phoneCode) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "0");
        params.put("imei", imei);
        params.put("SubDev","00");
        params.put("phoneCode",phoneCode);
        return params;
    }

    /**
     * Has the same imei and phoneCode layout as rfPair, differing only in code "7" versus "6".
     */
    public static LinkedHashMap<String, Object> cancelRFPair(String imei, String phoneCode) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "7");
        params.put("imei", imei);
        params.put("phoneCode",phoneCode);
        return params;
    }

    public static LinkedHashMap<String, Object> remoteDefaultCode(String imei, String
            phoneCode, String subDev, String data) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "8");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        params.put("data",data);
        return params;
    }

    /**
     * Passes the time string through as given; no formatting or parsing happens here.
     */
    public static LinkedHashMap<String, Object> localCheckIsOnline(String imei, String subDev,
                                                                   String time) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "9");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        params.put("time",time);
        return params;
    }

    public static LinkedHashMap<String, Object> getSoftVersion(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "10");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        return params;
    }

    /**
     * Both on and sk are passed through as strings after SubDev. For example,
     * controlSwitch("A","01","1","0") gives {app_cmd=11, imei=A, SubDev=01, on=1, sk=0}.
     */
    public static LinkedHashMap<String, Object> controlSwitch(String imei, String subDev,
                                                              String on, String sk) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "11");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        params.put("on",on);
        params.put("sk",sk);
        return params;
    }

    public static LinkedHashMap<String, Object> getSocketStatus(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "12");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        return params;
    }

    /**
     *定时设置2 表示一数次性(不用on2和tm)
     */
    public static LinkedHashMap<String, Object> sendMission(String imei, String subDev,
                                                            String type, String num, String sk,
                                                            String on2, String tm) {
        // The keys type and num are always present, so for type "2" the map ends right after num.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "13");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        params.put("type",type);
        params.put("num",num);
        // Calling equals on type throws NullPointerException when type is null. For any type other
        // than "2" the map also gets on2, tm, the caller's sk and en "1". For "2" those four keys are
        // absent.
        if (!type.equals("2")) {
            params.put("on2",on2);
            params.put("tm",tm);
            params.put("sk", sk);
            params.put("en", "1");
        }
        return params;
    }

    /**
     * Unlike controlSwitch and sendMission, this builder fixes sk at "0" instead of taking it from
     * the caller.
     */
    public static LinkedHashMap<String, Object> delaySetting(String imei, String subDev, String on1,
                                                             String dtm) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "14");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        params.put("on1",on1);
        params.put("dtm",dtm);
        params.put("sk","0");
        return params;
    }

    /**
     * Like delaySetting, this builder always sets sk to "0"; getDelayTime is the builder that
     * takes sk from the caller.
     */
    public static LinkedHashMap<String, Object> getSocketTiming(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "15");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        params.put("sk", "0");
        return params;
    }

    /**
     * getPowerInfo, getPowerByImei and getPowerInfoST build identical imei/SubDev maps and differ
     * only in their codes "16", "17" and "21".
     */
    public static LinkedHashMap<String, Object> getPowerInfo(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "16");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        return params;
    }

    public static LinkedHashMap<String, Object> getPowerByImei(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "17");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        return params;
    }

    /**
     * The old password goes under first_passwd and the new one under passwd, in that order after
     * imei.
     */
    public static LinkedHashMap<String, Object> modifyKey(String imei, String oldPwd,
                                                          String newPwd) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "19");
        params.put("imei", imei);
        params.put("first_passwd",oldPwd);
        params.put("passwd",newPwd);
        return params;
    }

    public static LinkedHashMap<String, Object> getPowerInfoST(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "21");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        return params;
    }

    public static LinkedHashMap<String, Object> GetTempHum(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "23");
        params.put("imei", imei);
        params.put("SubDev",subDev);
        return params;
    }

    /**
     * Sends only app_cmd "24" and imei, with no SubDev.
     */
    public static LinkedHashMap<String, Object> deviceSoftUpdata(String imei ) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "24");
        params.put("imei", imei);
        return params;
    }

    /**
     * Uses the key DevKey rather than SubDev for the second value.
     */
    public static LinkedHashMap<String, Object> getDevStatus(String imei, String devKey) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "25");
        params.put("imei", imei);
        params.put("DevKey",devKey);
        return params;
    }

    /**
     * This is the only builder with no imei: the map holds app_cmd "27" alone.
     */
    public static LinkedHashMap<String, Object> localAddDevice() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "27");
        return params;
    }

    /**
     * The start and end strings go to date0 and date1 unchanged, so their format is whatever the
     * caller passes.
     */
    public static LinkedHashMap<String, Object> getEnergeData0toData1(String imei, String phoneCode,
                                                                      String startTime, String endTime) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd","28");
        params.put("imei",imei);
        params.put("phoneCode",phoneCode);
        params.put("date0",startTime);
        params.put("date1",endTime);
        return params;
    }

    public static LinkedHashMap<String, Object> getDelayTime(String imei, String SubDev,String sk) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd","29");
        params.put("imei",imei);
        params.put("SubDev",SubDev);
        params.put("sk",sk);
        return params;
    }

    public static LinkedHashMap<String, Object> getSubStatus(String imei, String SubDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd","50");
        params.put("imei",imei);
        params.put("SubDev",SubDev);
        return params;
    }

    /**
     * The map starts with tok rather than imei, and system is always "1". new JSONArray(list)
     * builds a JSON array from the list's elements, so the list entry holds that array rather than
     * the LinkedList itself.
     */
    public static LinkedHashMap<String, Object> pushData(String token, String encode,
                                                         LinkedList<String> list) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "51");
        params.put("tok",token);
        params.put("encode",encode);
        params.put("system","1");
        JSONArray array = new JSONArray(list);
        params.put("list",array);
        return params;
    }

	/**
	 * This builder and the next two share the layout app_cmd, imei, tok and differ only in their
	 * codes "52", "53" and "54".
	 */
	public static LinkedHashMap<String, Object> pushMsgRinging(String imei, String token) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("app_cmd", "52");
		params.put("imei",imei);
		params.put("tok",token);
		return params;
	}

	public static LinkedHashMap<String, Object> pushMsgCurrent(String imei, String token) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("app_cmd", "53");
		params.put("imei",imei);
		params.put("tok",token);
		return params;
	}

	public static LinkedHashMap<String, Object> pushMsgHistory(String imei, String token) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("app_cmd", "54");
		params.put("imei",imei);
		params.put("tok",token);
		return params;
	}

	/**
	 * arming is passed through as given; getArmingDisarming reads the setting with code "56" and
	 * no arming key.
	 */
	public static LinkedHashMap<String, Object> setArmingDisarming(String imei, String subDev,
	                                                               String arming) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("app_cmd", "55");
		params.put("imei",imei);
		params.put("SubDev",subDev);
		params.put("arming",arming);
		return params;
	}

	public static LinkedHashMap<String, Object> getArmingDisarming(String imei, String subDev) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("app_cmd", "56");
		params.put("imei",imei);
		params.put("SubDev",subDev);
		return params;
	}

	/**
	 * The list becomes a JSON array under Sublist, the same conversion pushData applies under
	 * list.
	 */
	public static LinkedHashMap<String, Object> setLinkWork(String imei, String subDev, LinkedList<String> list) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("app_cmd", "57");
		params.put("imei",imei);
		params.put("SubDev",subDev);
		JSONArray array = new JSONArray(list);
		params.put("Sublist",array);
		return params;
	}

	/**
	 * Uses code "58" with only imei and SubDev, the layout of setLinkWork without Sublist.
	 */
	public static LinkedHashMap<String, Object> getLinkWork(String imei, String subDev) {
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("app_cmd", "58");
		params.put("imei",imei);
		params.put("SubDev",subDev);
		return params;
	}
}
