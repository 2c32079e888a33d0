/*
 * Shared helpers for the Robolectric pay tests. They provide a PayServer started lazily and kept
 * for the whole run, and a PayParams with fixed values that the tests assert against. There is
 * also an opener that launches PayCoreActivity through its full setup, and a main-looper wait that
 * lets background HTTP replies reach their callbacks.
 */
package com.cj.xinhai.show.pay;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.type.PayStatusType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import payserver.PayServer;

/** What the tests and the example share: the pay server stand-in, the pay screen, and waiting. */
public class PayTestSupport {

    private static PayServer server;

    /** One pay server for the whole run, since WeChatH5LoadActivity reads its address once. */
    public static synchronized PayServer server() throws IOException {
        if (server == null) {
            server = PayServer.start();
        }
        return server;
    }

    /**
     * The fixed values (uid 42, session-1, consume type 2, goods 7 and title VIP) are what
     * AlipayPayTest expects in the posted form.
     */
    public static PayParams params(double fee, int payMoney, int weChatPayType) {
        PayParams params = new PayParams();
        params.setUid(42);
        params.setSession_id("session-1");
        params.setTotoalFee(fee);
        params.setPayMoney(payMoney);
        params.setConsumeType(2);
        params.setGoods(7);
        params.setOrder_titile("VIP");
        // Contains HTML, so the detail test can check that tags are rendered rather than shown.
        params.setOrder_detail("<b>VIP</b> 30 days");
        params.setQQ("10001");
        params.setSwitch2On(true);
        params.setWeChatPayType(weChatPayType);
        return params;
    }

    public static ActivityController<PayCoreActivity> open(PayParams params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayCoreActivity.class)
                .putExtra(PayCoreActivity.PAY_PARAMS, params);
        // setup runs create, start and resume, so the screen is ready for clicks when returned.
        return Robolectric.buildActivity(PayCoreActivity.class, intent).setup();
    }

    /** Runs the main looper until done, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", waitFor(done, 10000));
    }

    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before the deadline, so one already true returns at once, even
        // with millis 0.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // PayApiClient posts replies to the main looper, which is drained on each turn here.
            // The sleep gives the request thread time to finish.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return true;
    }

    /** A PayResultListener that keeps what it hears, one line a result. */
    public static class Heard implements PayResultListener {
        public final List<String> results = new ArrayList<>();

        @Override
        public void onResult(PayStatusType.PayStatusEnum status, boolean isPaid,
                             int consumeType, String data) {
            // One line per result: status PSE_SUCCESSED, paid, consume type 1 and data abc give
            // "PSE_SUCCESSED true 1 abc".
            results.add(status + " " + isPaid + " " + consumeType + " " + data);
        }
    }
}
