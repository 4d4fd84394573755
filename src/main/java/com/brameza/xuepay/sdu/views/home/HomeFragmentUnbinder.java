/*
 * Wires a HomeFragment to its layout. The constructor finds each required view by id and stores it
 * in the fragment's fields, attaches debounced click listeners that call the fragment's handlers,
 * and copies colours, pixel sizes and a string from the resources into the fragment. unbind undoes
 * the view part: it nulls the view fields and removes every listener, and it may run once only,
 * after which target is null. The fragment's view fields are valid only between the two calls.
 */
package com.brameza.xuepay.sdu.views.home;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.brameza.xuepay.sdu.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * HomeFragment's views, clicks, colours, dimensions and string, bound as Butter Knife's generator
 * binds them; the resources and theme come from the source's context.
 */
public class HomeFragmentUnbinder<T extends HomeFragment> implements Unbinder {
  /**
   * The bound fragment. unbind sets it to null, which is how a second unbind is detected.
   */
  protected T target;
  /**
   * The clicked views are kept apart from the fragment's fields so unbind can remove their
   * listeners; person and settings have no field in the fragment at all.
   */
  private View viewLanguage;
  private View viewMenu1;
  private View viewMenu2;
  private View viewMenu3;
  private View viewMenu4;
  private View viewPerson;
  private View viewSettings;

  public HomeFragmentUnbinder(final T target, Finder finder, Object source, Resources res, Resources.Theme theme) {
    this.target = target;
    View view;
    // findRequiredView throws an exception carrying the description string when the id is absent
    // from source, so every view bound here must exist in the layout.
    target.titleContainerView = finder.findRequiredView(source, R.id.title_container, "field 'titleContainerView'");
    target.titleTextView = finder.findRequiredViewAsType(source, R.id.title_text, "field 'titleTextView'", TextView.class);
    target.titleIconView = finder.findRequiredViewAsType(source, R.id.title_icon, "field 'titleIconView'", ImageView.class);
    view = finder.findRequiredView(source, R.id.language, "field 'languageView' and method 'onLanguageChanged'");
    // The view is fetched untyped first so the listener can be set on it, then cast with a check
    // that names the field if the view is not an ImageView.
    target.languageView = finder.castView(view, R.id.language, "field 'languageView'", ImageView.class);
    viewLanguage = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's posted
    // re-enable has run, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLanguageChanged();
      }
    });
    target.menuContainerView = finder.findRequiredViewAsType(source, R.id.menu_container, "field 'menuContainerView'", ViewGroup.class);
    view = finder.findRequiredView(source, R.id.menu1, "field 'menu1View' and method 'onMenu1Clicked'");
    target.menu1View = view;
    viewMenu1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenu1Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.menu2, "field 'menu2View' and method 'onMenu2Clicked'");
    target.menu2View = view;
    viewMenu2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenu2Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.menu3, "field 'menu3View' and method 'onMenu3Clicked'");
    target.menu3View = view;
    viewMenu3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenu3Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.menu4, "field 'menu4View' and method 'onMenu4Clicked'");
    target.menu4View = view;
    viewMenu4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenu4Clicked();
      }
    });
    target.refreshView = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refreshView'", SmartRefreshLayout.class);
    target.contentView = finder.findRequiredViewAsType(source, R.id.content, "field 'contentView'", RecyclerView.class);
    // Only the listener is bound here; the fragment keeps no reference to this view.
    view = finder.findRequiredView(source, R.id.person, "method 'onPersonClicked'");
    viewPerson = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPersonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.settings, "method 'onSettingsClicked'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });

    // Resource values are read once at bind time, and unbind does not reset them. Utils.getColor
    // resolves the colour through the given theme.
    target.cardDividerColor = Utils.getColor(res, theme, R.color.card_divider);
    target.lineDividerColor = Utils.getColor(res, theme, R.color.line_divider);
    // getDimensionPixelSize rounds to whole pixels, and a non-zero size never rounds down to 0.
    target.cardDividerHeight = res.getDimensionPixelSize(R.dimen.card_divider);
    target.lineDividerHeight = res.getDimensionPixelSize(R.dimen.line_divider);
    target.lineDividerLeft = res.getDimensionPixelSize(R.dimen.navigation_item_divider);
    target.navAllText = res.getString(R.string.nav_all);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleContainerView = null;
    target.titleTextView = null;
    target.titleIconView = null;
    target.languageView = null;
    target.menuContainerView = null;
    target.menu1View = null;
    target.menu2View = null;
    target.menu3View = null;
    target.menu4View = null;
    target.refreshView = null;
    target.contentView = null;

    // Each listener reaches the fragment through the captured target, so removing the listeners
    // stops these views from holding the fragment.
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewMenu1.setOnClickListener(null);
    viewMenu1 = null;
    viewMenu2.setOnClickListener(null);
    viewMenu2 = null;
    viewMenu3.setOnClickListener(null);
    viewMenu3 = null;
    viewMenu4.setOnClickListener(null);
    viewMenu4 = null;
    viewPerson.setOnClickListener(null);
    viewPerson = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;

    this.target = null;
  }
}
