/*
 * Runs the WeChatPayHandler flow unchanged except for the request params, where trade_type NATIVE
 * is put after the parent has built the rest.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;

import com.cj.lib.app.net.http.RequestParams;
import com.cj.xinhai.show.pay.params.PayParams;

/**
 * 微信 NATIVE 支付：与 WeChatPayHandler 相同的流程，统一下单的 trade_type 为 NATIVE
 */
public class WeChatNativePayHandler extends WeChatPayHandler {

    public WeChatNativePayHandler(Activity activity) {
        super(activity);
    }

    @Override
    public RequestParams buildRequestParams(PayParams params) {
        RequestParams requestParams = super.buildRequestParams(params);
        requestParams.put("trade_type", "NATIVE");
        return requestParams;
    }
}
