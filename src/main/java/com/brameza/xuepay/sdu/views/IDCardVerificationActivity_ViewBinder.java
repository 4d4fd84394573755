/*
 * Hands ButterKnife a binder for the verification activity: bind creates an
 * IDCardVerificationActivityUnbinder from target, finder and source.
 */
package com.brameza.xuepay.sdu.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IDCardVerificationActivity_ViewBinder implements ViewBinder<IDCardVerificationActivity> {
  @Override
  public Unbinder bind(Finder finder, IDCardVerificationActivity target, Object source) {
    return new IDCardVerificationActivityUnbinder<>(target, finder, source);
  }
}
