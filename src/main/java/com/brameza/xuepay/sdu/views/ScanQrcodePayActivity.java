/*
 * Shows a rotating payment QR code and barcode for the chosen account, and waits on a WebSocket
 * for the payment result. On start it loads codes in one of three ways: offline it uses cached
 * codes, for the COUPON type it loads them directly, and otherwise it loads the account, then its
 * pay list and codes. All screen updates go through a Handler whose message 0 shows the next code
 * from barcodeList and schedules itself again a minute later. Each displayed code is also sent
 * over the WebSocket, and a text message coming back opens a success or result screen and ends the
 * activity. Pull-to-refresh and switching accounts both reload codes through loadBarcodes, and
 * errors end in a toast and finish().
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.component.LoadingDialog;
import com.brameza.xuepay.sdu.component.PayAccountItem;
import com.brameza.xuepay.sdu.component.SelectAccountDialog;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.PayCodeManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.model.PayListModel;
import com.brameza.xuepay.sdu.utils.BarcodeUtils;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.LogUtils;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.RefreshableView;
import com.brameza.xuepay.sdu.utils.StringUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.utils.WindowUtils;
import com.umeng.analytics.MobclickAgent;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrcodePayActivity extends BaseActivity implements RefreshableView.RefreshListener {

    private RelativeLayout topLayout;
    private ScrollView qrScrollView;
    private ImageView barcodeImage;
    private ImageView qrBackImage;
    private ImageView couponImage;
    private ImageView qrCodeImage;
    private TextView barcodeText;
    private TextView bankCardText;
    private TextView changeCardText;
    private TextView backText;
    private TextView titleText;
    private TextView refreshText;
    private RefreshableView refreshRoot;
    private LoadingDialog loadingDialog;

    /**
     * Accounts returned by loadPayList; selectedIndex indexes into it, and message 2 reads its
     * sname for the account label.
     */
    private List<PayListModel> payList;
    /**
     * Codes of the current batch, replaced as a whole on each successful load; barcodeIndex marks
     * the next one to show.
     */
    private List<String> barcodeList = new ArrayList<>();

    /**
     * Delay between automatic code changes, 60,000 ms.
     */
    private final int refreshIntervalMs = 60 * 1000;

    /**
     * Index of the next code message 0 will show; it is reset to 0 after every fresh load, and
     * once it reaches the list size the activity closes.
     */
    private int barcodeIndex = 0;
    private int selectedIndex = 0;
    private List<WebSocketConnection> connections = new ArrayList<>();
    /**
     * Only used to spot a full cached batch offline: exactly 10 cached codes start at index 1, so
     * the first cached code is skipped.
     */
    private final int barcodeBatchSize = 10;
    /**
     * Counts the codes sent over the WebSocket by showBarcode.
     */
    private int sendCount = 0;

    private WebSocket webSocket;
    private String apiUrl;
    /**
     * Static, so it is shared by all instances, and the value from the latest onCreate wins.
     * COUPON skips the account and pay-list load.
     */
    public static String payType;

    /**
     * Replaced by the QuanID extra in onCreate and passed to every code load.
     */
    public String couponId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy; onPayClose needs this to close the screen
        // when a PayCloseEvent is posted.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_scan_qrcode_pay);

        try {
            Intent intent = getIntent();
            // A missing extra yields null here rather than an exception; the catch below sets HOME
            // only when reading the intent throws.
            payType = intent.getStringExtra("key");
            couponId = intent.getStringExtra("QuanID");
            // content becomes the page title and, for COUPON, the account label.
            content = intent.getStringExtra("content");
        } catch (Exception e) {
            payType = "HOME";
            e.printStackTrace();
        }

        XuePayApplication.addActivity(this);
        setMaxBrightness();

        // initViews may already queue handler message 0, which calls webSocket.send. That works
        // because the message is handled only after onCreate returns, by which time webSocket is
        // set below.
        initViews();

        apiUrl = ApiConfig.getWebSocketUrl();

        // One socket per screen with a 90 s connect timeout. It carries each shown code out and
        // the payment result back, and it is closed with the normal-closure code 1000 on a result
        // or in onDestroy.
        webSocket = new OkHttpClient.Builder().
                connectTimeout(90L, TimeUnit.SECONDS).
                build().
                newWebSocket(new Request.Builder().url(apiUrl).build(), new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        try {
                            String paySuccessTAG = "brameza_0";
                            String resultMessage = URLDecoder.decode(text, "UTF-8");
                            // A decoded message starting with "brameza_0" opens the success
                            // screen and is passed whole as "timestamp". Any other message goes to
                            // the result screen with the current payType.
                            if (resultMessage.startsWith(paySuccessTAG)) {
                                //支付成功
                                Intent intent = new Intent(ScanQrcodePayActivity.this, OpenDoorSucActivity.class);
                                intent.putExtra("timestamp", resultMessage);
                                startActivity(intent);
                            } else {
                                //支付结果
                                Intent intent = new Intent(ScanQrcodePayActivity.this, ScanPayResultActivity.class);
                                intent.putExtra("PayResult", resultMessage);
                                intent.putExtra("payType", payType);
                                startActivity(intent);
                            }
                            // After either screen is started, the socket is closed and this
                            // activity finishes, so a result message ends the payment screen.
                            ScanQrcodePayActivity.this.webSocket.close(1000, "over");
                            finish();
                        } catch (UnsupportedEncodingException e) {
                        }
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        super.onMessage(webSocket, bytes);
                        Log.e("qrpay", "onMessage------" + bytes.toString());
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        super.onClosing(webSocket, code, reason);
                        Log.e("qrpay", "onClosing------" + reason.toString());
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        super.onClosed(webSocket, code, reason);
                        Log.e("qrpay", "onClosed------" + reason.toString());
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        super.onFailure(webSocket, t, response);
                        // OkHttp passes a null response when the failure happened without an HTTP
                        // reply, so this may log null.
                        Log.e("qrpay", "onFailure------" + response);
                    }
                });

        // Records a payment analytics event each time the screen is created.
        MobclickAgent.onEvent(this, "payment");
    }

    private void initViews() {
        topLayout = findViewById(R.id.rl_top);

        qrScrollView = findViewById(R.id.sv_qr_pay);

        refreshRoot = findViewById(R.id.refresh_root);
        refreshRoot.setRefreshListener(this);

        barcodeImage = findViewById(R.id.img_barcode);
        qrBackImage = findViewById(R.id.img_QRBack);
        couponImage = findViewById(R.id.iv_xyb);
        qrCodeImage = findViewById(R.id.img_QRCode);
        barcodeText = findViewById(R.id.tv_barcode);
        backText = findViewById(R.id.tvBack);
        bankCardText = findViewById(R.id.tv_bankcard);
        changeCardText = findViewById(R.id.tv_changecard);
        titleText = findViewById(R.id.payTitle);
        refreshText = findViewById(R.id.tv_refresh);

        loadingDialog = new LoadingDialog(this);

        //设置主题色
        String color = AppConfigManager.getInstance().config.getViewconfig().getTitle_backgroundcolor();
        // An empty configured color keeps the layout's own background; otherwise the same parsed
        // color fills both the header and the scroll area.
        if(!color.equals("")){
            topLayout.setBackgroundColor(Color.parseColor(color));
            qrScrollView.setBackgroundColor(Color.parseColor(color));
        }

        //设置语言
        if(!LanguageHelper.getInstance().isChinese()){
            titleText.setText("Payment Code");
            refreshText.setText("Refresh per min,or pull to refresh");
        }

        //设置标题
        if (content != null && !content.trim().isEmpty()) {
            titleText.setText(content);
        }

        backText.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        bankCardText.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showAccountDialog();
                    }
                });

        // Offline, the screen can still run from cached codes; with none cached it shows a network
        // error and closes at once.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            barcodeList.addAll(PayCodeManager.getInstance().getCachedBarcodes());
            if (barcodeList.size() == 0) {
                ToastUtils2.show(this, R.string.err_network_unaviliable);
                finish();
            } else {
                // Example: 10 cached codes set barcodeIndex to 1, so codes 1 to 9 are shown one
                // per minute; 7 cached codes start at 0 and show all 7.
                if (barcodeList.size() == barcodeBatchSize) {
                    barcodeIndex = 1;
                }

                // Offline, loadBarcodes only queues message 0, which shows the cached code at
                // barcodeIndex.
                loadBarcodes(selectedIndex, payType, couponId);
            }
        } else {
            loadingDialog.show();
            // COUPON codes are fetched directly with couponId; other types need the account and
            // pay list first.
            if (payType.equals("COUPON")) {
                loadBarcodes(selectedIndex, payType, couponId);
            } else {
                loadPayData();
            }
        }
    }

    /**
     * Disconnects every entry in connections that is still connected; called from onDestroy.
     */
    private void disconnectConnections() {
        for (int i = 0; i < connections.size(); i++) {
            if (connections.get(i).isConnected()) {
                connections.get(i).disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending handler messages, chiefly the delayed 60 s message 0, so no refresh runs
        // after the screen is gone.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }

        disconnectConnections();
        webSocket.close(1000, "over");

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (accountDialog!=null) {
            accountDialog.dismiss();
        }
        super.onDestroy();

        // Unregistered after super.onDestroy(), pairing the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches a fresh batch for payList position accountIndex, or replays the cache offline.
     * Offline with codes it just queues message 0; because barcodeIndex is then above 0 and there
     * is no network, message 0 shows the next cached code. Online it asks PayCodeManager when the
     * type is COUPON or a pay list exists, and otherwise starts loadPayData to get one.
     */
    private void loadBarcodes(int accountIndex, final String payType, final String couponId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (barcodeList.size() > 0) {
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                handler.sendEmptyMessage(0);
            } else {
                ToastUtils2.show(this, R.string.err_network_unaviliable);
            }
        } else {
            if(payType.equals("COUPON") || (payList != null && payList.size() != 0)){
                PayCodeManager.getInstance().loadBarcodes(couponId, payType, accountIndex, new ResultCallback() {

                    @Override
                    public void onResult(int reqId, int status, Object data) {
                        // Only reply id 0 is handled. Status 0 replaces the batch and restarts at
                        // its first code, status 2 carries a message shown through message 3, and
                        // anything else ends with message 1's generic error.
                        if (reqId == 0) {
                            if (status == 0) {
                                barcodeList.clear();
                                barcodeList.addAll((List<String>) data);
                                barcodeIndex = 0;
                                // Clearing a queued message 0 first keeps a single refresh chain;
                                // two chains would each advance barcodeIndex every minute.
                                if (handler.hasMessages(0)) {
                                    handler.removeMessages(0);
                                }
                                handler.sendEmptyMessage(0);
                            } else if(status == 2) {
                                errorMessage = data.toString();
                                handler.sendEmptyMessage(3);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                });
            } else {
                loadingDialog.show();
                loadPayData();
            }
        }
    }

    /**
     * With no accounts this ends the screen through message 1. Otherwise it lists each account's
     * sname with the current selectedIndex marked, and shows the dialog full-width at the bottom
     * of the screen.
     */
    private void showAccountDialog() {
        if (payList == null || payList.size() == 0) {
            handler.sendEmptyMessage(1);
        } else {
            List<PayAccountItem> accountList = null;
            if (accountList == null) {
                accountList = new ArrayList<PayAccountItem>();
                for (int i = 0; i < payList.size(); i++) {
                    accountList.add(new PayAccountItem(payList.get(i).sname, i == selectedIndex));
                }
            }

            accountDialog = new SelectAccountDialog(this, R.style.Theme_Light_Dialog, accountList);

            Window dialogWindow = accountDialog.getWindow();
            Display display = ScanQrcodePayActivity.this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = display.getWidth();
            dialogWindow.setAttributes(params);
            dialogWindow.setGravity(Gravity.BOTTOM);

            if(LanguageHelper.getInstance().isChinese()){
                accountDialog.setTitle(R.string.pay_type_choice);
            }else{
                accountDialog.setTitleText("Select Account");
            }
            accountDialog.show();

            // Only a real change of selection updates the label (message 2) and reloads codes for
            // the new account; closing the dialog on the same account does nothing.
            accountDialog.setDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    int index = accountDialog.getSelectedIndex();
                    if (selectedIndex != index) {
                        selectedIndex = index;
                        handler.sendEmptyMessage(2);
                        loadBarcodes(selectedIndex, payType, couponId);
                    }
                }
            });
        }
    }

    /**
     * Message codes: 0 shows the next code, 1 ends with a generic load error, 2 sets the account
     * label, and 3 ends with errorMessage. The Handler is created with the activity on the main
     * thread and bound to its looper, so callbacks from other threads can post here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {

                    // Removes any queued copy of itself so the delayed send below is the only one
                    // pending.
                    if (handler.hasMessages(0)) {
                        handler.removeMessages(0);
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String backgroundUrl = AppConfigManager.getInstance().getQrBackgroundUrl();
                    LogUtils.debug("qrBack", backgroundUrl);
                    // A null URL skips the Glide load, but the background view is still made
                    // visible below.
                    if (backgroundUrl != null) {
                        Glide.with(ScanQrcodePayActivity.this).load(backgroundUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(qrBackImage);
                    }

                    qrBackImage.setVisibility(View.VISIBLE);
                    qrCodeImage.setVisibility(View.VISIBLE);

                    if (barcodeIndex < barcodeList.size()) {
                        // Online, any code after the first in a batch triggers a fresh download.
                        // So each minute brings a new batch and its first code is shown; offline,
                        // the next cached code is shown instead.
                        if (barcodeIndex > 0 && NetworkUtils.isNetworkAvailable(ScanQrcodePayActivity.this)) {
                            loadBarcodes(selectedIndex, payType, couponId);
                        } else {
                            String barcode = barcodeList.get(barcodeIndex);
                            PayCodeManager.getInstance().prepareNextBarcode();

                            showBarcode(barcode);

                            barcodeIndex += 1;

                            handler.sendEmptyMessageDelayed(0, refreshIntervalMs);

                            // COUPON hides the coupon image and shows content as the account
                            // label; other types show the coupon image.
                            if (payType.equals("COUPON")) {
                                couponImage.setVisibility(View.GONE);
                                bankCardText.setText(content);
                            } else {
                                couponImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // The batch is used up, or was empty. With 10 cached codes starting at
                        // index 1, this is reached on the tick after the ninth code shown; it
                        // clears the codes and closes.
                        qrCodeImage.setImageBitmap(null);
                        barcodeText.setText("");
                        barcodeImage.setImageBitmap(null);
                        qrBackImage.setVisibility(View.INVISIBLE);
                        ToastUtils2.show(ScanQrcodePayActivity.this, R.string.err_load_data);
                        finish();
                    }
                }
                break;

                case 1: {

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils2.show(ScanQrcodePayActivity.this, R.string.err_load_data);
                    finish();
                }
                break;

                case 2: {
                    // Reads payList at selectedIndex, so it relies on the pay list having loaded.
                    bankCardText.setText(payList.get(selectedIndex).sname);
                }
                break;

                case 3: {

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // errorMessage is set by whichever callback sent message 3.
                    ToastUtils2.show(ScanQrcodePayActivity.this, errorMessage);
                    finish();
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the code over the socket wrapped in parentheses, then renders it as a QR image, a
     * formatted text line and a linear barcode.
     */
    private void showBarcode(String barcode) {
        sendCount++;
        webSocket.send("(" + barcode + ")");
        qrCodeImage.setImageBitmap(BarcodeUtils.createQrCode(barcode, 0));
        barcodeText.setText(StringUtils.formatBarcode(barcode));
        barcodeImage.setImageBitmap(BarcodeUtils.createBarcode(barcode));
    }

    /**
     * Two chained requests: load the account, then the pay list for payType. Account status 2
     * opens the login page in WebMessageActivity after a token-expired toast; status 1 shows the
     * errmsg field of the returned Gson JsonObject; any other failure shows a generic error. Each
     * of these failures finishes the screen.
     */
    private void loadPayData() {
        AccountManager.getInstance().loadAccount(new ResultCallback() {

            @Override
            public void onResult(int reqId, int status, Object data) {
                if (status == 0) {
                    PayCodeManager.getInstance().loadPayList(payType, new ResultCallback() {

                        @Override
                        public void onResult(int reqId, int status, Object data) {
                            if (status == 0) {
                                // A new pay list resets the selection to the first account and
                                // updates its label.
                                payList = (List<PayListModel>) data;
                                selectedIndex = 0;
                                handler.sendEmptyMessage(2);
                                barcodeList.clear();

                                // The codes come from the JSON saved under the loadBarCodeFKM
                                // preference, not from data. Its array is read from key BARCODE,
                                // or from BARCOE when BARCODE is absent. If neither key exists or
                                // parsing fails, barcodeList stays empty and message 0 closes the
                                // screen with the load error.
                                String json = PrefUtils.getString("loadBarCodeFKM");
                                if (data != null && !data.equals("")) {
                                    JSONObject barcodeJson = null;
                                    try {
                                        barcodeJson = new JSONObject(json);
                                        JSONArray barcodes = null;
                                        if (barcodeJson.has("BARCODE")) {
                                            barcodes = barcodeJson.getJSONArray("BARCODE");
                                        } else if (barcodeJson.has("BARCOE")) {
                                            barcodes = barcodeJson.getJSONArray("BARCOE");
                                        }
                                        if (barcodes != null) {
                                            for (int i = 0; i < barcodes.length(); i++) {
                                                barcodeList.add(barcodes.getString(i));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                barcodeIndex = 0;
                                if (handler.hasMessages(0)) {
                                    handler.removeMessages(0);
                                }
                                handler.sendEmptyMessage(0);
                            } else if(status == 2) {
                                // Pay-list status 2 reads errmsg from a Gson JsonObject, while
                                // status 1 uses data's text; both end through message 3.
                                JsonObject jsonObject = (JsonObject) data;
                                errorMessage = jsonObject.get("errmsg").getAsString();
                                handler.sendEmptyMessage(3);
                            }else if(status == 1) {
                                errorMessage = data.toString();
                                handler.sendEmptyMessage(3);
                            }else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                } else if (status == 2) {
                    ToastUtils2.show(ScanQrcodePayActivity.this, R.string.err_token_expired);
                    Intent intent = new Intent(ScanQrcodePayActivity.this, WebMessageActivity.class);
                    intent.putExtra("url", ApiUrls.getLoginUrl());
                    startActivity(intent);
                    finish();
                } else if(status == 1) {
                    JsonObject jsonObject = (JsonObject) data;
                    ToastUtils2.show(ScanQrcodePayActivity.this, jsonObject.get("errmsg").getAsString());
                    finish();
                } else {
                    ToastUtils2.show(ScanQrcodePayActivity.this, R.string.err_load_data);
                    finish();
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshableView refreshableView) {
        if ((payList == null || payList.size() == 0) && barcodeList.size() == 0) {
            ToastUtils2.show(this, R.string.error_paylist);
        } else {
            loadBarcodes(selectedIndex, payType, couponId);
        }
    }

    /**
     * errorMessage is set before message 3 is sent; content holds the content extra from the
     * intent.
     */
    public String errorMessage, content;

    public void setMaxBrightness() {

        // Raises the screen brightness by passing 255 to WindowUtils.
        WindowUtils.setBrightness(this, 255);
    }

    /**
     * Closes this screen on the main thread when a PayCloseEvent, declared by the result screen's
     * class, is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayClose(ScanPayResultActivity.PayCloseEvent event){
        finish();
    }
    /**
     * Kept as a field so onDestroy can dismiss it and its dismiss listener can read the chosen
     * index.
     */
    SelectAccountDialog accountDialog=null;
}
