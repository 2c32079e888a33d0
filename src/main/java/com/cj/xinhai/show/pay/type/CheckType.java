/*
 * Names how a pay result is checked: not at all, or over HTTP.
 */
package com.cj.xinhai.show.pay.type;

/**
 * 支付结果的校验方式
 */
public class CheckType {

    public enum CheckTypeEnum {
        CTE_NULL, CTE_HTTP
    }
}
