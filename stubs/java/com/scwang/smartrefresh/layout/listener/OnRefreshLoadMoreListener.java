// Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener (not served on Maven Central).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Declares both callbacks itself, where the library's interface inherits them from
 * OnRefreshListener and OnLoadMoreListener.
 */
public interface OnRefreshLoadMoreListener {
    /** The content was pulled down past the header, or autoRefresh() was called. */
    void onRefresh(RefreshLayout refreshLayout);

    /** The content was pulled up past the footer at its end. */
    void onLoadMore(RefreshLayout refreshLayout);
}
