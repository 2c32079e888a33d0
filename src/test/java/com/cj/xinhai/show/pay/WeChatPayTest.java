/*
 * Robolectric tests that drive the pay screen's WeChat option through each pay type against a
 * local PayServer and the stubbed OrderQuery, then compare what the installed PayCheckCallback
 * writes into heard.results. A test opens the screen with params, clicks the WeChat row and
 * follows the started activity: either the H5 page activity or an ACTION_VIEW pay URL that carries
 * the order id. It then brings the pay screen back to the front, which is when the tests expect
 * the order to be checked. OrderQuery's status and the PayStateManager singleton are static state
 * shared across tests, so tearDown resets both.
 */
package com.cj.xinhai.show.pay;

import static com.cj.xinhai.show.pay.PayTestSupport.open;
import static com.cj.xinhai.show.pay.PayTestSupport.params;
import static com.cj.xinhai.show.pay.PayTestSupport.server;
import static com.cj.xinhai.show.pay.PayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.activity.WeChatH5LoadActivity;
import com.cj.xinhai.show.pay.check.PayCheckCallback;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.CheckType;
import com.cj.xinhai.show.pay.type.PayStatusType;
import com.cj.xinhai.show.pay.util.DeviceInfo;
import com.cj.xinhai.show.pay.util.PayStateManager;
import com.zwxpay.android.h5_library.pay.OrderQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class WeChatPayTest {

    /**
     * Each checked result lands here as one string, "status paid count orderId", and tests compare
     * the whole list.
     */
    private final PayTestSupport.Heard heard = new PayTestSupport.Heard();
    private PayServer server;
    private ActivityController<PayCoreActivity> payScreen;

    @Before
    public void setUp() throws Exception {
        // The order server whose kept forms the tests read and whose orders they mark paid.
        server = server();
        // The callback is static on PayCoreActivity; the 2 comes back as the third field of every
        // expected string, as in "PSE_SUCCESSED true 2 <id>".
        PayCoreActivity.setOnPayCallback(new PayCheckCallback(heard, 2));
    }

    @After
    public void tearDown() {
        // The status is static, so a test that set SUCCESS would leak into the next test without
        // this reset.
        OrderQuery.setStatus(OrderQuery.NOTPAY);
        // The singleton outlives each test, so its state is cleared here.
        PayStateManager.getInstance().clear();
    }

    /**
     * For the H5 type the returned intent is the one for the H5 page; openWebPay ignores it and
     * polls instead.
     */
    private Intent payByWeChat(PayParams params) {
        payScreen = open(params);
        payScreen.get().findViewById(R.id.ll_pay_weixin).performClick();
        return shadowOf(payScreen.get()).getNextStartedActivity();
    }

    /** Clicks the WeChat row, waits for the pay page the handler opens, and returns its order id. */
    private String openWebPay(int weChatPayType) throws Exception {
        payByWeChat(params(10, 10, weChatPayType));
        // One-element array so the lambda can hand the found intent back out.
        Intent[] opened = new Intent[1];
        // The pay URL is opened only after the order request returns, so the test polls for it.
        waitFor(() -> (opened[0] = shadowOf(payScreen.get()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        Uri url = opened[0].getData();
        assertEquals("android", url.getQueryParameter("type"));
        // The server's order id, used to read or pay the order.
        return url.getQueryParameter("out_trade_no");
    }

    /** Brings the pay screen back to the front and waits for the checked result. */
    private void returnToPayScreen() throws Exception {
        // Pausing and resuming stands in for the user coming back from the pay page; the tests
        // expect the check to start here.
        payScreen.pause().resume();
        // The check answers asynchronously, so the test waits for the first result.
        waitFor(() -> !heard.results.isEmpty());
    }

    private WeChatH5LoadActivity openH5Page(Intent intent) {
        assertEquals(WeChatH5LoadActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the page has already posted its order form.
        return Robolectric.buildActivity(WeChatH5LoadActivity.class, intent).setup().get();
    }

    private static WebView webView(WeChatH5LoadActivity page) {
        // The WebView is expected as the first child of the container.
        return (WebView) ((FrameLayout) page.findViewById(R.id.webview_container)).getChildAt(0);
    }

    @Test
    public void h5PayReportsThePageOrderChecked() throws Exception {
        WeChatH5LoadActivity page = openH5Page(payByWeChat(params(10, 10, DeviceInfo.TYPE_H5)));
        WebView webView = webView(page);
        ShadowPostingWebView shadow = Shadow.extract(webView);
        // The shadow kept the URL and body the page posted, since WebView itself sent nothing.
        assertEquals(WeChatH5LoadActivity.WECHAT_H5_URL, shadow.postedUrl);

        // The test posts the recorded form itself; the server's H5 order page is titled
        // "oid[<order id>]".
        Matcher title = Pattern.compile("<title>(.*)</title>")
                .matcher(post(shadow.postedUrl, shadow.postedData));
        assertTrue(title.find());
        // Handing the title to the chrome client mimics a loaded page, so the page can learn the
        // order id.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
        // "oid[1700000000001]" becomes "1700000000001".
        String oid = title.group(1).replaceAll("oid\\[(.*)]", "$1");
        assertEquals("1", server.order(oid).get("from"));
        // The server's order check now answers paid=1 for this id.
        server.markPaid(oid);
        page.findViewById(R.id.btn_back).performClick();
        returnToPayScreen();

        assertEquals(List.of("PSE_SUCCESSED true 2 " + oid), heard.results);

        // The next pay's page gives no order id: the paid order before it must not be reported again.
        heard.results.clear();
        // A new callback for the second pay, with heard.results already emptied.
        PayCoreActivity.setOnPayCallback(new PayCheckCallback(heard, 2));
        // No title is delivered this time, so the page has no order id to report.
        openH5Page(payByWeChat(params(10, 10, DeviceInfo.TYPE_H5))).findViewById(R.id.btn_back).performClick();
        returnToPayScreen();

        assertEquals(List.of("PSE_SUCCESSED false 2 null"), heard.results);
    }

    @Test
    public void h5CallbackPageTellsTheListenerAndClosesThePay() {
        // Result "20" is expected as paid (true) and "30" as unpaid (false).
        for (String result : new String[]{"20", "30"}) {
            heard.results.clear();
            PayCoreActivity.setOnPayCallback(new PayCheckCallback(heard, 2));
            WeChatH5LoadActivity page = openH5Page(payByWeChat(params(10, 10, DeviceInfo.TYPE_H5)));
            WebView webView = webView(page);

            // Loading the callback URL is how the pay page reports its outcome.
            shadowOf(webView).getWebViewClient().onPageFinished(webView,
                    WeChatH5LoadActivity.FLAG_CALLBACK + "?pay_result=" + result);

            assertEquals(List.of("PSE_SUCCESSED " + result.equals("20") + " 2 null"), heard.results);
            assertTrue(page.isFinishing() && payScreen.get().isFinishing());
        }
        // The last pass, with result "30", leaves the failure toast as the latest one.
        assertEquals("微信支付失败, 请检查网络!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPayIsCheckedWithTheServerOnReturn() throws Exception {
        String orderId = openWebPay(DeviceInfo.TYPE_WEB);
        // The kept form carries the fee as the test expects it for params(10, 10, ...).
        assertEquals("1000.0", server.order(orderId).get("total_fee"));
        // Both the query and the server say paid here, so the result is paid.
        OrderQuery.setStatus("SUCCESS");
        server.markPaid(orderId);

        returnToPayScreen();

        assertEquals(List.of("PSE_SUCCESSED true 2 " + orderId), heard.results);
    }

    @Test
    public void nativePayUnpaidOnTheServerIsNotPaid() throws Exception {
        String orderId = openWebPay(DeviceInfo.TYPE_NATIVE);
        assertEquals("NATIVE", server.order(orderId).get("trade_type"));
        // The query says SUCCESS but the server order stays unpaid; the expected false shows that
        // the server's answer decides.
        OrderQuery.setStatus("SUCCESS");

        returnToPayScreen();

        assertEquals(List.of("PSE_SUCCESSED false 2 " + orderId), heard.results);
    }

    @Test
    public void appPayNotPaidFailsAndEndsThePay() throws Exception {
        String orderId = openWebPay(DeviceInfo.TYPE_APP);
        assertEquals("APP", server.order(orderId).get("trade_type"));

        // OrderQuery is back at NOTPAY, and no wait is needed: the result is expected right after
        // resume.
        payScreen.pause().resume();

        assertEquals(List.of("PSE_FAILED false 2 " + orderId), heard.results);
        assertTrue(payScreen.get().isFinishing());
    }

    @Test
    public void refusedUnifiedOrderFails() throws Exception {
        // A fee of 0 fails the server's positive-number check, so the unified order answers code
        // 400 with that text.
        payByWeChat(params(0, 10, DeviceInfo.TYPE_WEB));
        waitFor(() -> !heard.results.isEmpty());

        assertEquals(List.of("PSE_FAILED false 2 null"), heard.results);
        assertEquals("total_fee must be a positive number", ShadowToast.getTextOfLatestToast());
        assertTrue(payScreen.get().isFinishing());
    }

    @Test
    public void checkCallbackPassesOtherResultsOnUnpaid() {
        // Called directly, with no screen. The expected string carries the constructor's 5 rather
        // than the 4 passed here.
        new PayCheckCallback(heard, 5).onPayResult(PayStatusType.PayStatusEnum.PSE_CANCLE,
                CheckType.CheckTypeEnum.CTE_HTTP, 4, "1");

        assertEquals(List.of("PSE_CANCLE false 5 1"), heard.results);
    }

    /**
     * A plain POST of the recorded bytes that returns the body as UTF-8; an error status makes
     * getInputStream throw and fail the test.
     */
    private static String post(String url, byte[] data) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(data);
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
