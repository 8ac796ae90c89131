/*
 * Static helpers that turn their arguments into one JSON command string each. The class holds no
 * fields, so calls share no state and need no set order. Each method builds a fresh LinkedHashMap,
 * fills it, hands it to JsonBuilder and returns that builder's toString. The app_cmd number
 * selects the operation, and SubDev picks the target. SubDev is fixed at "00" or "11" for the IR
 * and RF study and transit commands and comes from the caller elsewhere. Two methods, pushData and
 * setLinkWork, also nest a caller's list as an org.json JSONArray.
 */
package com.belbera.ismart.constant;

import com.telbevan.telbevan.util.JsonBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Builds the JSON command strings for one device. Each method puts "app_cmd" first, then usually
 * "imei", then its own fields. The maps are LinkedHashMaps, so entries reach JsonBuilder in the
 * order they are put. Every value, including command numbers and flags, is put as a string, so "0"
 * and not 0.
 */
public class SendCommendHelper {
    /**
     * Forms a trio with irStudy and cancelIRStudy. All three put the same four keys in the same
     * order and differ only in app_cmd: "0" here, "1" and "2" there. For example imei "A" and
     * phoneCode "B" give app_cmd "0", imei "A", SubDev "00", phoneCode "B".
     */
    public static String getIRStudyResult(String imei, String phoneCode){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "0");
        params.put("imei", imei);
        // SubDev is fixed at "00" for the IR commands. The RF versions below put "11" here and are
        // otherwise identical.
        params.put("SubDev", "00");
        params.put("phoneCode", phoneCode);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * Same keys as getIRStudyResult, with app_cmd "1". phoneCode is put unchanged, and
     * LinkedHashMap accepts a null value here.
     */
    public static String irStudy(String imei, String phoneCode){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "1");
        params.put("imei", imei);
        params.put("SubDev", "00");
        params.put("phoneCode", phoneCode);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * Same shape again, with app_cmd "2". Only that number separates it from the other two IR
     * study calls.
     */
    public static String cancelIRStudy(String imei, String phoneCode){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "2");
        params.put("imei", imei);
        params.put("SubDev", "00");
        params.put("phoneCode", phoneCode);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    /**
     * RF counterpart of getIRStudyResult. It also uses app_cmd "0", so for the same imei and
     * phoneCode the two strings differ only in SubDev, "11" against "00".
     */
    public static String getRFStudyResult(String imei, String phoneCode){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "0");
        params.put("imei", imei);
        params.put("SubDev", "11");
        params.put("phoneCode", phoneCode);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * RF version of irStudy. SubDev "11" is the only change.
     */
    public static String rfStudy(String imei, String phoneCode){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "1");
        params.put("imei", imei);
        params.put("SubDev", "11");
        params.put("phoneCode", phoneCode);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * RF version of cancelIRStudy. SubDev "11" is the only change.
     */
    public static String cancelRFStudy(String imei, String phoneCode){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "2");
        params.put("imei", imei);
        params.put("SubDev", "11");
        params.put("phoneCode", phoneCode);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    /**
     * Sends the caller's code data under the key "app_ircode", with sec fixed at "0". ir_data is
     * put as given, with no format or length check.
     */
    public static String transitIRCode(String imei, String ir_data){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "3");
        params.put("imei", imei);
        params.put("SubDev", "00");
        params.put("app_ircode", ir_data);
        params.put("sec", "0");
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * Puts the RF data under the same "app_ircode" key as the IR version. For the same imei and
     * data, the two outputs differ only in SubDev, "11" instead of "00".
     */
    public static String transitRFCode(String imei, String rf_data){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "3");
        params.put("imei", imei);
        params.put("SubDev", "11");
        params.put("app_ircode", rf_data);
        params.put("sec", "0");
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    /**
     * Unlike the study commands, SubDev comes from the caller here. Any string passed, "00" and
     * "11" included, is sent as the target.
     */
    public static String deleteSubDevice(String imei, String subDev){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "5");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * No SubDev key is put, so the entries are only app_cmd "6", imei and phoneCode. cancelRFPair
     * has the same shape with app_cmd "7".
     */
    public static String rfPair(String imei, String phoneCode){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "6");
        params.put("imei", imei);
        params.put("phoneCode", phoneCode);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * Builds exactly the same map as getIRStudyResult for the same arguments: app_cmd "0" with
     * SubDev "00". The two therefore return equal strings.
     */
    public static String getPairResult(String imei, String phoneCode){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "0");
        params.put("imei", imei);
        params.put("SubDev", "00");
        params.put("phoneCode", phoneCode);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * Mirrors rfPair. Both leave out SubDev, so the only difference between the two outputs is the
     * app_cmd value.
     */
    public static String cancelRFPair(String imei, String phoneCode){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "7");
        params.put("imei", imei);
        params.put("phoneCode", phoneCode);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * code goes under the key "data", after SubDev. subDev is the third parameter and code the
     * fourth; both are plain strings, so swapping them at a call site still compiles.
     */
    public static String remoteDefaultCode(String imei, String phoneCode, String subDev, String code){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "8");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        params.put("data", code);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * time is put as a string in whatever format the caller gives. No parsing or range check
     * happens here.
     */
    public static String localCheckIsOnline(String imei, String subDev, String time){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "9");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        params.put("time", time);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * Needs only imei and SubDev. getSocketStatus, getPowerInfo, getPowerByImei, getPowerInfoST,
     * GetTempHum, getSubStatus, getArmingDisarming and getLinkWork build the same three-entry
     * shape, told apart solely by app_cmd.
     */
    public static String getSoftVersion(String imei, String subDev){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "10");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * on and sk come last, after SubDev, and both are the caller's strings. delaySetting and
     * getSocketTiming differ here: they fix sk at "0" instead of taking it.
     */
    public static String controlSwitch(String imei, String subDev, String on, String sk){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "11");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        params.put("on", on);
        params.put("sk", sk);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    public static String getSocketStatus(String imei, String subDev){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "12");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * type must not be null, because type.equals throws a NullPointerException. With type "2" only
     * type and num follow the common fields. Any other type adds on2 and tm plus the caller's sk
     * and en "1".
     */
    public static String sendMission(String imei, String subDev, String type, String num, String sk, String on2, String tm){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "13");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        params.put("type", type);
        params.put("num", num);
        // The comparison is exact and case-sensitive, so values such as "02" or " 2" take the
        // longer branch. For example type "1" puts the keys app_cmd, imei, SubDev, type, num, on2,
        // tm, sk, en in that order. Type "2" stops after num, so the sk, on2 and tm arguments are
        // dropped.
        if(!type.equals("2")) {
            params.put("on2", on2);
            params.put("tm", tm);
            params.put("sk", sk);
            params.put("en", "1");
        }
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * on1 and dtm are passed through unchanged. sk is always "0" in this command, so a different
     * sk value cannot be sent through this method.
     */
    public static String delaySetting(String imei, String subDev, String on1, String dtm){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "14");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        params.put("on1", on1);
        params.put("dtm", dtm);
        params.put("sk", "0");
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * Like delaySetting, it fixes sk at "0" instead of taking it from the caller.
     */
    public static String getSocketTiming(String imei, String subDev){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "15");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        params.put("sk", "0");
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    public static String getPowerInfo(String imei, String subDev){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "16");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    public static String getPowerByImei(String imei, String subDev){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "17");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * The old key goes under "first_passwd" and the new one under "passwd", in that order. No
     * SubDev is put, and both keys are sent exactly as given, with no check made here.
     */
    public static String modifyKey(String imei, String oldKey, String newKey){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "19");
        params.put("imei", imei);
        params.put("first_passwd", oldKey);
        params.put("passwd", newKey);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    public static String getPowerInfoST(String imei, String subDev){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "21");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    public static String GetTempHum(String imei, String subDev){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "23");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    
    /**
     * Carries only app_cmd "24" and imei. No SubDev is put, so the command addresses the device as
     * a whole.
     */
    public static String deviceSoftUpdata(String imei) {
            //发送软件升级指令
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "24");
        params.put("imei", imei);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * The key is spelled "DevKey", with capitals D and K. It takes the place of SubDev, which this
     * command does not send.
     */
    public static String getDevStatus(String imei, String devKey) {
            //查询设备状态
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "25");
        params.put("imei", imei);
        params.put("DevKey", devKey);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * Takes no arguments and puts no imei, so every call returns the same string, holding the
     * single entry app_cmd "27".
     */
    public static String localAddDevice() {
            //本地添加设备
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "27");
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * start goes under "date0" and end under "date1". Neither their format nor their order is
     * checked, so a start later than end is sent unchanged.
     */
    public static String getEnergeData0toData1(String imei, String phoneCode, String start, String end){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "28");
        params.put("imei", imei);
        params.put("phoneCode", phoneCode);
        params.put("date0", start);
        params.put("date1", end);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * Unlike delaySetting and getSocketTiming, which fix sk at "0", this takes sk from the caller.
     */
    public static String getDelayTime(String imei, String subDev, String sk){
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "29");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        params.put("sk", sk);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    public static String getSubStatus(String imei, String subDev){
        //获取子设备状态
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Same three-entry shape as getSoftVersion; only the app_cmd number differs.
        params.put("app_cmd", "50");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }
    
