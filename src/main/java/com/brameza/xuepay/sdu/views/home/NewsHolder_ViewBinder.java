/*
 * Binds a NewsHolder by returning a NewsHolderUnbinder built from the given finder, holder and
 * source.
 */
package com.brameza.xuepay.sdu.views.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewsHolder_ViewBinder implements ViewBinder<NewsHolder> {
    @Override
    public Unbinder bind(final Finder finder, final NewsHolder newsHolder, Object source) {
        return new NewsHolderUnbinder(newsHolder, finder, source);
    }
}
