/*
 * Hosts a web page at ApiConfig.getBaseUrl() plus a key, and steers its navigation through a
 * custom WebViewClient. Marker URLs trigger a reload with request parameters, a login flow
 * (WebLoginActivity, request code 10010) or a logout. Load failures and missing logins are
 * reported as listener.onResult(fragmentId, 0, fragmentKey). A loading dialog covers each load
 * until the page finishes, and it is dismissed when the fragment is hidden or destroyed. onResume
 * reloads when the logged-in user id changes.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.component.LoadingDialog;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.RequestParams;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;

public class PersonalFragment extends BaseWebViewFragmennt {

    private View rootView;
    /**
     * The user id the page was last loaded for; onResume treats "0" as no logged-in user.
     */
    private String cachedUserId = "";
    private int fragmentId;
    private String fragmentKey;
    private LoadingDialog loadingDialog;

    /**
     * Only the three-argument constructor sets the listener, page URL, id and key that the
     * callbacks below use.
     */
    public PersonalFragment() {

    }

    public PersonalFragment(BaseFragment.ResultCallback callback, String key, int id) {
        listener = callback;
        // The key is appended as-is to the base URL, and it is also the value passed back to the
        // listener.
        url = ApiConfig.getBaseUrl() + key;
        fragmentId = id;
        fragmentKey = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_personal, container, false);
        webView = rootView.findViewById(R.id.webView);

        JSOpenPageInterface jsInterface = new JSOpenPageInterface(getActivity());
        // Page scripts can call JSOpenPageInterface under the name AndroidFunc.
        webView.addJavascriptInterface(jsInterface, "AndroidFunc");

        setupWebView(true);
        cachedUserId = UserManager.getInstance().getUserId();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; only the final
                // else branch can hand the decision back.
                boolean hasProcessed = true;
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils2.show(getActivity(), R.string.err_network_unaviliable);
                    // Offline, the page is hidden and failure is reported, and the URL is not
                    // loaded.
                    webView.setVisibility(View.INVISIBLE);
                    listener.onResult(fragmentId, 0, fragmentKey);
                } else if (url.contains("brameza2m/pagefinish")) {
                    // The marker URL is replaced by this fragment's own page with RequestParams'
                    // query string appended.
                    webView.loadUrl(PersonalFragment.this.url + "?" + RequestParams.getUrlParams());
                } else {
                    // Back navigation is enabled only while the URL contains this fragment's own
                    // page URL.
                    if (url.contains(PersonalFragment.this.url)) {
                        backNavigationEnabled = true;
                    } else {
                        backNavigationEnabled = false;
                    }
                    // Matched case-insensitively by lowering both sides.
                    if (url.toLowerCase().contains("/Phone/Login".toLowerCase())) {
                        launchActivityForResult(WebLoginActivity.class, 10010);
                    } else if (url.contains("brameza2m/loggedout")) {
                        AccountManager.getInstance().logout();
                        ToastUtils2.show(getActivity(), R.string.logout_success);
                        AccountManager.getInstance().logout();
                        launchActivityForResult(WebLoginActivity.class, 10010);
                    } else {
                        // Any other URL gets the default WebViewClient answer.
                        hasProcessed = super.shouldOverrideUrlLoading(view, url);
                    }

                }
                return hasProcessed;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // loadingDialog is created at the end of onCreateView, before any page can finish
                // loading.
                loadingDialog.dismiss();
                webView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Flags this fragment's id, as a string, under the same key that refresh() checks
                // with needsRefresh.
                AccountManager.getInstance().setRefreshFlag(fragmentId + "");
                ToastUtils2.show(getActivity(), R.string.err_network_unaviliable);
                //加载失败
                listener.onResult(fragmentId, 0, fragmentKey);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On an SSL error the load is cancelled rather than continued.
                handler.cancel();
            }
        });
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both login launches use request code 10010. A successful login reloads the page; any
        // other outcome, such as a cancelled login, is reported to the listener as failure.
        if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
            loadingDialog.show();
            refresh();
        } else {
            listener.onResult(fragmentId, 0, fragmentKey);
        }
    }

    @Override
    public void onResume() {
        String userId = UserManager.getInstance().getUserId();
        // A changed non-zero user id reloads the page, a "0" id reports failure, and the same id
        // does nothing.
        if (!userId.equals("0") && !cachedUserId.equals(userId)) {
            cachedUserId = userId;
            refresh();
        } else if (userId.equals("0")) {
            listener.onResult(fragmentId, 0, fragmentKey);
        }
        super.onResume();
    }

    @Override
    public void refresh() {
        // The reload goes ahead only when AccountManager reports that this fragment's id needs
        // one.
        if (!AccountManager.getInstance().needsRefresh(fragmentId + "")) {
            return;
        }
        // refresh can run before onCreateView has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        super.refresh();
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment dismisses the dialog; showing it again does not bring the dialog
        // back.
        if ((loadingDialog != null) && hidden) {
            loadingDialog.dismiss();
        }
    }
}
