/*
 * The constructor fills eight view fields of the target from the source, casting each to its
 * widget type, and wires the forget, change-account and close views to the target's matching
 * methods through debounced listeners. unbind clears those fields and listeners and may run only
 * once; after it the target's view fields are null. Every id must exist in the layout, since
 * findRequiredView fails at bind time when one is missing.
 */
package com.brameza.xuepay.sdu.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.views.widget.LockPatternView;

/** GestureLoginActivity's views and clicks, bound as Butter Knife's generator binds them. */
public class GestureLoginActivityUnbinder<T extends GestureLoginActivity> implements Unbinder {
  /**
   * Null once unbound.
   */
  protected T target;
  /**
   * The three clickable views, held so unbind can detach their listeners.
   */
  private View viewCloseButton;
  private View viewForgetButton;
  private View viewChangeButton;

  public GestureLoginActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;
    View view;
    target.loginGestureTitle = finder.findRequiredViewAsType(source, R.id.gesture_login_title, "field 'loginGestureTitle'", TextView.class);
    target.avatarImage = finder.findRequiredViewAsType(source, R.id.login_gesture_avator_image, "field 'avatarImage'", ImageView.class);
    target.messageTv = finder.findRequiredViewAsType(source, R.id.gesture_correct, "field 'messageTv'", TextView.class);
    // The view with id login_gesture_button must be a LinearLayout, or the cast fails at bind
    // time.
    target.gestureBottomButton = finder.findRequiredViewAsType(source, R.id.login_gesture_button, "field 'gestureBottomButton'", LinearLayout.class);
    target.lockPatternView = finder.findRequiredViewAsType(source, R.id.gesture_view, "field 'lockPatternView'", LockPatternView.class);
    // Found as a plain View first because it is used twice: cast to Button for the field, and
    // given the click listener.
    view = finder.findRequiredView(source, R.id.login_gesture_forget_button, "field 'forgetGestureBtn' and method 'forgetGesturePassWord'");
    target.forgetGestureBtn = finder.castView(view, R.id.login_gesture_forget_button, "field 'forgetGestureBtn'", Button.class);
    viewForgetButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetGesturePassWord();
      }
    });
    view = finder.findRequiredView(source, R.id.login_gesture_change_button, "field 'changeAccount' and method 'changeAccount'");
    target.changeAccount = finder.castView(view, R.id.login_gesture_change_button, "field 'changeAccount'", Button.class);
    viewChangeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAccount();
      }
    });
    // inGestureTitle comes from login_gesture_title, while loginGestureTitle comes from
    // gesture_login_title; the two ids are distinct.
    target.inGestureTitle = finder.findRequiredViewAsType(source, R.id.login_gesture_title, "field 'inGestureTitle'", RelativeLayout.class);
    // The close view has no field; only its click to closePage is bound.
    view = finder.findRequiredView(source, R.id.login_gesture_close_button, "method 'closePage'");
    viewCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closePage();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, when target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginGestureTitle = null;
    target.avatarImage = null;
    target.messageTv = null;
    target.gestureBottomButton = null;
    target.lockPatternView = null;
    target.forgetGestureBtn = null;
    target.changeAccount = null;
    target.inGestureTitle = null;

    // With the listeners removed, a click after unbind no longer reaches the target.
    viewForgetButton.setOnClickListener(null);
    viewForgetButton = null;
    viewChangeButton.setOnClickListener(null);
    viewChangeButton = null;
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;

    this.target = null;
  }
}
