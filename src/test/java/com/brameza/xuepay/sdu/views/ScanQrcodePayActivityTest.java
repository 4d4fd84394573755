/*
 * Tests the pay code screen end to end. A logged-in user opens it and waits for a code, and the
 * test then posts to the server as a till or door reader would. The server pushes a result down
 * the screen's socket; the screen finishes and starts the matching result screen, passing the
 * result string. shownCode fills screen and controller for post and the tests, so it must run
 * first in each test. The last test checks that once the screen is destroyed, the server has
 * nowhere to push.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.model.PayResultModel;

import campus.CampusServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanQrcodePayActivityTest {

    /**
     * Kept from startServer so post can build reader URLs from its address.
     */
    private static CampusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    private ScanQrcodePayActivity screen;
    private ActivityController<ScanQrcodePayActivity> controller;

    /** Opens the pay code screen of a logged-in user and waits for its code. */
    private String shownCode() throws Exception {
        TestSupport.login(new JSONObject().put("user_sno", "20230001"));
        // The "key" extra carries HOME, the same value the result screens receive as payType.
        controller = Robolectric.buildActivity(ScanQrcodePayActivity.class, new Intent().putExtra("key", "HOME")).setup();
        screen = controller.get();
        final TextView code = screen.findViewById(R.id.tv_barcode);
        TestSupport.await(() -> code.getText().length() > 0);
        // The shown code is grouped with spaces; the server is given the bare digits.
        return code.getText().toString().replace(" ", "");
    }

    /** What a till or a door reader posts; the result screen it leads to. */
    private Intent post(String path, String form) throws Exception {
        HttpURLConnection reader = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        reader.setDoOutput(true);
        reader.getOutputStream().write(form.getBytes("UTF-8"));
        // A 200 only means the post was accepted; the pushed result reaches the screen
        // asynchronously, so its finishing is awaited.
        assertEquals(200, reader.getResponseCode());
        TestSupport.await(() -> screen.isFinishing());
        // getNextStartedActivity takes the intent off the queue, so each post reads only the
        // screen its result started.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theCodeOfThePickedAccountIsPaidAtTheTillAndTheResultComesDownTheSocket() throws Exception {
        final String first = shownCode();
        // the user picks the bank card in the account list
        screen.findViewById(R.id.tv_bankcard).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_account)).performItemClick(null, 1, 1);
        final TextView code = screen.findViewById(R.id.tv_barcode);
        // Picking another account makes the screen fetch a new code; waiting until it differs
        // keeps the till from paying the old account's code.
        TestSupport.await(() -> !first.equals(code.getText().toString().replace(" ", "")));
        assertEquals("银行卡 尾号2222", ((TextView) screen.findViewById(R.id.tv_bankcard)).getText().toString());

        // the till takes 1.50 for the code it scans
        Intent result = post("/pay/till", "code=" + code.getText().toString().replace(" ", "") + "&amount=150");
        assertEquals(ScanPayResultActivity.class.getName(), result.getComponent().getClassName());
        PayResultModel paid = new PayResultModel(result.getStringExtra("PayResult"));
        assertEquals("150", paid.getPaidAmount());
        // The result names the full card number, while the label shows only its last four digits,
        // 2222.
        assertEquals("6222000011112222", paid.getAccountNo());
    }

    @Test
    public void theShownCodeOpensTheDoorAndTheResultComesDownTheSocket() throws Exception {
        // The door name is URL-encoded because the body is sent as a UTF-8 form.
        Intent result = post("/door/open", "code=" + shownCode() + "&door=" + URLEncoder.encode("东门", "UTF-8"));
        assertEquals(OpenDoorSucActivity.class.getName(), result.getComponent().getClassName());
        PayResultModel opened = new PayResultModel(result.getStringExtra("timestamp"));
        assertEquals("东门", opened.getBusinessName());
        // With no account picked, the result carries account 100001, the same number the door
        // screen test reads.
        assertEquals("100001", opened.getAccountNo());
    }

    @Test
    public void aCodeLeftOnTheScreenIsNoLongerAnsweredOnceTheUserLeavesIt() throws Exception {
        String code = shownCode();
        screen.findViewById(R.id.tvBack).performClick();
        // Back only asks the screen to finish; driving the controller through destroy is what
        // closes its socket.
        controller.pause().stop().destroy();
        // The close travels to the server asynchronously, so the post waits a second to reach it
        // afterwards.
        Thread.sleep(1000);  // the socket's close reaches the server
        HttpURLConnection reader = (HttpURLConnection) new URL(server.getUrl() + "/door/open").openConnection();
        reader.setDoOutput(true);
        reader.getOutputStream().write(("code=" + code).getBytes("UTF-8"));
        // data.pushed false means the server found no open socket for this code and sent nothing.
        assertFalse(new JSONObject(TestSupport.read(reader)).getJSONObject("data").getBoolean("pushed"));
    }
}
