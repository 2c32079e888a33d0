/*
 * Writes pay events as single info lines under tag PayEvent. The PayParams overloads add uid,
 * consume_type and total_fee, so event "pay" with label "ok" gives "pay ok uid=42 consume_type=2
 * total_fee=10.5".
 */
package com.cj.xinhai.show.pay.util;

import android.content.Context;
import android.util.Log;

import com.cj.xinhai.show.pay.params.PayParams;

/**
 * 支付事件日志，只写入 Android 日志
 */
public class PayLogger {

    private static final String TAG = "PayEvent";

    public static void logEvent(Context context, String event, String label) {
        Log.i(TAG, event + " " + label);
    }

    public static void logEvent(Context context, String event, PayParams params, String label) {
        log(context, event, params, label);
    }

    public static void log(Context context, String event, PayParams params, String label) {
        // params must not be null, since getUid is called on it directly.
        Log.i(TAG, event + " " + label + " uid=" + params.getUid()
                + " consume_type=" + params.getConsumeType()
                + " total_fee=" + params.getTotoalFee());
    }
}
