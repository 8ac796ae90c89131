/*
 * Static, mutable settings shared across the app: timeouts and command strings for the
 * smart-config and probe exchanges, the discovery timeout, the multicast address, port numbers,
 * the query server address and HTTP header values. The public fields can be read or reassigned
 * from anywhere, and nothing here checks their values. Most durations are in milliseconds. The
 * exception is the reconnect interval, which is in seconds.
 */
package com.telbevan.telbevan.common;

public final class AppConfig {

    private static boolean smartConfigEnabled = true;                  // 开启智能配置
    /**
     * 1000 * 120 = 120000 ms, which is two minutes. The product is computed as an int and widened
     * to long, and it fits easily.
     */
    public static long smartConfigTimeoutMs = 1000 * 120;             // 智能配置超时
    /**
     * 1000 * 6 = 6000 ms, six seconds.
     */
    public static long smartConfigAckTimeoutMs = 1000 * 6;            // 智能配置反馈超时
    public static String smartConfigAckCommand = "RMTSMARTCONFIGACK"; // 智能配置反馈

    public static long probeIntervalMs = 800;                          // 发送探测包的时间间隔
    private static String probePrefix = "Probe#";                      // 探测包前缀
    /**
     * 3 * 1000 = 3000 ms between configuration requests.
     */
    public static long retryDelayMs = 3 * 1000;                       // 配置请求时间间隔
    public static String configPrefix = "RMTConfig";                  // 配置请求前缀
    public static String configSuccessMessage = "RMTConfigSuccess";   // 配置成功的反馈
    public static int maxRetries = 3;                                 // 配置请求重试次数
    private static boolean probeEnabled = true;                        // 开启支持探测
    public static long discoveryTimeoutMs = 3000;                     // 设备发现超时

    private static String socketLogTag = "FindBugs";
    public static String multicastAddress = "224.0.0.251";
    public static String filterTag = "HD";
    /**
     * Unlike the Ms fields above, this interval is in seconds.
     */
    public static long reconnectIntervalSec = 5;
    public static int smartConfigPort = 15000;
    public static int localCommunicationPort = 6002;
    public static int serverPort = 6001;
    public static int deviceListenPort = 15002;
    public static String queryServerUrl = "http://query.devicecloud.example:6001";
    // http相关的常量标识
    private static String charsetName = "UTF_8";
    private static String contentType = "json/application";
    private static String userAgent = "WIFI-JX";
    private static long heartbeatIntervalSec = 60;


    public static int  defaultMode = 0;

}
