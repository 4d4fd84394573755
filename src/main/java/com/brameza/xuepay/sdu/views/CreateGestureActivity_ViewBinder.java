/*
 * Butter Knife binder that returns a CreateGestureActivityUnbinder built from the target activity,
 * finder and source.
 */
package com.brameza.xuepay.sdu.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateGestureActivity_ViewBinder
  implements ViewBinder<CreateGestureActivity>
{
  @Override
  public Unbinder bind(Finder finder, CreateGestureActivity target, Object source) {
    return new CreateGestureActivityUnbinder<CreateGestureActivity>(target, finder, source);
  }
}
