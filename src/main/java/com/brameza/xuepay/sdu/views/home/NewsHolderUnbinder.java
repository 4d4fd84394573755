/*
 * Binds a NewsHolder's icon, title, date and content views and routes a debounced click on the
 * news view to its news method. unbind nulls those fields, removes the listener and throws if it
 * runs a second time.
 */
package com.brameza.xuepay.sdu.views.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brameza.xuepay.sdu.R;

/** NewsHolder's views and click, bound as Butter Knife's generator binds them. */
public class NewsHolderUnbinder<T extends NewsHolder> implements Unbinder {
  protected T target;
  /**
   * The clickable row, kept only so unbind can remove its listener; it is not one of the holder's
   * fields.
   */
  private View viewNews;

  public NewsHolderUnbinder(final T target, Finder finder, Object source) {
    this.target = target;
    View view;
    target.iconView = finder.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
    target.titleView = finder.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.dateView = finder.findRequiredViewAsType(source, R.id.date, "field 'dateView'", TextView.class);
    target.contentView = finder.findRequiredViewAsType(source, R.id.content, "field 'contentView'", TextView.class);
    // The description names only the method, as no field receives this view; a missing view throws
    // with this description.
    view = finder.findRequiredView(source, R.id.news, "method 'news'");
    viewNews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.news();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconView = null;
    target.titleView = null;
    target.dateView = null;
    target.contentView = null;

    viewNews.setOnClickListener(null);
    viewNews = null;

    this.target = null;
  }
}
