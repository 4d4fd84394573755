/*
 * Configures a WebView supplied by a subclass and loads url with the shared request parameters
 * appended. setupWebView must be called after the subclass has set webView and url. It records
 * whether parameters are joined with "?" or "&", and refresh reuses that choice. A back press
 * steps through the page history only when backNavigationEnabled is false.
 */
package com.brameza.xuepay.sdu.views;

import android.view.View;
import android.webkit.WebView;

import com.brameza.xuepay.sdu.manager.RequestParams;
import com.brameza.xuepay.sdu.utils.LanguageHelper;

/**
 * 基于WebView的界面基类
 */
public class BaseWebViewFragmennt extends BaseFragment {

    protected String url = "";//基础的请求url
    protected WebView webView;
    protected boolean backNavigationEnabled = true;
    protected String pendingParams = "";
    /**
     * True joins parameters with "?"; false joins them with "&", which assumes url already carries
     * a query string.
     */
    private boolean useQueryParams = false;//是否使用?拼接参数

    protected void setupWebView(boolean useQueryParams) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // 加载url
        this.useQueryParams = useQueryParams;
        if (useQueryParams)
            webView.loadUrl(url + "?" + RequestParams.getUrlParams());
        else
            webView.loadUrl(url + "&" + RequestParams.getUrlParams());
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isInterceptingBack() {
        boolean isIntercepting = false;
        // Returns true only when it used up the back press by going back in the page history.
        if(!backNavigationEnabled && webView.canGoBack()){
            webView.goBack();
            isIntercepting = true;
        }

        return isIntercepting;
    }

    @Override
    public void refresh()
    {
        // Skips the reload when the view isn't set yet or url is still empty.
        if(webView != null && url.length() > 0){
            webView.setVisibility(View.INVISIBLE);

            // In the "&" case the reload appends only the language parameter, not the full
            // RequestParams set.
            if(useQueryParams)
                webView.loadUrl(url + "?" + RequestParams.getUrlParams());
            else
                webView.loadUrl(url + "&"+"language="+ LanguageHelper.getInstance().getLanguage());
        }
    }
}
