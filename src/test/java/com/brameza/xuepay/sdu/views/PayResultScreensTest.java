/*
 * Opens the two result screens directly with the ampersand-separated result string the pay code
 * screen passes on, and checks which field lands in which view. For payment, the shown values come
 * from the string alone. For door opening, the name and number come from the logged-in account and
 * only the time comes from the string.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pages ScanQrcodePayActivity opens with the payment socket's result string. */
@RunWith(RobolectricTestRunner.class)
public class PayResultScreensTest {

    @Test
    public void payResultShowsTheFieldsOfTheResultString() {
        // Split on "&", field 1 is the amount 150, shown as "￥ 1.5"; field 5 is the shop number, 7
        // the serial, 8 the shop name whose trailing space is not shown, 9 the payment method and
        // 10 the time.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPayResultActivity.class)
                .putExtra("PayResult", "O1&150&0&1&T1&SH001&100001&SN9&食堂一窗口 &校园卡&2024-01-01 12:00:00")
                .putExtra("payType", "HOME");
        Activity activity = Robolectric.buildActivity(ScanPayResultActivity.class, intent).setup().get();
        assertEquals("￥ 1.5", text(activity, R.id.tv_payMoney));
        assertEquals("校园卡", text(activity, R.id.tv_payType));
        assertEquals("2024-01-01 12:00:00", text(activity, R.id.tv_payTime));
        assertEquals("SH001", text(activity, R.id.tv_shopNo));
        assertEquals("食堂一窗口", text(activity, R.id.tv_shopName));
        assertEquals("SN9", text(activity, R.id.tv_payNo));
        // Close only finishes the screen; no other screen is started.
        activity.findViewById(R.id.bt_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doorOpenShowsTheUserAndTheTimeOfTheResultString() throws Exception {
        JSONObject user = new JSONObject().put("user_sno", "20230001").put("user_name", "张三").put("sourcetype", "t1");
        // The door screen greets the account held by AccountManager, so a login URL carrying the
        // user JSON is handled first.
        AccountManager.getInstance().handleLoginUrl("http://localhost/brameza2m?json=" + URLEncoder.encode(user.toString(), "UTF-8"));
        // Only the last field, the time, is taken from this string; the name and number on screen
        // come from the login above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenDoorSucActivity.class)
                .putExtra("timestamp", "brameza_0&0&0&0&T2&D01&100001&SN1&东门&DOOR&2024-03-01 08:30:00");
        Activity activity = Robolectric.buildActivity(OpenDoorSucActivity.class, intent).setup().get();
        assertEquals("张三你好，认证成功", text(activity, R.id.tv_name));
        assertEquals("20230001", text(activity, R.id.tv_sno));
        assertEquals("2024-03-01 08:30:00", text(activity, R.id.tv_time));
    }

    /**
     * Reads a view's text as a plain String so it compares with assertEquals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
