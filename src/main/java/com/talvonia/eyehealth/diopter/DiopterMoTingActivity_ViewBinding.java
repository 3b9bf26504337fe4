/*
 * Wires DiopterMoTingActivity to its layout. The constructor looks up the eight annotated views by
 * id, stores them in the activity's fields, and attaches a debouncing click listener to each of
 * the commit, clear and back views that forwards to onViewClicked. unbind reverses this by nulling
 * the fields and detaching the listeners before the parent unbind runs, and it throws if called a
 * second time.
 */
package com.talvonia.eyehealth.diopter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.physique.PhysiqueCommonActivity_ViewBinding;

public class DiopterMoTingActivity_ViewBinding extends PhysiqueCommonActivity_ViewBinding {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private DiopterMoTingActivity target;

  /**
   * The three click views are kept so that unbind can remove their listeners.
   */
  private View view7f090088;

  private View view7f0902f0;

  private View view7f0902ee;

  public DiopterMoTingActivity_ViewBinding(DiopterMoTingActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public DiopterMoTingActivity_ViewBinding(final DiopterMoTingActivity target, View source) {
    // The parent binding runs first, with the same target and root.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.ivUserIcon = Utils.findRequiredViewAsType(source, R.id.iv_user_icon, "field 'ivUserIcon'", ImageView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_mo_ting_hint, "field 'tvHint'", TextView.class);
    target.tvRightEyeD = Utils.findRequiredViewAsType(source, R.id.tv_right_eye_d_value, "field 'tvRightEyeD'", TextView.class);
    target.tvLeftEyeD = Utils.findRequiredViewAsType(source, R.id.tv_left_eye_d_value, "field 'tvLeftEyeD'", TextView.class);
    target.tvRightAstD = Utils.findRequiredViewAsType(source, R.id.tv_right_eye_ast_d_value, "field 'tvRightAstD'", TextView.class);
    target.tvLeftAstD = Utils.findRequiredViewAsType(source, R.id.tv_left_eye_ast_d_value, "field 'tvLeftAstD'", TextView.class);
    target.tvRightAstAxial = Utils.findRequiredViewAsType(source, R.id.tv_right_eye_ast_axial_value, "field 'tvRightAstAxial'", TextView.class);
    target.tvLeftAstAxial = Utils.findRequiredViewAsType(source, R.id.tv_left_eye_ast_axial_value, "field 'tvLeftAstAxial'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onViewClicked'");
    view7f090088 = view;
    // All three views share onViewClicked, which switches on the view id, and the debouncing
    // listener drops clicks that arrive too close together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_tv_clear_data, "method 'onViewClicked'");
    view7f0902f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_rl_icon_back, "method 'onViewClicked'");
    view7f0902ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DiopterMoTingActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserIcon = null;
    target.tvHint = null;
    target.tvRightEyeD = null;
    target.tvLeftEyeD = null;
    target.tvRightAstD = null;
    target.tvLeftAstD = null;
    target.tvRightAstAxial = null;
    target.tvLeftAstAxial = null;

    view7f090088.setOnClickListener(null);
    view7f090088 = null;
    view7f0902f0.setOnClickListener(null);
    view7f0902f0 = null;
    view7f0902ee.setOnClickListener(null);
    view7f0902ee = null;

    super.unbind();
  }
}
