/*
 * Generated Butter Knife binder for IDFaceVerificationActivity: bind wraps the target, finder and
 * source in a new ActivityUnbinder and returns it as the Unbinder.
 */
package com.brameza.xuepay.sdu.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;

// Generated code from Butter Knife. Do not modify!
public final class IDFaceVerificationActivity_ViewBinder implements butterknife.internal.ViewBinder<IDFaceVerificationActivity> {
  @Override
  public Unbinder bind(Finder finder, IDFaceVerificationActivity target, Object source) {
    return new ActivityUnbinder<>(target, finder, source);
  }
}
