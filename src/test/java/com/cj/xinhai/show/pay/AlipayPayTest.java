/*
 * Robolectric tests of the Alipay row on the pay screen, backed by the shared local PayServer and
 * the test PayTask whose result status each test sets. Every callback is recorded in got as two
 * strings: the status, check type and pay type joined with spaces, then the data string. For a
 * created order, that data is the id server.order uses to return the posted form.
 */
package com.cj.xinhai.show.pay;

import static com.cj.xinhai.show.pay.PayTestSupport.open;
import static com.cj.xinhai.show.pay.PayTestSupport.params;
import static com.cj.xinhai.show.pay.PayTestSupport.server;
import static com.cj.xinhai.show.pay.PayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.handler.AlipayResult;
import com.cj.xinhai.show.pay.util.DeviceInfo;
import com.cj.xinhai.show.pay.util.PayStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest {

    private final List<String[]> got = new ArrayList<>();
    private PayServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        PayCoreActivity.setOnPayCallback((status, check, type, data) ->
                got.add(new String[]{status + " " + check + " " + type, data}));
    }

    @After
    public void tearDown() {
        // Restores the default unpaid answer and finishes every registered screen, since both are
        // static and would otherwise leak into the next test.
        PayTask.setResultStatus(PayTask.UNPAID);
        PayStateManager.getInstance().clear();
    }

    private PayCoreActivity payByAlipay(double fee, int payMoney) throws Exception {
        // H5 is only the WeChat setting here; the click on ll_pay_ali is what selects the Alipay
        // path.
        PayCoreActivity activity = open(params(fee, payMoney, DeviceInfo.TYPE_H5)).get();
        activity.findViewById(R.id.ll_pay_ali).performClick();
        // The callback arrives after a server round trip, so the main looper is run until the
        // first entry lands.
        waitFor(() -> !got.isEmpty());
        return activity;
    }

    @Test
    public void alipayPostsTheOrderAndReportsTheUnpaidAnswer() throws Exception {
        PayCoreActivity activity = payByAlipay(10.5, 10);

        // With PayTask left unpaid, the result is PSE_CANCLE, still marked for HTTP checking, with
        // pay type 4.
        assertEquals("PSE_CANCLE CTE_HTTP 4", got.get(0)[0]);
        Map<String, String> form = server.order(got.get(0)[1]);
        assertEquals("42", form.get("uid"));
        assertEquals("session-1", form.get("session_id"));
        assertEquals("4", form.get("type"));
        assertEquals("10.5", form.get("total_fee"));
        assertEquals("2", form.get("consume_type"));
        assertEquals("7", form.get("goods"));
        assertEquals("VIP", form.get("subject"));
        assertTrue(form.containsKey("network_state"));
        // After reporting, the screen clears its static callback and finishes itself.
        assertNull(PayCoreActivity.getOnPayCallback());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidAnswerSucceedsAndSavesTheLastPayInfo() throws Exception {
        // 9000 is the status this test treats as paid.
        PayTask.setResultStatus(9000);
        PayCoreActivity activity = payByAlipay(60, 60);

        assertEquals("PSE_SUCCESSED CTE_HTTP 4", got.get(0)[0]);
        // A paid 60 is stored under payMoney in PAY_LAST_FILE_NAME.
        assertEquals(60, activity.getSharedPreferences(PayCoreActivity.PAY_LAST_FILE_NAME,
                Context.MODE_PRIVATE).getInt("payMoney", 0));
    }

    @Test
    public void refusedOrderFails() throws Exception {
        // A zero fee with payMoney 10 still posts, but the report is PSE_FAILED with null data.
        payByAlipay(0, 10);

        assertEquals("PSE_FAILED CTE_HTTP 4", got.get(0)[0]);
        assertNull(got.get(0)[1]);
    }

    @Test
    public void noMoneyDoesNothing() throws Exception {
        PayCoreActivity activity = open(params(0, 0, DeviceInfo.TYPE_H5)).get();
        activity.findViewById(R.id.ll_pay_ali).performClick();
        // Runs any posted work first, so the missing dialog and callback are real absences, not
        // pending ones.
        ShadowLooper.idleMainLooper();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(got.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alipayResultReadsTheStatus() {
        AlipayResult.resultString = "resultStatus={9000};memo={};result={ok}";
        assertEquals(9000, AlipayResult.getResultStatus());
        // No "resultStatus={digits}" appears in this text, so UNKNOWN_STATUS comes back.
        AlipayResult.resultString = "memo={resultStatus};result={}";
        int code = AlipayResult.getResultStatus();
        assertTrue(code != 9000 && code != 6001);
    }
}
