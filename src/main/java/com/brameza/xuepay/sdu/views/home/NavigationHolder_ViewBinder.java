/*
 * Binds a NavigationHolder by returning a NavigationHolderUnbinder built from the given finder,
 * holder and source.
 */
package com.brameza.xuepay.sdu.views.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NavigationHolder_ViewBinder implements ViewBinder<NavigationHolder> {
    @Override
    public Unbinder bind(final Finder finder, final NavigationHolder navigationHolder, Object source) {
        return new NavigationHolderUnbinder(navigationHolder, finder, source);
    }
}
