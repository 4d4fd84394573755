/*
 * Shows an authentication-code page in a pull-to-refresh WebView, loaded by HTTP POST. The pull
 * gesture and the title bar's right button both re-post the same request. onCreate splits the
 * intent's relative "url" extra into an address and a query string. It appends the shared request
 * parameters to form the POST body and keeps both in fields, so every refresh reuses them. A
 * custom WebViewClient checks each navigation for addresses that close the page, open login, log
 * out, return to the main screen or complete a login. The loading dialog shown in onCreate is
 * hidden when a page finishes loading.
 */
package com.brameza.xuepay.sdu.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brameza.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brameza.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.RequestParams;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.component.LoadingDialog;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.utils.WindowUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 作用：显示认证码页面，支持下拉刷新
 */

public class WebAuthCodeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView> {

    /**
     * Taken from refreshWebView in initWebView, so it stays null until that call.
     */
    private WebView webView;
    private PullToRefreshWebView refreshWebView;
    private LoadingDialog loadingDialog;
    /**
     * Bridge object exposed to page scripts; onDestroy calls clearAudio on it.
     */
    private JSOpenPageInterface jsInterface;
    /**
     * POST body: the query part of the intent URL followed by RequestParams.getUrlParams(); reused
     * unchanged by both refresh paths.
     */
    private String postData;
    /**
     * Intent URL with its query string removed; every POST and re-post goes here.
     */
    private String url;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_auth);
        setStatusBarAlpha();
        MobclickAgent.onEvent(this, "QRCode");

        // Without a connection, a toast is shown and finish is requested before any view setup.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.show(this, R.string.err_network_unaviliable);
            finish();
        }

        //显示等待框
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        titleBar = findViewById(R.id.titleBar);
        titleBar.setVisibility(View.VISIBLE);//强设置标题栏显示

        titleBar.setDefaultLeftBtnImg();

        titleBar.setTitle("认证码");

        titleBar.setRightBtnVisible(true);
        titleBar.setRightBtnText("刷新");

        //定义titleBar按钮监听器
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar.TitleBarButton buttonId = (TitleBar.TitleBarButton) v.getTag();
                if (buttonId == TitleBar.TitleBarButton.Left) {
                    finish();
                } else if (buttonId == TitleBar.TitleBarButton.Right) {
                    if (!NetworkUtils.isNetworkAvailable(WebAuthCodeActivity.this)) {
                        ToastUtils2.show(WebAuthCodeActivity.this, R.string.err_network_unaviliable);
                        // Ends the refresh indicator, so a pull in progress does not keep spinning
                        // when nothing is loaded.
                        refreshWebView.onRefreshComplete();
                    } else {
                        // Posts the same body to the same address again, so the server gets the
                        // original request rather than a plain reload.
                        webView.postUrl(url, postData.getBytes());
                    }
                }
            }
        });

        refreshWebView = findViewById(R.id.pull_refresh_webview);
        refreshWebView.setOnRefreshListener(this);
        // Must follow the lookup of refreshWebView, because initWebView takes webView from it, and
        // the POST below needs webView.
        initWebView();
        Intent intent = getIntent();

        //如果为post方式，则拼接参数，使用postUrl方式打开页面
        if (intent != null && intent.hasExtra("isPost") && intent.hasExtra("url")) {
            String fullUrl = ApiConfig.getBaseUrl() + intent.getStringExtra("url");
            if (!fullUrl.contains("?")) {
                fullUrl += "?";
            }
            postData = fullUrl.substring(fullUrl.indexOf("?") + 1);
            if (postData.length() > 0) {
                postData += "&";
            }
            postData += RequestParams.getUrlParams();

            url = fullUrl.substring(0, fullUrl.indexOf("?"));
            webView.postUrl(url, postData.getBytes());
        } else {
            ToastUtils2.show(this, "Wrong parameter to open a new page");
            finish();
        }
    }

    /**
     * 初始化WebView的设置、JS接口和页面跳转处理
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The pull-to-refresh wrapper owns the actual WebView, and all settings below apply to
        // that instance.
        webView = refreshWebView.getRefreshableView();

        // 防止长按页面出现系统copy提示
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no selection menu appears.
                return true;
            }
        });

        // 隐藏滚动条
        webView.setVerticalScrollBarEnabled(false);
        // 设置支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        //DOM 存储API开启，
        webView.getSettings().setDomStorageEnabled(true);
        //使用focus 事件
        webView.requestFocus();
        //强设置文字为正常状态，不随手机字体改变而改变
        webView.getSettings().setTextZoom(100);

        // 调整比例：页面适应WebView的宽度
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置是否支持 Zoom
        webView.getSettings().setBuiltInZoomControls(true);
        // 设置是否允许 webview 使用 File 协议
        webView.getSettings().setAllowFileAccess(true);

        // 移除系统默认注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //防止密码保存提醒（隐私安全问题）
        webView.getSettings().setSavePassword(false);
        // 定义与app交互的接口
        jsInterface = new JSOpenPageInterface(this, webView);
        // 添加JS交互的接口（名称AndroidFunc必须与页面一致）
        webView.addJavascriptInterface(jsInterface, "AndroidFunc");

        // Every navigation is routed here, and the method always returns true. The WebView
        // therefore never follows a link by itself: ordinary pages are loaded explicitly with
        // loadUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When offline, the navigation is dropped and the view steps back one entry in its
                // history.
                if (!NetworkUtils.isNetworkAvailable(WebAuthCodeActivity.this)) {
                    ToastUtils2.show(WebAuthCodeActivity.this, R.string.err_network_unaviliable);
                    view.goBack();
                } else if (url.contains("brameza2m/pagefinish")) {//关闭页面
                    finish();
                } else if (url.toLowerCase().contains("/Phone/Login".toLowerCase())) {//重新登录
                    startActivity(WebLoginActivity.class);
                    finish();
                } else if (url.contains("brameza2m/loggedout")) {//注销登录
                    AccountManager.getInstance().logout();//清理应用中的用户数据
                    ToastUtils2.show(WebAuthCodeActivity.this, R.string.logout_success);
                    startActivity(new Intent(WebAuthCodeActivity.this, WebLoginActivity.class));
                    //关闭这个页面
                    finish();
                } else {
                    if (url.contains("brameza2m/login_cancled")) {
                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and removes
                        // the activities of the old one. NEW_TASK is also required when starting
                        // from the application context.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getApplicationContext().startActivity(mainIntent);
                        finish();
                    } else if (url.contains("brameza2m?json=")) {
                        // A return value of 0 counts as success: the caller gets RESULT_OK and the
                        // URL is not loaded. Any other value falls through to loadUrl.
                        if (AccountManager.getInstance().handleLoginUrl(url) == 0) {
                            setResult(RESULT_OK);
                            finish();
                            return true;
                        }
                    }
                    //其余页面由WebView自身加载
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //仍然显示警告，网络不可用
                ToastUtils2.show(WebAuthCodeActivity.this, R.string.err_network_unaviliable);
                // Any load error closes the page with the network toast, whatever errorCode holds.
                finish();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
            }

            /**
             * 证书校验失败时取消加载
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the load fail on any certificate error instead of proceeding.
                handler.cancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // jsInterface is assigned in initWebView during onCreate.
        jsInterface.clearAudio();
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.show(this, R.string.err_network_unaviliable);
            refreshView.onRefreshComplete();
        } else {
            webView.postUrl(url, postData.getBytes());
        }
    }

    public void setStatusBarAlpha() {
        WindowUtils.setStatusBarAlpha(this, 255);//设置状态栏透明度
    }

}
