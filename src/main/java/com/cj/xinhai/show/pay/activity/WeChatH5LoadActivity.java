/*
 * Loads the WeChat H5 payment page by POSTing the Intent's post_data to a server page in a
 * WebView, then follows the navigation to finish the payment. Page titles of the form oid[...]
 * pass the order id to WeChatH5PayHandler, and non-http links are opened in an external app. Each
 * finished page is checked against the callback URL, whose pay_result query decides success. On a
 * callback page the result listener taken from PayCoreActivity's static callback is notified, and
 * then that callback and PayStateManager are cleared.
 */
package com.cj.xinhai.show.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cj.lib.app.config.ApiConfig;
import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.util.DebugLogger;
import com.cj.xinhai.show.pay.util.PayLogger;
import com.cj.xinhai.show.pay.util.PayStateManager;
import com.cj.xinhai.show.pay.util.PayStatistics;
import com.cj.xinhai.show.pay.check.PayCheckCallback;
import com.cj.xinhai.show.pay.handler.WeChatH5PayHandler;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.PayStatusType;

import java.io.UnsupportedEncodingException;

/**
 * h5版微信请求执行界面
 */
public class WeChatH5LoadActivity extends Activity implements
        View.OnClickListener {

    /**
     * Intent extra key for the body that is POSTed to WECHAT_H5_URL.
     */
    public static final String POST_DATA = "post_data";
    public static final String WECHAT_H5_URL = ApiConfig.getInstance()
            .getUrl("/app/pay/weixinmiao/user_pay.php");
    public static final String FLAG_CALLBACK = WECHAT_H5_URL.replace("https://",
            "").replace("user_pay", "callback");
    /**
     * Written as key=value; isSuccessResult splits it at the first '=' to get the query name and
     * the expected value.
     */
    public static final String FLAG_SUCCESS = "pay_result=20";

    private WebView webview;
    private PayParams mPayParams;
    private ProgressBar webProgress;
    /**
     * Set once a non-http link has been handled outside the WebView.
     */
    private boolean loadedWeChat;
    private FrameLayout mContainer;
    private View mHeader;
    private String mOid;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_wechath5load);

        PayStateManager.getInstance().register(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mHeader = findViewById(R.id.wechat_h5_header);
        mContainer = findViewById(R.id.webview_container);
        webProgress = findViewById(R.id.web_progress);
        // Built on the application context rather than the activity and inserted at index 0, so it
        // sits beneath the container's other children.
        webview = new WebView(getApplicationContext());
        mContainer.addView(webview, 0);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("***", "title __页面标题__" + title);
                // For a title such as "oid[12345]", the substring runs from index 4 to length-1,
                // giving "12345" and dropping whatever the last character is.
                if (title.startsWith("oid[")) {
                    String oid = title.substring("oid[".length(), title.length()-1);
                    WeChatH5PayHandler.setCallbackData(oid);
                }
            }
        }); //接收页面标题
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLogger.debug("shouldOverrideUrlLoading() ;url=" + url);
                // http and https pages stay in the WebView (false); any other scheme is handed to
                // an external app with ACTION_VIEW and request code 0x11.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no app can take the link, the activity shows a toast and finishes. In both
                // branches loadedWeChat is set and true is returned, so the WebView never loads
                // that URL itself.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    PayStatistics.record("weChat", mPayParams.getConsumeType(), mPayParams.getTotoalFee(),"微信支付");
                    startActivityForResult(intent, 0x11);
                } else {
                    Toast.makeText(WeChatH5LoadActivity.this, "您还没有安装微信哦~",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                loadedWeChat = true;
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLogger.debug("onPageStarted():url = " + url + ";");
                webProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugLogger.debug("onPageFinished():url = " + url + ";");
                webProgress.setVisibility(View.GONE);
                // Every finished page is checked, but only callback URLs trigger result handling.
                handleWeChatH5PayResult(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                DebugLogger.error("onReceivedError()");
                DebugLogger.error("onReceivedError():failingUrl = " + failingUrl
                        + " 、description = " + description + "; 、errorCode = "
                        + errorCode + ";");
                // Load errors are only logged and nothing is shown to the user; a failing URL that
                // starts with "tel" is not logged as a network failure.
                if ("找不到该网址".equals(description)) {
                    DebugLogger.debug("亲，找不到该网址");
                } else if (!failingUrl.substring(0, 3).equals("tel")) {
                    DebugLogger.debug("亲，您的网络不给力！");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("***", "onReceivedSslError(): " + error);
                // Cancelling stops the load on any SSL error instead of proceeding.
                handler.cancel();
            }
        });
        Intent intent = getIntent();
        // A missing post_data extra makes getBytes throw IllegalArgumentException inside onCreate.
        if (intent != null) {
            mPayParams = (PayParams) intent.getSerializableExtra(PayCoreActivity.PAY_PARAMS);
            String postData = intent.getStringExtra(POST_DATA);
            DebugLogger.debug("h5微信支付发起页面请求url - " + WECHAT_H5_URL);
            DebugLogger.debug("h5微信支付发起页面请求 postData - " + postData);
            // "base64" is passed as a charset name; where String.getBytes does not support it,
            // getBytes falls back to the platform default charset.
            webview.postUrl(WECHAT_H5_URL, getBytes(postData, "base64"));
        }
    }

    /**
     * Converts the specified string to a byte array. If the charset is not supported the
     * default system charset is used.
     *
     * @param data    the string to be encoded
     * @param charset the desired character encoding
     * @return The resulting byte array.
     */
    public static byte[] getBytes(String data, String charset) {
        // Null data, or a null or empty charset, is rejected with IllegalArgumentException; only
        // an unsupported charset name takes the fallback path.
        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        if (charset == null || charset.length() == 0) {
            throw new IllegalArgumentException("charset may not be null or empty");
        }
        byte[] bytes;
        try {
            bytes = data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = data.getBytes();
        }
        return bytes;
    }

    private static boolean isCallbackUrl(String url) {
        return url.startsWith("https://" + FLAG_CALLBACK)
                || url.startsWith("http://" + FLAG_CALLBACK)
                || url.startsWith(FLAG_CALLBACK);
    }

    private static boolean isSuccessResult(String url) {
        // The split at "=" with limit 2 gives ["pay_result", "20"], so
        // ".../callback.php?pay_result=20" is a success. A missing parameter yields null, which
        // compares false, and any parse exception also gives false.
        String[] flag = FLAG_SUCCESS.split("=", 2);
        try {
            return flag[1].equals(Uri.parse(url).getQueryParameter(flag[0]));
        } catch (Exception e) {
            return false;
        }
    }

    private void handleWeChatH5PayResult(String url) {
        // The header view is shown again once the callback page is reached.
        if (!TextUtils.isEmpty(url) && isCallbackUrl(url)) {
            mHeader.setVisibility(View.VISIBLE);
            // The static callback must be a PayCheckCallback or this cast throws; when it is null,
            // no listener is notified and the result is only logged.
            PayCheckCallback payOnCallback = (PayCheckCallback) PayCoreActivity.getOnPayCallback();
            PayResultListener resultListener = payOnCallback != null ? payOnCallback.getResultListener() : null;
            if (isSuccessResult(url)) {
                PayStatistics.record();
                PayLogger.logEvent(this, "u_pay_wechat", mPayParams, "微信支付成功");
                if (resultListener != null) {
                    // Both branches pass PSE_SUCCESSED; the boolean argument carries whether the
                    // payment succeeded.
                    resultListener.onResult(PayStatusType.PayStatusEnum.PSE_SUCCESSED, true, mPayParams.getConsumeType(), null);
                }
            } else {
                DebugLogger.error("onPageFinished(): CALLBACK FAILED, url" + url);
                Toast.makeText(this, "微信支付失败, 请检查网络!", Toast.LENGTH_SHORT).show();
                PayLogger.logEvent(this, "u_pay_wechat", mPayParams, "微信支付失败");
                if (resultListener != null) {
                    resultListener.onResult(PayStatusType.PayStatusEnum.PSE_SUCCESSED, false, mPayParams.getConsumeType(), null);
                }
            }
            // Cleared after either outcome, so later code no longer reaches this payment's
            // callback.
            PayCoreActivity.setOnPayCallback(null);
            PayStateManager.getInstance().clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before destroy is called.
        if (null != webview) {
            webview.removeAllViews();
            mContainer.removeAllViews();
            webview.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every exit, whether from the back button, missing WeChat, or any
        // other finish.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
