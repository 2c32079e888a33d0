/*
 * Bridges the pay screen's OnPayCallback to a PayResultListener. A result is confirmed with the
 * pay server through PayApiClient only when it succeeded, is marked for HTTP checking and carries
 * a non-empty order id. Every other result goes straight to the listener with isPaid false. The
 * reported status and data pass through unchanged, so a listener can get PSE_SUCCESSED together
 * with isPaid false.
 */
package com.cj.xinhai.show.pay.check;

import android.text.TextUtils;

import com.cj.lib.app.net.http.RequestCallback;
import com.cj.lib.app.net.http.RequestParams;
import com.cj.xinhai.show.pay.callback.OnPayCallback;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;
import com.cj.xinhai.show.pay.util.PayApiClient;

import org.json.JSONObject;

/**
 * 调用方设置的支付回调：成功的结果先向支付服务器校验订单，再告知 PayResultListener
 */
public class PayCheckCallback implements OnPayCallback {

    public static final String CHECK_ORDER_PATH = "/app/pay/check_order.php";

    private final PayResultListener resultListener;
    private final int consumeType;

    public PayCheckCallback(PayResultListener resultListener, int consumeType) {
        this.resultListener = resultListener;
        this.consumeType = consumeType;
    }

    public PayResultListener getResultListener() {
        return resultListener;
    }

    @Override
    public void onPayResult(final PayStatusType.PayStatusEnum status,
                            CheckType.CheckTypeEnum checkType, int payType, final String data) {
        // Any other status, CTE_NULL, or a null or empty order id skips the server. This path
        // answers on the caller's thread, while the checked path answers on the main thread.
        if (status != PayStatusType.PayStatusEnum.PSE_SUCCESSED
                || checkType != CheckType.CheckTypeEnum.CTE_HTTP || TextUtils.isEmpty(data)) {
            resultListener.onResult(status, false, consumeType, data);
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("order_id", data);
        requestParams.put("type", payType + "");
        PayApiClient.post(CHECK_ORDER_PATH, requestParams, new RequestCallback<JSONObject>() {
            @Override
            public void onResponse(boolean isSuccess, JSONObject result) {
                JSONObject order = result.optJSONObject("data");
                // optInt gives 0 for a missing key, so only an explicit paid of 1 counts. A failed
                // request arrives as an empty object, which gives false.
                boolean isPaid = isSuccess && order != null && order.optInt("paid") == 1;
                resultListener.onResult(status, isPaid, consumeType, data);
            }
        });
    }
}
