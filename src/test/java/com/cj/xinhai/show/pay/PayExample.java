/*
 * Nothing is asserted: the run only prints, so it shows the end-to-end path rather than checking
 * it. The result passes through PayCheckCallback, so a success is confirmed against the local
 * PayServer before Heard records it.
 */
package com.cj.xinhai.show.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.check.PayCheckCallback;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The calling app's part, with Robolectric as the host: opens the pay screen with PayParams from -D
 * properties, clicks the chosen pay row, brings the pay screen back once, and prints what it heard.
 * Left out of the default test run: mvn test -Dtest=PayExample -Dpay.way=ali|weixin ...
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void pay() throws Exception {
        PayTestSupport.server();
        // One consume type feeds both the callback and the params, so Heard reports the same value
        // the order was made with.
        int consumeType = Integer.getInteger("pay.consume_type", 1);
        PayTestSupport.Heard heard = new PayTestSupport.Heard();
        PayCoreActivity.setOnPayCallback(new PayCheckCallback(heard, consumeType));

        PayParams params = new PayParams();
        params.setUid(Long.getLong("pay.uid", 1));
        params.setTotoalFee(Double.parseDouble(System.getProperty("pay.fee", "6")));
        // payMoney is the fee truncated to whole units, so a pay.fee of 6.9 gives 6.
        params.setPayMoney((int) params.getTotoalFee());
        params.setConsumeType(consumeType);
        params.setOrder_titile(System.getProperty("pay.title", "VIP"));
        params.setOrder_detail(System.getProperty("pay.detail", "<b>VIP</b>"));
        // Maps h5, web, app and native to indices 0 to 3. Any other name gives -1, which becomes
        // WeChat pay type 0 below.
        int way = Arrays.asList("h5", "web", "app", "native")
                .indexOf(System.getProperty("pay.wechat_type", "h5"));
        int[] types = {DeviceInfo.TYPE_H5, DeviceInfo.TYPE_WEB, DeviceInfo.TYPE_APP, DeviceInfo.TYPE_NATIVE};
        params.setWeChatPayType(way < 0 ? 0 : types[way]);
        ActivityController<PayCoreActivity> payScreen = PayTestSupport.open(params);
        PayCoreActivity activity = payScreen.get();
        System.out.println("pay screen shows: "
                + ((TextView) activity.findViewById(R.id.pay_detail)).getText());

        boolean ali = "ali".equals(System.getProperty("pay.way", "ali"));
        activity.findViewById(ali ? R.id.ll_pay_ali : R.id.ll_pay_weixin).performClick();
        // Stops at the first sign of progress, either a heard result or a started screen, or after
        // five seconds.
        PayTestSupport.waitFor(() -> !heard.results.isEmpty()
                || shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent opened = shadowOf(activity).peekNextStartedActivity();
        if (opened != null) {
            System.out.println("pay screen opened: " + opened);
        }
        if (heard.results.isEmpty()) {
            // Drives onPause then onResume, as when the user comes back from an opened screen. The
            // wait then gives a result five more seconds.
            payScreen.pause().resume();
            PayTestSupport.waitFor(() -> !heard.results.isEmpty(), 5000);
        }
        System.out.println(heard.results.isEmpty() ? "listener heard nothing"
                : "listener heard: " + heard.results);
    }
}
