/*
 * Base class for handlers whose order request carries the fee multiplied by 100; it overrides
 * buildRequestParams for that and keeps one static payData string shared by all instances.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;

import com.cj.lib.app.net.http.RequestParams;
import com.cj.xinhai.show.pay.params.PayParams;

public abstract class ScaledPayHandler extends BasePayHandler {

    protected static String sharedPayData;
    private int multiplier = 100;

    public ScaledPayHandler(Activity activity) {
        super(activity);
    }

    public static String getSharedPayData() {
        return sharedPayData;
    }

    // Sends total_fee scaled by the multiplier.
    @Override
    public RequestParams buildRequestParams(PayParams params) {
        RequestParams requestParams = super.buildRequestParams(params);
        // This put runs after the base class's, so total_fee is written again with the product: a
        // fee of 6 is sent as 6 × 100 = 600.
        requestParams.put("total_fee", (params.getTotoalFee() * multiplier) + "");
        return requestParams;
    }

}
