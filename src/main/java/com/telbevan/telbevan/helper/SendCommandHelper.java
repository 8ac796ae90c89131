/*
 * Builds the JSON command strings the app sends to a gateway and its sub-devices, with one static
 * method per command. Each method fills a LinkedHashMap whose first key is always app_cmd, a
 * numeric string naming the command. It then usually adds imei and further fields, taken from its
 * arguments or fixed in code. It hands the map to JsonBuilder and returns its toString(). No state
 * is kept between calls, so the methods may be called in any order; infrared builders send SubDev
 * "00", radio-frequency ones "11", and the rest take SubDev from the caller or leave it out.
 */
package com.telbevan.telbevan.helper;

import com.telbevan.telbevan.util.JsonBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Holds only static builders and sends nothing itself; each call returns a newly built string.
 */
public class SendCommandHelper {
    /**
     * 获取对应网关下所有设备学习红外码结果
     */
    public static String getIRStudyResult(String imei, String phoneCode) {
        // LinkedHashMap keeps keys in insertion order, so JsonBuilder receives app_cmd, imei,
        // SubDev, phoneCode in that order; every builder below follows the same pattern.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // app_cmd "0" is the result query; getRFStudyResult sends the same fields and differs only
        // in SubDev "11".
        map.put("app_cmd", "0");
        map.put("imei", imei);
        // SubDev "00" is the fixed value the infrared builders send.
        map.put("SubDev", "00");
        map.put("phoneCode", phoneCode);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 网关学习红外码
     */
    public static String irStudy(String imei, String phoneCode) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // app_cmd "1" starts learning; rfStudy sends the same code with SubDev "11" for
        // radio-frequency learning.
        map.put("app_cmd", "1");
        map.put("imei", imei);
        map.put("SubDev", "00");
        map.put("phoneCode", phoneCode);
        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 取消红外学习
     */
    public static String cancelIRStudy(String imei, String phoneCode) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // app_cmd "2" cancels learning; cancelRFStudy sends the same fields with SubDev "11".
        map.put("app_cmd", "2");
        map.put("imei", imei);
        map.put("SubDev", "00");
        map.put("phoneCode", phoneCode);
        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 获取对应网关下所有设备学习射频码结果
     */
    public static String getRFStudyResult(String imei, String phoneCode)  {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "0");
        map.put("imei", imei);
        // SubDev "11" is the fixed value the radio-frequency builders send in place of "00".
        map.put("SubDev", "11");
        map.put("phoneCode", phoneCode);

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 网关学习射频码
     */
    public static String rfStudy(String imei, String phoneCode)  {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "1");
        map.put("imei", imei);
        map.put("SubDev", "11");
        map.put("phoneCode", phoneCode);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 取消射频学习
     */
    public static String cancelRFStudy(String imei, String phoneCode) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "2");
        map.put("imei", imei);
        map.put("SubDev", "11");
        map.put("phoneCode", phoneCode);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 透传红外码
     */
    public static String transitIRCode(String imei, String ir_data)  {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // app_cmd "3" passes the caller's code through unchanged; transitRFCode uses the same code
        // and the same app_ircode key for radio-frequency data.
        map.put("app_cmd", "3");
        map.put("imei", imei);
        map.put("SubDev", "00");
        map.put("app_ircode", ir_data);
        // sec is fixed at "0"; the caller has no way to set it.
        map.put("sec", "0");

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 透传射频码
     */
    public static String transitRFCode(String imei, String rf_data) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "3");
        map.put("imei", imei);
        map.put("SubDev", "11");
        // Radio-frequency data goes under the same app_ircode key as infrared data, so only SubDev
        // tells the two apart.
        map.put("app_ircode", rf_data);
        map.put("sec", "0");

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 删除子设备
     */
    public static String deleteSubDevice(String imei, String subDev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "5");
        map.put("imei", imei);
        // Unlike the learning commands, the sub-device address comes from the caller rather than a
        // fixed "00" or "11".
        map.put("SubDev", subDev);

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 设备配对命令
     */
    public static String rfPair(String imei, String phoneCode) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Pairing start here and pairing exit in cancelRFPair send no SubDev, only imei and
        // phoneCode.
        map.put("app_cmd", "6");
        map.put("imei", imei);
        map.put("phoneCode", phoneCode);

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 获取配对结果
     */
    public static String getPairResult(String imei, String phoneCode) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "0");
        map.put("imei", imei);
        map.put("SubDev", "00");
        map.put("phoneCode", phoneCode);

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 退出配对状态
     */
    public static String cancelRFPair(String imei, String phoneCode) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Same fields as rfPair, so app_cmd "7" versus "6" is the only thing separating exit from
        // start.
        map.put("app_cmd", "7");
        map.put("imei", imei);
        map.put("phoneCode", phoneCode);

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 复位默认遥控器
     */
    public static String remoteDefaultCode(String imei, String code, String subDev, String data)  {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "8");
        map.put("imei", imei);
        map.put("SubDev", subDev);
        // data is inserted as given; nothing here encodes or checks it.
        map.put("data", data);

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 本地查询在线
     */
    public static String localCheckIsOnline(String imei, String subDev, String time) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "9");
        map.put("imei", imei);
        map.put("SubDev", subDev);
        // time is passed through as a string, in whatever format the caller supplies.
        map.put("time",time);
        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 查询设备软件升级版本
     */
    public static String getSoftVersion (String imei, String subDev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // The version query needs only imei and SubDev.
        map.put("app_cmd", "10");
        map.put("imei", imei);
        map.put("SubDev", subDev);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    // socket协议数据请求

    /**
     * 开关控制
     */
    public static String controlSwitch(String imei, String subDev, String on, String sk) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "11");
        map.put("imei", imei);
        map.put("SubDev", subDev);
        // on and sk are forwarded as given; getDelayTime places its port argument under the same
        // sk key.
        map.put("on", on);
        map.put("sk", sk);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 数据请求命令
     */
    public static String getSocketStatus(String imei, String subDev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // The status request carries nothing beyond the device address.
        map.put("app_cmd", "12");
        map.put("imei", imei);
        map.put("SubDev", subDev);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 定时设置
     */
    public static String sendMission(String imei, String subDev, String type, String num, String on1, String on2, String tm) {

        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "13");
        map.put("imei", imei);
        map.put("SubDev", subDev);
        map.put("type", type);
        map.put("num", num);
        // 类型2为删除定时，不带以下参数
        if (!type.equals("2")) {
            map.put("on2", on2);
            map.put("tm", tm);
            // sk and en are fixed at "0" and "1", and callers cannot override them.
            map.put("sk", "0");
            map.put("en", "1");
        }

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 延时设置
     */
    public static String delaySetting(String imei, String subDev, String on1, String dtm) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "14");
        map.put("imei", imei);
        map.put("SubDev", subDev);
        // on1 and dtm are forwarded unchanged, while sk is fixed at "0" as in sendMission.
        map.put("on1", on1);
        map.put("dtm", dtm);
        map.put("sk", "0");

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 获取定时信息
     */
    public static String getSocketTiming(String imei, String subDev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "15");
        map.put("imei", imei);
        map.put("SubDev", subDev);
        // sk is fixed at "0" here as well, so the timing query always asks about that value.
        map.put("sk", "0");

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 获取电量信息
     */
    public static String getPowerInfo(String imei, String subDev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "16");
        map.put("imei", imei);
        map.put("SubDev", subDev);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 统计电量
     */
    public static String getPowerByImei(String imei, String subDev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Both power queries send the same fields; only app_cmd "16" versus "17" tells them apart.
        map.put("app_cmd", "17");
        map.put("imei", imei);
        map.put("SubDev", subDev);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 修改密钥
     */
    public static String modifyKey(String imei, String first_passwd, String passwd) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "19");
        map.put("imei", imei);
        // Both password fields go into the payload as the plain strings passed in, with no SubDev.
        map.put("first_passwd", first_passwd);
        map.put("passwd", passwd);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }
    //多功能插座
    /**
     * 获取当前功率
     * */
    public static String getPowerInfoST(String imei, String subDev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Same shape as the other device queries, imei and SubDev only, under app_cmd "21";
        // GetTempHum differs only in "23".
        map.put("app_cmd", "21");
        map.put("imei", imei);
        map.put("SubDev", subDev);
        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 获取温湿度信息
     * */
    public static String GetTempHum(String imei, String subDev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "23");
        map.put("imei", imei);
        map.put("SubDev", subDev);
        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 设备软件升级
     */
    public static String deviceSoftUpdata (String imei) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // The upgrade command is addressed by imei alone, with no SubDev.
        map.put("app_cmd", "24");
        map.put("imei", imei);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 获取网关在线状态
     */
    public static String getDevStatus(String imei, String devKey) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "25");
        map.put("imei", imei);
        // The caller's value goes under its own key, DevKey, not SubDev.
        map.put("DevKey", devKey);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }


    /**
     * 本地加网关
     */
    public static String localAddDevice() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // localAddDevice is the only builder with no arguments; its payload holds app_cmd alone.
        map.put("app_cmd", "27");

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }
    /**
     * 获取date0到date1之间的电量数据
     */
    public static String getEnergeData0toData1(String imei, String phoneCode, String date0, String date1) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "28");
        map.put("imei", imei);
        map.put("phoneCode", phoneCode);
        // date0 and date1 are plain strings in the caller's format; nothing checks their order or
        // format.
        map.put("date0", date0);
        map.put("date1", date1);
        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 查看剩余时间
     */
    public static String getDelayTime(String imei, String subdev , String port) {
        LinkedHashMap<String,Object> map = new LinkedHashMap<>();
        map.put("app_cmd","29");
        map.put("imei", imei);
        map.put("SubDev", subdev);
        // The port argument is stored under sk, the same key controlSwitch fills from its sk
        // argument.
        map.put("sk",port);
        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 获取子设备状态
     */
    public static String getSubStatus(String imei, String subDev) {

        LinkedHashMap<String,Object> map = new LinkedHashMap<>();
        // The sub-device status query sends imei and SubDev under app_cmd "50".
        map.put("app_cmd","50");
        map.put("imei", imei);
        map.put("SubDev", subDev);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 推送数据
     */

    public static String pushData(String tok, String encode, LinkedList<String> list) {

        LinkedHashMap<String,Object> map = new LinkedHashMap<>();
        map.put("app_cmd","51");
        // pushData is not tied to a device: it sends no imei, only the token, encode value and
        // list.
        map.put("tok",tok);
        map.put("encode",encode);
        // system is fixed at "1" for every push.
        map.put("system","1");
        // org.json's JSONArray turns the LinkedList into a JSON array, keeping the list's
        // iteration order.
        map.put("list", new JSONArray(list));

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     *推送振铃时间
     */
    public static String pushMsgRinging(String imei, String tok) {

        LinkedHashMap<String,Object> map = new LinkedHashMap<>();
        // The ringing, current and history message builders send identical fields and differ only
        // in app_cmd "52", "53" and "54".
        map.put("app_cmd","52");
        map.put("imei", imei);
        map.put("tok", tok);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     *获取当前消息
     */

    public static String pushMsgCurrent(String imei, String tok) {

        LinkedHashMap<String,Object> map = new LinkedHashMap<>();
        map.put("app_cmd","53");
        map.put("imei", imei);
        map.put("tok", tok);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }
    /**
     * 获取历史消息
     */
    public static String pushMsgHistory(String imei, String tok) {

        LinkedHashMap<String,Object> map = new LinkedHashMap<>();
        map.put("app_cmd","54");
        map.put("imei", imei);
        map.put("tok", tok);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 布撤防
     */
    public static String setArmingDisarming(String imei,String subDev, String arming) {

        LinkedHashMap<String,Object> map = new LinkedHashMap<>();
        map.put("app_cmd","55");
        map.put("imei", imei);
        map.put("SubDev",subDev);
        // arming is forwarded as given; getArmingDisarming reads the state back with app_cmd "56".
        map.put("arming", arming);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 获取布撤防状态
     */
    public static String getArmingDisarming(String imei, String subdev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd","56");
        map.put("imei",imei);
        map.put("SubDev",subdev);

        JsonBuilder builder = new JsonBuilder(map);

        return builder.toString();
    }

    /**
     * 设置联动
     */
    public static String setLinkWork(String imei ,String subDev, LinkedList<String> list){
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd","57");
        map.put("imei",imei);
        map.put("SubDev", subDev);
        // Sublist is a JSON array built from the list in its iteration order; getLinkWork reads
        // the setting back with app_cmd "58".
        map.put("Sublist",new JSONArray(list));

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

    /**
     * 获取联动信息
     */
    public static String getLinkWork(String imei, String subDev) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd","58");
        map.put("imei",imei);
        map.put("SubDev", subDev);

        JsonBuilder builder = new JsonBuilder(map);
        return builder.toString();
    }

}
