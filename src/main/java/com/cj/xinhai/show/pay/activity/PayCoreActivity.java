/*
 * Shows the payment screen for the PayParams order passed in the launching Intent, letting the
 * user choose Alipay or WeChat and, when enabled, open a QQ chat. A click logs an event, and
 * payHandler goes on only when the order carries a positive amount. It then builds the matching
 * BasePayHandler, keeps it in mDirectPayHandler and calls pay2, so that onResume, onActivityResult
 * and finish later reach that same handler. Results travel through the static OnPayCallback, which
 * WeChatH5LoadActivity also reads and clears. Cancelling reports an empty result and clears the
 * PayStateManager this activity registers with.
 */
package com.cj.xinhai.show.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.callback.OnPayCallback;
import com.cj.xinhai.show.pay.util.DeviceInfo;
import com.cj.xinhai.show.pay.util.PayInitializer;
import com.cj.xinhai.show.pay.util.PayLogger;
import com.cj.xinhai.show.pay.util.PayStateManager;
import com.cj.xinhai.show.pay.handler.AlipayPayHandler;
import com.cj.xinhai.show.pay.handler.BasePayHandler;
import com.cj.xinhai.show.pay.handler.ConfirmablePayHandler;
import com.cj.xinhai.show.pay.handler.WeChatH5PayHandler;
import com.cj.xinhai.show.pay.handler.WeChatNativePayHandler;
import com.cj.xinhai.show.pay.handler.WeChatAppPayHandler;
import com.cj.xinhai.show.pay.handler.WeChatPayHandler;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;

/**
 * 支付主界面类
 */
