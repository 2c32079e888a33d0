/*
 * Supplies the state and helpers that the payment handlers share: the host activity, a single
 * progress dialog, the inProgress flag that subclasses use to refuse a second payment, and payData
 * taken from the server reply. buildRequestParams turns PayParams plus device and network details
 * into the order request, and subclasses extend it by calling super and putting more keys.
 * onResume and onActivityResult are empty hooks for subclasses that need lifecycle events.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.content.Intent;

import com.cj.lib.app.net.http.RequestParams;
import com.cj.lib.app.util.AppUtil;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.util.DeviceInfo;
import com.cj.xinhai.show.pay.view.ProgressDialogView;

public abstract class BasePayHandler {

    protected Activity activity;
    protected ProgressDialogView progressDialog;
    /**
     * False at construction; subclasses set it in pay2 and clear it when they report a result.
     */
    protected boolean inProgress;
    /**
     * Filled from the server's order reply and passed to the pay callback along with the result.
     */
    protected String payData;

    public BasePayHandler(Activity act) {
        this.inProgress = false;
        this.activity = act;
    }

    public abstract void pay2(PayParams payParams);

    public void showProgress(String msg) {
        // Any dialog already showing is closed first, so at most one is kept; the new dialog
        // cannot be cancelled by the user.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialogView(activity);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void onResume() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Maps AppUtil's network kind to the number sent as network_state: WIFI 1, 2G 2, 3G 3, 4G 4,
     * and anything else -1.
     */
    public int getNetworkType() {
        int networkType;
        switch (AppUtil.getNetworkType(activity)) {
            case NETWORK_WIFI:
                networkType = 1;
                break;
            case NETWORK_2G:
                networkType = 2;
                break;
            case NETWORK_3G:
                networkType = 3;
                break;
            case NETWORK_4G:
                networkType = 4;
                break;
            default:
                networkType = -1;
                break;
        }
        return networkType;
    }

    public RequestParams buildRequestParams(PayParams params) {
        RequestParams requestParams = new RequestParams();
        // Numeric fields become strings by appending them to an empty string; the order title is
        // sent as subject, body and description alike.
        requestParams.put("uid", params.getUid() + "");
        requestParams.put("session_id", params.getSession_id());
        requestParams.put("type", params.getPayType() + "");
        requestParams.put("total_fee", params.getTotoalFee() + "");
        requestParams.put("consume_type", params.getConsumeType() + "");
        requestParams.put("goods", params.getGoods() + "");
        requestParams.put("subject", params.getOrder_titile());
        requestParams.put("body", params.getOrder_titile());
        requestParams.put("description", params.getOrder_titile());
        requestParams.put("channel", DeviceInfo.getChannel());
        requestParams.put("order_from_type", params.getOrderFromType() + "");
        requestParams.put("order_msg_group_id", params.getOrderMsgGroupId() + "");
        requestParams.put("order_robot_id", params.getOrderRobotId() + "");
        requestParams.put("network_state", "" + getNetworkType());
        return requestParams;
    }
}