    /**
     * No imei is put here. The token goes under "tok", and system is fixed at "1". The list
     * becomes an org.json JSONArray, so it is nested as a JSON array, not put as a string, and
     * keeps its LinkedList order. For example a list of "a" then "b" gives a two-element array
     * under "list".
     */
    public static String pushData(String token, String encode, LinkedList<String> list) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "51");
        params.put("tok", token);
        params.put("encode", encode);
        params.put("system", "1");
        JSONArray array = new JSONArray(list);
        params.put("list", array);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }

    /**
     * pushMsgRinging, pushMsgCurrent and pushMsgHistory build identical maps of app_cmd, imei and
     * tok, in that order. They differ only in app_cmd: "52", "53" and "54".
     */
    public static String pushMsgRinging(String imei, String token) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "52");
        params.put("imei", imei);
        params.put("tok", token);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }

    public static String pushMsgCurrent(String imei, String token) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "53");
        params.put("imei", imei);
        params.put("tok", token);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }

    public static String pushMsgHistory(String imei, String token) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "54");
        params.put("imei", imei);
        params.put("tok", token);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }

    /**
     * armingStatus is put under "arming" as given. getArmingDisarming, with app_cmd "56", builds
     * the same first three entries without it.
     */
    public static String setArmingDisarming(String imei, String subDev, String armingStatus) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "55");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        params.put("arming", armingStatus);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }

    public static String getArmingDisarming(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "56");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }

    /**
     * The list is wrapped as a JSONArray under "Sublist", with a capital S, so the value is a
     * nested array in list order. getLinkWork, with app_cmd "58", builds the same first three
     * entries without a list.
     */
    public static String setLinkWork(String imei, String subDev, LinkedList<String> list) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "57");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JSONArray array = new JSONArray(list);
        params.put("Sublist", array);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }

    public static String getLinkWork(String imei, String subDev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("app_cmd", "58");
        params.put("imei", imei);
        params.put("SubDev", subDev);
        JsonBuilder object = new JsonBuilder(params);
        return object.toString();
    }


}
