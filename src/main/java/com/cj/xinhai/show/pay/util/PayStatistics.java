/*
 * Logs pay starts and successes under tag PayStatistics. A start stores its text in the static
 * current, and a success repeats the latest start's text, which is empty before any start.
 */
package com.cj.xinhai.show.pay.util;

import android.util.Log;

/**
 * 支付统计，只写入 Android 日志
 */
public class PayStatistics {

    private static final String TAG = "PayStatistics";
    private static String current = "";

    public static void recordPayStart(String way, int consumeType, double fee, String label) {
        record(way, consumeType, fee, label);
    }

    public static void record(String way, int consumeType, double fee, String label) {
        current = way + " consume_type=" + consumeType + " fee=" + fee;
        Log.i(TAG, "start " + current + " " + label);
    }

    public static void record() {
        recordSuccess();
    }

    public static void recordSuccess() {
        Log.i(TAG, "success " + current);
    }
}
