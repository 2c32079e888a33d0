/*
 * Static helpers that write to the Android log under tag PayDebug, at debug, error and info level.
 */
package com.cj.xinhai.show.pay.util;

import android.util.Log;

/**
 * 调试日志，只写入 Android 日志
 */
public class DebugLogger {

    private static final String TAG = "PayDebug";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
