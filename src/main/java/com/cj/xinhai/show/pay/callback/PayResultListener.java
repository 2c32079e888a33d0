/*
 * Receives a pay result after checking, with whether the order was confirmed paid and the consume
 * type.
 */
package com.cj.xinhai.show.pay.callback;

import com.cj.xinhai.show.pay.type.PayStatusType;

/**
 * 校验后的支付结果
 */
public interface PayResultListener {

    void onResult(PayStatusType.PayStatusEnum status, boolean isPaid,
                  int consumeType, String data);
}
