/*
 * Loads pay_device.properties from the classpath into DeviceInfo, once per process, guarded by a
 * synchronized flag. A missing or unreadable file is logged and leaves DeviceInfo untouched and
 * the flag false, so the next call tries again. Missing keys fall back to empty strings, and
 * name_type falls back to 0.
 */
package com.cj.xinhai.show.pay.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 支付参数初始化：从 pay_device.properties 读取一次 DeviceInfo
 */
public class PayInitializer {

    public static final String SETTINGS_FILE = "/pay_device.properties";
    private static boolean initialized;

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        Properties settings = new Properties();
        // getResourceAsStream returns null for an absent file. The InputStreamReader constructor
        // then throws, which lands in the catch.
        try (InputStream in = PayInitializer.class.getResourceAsStream(SETTINGS_FILE)) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            DebugLogger.error("initialize(): " + SETTINGS_FILE + " " + e);
            return;
        }
        DeviceInfo.channel = settings.getProperty("channel", "");
        DeviceInfo.imei = settings.getProperty("imei", "");
        DeviceInfo.imsi = settings.getProperty("imsi", "");
        DeviceInfo.sessionId = settings.getProperty("session_id", "");
        DeviceInfo.appId = settings.getProperty("app_id", "");
        DeviceInfo.versionCode = settings.getProperty("version_code", "");
        DeviceInfo.nameType = Integer.parseInt(settings.getProperty("name_type", "0"));
        initialized = true;
    }
}
