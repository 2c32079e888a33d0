/*
 * Runs a WeChat payment through a web pay page: pay2 takes the lock and requestUnifiedOrder posts
 * the scaled order request. A reply with code 200, a data object, and a unifypay object carrying
 * payData and prepay_id goes on to handleUnifyPayResult. That method copies unifypay into a
 * Unifypay, checks return_code, result_code and prepay_id in turn, and opens the prepay URL in
 * H5PayLauncher. The lock is dropped when the reply arrives and taken again just before the page
 * opens, so queryPayResult only checks the order through OrderQuery once a page has been launched.
 * Failures at any stage go through showFailure.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cj.lib.app.net.http.RequestCallback;
import com.cj.lib.app.net.http.RequestParams;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.params.Unifypay;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;
import com.cj.xinhai.show.pay.util.DeviceInfo;
import com.cj.xinhai.show.pay.util.PayApiClient;
import com.cj.xinhai.show.pay.util.PayLogger;
import com.cj.xinhai.show.pay.util.PayStateManager;
import com.cj.xinhai.show.pay.util.PayStatistics;
import com.zwxpay.android.h5_library.pay.H5PayLauncher;
import com.zwxpay.android.h5_library.pay.OrderQuery;

import org.json.JSONObject;

public class WeChatPayHandler extends ConfirmablePayHandler {

    /**
     * Taken from the reply and used by queryPayResult as the order key for OrderQuery.
     */
    private String prepayId;
    private PayParams payParams;

    public WeChatPayHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void pay2(PayParams params) {
        if (!this.inProgress) {
            this.inProgress = true;
        } else {
            return;
        }
        payParams = params;
        // Statistics record getPayMoney here, while the request itself carries the scaled total
        // fee.
        PayStatistics.recordPayStart("wechat2", params.getConsumeType(), params.getPayMoney(), "");
        requestUnifiedOrder(params);
    }

    private void requestUnifiedOrder(final PayParams params) {
        RequestParams requestParams = buildRequestParams(params);
        showProgress("");
        PayApiClient.post("", requestParams, new RequestCallback<JSONObject>() {

            @Override
            public void onResponse(boolean success, JSONObject jsonResult) {

                dismissProgress();
                // The lock is cleared as soon as any reply arrives; handleUnifyPayResult sets it
                // again only on the path that opens the pay page.
                WeChatPayHandler.this.inProgress = false;
                // A null reply ends here with no callback and no state reset.
                if (jsonResult != null) {
                    Log.v("WechatPayH5Handler2", success + "");
                    Log.v("WechatPayH5Handler2", jsonResult.toString());
                    String desc = jsonResult.optString("desc");
                    // desc may be empty; it is the toast text for every failure below.
                    desc = TextUtils.isEmpty(desc) ? "" : desc;
                    if (success) {
                        if (jsonResult.optInt("code") == 200) {
                            JSONObject data = jsonResult.optJSONObject("data");
                            if (data == null) {
                                showFailure(desc);
                                return;
                            }

                            payData = data.optString("", "");

                            JSONObject unifypay = data.optJSONObject("unifypay");
                            if (unifypay != null) {
                                prepayId = unifypay.optString("prepay_id");

                                // Both payData and prepay_id must be non-empty to continue.
                                if (!TextUtils.isEmpty(payData) && !TextUtils.isEmpty(prepayId)) {
                                    PayLogger.log(WeChatPayHandler.this.activity, "u_pay_wechat", payParams, "");
                                    handleUnifyPayResult(unifypay);
                                } else {
                                    showFailure(desc);
                                }
                            } else {
                                showFailure(desc);
                            }
                        } else {
                            showFailure(desc);
                        }
                    } else {
                        showFailure(desc);
                    }
                }

            }
        });
    }

    /**
     * Leaves inProgress alone, since onResponse has already cleared it; it toasts, logs, reports
     * PSE_FAILED with CTE_NULL, then clears the shared callback and pay state.
     */
    private void showFailure(String desc) {
        Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
        PayLogger.log(activity, "u_pay_wechat", payParams, "");
        if (PayCoreActivity.getOnPayCallback() != null) {
            PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_FAILED, CheckType.CheckTypeEnum.CTE_NULL, 3, payData);
        }
        PayCoreActivity.setOnPayCallback(null);
        PayStateManager.getInstance().reset();
    }

    private void handleUnifyPayResult(JSONObject unifyData) {
        Unifypay result = null;
        // getString throws when a required key is missing, which leaves result null and reports
        // failure; return_msg and the error fields use optString, so their absence is not fatal.
        try {
            result = new Unifypay();
            result.setSign(unifyData.getString("sign"));
            result.setPrepay_id(unifyData.getString("prepay_id"));
            result.setResult_code(unifyData.getString("result_code"));
            result.setMch_id(unifyData.getString(""));
            result.setPrepay_url(unifyData.getString("prepay_url"));
            result.setReturn_code(unifyData.getString("return_code"));
            result.setTrade_type(unifyData.getString("trade_type"));
            result.setReturn_msg(unifyData.optString("return_msg"));
            result.setErr_code(unifyData.optString("err_code"));
            result.setErr_code_des(unifyData.optString("err_code_des"));
            result.setOut_trade_no("");
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        // The checks run in order and ignore case, so a reply with return_code SUCCESS but
        // result_code FAIL is reported with err_code_des as the message.
        if (result == null) {
            showFailure("");
        } else if (!"SUCCESS".equalsIgnoreCase(result.getReturn_code())) {
            showFailure("" + result.getReturn_msg());
        } else if (!"SUCCESS".equalsIgnoreCase(result.getResult_code())) {
            showFailure("" + result.getErr_code_des());
        } else if (TextUtils.isEmpty(result.getPrepay_id())) {
            showFailure("");
        } else {
            Log.e("Prepay_url", result.getPrepay_url());
            prepayId = result.getPrepay_id();

            // type=android is appended after an ampersand, so a prepay_url ending in ?id=1 opens
            // as ?id=1&type=android.
            String url = result.getPrepay_url() + "&type=android";

            // Taking the lock again here is what lets queryPayResult check this order later.
            this.inProgress = true;
            H5PayLauncher client = new H5PayLauncher(activity);
            client.open(url);
        }
    }

    @Override
    public void queryPayResult() {
        // Skipped unless the payment page was launched.
        if (inProgress) {
            Log.e("tryToCheckOrder", "");
            OrderQuery pay = new OrderQuery();
            pay.query(DeviceInfo.getAppId(), prepayId, new OrderQuery.QueryCallback() {
                @Override
                public void onResult(String status) {
                    // Only SUCCESS reports success; NOTPAY, CLOSED, PAYERROR, an unknown status or
                    // null all end as PSE_FAILED after their toast.
                    if ("SUCCESS".equalsIgnoreCase(status)) {
                        Log.e("tryToCheckOrder", "微信支付2支付成功");
                        PayStatistics.recordSuccess();
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                        PayLogger.log(activity, "u_pay_wechat", payParams, "微信支付成功");
                        if (PayCoreActivity.getOnPayCallback() != null) {
                            PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_SUCCESSED, CheckType.CheckTypeEnum.CTE_HTTP, 3, payData);
                        }
                    } else if ("NOTPAY".equalsIgnoreCase(status)) {
                        Log.e("tryToCheckOrder", "");
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    } else if ("CLOSED".equalsIgnoreCase(status)) {
                        Log.e("tryToCheckOrder", "微信支付2已关闭");
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    } else if ("PAYERROR".equalsIgnoreCase(status)) {
                        Log.e("tryToCheckOrder", "");
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("tryToCheckOrder", "");
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    }
                    if (!"SUCCESS".equalsIgnoreCase(status) && PayCoreActivity.getOnPayCallback() != null) {
                        PayCoreActivity.getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_FAILED, CheckType.CheckTypeEnum.CTE_NULL, 3, payData);
                    }
                    // Every status releases the lock and clears the callback and pay state, so a
                    // later query does nothing until a new payment is launched.
                    WeChatPayHandler.this.inProgress = false;
                    PayCoreActivity.setOnPayCallback(null);
                    PayStateManager.getInstance().reset();
                }
            });
        }
    }
}
