/*
 * The constructor looks each view up in source through the Finder, stores it on the target's
 * fields and wires three views to the target's takePhoto, nextStep and close; unbind undoes all of
 * it, once only. Views that carry a click listener are also kept here so unbind can detach them.
 * findRequiredView fails at bind time when an id is missing from the layout, naming the field or
 * method in its message.
 */
package com.brameza.xuepay.sdu.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.views.widget.CircleImageView;

/** IDFaceVerificationActivity's views and clicks, bound as Butter Knife's generator binds them. */
public class ActivityUnbinder<T extends IDFaceVerificationActivity> implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws.
   */
  protected T target;
  private View viewCameraFace;
  private View viewIdFaceNext;
  private View viewSkip;

  public ActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;
    View view;
    target.tvHeaderBack = finder.findRequiredViewAsType(source, R.id.tv_header_back, "field 'tvHeaderBack'", TextView.class);
    target.tvHeaderTitle = finder.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    // This view is both a field and a click target, so it is found once and then cast to Button.
    view = finder.findRequiredView(source, R.id.btn_camera_face, "field 'btnCameraFace' and method 'takePhoto'");
    target.btnCameraFace = finder.castView(view, R.id.btn_camera_face, "field 'btnCameraFace'", Button.class);
    viewCameraFace = view;
    // DebouncingOnClickListener drops a click that comes before the main thread has handled the
    // previous one, so a quick double tap calls takePhoto once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_id_face_next, "field 'btnIdFaceNext' and method 'nextStep'");
    target.btnIdFaceNext = finder.castView(view, R.id.btn_id_face_next, "field 'btnIdFaceNext'", Button.class);
    viewIdFaceNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
    target.ivIdFace = finder.findRequiredViewAsType(source, R.id.iv_id_face, "field 'ivIdFace'", CircleImageView.class);
    target.llIdFace = finder.findRequiredViewAsType(source, R.id.ll_id_face, "field 'llIdFace'", LinearLayout.class);
    target.tvNotification = finder.findRequiredViewAsType(source, R.id.tv_notification, "field 'tvNotification'", TextView.class);
    // The skip view has no field on the target; only its click is bound.
    view = finder.findRequiredView(source, R.id.tv_skip, "method 'close'");
    viewSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHeaderBack = null;
    target.tvHeaderTitle = null;
    target.btnCameraFace = null;
    target.btnIdFaceNext = null;
    target.ivIdFace = null;
    target.llIdFace = null;
    target.tvNotification = null;

    // Once detached, the views no longer hold this binding or reach its target.
    viewCameraFace.setOnClickListener(null);
    viewCameraFace = null;
    viewIdFaceNext.setOnClickListener(null);
    viewIdFaceNext = null;
    viewSkip.setOnClickListener(null);
    viewSkip = null;

    this.target = null;
  }
}
