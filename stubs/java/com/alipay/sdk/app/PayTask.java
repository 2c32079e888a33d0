/*
 * Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask): a billing service, not rebuilt. It pays
 * nothing and answers in Alipay's result form with resultStatus 6001 (cancelled, unpaid); only a
 * test's own call to setResultStatus may set another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final int UNPAID = 6001;
    private static volatile int resultStatus = UNPAID;

    /**
     * Unused, unlike Alipay's, which shows pay UI.
     */
    public PayTask(Activity activity) {
    }

    public static void setResultStatus(int status) {
        resultStatus = status;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
    }
}
