/*
 * Reads the numeric resultStatus from the shared static resultString, which must be set before
 * each call. Without a match it returns UNKNOWN_STATUS.
 */
package com.cj.xinhai.show.pay.handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果：resultStatus={...};memo={...};result={...}
 */
public class AlipayResult {

    public static final int UNKNOWN_STATUS = -1;
    /**
     * At most nine digits are matched, so parseInt cannot overflow. The text "memo={resultStatus}"
     * has no match and gives -1.
     */
    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{(\\d{1,9})\\}");

    public static String resultString = "";

    public static int getResultStatus() {
        Matcher matcher = RESULT_STATUS.matcher(resultString);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : UNKNOWN_STATUS;
    }
}
