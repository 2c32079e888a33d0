/*
 * Robolectric tests of the pay screen itself: what it shows from PayParams, how it handles a
 * missing intent extra, the QQ link, the back button, and how saveLastPayInfo keeps its stored
 * values. Each test opens its own screen, and tearDown finishes all registered screens so none
 * carries over.
 */
package com.cj.xinhai.show.pay;

import static com.cj.xinhai.show.pay.PayTestSupport.open;
import static com.cj.xinhai.show.pay.PayTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.util.DeviceInfo;
import com.cj.xinhai.show.pay.util.PayStateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayCoreActivityTest {

    @After
    public void tearDown() {
        PayStateManager.getInstance().clear();
    }

    @Test
    public void opensWithDetailAndQqRow() {
        PayCoreActivity activity = open(params(30, 30, DeviceInfo.TYPE_H5)).get();

        assertFalse(activity.isFinishing());
        // The detail "<b>VIP</b> 30 days" is rendered as styled text, so the plain string has no
        // tags.
        assertEquals("VIP 30 days",
                ((TextView) activity.findViewById(R.id.pay_detail)).getText().toString());
        View qq = activity.findViewById(R.id.tv5);
        assertEquals(View.VISIBLE, qq.getVisibility());
        assertTrue(qq.hasOnClickListeners());
        // Opening the screen leaves DeviceInfo.versionCode at "1".
        assertEquals("1", DeviceInfo.versionCode);
    }

    @Test
    public void qqRowIsGoneWhenSwitch2IsOff() {
        PayParams params = params(30, 30, DeviceInfo.TYPE_H5);
        params.setSwitch2On(false);

        // With switch2On false the row is GONE, taking no space, not merely invisible.
        assertEquals(View.GONE, open(params).get().findViewById(R.id.tv5).getVisibility());
    }

    @Test
    public void noExtrasFinishesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayCoreActivity.class);

        // Without PAY_PARAMS the screen finishes during setup instead of showing anything.
        assertTrue(Robolectric.buildActivity(PayCoreActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void qqLinkWithNothingToOpenItToasts() {
        PayCoreActivity activity = open(params(30, 30, DeviceInfo.TYPE_H5)).get();

        activity.findViewById(R.id.tv5).performClick();

        // Robolectric has no app to resolve the QQ intent, so the screen shows a toast and starts
        // nothing.
        assertEquals("QQ未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backCancelsThePayAndClosesTheScreens() {
        List<String> got = new ArrayList<>();
        PayCoreActivity.setOnPayCallback((status, check, type, data) ->
                got.add(status + " " + check + " " + type + " " + data));
        PayCoreActivity activity = open(params(30, 30, DeviceInfo.TYPE_H5)).get();

        activity.onBackPressed();

        // Back reports PSE_NULL, CTE_NULL, type 0 and null data before the screen closes.
        assertEquals(List.of("PSE_NULL CTE_NULL 0 null"), got);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastPayInfoUnder50KeepsTheSavedValues() {
        Context context = RuntimeEnvironment.getApplication();
        // The arguments are the context, pay type and pay money, as the assertions below read
        // them.
        PayCoreActivity.saveLastPayInfo(context, 3, 100);
        // A second save of 10, which is under 50, leaves the earlier 100, type 3 and isCanJump
        // true in place.
        PayCoreActivity.saveLastPayInfo(context, 4, 10);

        SharedPreferences saved = context.getSharedPreferences(
                PayCoreActivity.PAY_LAST_FILE_NAME, Context.MODE_PRIVATE);
        assertEquals(100, saved.getInt("payMoney", 0));
        assertEquals(3, saved.getInt("payType", 0));
        assertTrue(saved.getBoolean("isCanJump", false));
    }
}
