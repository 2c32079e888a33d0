/*
 * Static holder of device and app values. The package-private fields are set by PayInitializer and
 * read through getters, while versionCode and nameType are public and writable by anyone. Each
 * String starts as an empty string rather than null.
 */
package com.cj.xinhai.show.pay.util;

/**
 * 设备与应用信息，由 PayInitializer 从配置文件填充
 */
public class DeviceInfo {

    // 微信支付方式，对应 PayParams.getWeChatPayType()
    public static final int TYPE_H5 = 1;
    public static final int TYPE_WEB = 2;
    public static final int TYPE_APP = 3;
    public static final int TYPE_NATIVE = 4;

    public static String versionCode = "";
    public static int nameType;

    static String channel = "";
    static String imei = "";
    static String imsi = "";
    static String sessionId = "";
    static String appId = "";

    public static String getChannel() {
        return channel;
    }

    public static String getImei() {
        return imei;
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getAppId() {
        return appId;
    }
}
