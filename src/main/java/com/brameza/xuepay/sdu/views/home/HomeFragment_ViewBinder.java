/*
 * Builds the ButterKnife binding for a HomeFragment: it takes the context, resources and theme
 * from the source through the Finder and returns a HomeFragmentUnbinder made from them.
 */
package com.brameza.xuepay.sdu.views.home;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomeFragment_ViewBinder implements ViewBinder<HomeFragment> {
  @Override public Unbinder bind(Finder finder, HomeFragment target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    return new HomeFragmentUnbinder(target, finder, source, res, theme);
  }
}
