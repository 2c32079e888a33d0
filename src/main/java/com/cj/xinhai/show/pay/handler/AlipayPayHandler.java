/*
 * Runs an Alipay payment in three stages: pay2 refuses a second concurrent payment and posts the
 * order request, the requestPayOrder callback takes the order string out of the reply's data
 * object, and launchAlipay runs the blocking SDK PayTask on a worker thread. Every outcome arrives
 * as a Message in the Handler field. That handler dismisses the progress dialog and maps the
 * message code to a status for PayCoreActivity's static callback. It then clears that callback,
 * resets PayStateManager and drops inProgress. payParams and payData stay on the instance from
 * pay2 until the final message, so one handler serves one payment at a time.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cj.lib.app.net.http.RequestCallback;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;
import com.cj.xinhai.show.pay.util.DebugLogger;
import com.cj.xinhai.show.pay.util.PayApiClient;
import com.cj.xinhai.show.pay.util.PayLogger;
import com.cj.xinhai.show.pay.util.PayStateManager;
import com.cj.xinhai.show.pay.util.PayStatistics;

import org.json.JSONObject;

public class AlipayPayHandler extends BasePayHandler {

    /**
     * Held from pay2 until the final result message, which needs its pay money and log details.
     */
    private PayParams payParams;

    public AlipayPayHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void pay2(PayParams params) {

        // A call made while a payment is still open returns without doing anything; inProgress
        // only falls back to false in the handler's terminal cases.
        if (!this.inProgress) {
            this.inProgress = true;
        } else {
            return;
        }
        payParams = params;
        // The dialog stays up until handleMessage runs, and handleMessage dismisses it for every
        // message code.
        showProgress("");

        PayStatistics.recordPayStart("alipay",
                params.getConsumeType(), params.getTotoalFee(),
                "");

        requestPayOrder(params);
    }

    private void requestPayOrder(final PayParams params) {
        // The callback gets a success flag and the JSON reply; each failure path sends what 0 with
        // a message text, so the handler reports PSE_FAILED and releases the lock.
        PayApiClient.post("/app/pay/alipay/user_pay.php",
                buildRequestParams(params), new RequestCallback<JSONObject>() {
                    @Override
                    public void onResponse(boolean isSuccess, JSONObject result) {
                        Log.v("", "" + isSuccess);
                        Log.v("", "" + result.toString());
                        if (isSuccess) {
                            JSONObject data = null;

                            try {
                                // getJSONObject throws when data is missing or is not an object;
                                // the catch then sends the reply's desc, or a default text, as a
                                // failure.
                                data = result.getJSONObject("data");
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendMessage(handler.obtainMessage(0,
                                        result.optString("desc", "支付发生异常")));
                                PayLogger.log(
                                        AlipayPayHandler.this.activity,
                                        "u_pay_alipay",
                                        params,
                                        "s_支付发生异常");
                                return;
                            }
                            // Only a result of 1 counts as an accepted order; a missing result
                            // reads as 0 and takes the failure branch, which uses the data's msg.
                            int succ = data.optInt("result", 0);
                            if (succ == 1) {

                                payData = data.optString(
                                        "",
                                        "");

                                if (payData != null) {
                                    // Message code 1 does nothing in the handler except dismiss
                                    // the progress dialog, so the lock stays held while Alipay
                                    // runs.
                                    handler.sendMessage(handler.obtainMessage(1, payData));
                                    PayLogger.log(
                                            AlipayPayHandler.this.activity,
                                            "u_pay_alipay",
                                            params,
                                            "");
                                } else {
                                    handler.sendMessage(handler
                                            .obtainMessage(0, "支付发生异常"));
                                    PayLogger.log(
                                            AlipayPayHandler.this.activity,
                                            "u_pay_alipay",
                                            params,
                                            "");
                                }

                                // The order string for the SDK is the data object's own data
                                // field; if it is null or empty, no payment can be launched and a
                                // failure is reported.
                                String orderString = data.optString("data",
                                        null);
                                if (!TextUtils.isEmpty(orderString)) {
                                    launchAlipay(orderString);
                                } else {
                                    handler.sendMessage(handler
                                            .obtainMessage(0, "支付发生异常"));
                                    PayLogger.log(
                                            AlipayPayHandler.this.activity,
                                            "u_pay_alipay",
                                            params,
                                            "s_支付发生异常");
                                }
                            } else {
                                handler.sendMessage(handler.obtainMessage(0,
                                        data.optString("msg", "支付发生异常")));
                                PayLogger.log(AlipayPayHandler.this.activity,
                                        "u_pay_alipay", params,
                                        "s_支付发生异常");
                            }
                        } else {
                            // A failed request is reported the same way as a rejected reply, with
                            // the default text and a failure log.
                            handler.sendMessage(handler.obtainMessage(0, "支付发生异常"));
                            PayLogger.log(AlipayPayHandler.this.activity,
                                    "u_pay_alipay", params, "s_支付发生异常");
                        }
                    }
                });

    }

    /**
     * PayTask.pay blocks until the user finishes in Alipay, so it runs on a new thread; its result
     * string comes back to the handler's thread as what 10, and an exception comes back as what
     * -1.
     */
    private void launchAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(activity);
                    String aliResult = alipay.pay(orderInfo);
                    DebugLogger.log("alipay aliResult：" + aliResult);
                    handler.sendMessage(handler.obtainMessage(10, aliResult));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Code -1 has no case of its own and falls through to default, which shows a
                    // toast and reports PSE_FAILED.
                    handler.sendMessage(handler.obtainMessage(-1));
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the Looper of the thread
     * that creates this object; this is how the worker thread in launchAlipay hands its result
     * back.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                case 0:
                    // The callback is static on PayCoreActivity; it is read fresh each time and
                    // set to null after use, so each payment delivers one result.
                    if (PayCoreActivity.getOnPayCallback() != null) {
                        PayCoreActivity.getOnPayCallback().onPayResult(
                                PayStatusType.PayStatusEnum.PSE_FAILED,
                                CheckType.CheckTypeEnum.CTE_HTTP,
                                4, null);
                    }
                    PayCoreActivity.setOnPayCallback(null);
                    PayStateManager.getInstance().reset();
                    AlipayPayHandler.this.inProgress = false;
                    break;
                case 1:
                    break;
                case 10: {
                    String aliResult = (String) msg.obj;
                    // A null SDK result is stored as an empty string before AlipayResult reads its
                    // status from it.
                    AlipayResult.resultString = aliResult == null ? ""
                            : aliResult;
                    int code = AlipayResult.getResultStatus();
                    PayStatusType.PayStatusEnum statusEnum = PayStatusType.PayStatusEnum.PSE_FAILED;
                    // Status 9000 maps to PSE_SUCCESSED and saves the pay money through
                    // saveLastPayInfo, 6001 maps to PSE_CANCLE, and any other code keeps
                    // PSE_FAILED; a result with status 6001, for example, reaches the callback as
                    // a cancel along with payData.
                    if (code == 9000) {
                        PayStatistics.recordSuccess();
                        statusEnum = PayStatusType.PayStatusEnum.PSE_SUCCESSED;
                        PayCoreActivity.saveLastPayInfo(activity,
                                4, payParams.getPayMoney());
                        PayLogger.log(activity, "u_pay_alipay", payParams, "");
                    } else if (code == 6001) {
                        statusEnum = PayStatusType.PayStatusEnum.PSE_CANCLE;
                        PayLogger.log(activity, "u_pay_alipay", payParams, "");
                    } else {
                        PayLogger.log(activity, "u_pay_alipay", payParams, "");
                    }
                    if (PayCoreActivity.getOnPayCallback() != null) {
                        PayCoreActivity.getOnPayCallback().onPayResult(
                                statusEnum, CheckType.CheckTypeEnum.CTE_HTTP,
                                4, payData);
                    }
                    PayCoreActivity.setOnPayCallback(null);
                    PayStateManager.getInstance().reset();
                    AlipayPayHandler.this.inProgress = false;
                }
                break;
                // Reports PSE_CANCLE with no data, then releases the lock like the other terminal
                // cases.
                case 12:
                    if (PayCoreActivity.getOnPayCallback() != null) {
                        PayCoreActivity.getOnPayCallback().onPayResult(
                                PayStatusType.PayStatusEnum.PSE_CANCLE,
                                CheckType.CheckTypeEnum.CTE_HTTP,
                                4, null);
                    }
                    PayCoreActivity.setOnPayCallback(null);
                    PayStateManager.getInstance().reset();
                    AlipayPayHandler.this.inProgress = false;
                    break;
                default:
                    // Any code not listed, including -1 from the worker thread, ends as PSE_FAILED
                    // after a short toast.
                    Toast.makeText(AlipayPayHandler.this.activity, "",
                            Toast.LENGTH_SHORT).show();
                    if (PayCoreActivity.getOnPayCallback() != null) {
                        PayCoreActivity.getOnPayCallback().onPayResult(
                                PayStatusType.PayStatusEnum.PSE_FAILED,
                                CheckType.CheckTypeEnum.CTE_HTTP,
                                4, null);
                    }
                    PayCoreActivity.setOnPayCallback(null);
                    PayStateManager.getInstance().reset();
                    AlipayPayHandler.this.inProgress = false;
                    break;

            }
        }
    };
}
