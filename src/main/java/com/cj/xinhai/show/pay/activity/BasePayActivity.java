/*
 * Base Activity for pay screens, holding a page name for subclasses to set.
 */
package com.cj.xinhai.show.pay.activity;

import android.app.Activity;

/**
 * 支付界面基类
 */
public class BasePayActivity extends Activity {

    protected String pageName;
}
