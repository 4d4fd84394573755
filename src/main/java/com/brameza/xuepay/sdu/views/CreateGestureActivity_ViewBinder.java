package com.brameza.xuepay.sdu.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Passes target, finder and source to a new CreateGestureActivityUnbinder, which is returned as
 * the binding's Unbinder.
 */
public final class CreateGestureActivity_ViewBinder
  implements ViewBinder<CreateGestureActivity>
{
  @Override
  public Unbinder bind(Finder paramFinder, CreateGestureActivity paramCreateGestureActivity, Object paramObject) {
    return new CreateGestureActivityUnbinder<CreateGestureActivity>(paramCreateGestureActivity, paramFinder, paramObject);
  }
}
