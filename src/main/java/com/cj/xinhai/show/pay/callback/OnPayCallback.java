/*
 * Callback the pay screen reports to, with the pay status, how the result should be checked, the
 * pay type and a data string.
 */
package com.cj.xinhai.show.pay.callback;

import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;

/**
 * 支付结果回调，由调用方通过 PayCoreActivity.setOnPayCallback 设置
 */
public interface OnPayCallback {

    void onPayResult(PayStatusType.PayStatusEnum status,
                     CheckType.CheckTypeEnum checkType, int payType, String data);
}
