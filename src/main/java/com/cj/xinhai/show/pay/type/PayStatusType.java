/*
 * The four pay outcomes passed to OnPayCallback, with PSE_NULL when none applies.
 */
package com.cj.xinhai.show.pay.type;

/**
 * 支付状态类型
 */
public class PayStatusType {

    public enum PayStatusEnum {
        PSE_NULL, PSE_SUCCESSED, PSE_FAILED, PSE_CANCLE
    }
}
