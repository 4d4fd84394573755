/*
 * Binds a NavigationHolder's icon and text views and routes a debounced click on the nav view to
 * its nav method. unbind nulls the two fields, removes the listener and may run only once.
 */
package com.brameza.xuepay.sdu.views.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brameza.xuepay.sdu.R;

/** NavigationHolder's views and click, bound as Butter Knife's generator binds them. */
public class NavigationHolderUnbinder<T extends NavigationHolder> implements Unbinder {
  protected T target;
  /**
   * Kept only so unbind can remove the listener; the holder has no field for this view.
   */
  private View viewNav;

  public NavigationHolderUnbinder(final T target, Finder finder, Object source) {
    this.target = target;
    View view;
    target.iconView = finder.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
    target.textView = finder.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    view = finder.findRequiredView(source, R.id.nav, "method 'nav'");
    viewNav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nav();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconView = null;
    target.textView = null;

    // Removing the listener stops the view from keeping the holder reachable through the captured
    // target.
    viewNav.setOnClickListener(null);
    viewNav = null;

    this.target = null;
  }
}
