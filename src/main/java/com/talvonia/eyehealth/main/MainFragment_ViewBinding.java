/*
 * Wires MainFragment's layout to its fields and click handlers when constructed, and undoes all of
 * it in unbind. Each view is looked up in source and cast. A clickable one is also kept in a
 * private field so unbind can detach its listener. Construction needs a layout holding every id
 * used here, and unbind may run only once.
 */
package com.talvonia.eyehealth.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null afterwards marks the bindings as released.
   */
  private MainFragment target;

  private View viewClToDiopter;

  private View viewClToeyesight;

  private View viewImgToguide;

  private View viewLlTaskMgr;

  private View viewClToPhysique;

  private View viewClDiopterTest;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the quoted description names
    // the field and method in that error. The same view object serves as field, listener host and
    // unbind handle.
    view = Utils.findRequiredView(source, R.id.cl_to_diopter, "field 'clTodiopter' and method 'toZxingDipoterActivity'");
    target.clTodiopter = Utils.castView(view, R.id.cl_to_diopter, "field 'clTodiopter'", ConstraintLayout.class);
    viewClToDiopter = view;
    // DebouncingOnClickListener filters out a click that follows the previous one too closely, so
    // a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toZxingDipoterActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_toeyesight, "field 'clToeyesight' and method 'toZxingEyesActivity'");
    target.clToeyesight = Utils.castView(view, R.id.cl_toeyesight, "field 'clToeyesight'", ConstraintLayout.class);
    viewClToeyesight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toZxingEyesActivity();
      }
    });
    // Display-only views are bound as typed fields with no listener, so unbind only nulls them.
    target.tvEyesight = Utils.findRequiredViewAsType(source, R.id.tv_eyesight, "field 'tvEyesight'", TextView.class);
    target.tvDiopter = Utils.findRequiredViewAsType(source, R.id.tv_diopter, "field 'tvDiopter'", TextView.class);
    target.tvEyesightTest = Utils.findRequiredViewAsType(source, R.id.tv_eyesight_test, "field 'tvEyesightTest'", TextView.class);
    target.imgToolbar = Utils.findRequiredViewAsType(source, R.id.img_toolbar, "field 'imgToolbar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_toguide, "field 'imgToguide' and method 'toGuideDetail'");
    target.imgToguide = Utils.castView(view, R.id.img_toguide, "field 'imgToguide'", ImageView.class);
    viewImgToguide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toGuideDetail();
      }
    });
    target.tvTaskMgr = Utils.findRequiredViewAsType(source, R.id.tv_task_mgr, "field 'tvTaskMgr'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_task_mgr, "field 'llTaskMgr' and method 'toTaskMgr'");
    target.llTaskMgr = Utils.castView(view, R.id.ll_task_mgr, "field 'llTaskMgr'", LinearLayout.class);
    viewLlTaskMgr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toTaskMgr();
      }
    });
    target.ivTaskMgr = Utils.findRequiredViewAsType(source, R.id.iv_task_mgr, "field 'ivTaskMgr'", ImageView.class);
    // cl_to_physique, and cl_diopter_test below, are bound for clicks only. The fragment has no
    // field for them, so unbind clears just the private handles.
    view = Utils.findRequiredView(source, R.id.cl_to_physique, "method 'toPhysiqueDispatcherActivity'");
    viewClToPhysique = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toPhysiqueDispatcherActivity();
      }
    });
    // onViewClicked takes no View argument here, so it cannot tell which view fired it; only
    // cl_diopter_test routes to it.
    view = Utils.findRequiredView(source, R.id.cl_diopter_test, "method 'onViewClicked'");
    viewClDiopterTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws rather than passing silently, since the private view handles would
    // already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets its old views be collected after the view hierarchy is
    // torn down.
    target.clTodiopter = null;
    target.clToeyesight = null;
    target.tvEyesight = null;
    target.tvDiopter = null;
    target.tvEyesightTest = null;
    target.imgToolbar = null;
    target.imgToguide = null;
    target.tvTaskMgr = null;
    target.llTaskMgr = null;
    target.ivTaskMgr = null;

    // Each listener captures target, so it is removed before its handle is dropped; otherwise a
    // retained view could still call into the fragment.
    viewClToDiopter.setOnClickListener(null);
    viewClToDiopter = null;
    viewClToeyesight.setOnClickListener(null);
    viewClToeyesight = null;
    viewImgToguide.setOnClickListener(null);
    viewImgToguide = null;
    viewLlTaskMgr.setOnClickListener(null);
    viewLlTaskMgr = null;
    viewClToPhysique.setOnClickListener(null);
    viewClToPhysique = null;
    viewClDiopterTest.setOnClickListener(null);
    viewClDiopterTest = null;
  }
}