public class PayCoreActivity extends BasePayActivity implements
        View.OnClickListener {
    /**
     * Order data from the PAY_PARAMS extra, also saved and restored with instance state; its pay
     * type is overwritten just before each pay2 call.
     */
    private PayParams params;

    public static final String IS_QUICK_JUMP_FROM_MORE_PAY_ACTIVIY = "is_quick_jump_from_more_pay_activiy";
    public static final String PAY_PARAMS = "payparams";
    public static final String PAY_LAST_FILE_NAME = "last_pay_activity.txt";
    /**
     * Static, so it outlives any one instance; WeChatH5LoadActivity fetches it, and both
     * activities reset it to null.
     */
    private static OnPayCallback mOnPayCallback;
    /**
     * Handler of the most recent payment choice; stays null until a pay option is clicked while
     * isHaveMoney is true.
     */
    private BasePayHandler mDirectPayHandler;
    /**
     * Gates payHandler: a click on a pay option starts nothing unless this is true.
     */
    private boolean isHaveMoney;

    public static OnPayCallback getOnPayCallback() {
        return mOnPayCallback;
    }

    public static void setOnPayCallback(OnPayCallback onPayCallback) {
        mOnPayCallback = onPayCallback;
    }

    // 保存上次的支付方式和金额；金额小于50时沿用已保存的值
    public static void saveLastPayInfo(Context context, int payType,
                                       int payMoney) {
        Log.i("yxh", "saveLastPayInfo()     money: " + payMoney + "  payType: "
                + payType);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PAY_LAST_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Both values are replaced together: with stored payMoney 100 and payType 4, a call with
        // (3, 30) writes 100 and 4 back; with nothing stored it writes 0 and 4.
        if (payMoney < 50) {
            payMoney = sharedPreferences.getInt("payMoney", 0);
            payType = sharedPreferences.getInt("payType", 4);
        }
        editor.putInt("payMoney", payMoney);
        editor.putInt("payType", payType);
        // The flag is set to true on every call, whatever the amount.
        editor.putBoolean("isCanJump", true);
        // commit writes synchronously, so the values are stored before the method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_paycore_xunai);
        pageName = "支付主界面";
        PayInitializer.initialize();// 初始化参数
        Bundle extras = getIntent().getExtras();
        // Without extras the activity finishes and skips view setup, registration and the event
        // log.
        if (extras == null) {
            finish();
        } else {
            params = (PayParams) extras.getSerializable(PAY_PARAMS);
            if (params != null) {
                // Either field is enough, e.g. payMoney 0 with a total fee of 6.0 still counts as
                // having money.
                isHaveMoney = (params.getPayMoney() > 0)
                        || (params.getTotoalFee() > 0.0);
            }
            initView();
            // Registers this instance with the same PayStateManager that cancelPay and the H5
            // result handling clear.
            PayStateManager.getInstance().register(this);
            PayLogger.logEvent(getApplicationContext(), "u_pay_mainui", "支付主页面");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, e.g. after switching back from WeChat, and asks
        // a confirmable handler to query the order result.
        wechat2TryToCheckOrder();
    }

    private void wechat2TryToCheckOrder() {
        if (mDirectPayHandler != null
                && mDirectPayHandler instanceof ConfirmablePayHandler) {
            ((ConfirmablePayHandler) mDirectPayHandler).queryPayResult();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            params = (PayParams) savedInstanceState.getSerializable(PAY_PARAMS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the order in the saved state so onRestoreInstanceState can bring it back after the
        // activity is recreated.
        outState.putSerializable(PAY_PARAMS, params);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        Log.v("ffff", "onback pay");
        // super is not called, so Back does not finish the activity by itself; it only reports
        // cancellation through cancelPay.
        cancelPay();
    }

    @Override
    protected void onDestroy() {
        // Drops the shared static callback when this screen is destroyed; code that reads it
        // afterwards gets null.
        if (getOnPayCallback() != null) {
            setOnPayCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (mDirectPayHandler != null) {
            // Gives the active handler its onResume hook before the activity closes.
            mDirectPayHandler.onResume();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDirectPayHandler != null) {
            // Results of activities started during payment arrive here and go to the handler that
            // made the last pay2 call.
            mDirectPayHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_img_btn_back) {// 退出界面
            this.cancelPay();
        } else if (v.getId() == R.id.ll_pay_ali) {
            
            PayLogger.logEvent(getApplicationContext(), "u_pay_alipay", "支付宝支付");
            // 4 is the Alipay code, the same value aliPay writes with setPayType; 3 below is the
            // WeChat code.
            payHandler(isHaveMoney, 4);
            
        } else if (v.getId() == R.id.ll_pay_weixin) {
            
            PayLogger.logEvent(getApplicationContext(), "u_pay_wechat", "微信支付");
            payHandler(isHaveMoney, 3);
            
        } else if (v.getId() == R.id.tv5) {
            jump2QQService();
        }
    }

    private void jump2QQService() {
        // QQ chat link built from the QQ number in params; it can only be reached when initView
        // has shown the entry.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin="
                + params.getQQ();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // When no app handles the link, a toast replaces the launch; any exception from
            // parsing or starting shows the service-error toast instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this,
                        "QQ未安装", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(
                    this,
                    "QQ客服出错请使用电话客服",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {

        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        findViewById(R.id.ll_pay_ali).setOnClickListener(this);
        findViewById(R.id.ll_pay_weixin).setOnClickListener(this);
        TextView tv_detail = findViewById(R.id.pay_detail);
        TextView tv_qq = findViewById(R.id.tv5);
        // The QQ entry is visible and clickable only when switch2 is on; otherwise it is GONE and
        // gets no listener.
        if (params.isSwitch2On()) {
            tv_qq.setVisibility(View.VISIBLE);
            tv_qq.setOnClickListener(this);
        } else {
            tv_qq.setVisibility(View.GONE);
        }

        // The order detail is rendered as HTML markup.
        tv_detail.setText(Html.fromHtml(params.getOrder_detail()));
    }

    public void cancelPay() {
        if (getOnPayCallback() != null) {
            // Cancellation is reported as a null status, a null check type, an amount of 0 and no
            // extra data.
            getOnPayCallback().onPayResult(PayStatusType.PayStatusEnum.PSE_NULL,
                    CheckType.CheckTypeEnum.CTE_NULL, 0, null);
        }
        PayStateManager.getInstance().clear();
    }

    /**
     * 启动阿里支付功能
     */
    private void aliPay() {

        params.setPayType(4);
        // Stored in the field so that later lifecycle callbacks reach this handler.
        mDirectPayHandler = new AlipayPayHandler(PayCoreActivity.this);
        mDirectPayHandler.pay2(params);
    }

    /**
     * 微信支付
     */
    private void wechatPay() {

        params.setPayType(3);
        int weChatPayType = params.getWeChatPayType();
        // The handler class follows the WeChat pay type in params; any value outside the four
        // known types falls back to the app handler.
        if (weChatPayType == DeviceInfo.TYPE_H5) {
            mDirectPayHandler = new WeChatH5PayHandler(PayCoreActivity.this);
        } else if (weChatPayType == DeviceInfo.TYPE_WEB) {
            mDirectPayHandler = new WeChatPayHandler(PayCoreActivity.this);
        } else if (weChatPayType == DeviceInfo.TYPE_APP) {
            mDirectPayHandler = new WeChatAppPayHandler(PayCoreActivity.this);
        } else if (weChatPayType == DeviceInfo.TYPE_NATIVE) {
            mDirectPayHandler = new WeChatNativePayHandler(PayCoreActivity.this);
        } else {// 未知类型使用默认的处理方式
            mDirectPayHandler = new WeChatAppPayHandler(PayCoreActivity.this);
        }
        mDirectPayHandler.pay2(params);
    }

    /**
     * 根据支付方式，进行调用支付方式接口
     *
     * @param payway 支付方式
     */
    private void payHandler(boolean gold, int payway) {
        // Only codes 3 and 4 act. With gold false, e.g. an order whose payMoney and total fee are
        // both 0, a click only records its event.
        switch (payway) {
            case 3:
                if (gold) {
                    /* 微信支付 */
                    wechatPay();
                }
                break;
            case 4:
                if (gold) {
                    /* 阿里支付 */
                    aliPay();
                }
                break;
        }
    }
}
