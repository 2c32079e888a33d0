/*
 * Adds queryPayResult, which subclasses implement to check and report a launched payment's
 * outcome.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;

public abstract class ConfirmablePayHandler extends ScaledPayHandler {

    public ConfirmablePayHandler(Activity activity) {
        super(activity);
    }

    public abstract void queryPayResult();
}
