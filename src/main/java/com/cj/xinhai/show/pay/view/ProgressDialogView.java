/*
 * Adds nothing to ProgressDialog; the constructor only passes the Context on.
 */
package com.cj.xinhai.show.pay.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 支付请求时显示的进度框
 */
public class ProgressDialogView extends ProgressDialog {

    public ProgressDialogView(Context context) {
        super(context);
    }
}
