/*
 * Hosts a web message page in the inherited webView and listens on the default EventBus for reload
 * events. When opened normally, it loads the intent's "url" with the shared request parameters and
 * records flags for the logged-out notice and for single-view back handling. Scan results that
 * reach onActivityResult are not handled in place. They start a new instance with the capture
 * extras, and that instance posts or loads the result. When it finishes, it posts a RefreshEvent,
 * so registered instances clear their cache and reload.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.RequestParams;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.StringUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebMessageActivity extends BaseWebActivity {
    // 退出登录消息通知，在登录时候不再显示
    private boolean logoutFlag = false;
    private boolean singleView = false;// 单页面展示，需要back两次退出应用

    /**
     * Starts at 0, so the first back press in single view only shows the exit hint.
     */
    private long lastBackPressTime;// 上次back事件时间戳

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 注册订阅者
        EventBus.getDefault().register(this);
        XuePayApplication.addActivity(this);

        Intent intent = getIntent();

        //从扫码结果打开时，将结果发送给服务端，然后由服务端返回的页面进行处理
        boolean isFromCapture = intent.getBooleanExtra("EXTRA_IS_FROM_CAPTURE", false);
        if (isFromCapture) {
            String result = intent.getStringExtra("EXTRA_RESULT");
            String url = intent.getStringExtra("EXTRA_URL");
            String bid = intent.getStringExtra("EXTRA_BID");

            //bid方式
            if (bid != null && url == null) {
                postResultToBid(result, bid);
            } else if (url != null && bid == null) {
                loadResultUrl(result, url);
            }

        } else {
            // 是否为被挤下线后打开
            String logout = intent.getStringExtra("Logout");
            if (!StringUtils.isEmpty(logout) && logout.equals("Logout"))
            {
                logoutFlag = true;
            }

            String url = intent.getStringExtra("url");
            if (!url.contains("?"))
            {
                url += "?";
            } else {
                url += "&";
            }
            if (intent.hasExtra("singleView")) {
                singleView = true;
            }
            // Example: "/m" becomes "/m?&" plus the parameters, and "/m?a=1" becomes "/m?a=1&&"
            // plus the parameters.
            url += "&" + RequestParams.getUrlParams();
            webView.loadUrl(url);
        }

    }

    /**
     * 清理activity中的资源，如eventbus
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销订阅者
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新界面事件
     */
    private static class RefreshEvent {

    }

    /**
     * Called on the main thread when a PayCloseEvent is posted. clearCache(false) clears only the
     * in-memory cache, so reload fetches the page again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayClose(ScanPayResultActivity.PayCloseEvent event) {
        webView.clearCache(false);// 清除缓存后重新加载
        webView.reload();
    }

    /**
     * 接收刷新界面事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        // Every registered instance, including ones lower in the back stack, reloads whenever any
        // capture-opened instance finishes.
        webView.clearCache(false);// 清除缓存后重新加载
        webView.reload();
    }

    /**
     * 从扫码结果打开时，关闭前发送刷新事件
     */
    @Override
    public void finish() {
        // Only instances opened from a scan result post the event, so the page that started them
        // shows the updated state.
        if (getIntent().hasExtra("EXTRA_IS_FROM_CAPTURE")
                && getIntent().getBooleanExtra("EXTRA_IS_FROM_CAPTURE", false)) {
            EventBus.getDefault().post(new RefreshEvent());
        }
        super.finish();
    }

    /**
     * 退出登录消息通知,在登录时候不再显示
     */
    @Override
    protected boolean shouldPutLogoutExtra() {
        return logoutFlag;
    }

    @Override
    public void onBackPressed() {
        if (!singleView) {
            super.onBackPressed();
        } else {
            // 两次返回间隔在2秒内则退出
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                // 返回到主页
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("finishWhenCreate", true);
                startActivity(intent);
                super.onBackPressed();
            } else {
                if (LanguageHelper.getInstance().isChinese()) {
                    ToastUtils2.show(this, R.string.exit_tip);
                } else {
                    ToastUtils2.show(this, "Press one more time to exit");
                }
            }
            // Updated after both branches, so each press starts a new 2000 ms window. Presses 1.5
            // s apart exit; presses 3 s apart just show the hint again.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Needs a non-null intent holding "result". URL and BID are passed on as they are,
        // possibly null, and the new instance chooses between them.
        if (resultCode == RESULT_OK && intent != null && intent.hasExtra("result")) { //处理扫描结果，在新页面中打开
            try {
                String returnText = intent.getStringExtra("result");
                String url = intent.getStringExtra("URL");
                String bid = intent.getStringExtra("BID");

                Intent messageIntent = new Intent(this, WebMessageActivity.class);
                messageIntent.putExtra("EXTRA_IS_FROM_CAPTURE",true);
                messageIntent.putExtra("EXTRA_URL",url);
                messageIntent.putExtra("EXTRA_BID",bid);
                messageIntent.putExtra("EXTRA_RESULT",returnText);
                startActivity(messageIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 扫一扫二维码，post方式提交结果（bid方式），内容经过两次URL编码
     */
    private void postResultToBid(String returnText, String bid) {
        String scanUrl = ApiConfig.getUrl(64);

        String postData = null;
        try {
            String content = URLEncoder.encode(URLEncoder.encode(returnText, "UTF-8"), "utf-8");
            postData = "account=" + UserManager.getInstance().getUserInfo().getAccount() + "&sno=" +
                    UserManager.getInstance().getUserInfo().getUserSno() + "&content=" +
                    content + "&language=" + LanguageHelper.getInstance().getLanguage() + "&bid=" + bid;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        webView.postUrl(scanUrl, postData.getBytes());
    }

    /**
     * 扫一扫二维码，非post方式，结果拼接在url后打开
     */
    private void loadResultUrl(String returnText, String url) {
        url += (url.contains("?") ? "&" : "?") + "result=" + Uri.encode(returnText);
        webView.loadUrl(url);
    }
}
