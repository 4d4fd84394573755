/*
 * Shows a page from a URL relative to the API base URL inside a fragment's WebView, with a loading
 * dialog until a page finishes. The url field is normalized in onCreateView. A custom
 * WebViewClient keeps navigation to that exact URL inside the WebView and sends any other link to
 * WebMessageActivity. The dialog is dismissed when a page finishes, when the fragment is hidden,
 * or when it is destroyed.
 */
package com.brameza.xuepay.sdu.views.message;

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
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.BaseWebViewFragmennt;
import com.brameza.xuepay.sdu.views.WebMessageActivity;

public class ActivityFragmentActivity extends BaseWebViewFragmennt {
	 private View rootView;//缓存Fragment view
	 /**
	  * Created only when the network is available, hence the null checks in onDestroy and
	  * onHiddenChanged.
	  */
	 private LoadingDialog loadingDialog = null;
	    public ActivityFragmentActivity() {

	    }

	    /**
	     * Sets the inherited url. onCreateView calls startsWith on it whenever the network is
	     * available, so it must be set by then.
	     */
	    public ActivityFragmentActivity(String url) {
	        this.url = url;
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			this.rootView = inflater.inflate(R.layout.activity_personal, container, false);
			// When offline, only a toast is shown: the inflated layout is returned without the
			// WebView being configured or the dialog being created.
			if(!NetworkUtils.isNetworkAvailable(getActivity())){
				ToastUtils2.show(getActivity(), R.string.err_network_unaviliable);
			}else {
				// One leading slash is dropped before the base URL is prepended, e.g. "/a/b"
				// becomes base URL + "a/b". A view made again finds the url already prepended.
				if (this.url.startsWith("/")) {
					this.url = this.url.substring(1);
				}
				// Skipping URLs that already start with the base URL keeps repeated calls from
				// prefixing it twice.
				if (!this.url.startsWith(ApiConfig.getBaseUrl()))
					this.url = ApiConfig.getBaseUrl() + this.url;
				this.webView = this.rootView.findViewById(R.id.webView);
				this.webView.setVerticalScrollBarEnabled(false);
				// Returning true consumes the long press, so the WebView's own long-press handling
				// does not run.
				this.webView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return true;
					}
				});
				setupWebView(false);
				this.loadingDialog = new LoadingDialog(getActivity());
				this.loadingDialog.show();
				this.webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView webView, String url) {
						// When offline, the WebView steps back instead of following the link.
						if(!NetworkUtils.isNetworkAvailable(getActivity())){
							ToastUtils2.show(getActivity(), R.string.err_network_unaviliable);
							ActivityFragmentActivity.this.webView.goBack();
						}else{
							// Exact string comparison with the normalized url, so the same page
							// with a different query or fragment counts as another link.
							if (url.equals(ActivityFragmentActivity.this.url)) {
								ActivityFragmentActivity.this.webView.loadUrl(url);
							} else {
								Intent intent = new Intent(getActivity(), WebMessageActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
								// The new activity shows the link, and goBack leaves this WebView
								// on its own page.
								ActivityFragmentActivity.this.webView.goBack();
							}
						}
						// Always true, so the WebView never follows a link by itself; same-page
						// loads happen through the explicit loadUrl.
						return true;
					}

					@Override
					public void onPageFinished(WebView webView, String url) {
						// Runs on every finished page, not only the first. Dismissing an already
						// dismissed dialog is harmless here because the same instance is reused.
						ActivityFragmentActivity.this.loadingDialog.dismiss();
						ActivityFragmentActivity.this.webView.setVisibility(View.VISIBLE);
						super.onPageFinished(webView, url);
					}

					@Override
					public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
						// Cancelling stops the load of any page with a certificate error.
						sslErrorHandler.cancel();
					}
				});
			}
	        return this.rootView;
	    }

	    @Override
	    public void onDestroy() {
	        if (this.loadingDialog != null) {
	            this.loadingDialog.dismiss();
	        }
	        super.onDestroy();
	    }

	    @Override
	    public void onHiddenChanged(boolean hidden) {
	        if (this.loadingDialog != null) {
	            if (hidden) {
	                this.loadingDialog.dismiss();
	            }
	        }
	    }
	}
