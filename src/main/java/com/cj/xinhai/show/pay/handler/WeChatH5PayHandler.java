/*
 * Starts a WeChat H5 payment by packing the scaled order request into POST data and opening
 * WeChatH5LoadActivity with that data and the PayParams. The handler stays in progress until
 * queryPayResult is called. That call reports success with whatever string setCallbackData last
 * stored, then releases the lock and clears the shared callback and pay state.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cj.lib.app.net.http.HttpHelper;
import com.cj.lib.app.net.http.RequestParams;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.activity.WeChatH5LoadActivity;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;
import com.cj.xinhai.show.pay.util.DeviceInfo;
import com.cj.xinhai.show.pay.util.PayStateManager;

public class WeChatH5PayHandler extends ConfirmablePayHandler {

    private PayParams payParams;
    private static String callbackData;

    public WeChatH5PayHandler(Activity activity) {
        super(activity);
    }

    @Override
    public RequestParams buildRequestParams(PayParams params) {
        // Builds on the scaled request, then sets channel and session_id again from DeviceInfo, so
        // the session id sent comes from DeviceInfo rather than from PayParams.
        RequestParams requestParams = super.buildRequestParams(params);
        requestParams.put("imei", DeviceInfo.getImei());
        requestParams.put("imsi", DeviceInfo.getImsi());
        requestParams.put("channel", DeviceInfo.getChannel());
        requestParams.put("session_id", DeviceInfo.getSessionId());
        requestParams.put("version_code", DeviceInfo.versionCode);
        requestParams.put("from", "1");
        requestParams.put("name_type", DeviceInfo.nameType + "");
        return requestParams;
    }

    @Override
    public void pay2(PayParams params) {
        // A second call while in progress is ignored; callbackData is cleared so a string left
        // from an earlier payment is not reported for this one.
        if (!this.inProgress) {
            this.inProgress = true;
            this.payParams = params;
            callbackData = null;

            RequestParams requestParams = buildRequestParams(params);

            Bundle bundle = new Bundle();
            bundle.putString(WeChatH5LoadActivity.POST_DATA, HttpHelper.buildPostData(requestParams));
            bundle.putSerializable(PayCoreActivity.PAY_PARAMS, payParams);
            Intent intent = new Intent(activity, WeChatH5LoadActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Static, so it can be set without a handler reference; queryPayResult reads the value.
     */
    public static void setCallbackData(String string) {
        callbackData = string;
    }

    @Override
    public void queryPayResult() {
        // Does nothing unless pay2 started a payment; it reports PSE_SUCCESSED with callbackData
        // as it stands, which is null if nothing was set since pay2.
        if (inProgress) {
            Log.e("***", callbackData + "");
            if (PayCoreActivity.getOnPayCallback() != null) {
                PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_SUCCESSED, CheckType.CheckTypeEnum.CTE_HTTP, 3, callbackData);
            }
            inProgress = false;
            PayCoreActivity.setOnPayCallback(null);
            PayStateManager.getInstance().reset();
        }
    }

}
