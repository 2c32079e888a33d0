/*
 * Stand-in for the zwxpay H5 pay library's order query: a billing service, not rebuilt. Every order
 * answers NOTPAY; only a test's own call to setStatus may set another status.
 */
package com.zwxpay.android.h5_library.pay;

public class OrderQuery {

    public static final String NOTPAY = "NOTPAY";
    private static volatile String status = NOTPAY;

    public interface QueryCallback {
        void onResult(String status);
    }

    public static void setStatus(String newStatus) {
        status = newStatus;
    }

    public void query(String appId, String prepayId, QueryCallback callback) {
        callback.onResult(status);
    }
}
