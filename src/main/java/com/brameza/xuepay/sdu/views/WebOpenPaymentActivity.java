/*
 * Opens the payment page by POSTing the intent's "param" extra plus a language parameter to a
 * fixed API address. It posts the same body again whenever navigation returns to that address.
 * interceptPageStarted records the current URL and toggles firstLoad, so a return to the POST
 * address is replaced by a fresh POST. onKeyDown uses the recorded URL to decide whether back
 * steps through the web history.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.ToastUtils2;

/**
 * 作用：显示缴费界面
 */

public class WebOpenPaymentActivity extends BaseWebActivity {

    private boolean finished = false;

    private String postUrl = "";
    private String postParams = "";
    //再次回到提交地址时，重新POST相同的参数
    private boolean firstLoad = true;
    private String currentUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("param")) {
            postUrl = ApiConfig.getUrl(64);
            postParams = intent.getStringExtra("param") + "&language=" + LanguageHelper.getInstance().getLanguage();
            webView.postUrl(postUrl, postParams.getBytes());
        } else {
            ToastUtils2.show(this, "Wrong parameter");
            finish();
        }
    }

    @Override
    protected boolean interceptPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
        // The first POST reaches here with firstLoad true, which sets it to false. A later
        // arrival, for example via goBack, finds it false, posts again and resets it to true, so
        // the re-post's own page start passes through.
        if (url.equals(postUrl)) {
            if (!firstLoad) {
                view.postUrl(postUrl, postParams.getBytes());
                firstLoad = true;
                return true;
            } else {
                firstLoad = false;
            }

        }
        return false;
    }

    @Override
    //重写keyDown，不在提交页面时返回键优先回退网页历史
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;

        // At the POST address, back goes straight to the default handling and does not step
        // through the web history.
        if (!currentUrl.equals(postUrl) && !finished) {
            if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
                webView.goBack();
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

}
