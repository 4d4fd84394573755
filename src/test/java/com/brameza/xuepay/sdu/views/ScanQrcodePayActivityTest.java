package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.model.PayResultModel;

import campus.CampusServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanQrcodePayActivityTest {

    private static CampusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void theShownCodeIsPaidAtTheTillAndTheResultComesDownTheSocket() throws Exception {
        TestSupport.await(() -> !ApiConfig.getBaseUrl().isEmpty());
        JSONObject user = new JSONObject().put("user_sno", "20230001").put("sourcetype", server.issueToken("20230001"));
        AccountManager.getInstance().handleLoginUrl("http://localhost/brameza2m?json=" + URLEncoder.encode(user.toString(), "UTF-8"));

        final ScanQrcodePayActivity screen = Robolectric.buildActivity(ScanQrcodePayActivity.class,
                new Intent().putExtra("key", "HOME")).setup().get();
        final TextView code = (TextView) screen.findViewById(R.id.tv_barcode);
        TestSupport.await(() -> code.getText().length() > 0);

        // the till takes 1.50 for the code it scans
        HttpURLConnection till = (HttpURLConnection) new URL(server.getUrl() + "/pay/till").openConnection();
        till.setDoOutput(true);
        till.getOutputStream().write(("code=" + code.getText().toString().replace(" ", "") + "&amount=150").getBytes("UTF-8"));
        assertEquals(200, till.getResponseCode());

        TestSupport.await(() -> screen.isFinishing());
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanPayResultActivity.class.getName(), result.getComponent().getClassName());
        PayResultModel paid = new PayResultModel(result.getStringExtra("PayResult"));
        assertEquals("150", paid.getPaidAmount());
        assertEquals("100001", paid.getAccountNo());
    }
}
