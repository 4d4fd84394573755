/*
 * Binds the ID card screen's buttons, layouts and pictures into the target activity's fields, and
 * wires four of them to its click methods; unbind undoes all of it. The constructor looks up every
 * view through the Finder against source, so each id must exist in the inflated layout or the
 * lookup fails at once. The four clickable views are also kept here, because unbind must still
 * reach them to clear their listeners after the target's fields are nulled. Build one instance per
 * binding; unbind may then run only once.
 */
package com.brameza.xuepay.sdu.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brameza.xuepay.sdu.R;

/** IDCardVerificationActivity's views and clicks, bound as Butter Knife's generator binds them. */
public class IDCardVerificationActivityUnbinder<T extends IDCardVerificationActivity> implements Unbinder {
  /**
   * The bound activity, and null after unbind, which is how a second unbind is caught.
   */
  protected T target;
  /**
   * These four hold the same views as the matching target fields, kept only so unbind can take
   * their click listeners off.
   */
  private View viewCameraFront;
  private View viewCameraBack;
  private View viewHeaderBack;
  private View viewNext;

  public IDCardVerificationActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;
    View view;
    // The description is what the Finder reports when the id is absent, naming both the field and
    // the click method that depend on it.
    view = finder.findRequiredView(source, R.id.btn_camera_front, "field 'btnCameraFront' and method 'frontPhoto'");
    target.btnCameraFront = finder.castView(view, R.id.btn_camera_front, "field 'btnCameraFront'", Button.class);
    viewCameraFront = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls
    // frontPhoto once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.frontPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_camera_back, "field 'btnCameraBack' and method 'backPhoto'");
    target.btnCameraBack = finder.castView(view, R.id.btn_camera_back, "field 'btnCameraBack'", Button.class);
    viewCameraBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPhoto();
      }
    });
    // These six views are bound without listeners, so unbind only has to null their fields.
    target.llIdCardFront = finder.findRequiredViewAsType(source, R.id.ll_id_card_front, "field 'llIdCardFront'", LinearLayout.class);
    target.llIdCardBack = finder.findRequiredViewAsType(source, R.id.ll_id_card_back, "field 'llIdCardBack'", LinearLayout.class);
    target.ivIdCardFront = finder.findRequiredViewAsType(source, R.id.iv_idcard_front, "field 'ivIdCardFront'", ImageView.class);
    target.ivIdCardBack = finder.findRequiredViewAsType(source, R.id.iv_idcard_back, "field 'ivIdCardBack'", ImageView.class);
    target.llFrontUploading = finder.findRequiredViewAsType(source, R.id.ll_front_uploading, "field 'llFrontUploading'", LinearLayout.class);
    target.llBackUploading = finder.findRequiredViewAsType(source, R.id.ll_back_uploading, "field 'llBackUploading'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.tv_header_back, "field 'tvHeaderBack' and method 'close'");
    target.tvHeaderBack = finder.castView(view, R.id.tv_header_back, "field 'tvHeaderBack'", TextView.class);
    viewHeaderBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_idcard_next, "field 'btnIdCardNext' and method 'next'");
    target.btnIdCardNext = finder.castView(view, R.id.btn_idcard_next, "field 'btnIdCardNext'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local so the null check and all the clearing below act on one reference.
    T target = this.target;
    // A second unbind fails loudly rather than touching views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnCameraFront = null;
    target.btnCameraBack = null;
    target.llIdCardFront = null;
    target.llIdCardBack = null;
    target.ivIdCardFront = null;
    target.ivIdCardBack = null;
    target.llFrontUploading = null;
    target.llBackUploading = null;
    target.tvHeaderBack = null;
    target.btnIdCardNext = null;

    // The anonymous listeners capture the target, so removing them from the views releases the
    // activity even though the fields above are already null.
    viewCameraFront.setOnClickListener(null);
    viewCameraFront = null;
    viewCameraBack.setOnClickListener(null);
    viewCameraBack = null;
    viewHeaderBack.setOnClickListener(null);
    viewHeaderBack = null;
    viewNext.setOnClickListener(null);
    viewNext = null;

    // Cleared last; this is the value the check at the top reads.
    this.target = null;
  }
}
