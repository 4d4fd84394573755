/*
 * Gives the pull-to-refresh base a WebView as its content, so a pull at the top of the page calls
 * the refresh listener.
 */
package com.brameza.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that refreshes when pulled down at the top of its page. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context) {
        // Runs within the base constructor; canScrollVertically(-1) on this view tells the base
        // when the page is at its top.
        return new WebView(context);
    }
}
