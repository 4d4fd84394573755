/*
 * Butter Knife binder that returns a GestureLoginActivityUnbinder built from the target activity,
 * finder and source.
 */
package com.brameza.xuepay.sdu.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GestureLoginActivity_ViewBinder
  implements ViewBinder<GestureLoginActivity>
{
  @Override
  public Unbinder bind(Finder finder, GestureLoginActivity target, Object source) {
    return new GestureLoginActivityUnbinder<GestureLoginActivity>(target, finder, source);
  }
}
