/*
 * Binds PhysiqueDispatcherActivity's own views after its base binding has bound the title and
 * student header. It routes three clickable views to onViewClicked, and in unbind releases its own
 * views before the base's.
 */
package com.talvonia.eyehealth.physique;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;

/**
 * ButterKnife binding for the dispatcher: the card number, the student's class, the medical
 * history list, and the three clickable views routed to onViewClicked.
 */
public class PhysiqueDispatcherActivity_ViewBinding extends PhysiqueCommonActivity_ViewBinding {
  private PhysiqueDispatcherActivity target;

  private View backView;
  private View searchView;
  private View cariesView;

  /**
   * Uses the window's decor view as the root, so the content view must be set before this runs.
   */
  public PhysiqueDispatcherActivity_ViewBinding(PhysiqueDispatcherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhysiqueDispatcherActivity_ViewBinding(final PhysiqueDispatcherActivity target, View source) {
    // Runs first, so the base fields are set before this class adds its own; an absent header view
    // throws here.
    super(target, source);

    this.target = target;

    target.etCardNo = Utils.findRequiredViewAsType(source, R.id.et_physique_card_no, "field 'etCardNo'", EditText.class);
    target.tvClass = Utils.findRequiredViewAsType(source, R.id.tv_physique_class, "field 'tvClass'", TextView.class);
    target.rvMedicalHistory = Utils.findRequiredViewAsType(source, R.id.rv_medical_history, "field 'rvMedicalHistory'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.title_rl_icon_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Passes the clicked view, so onViewClicked tells the three apart by its id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_physique_search, "method 'onViewClicked'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_to_caries, "method 'onViewClicked'");
    cariesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PhysiqueDispatcherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Checks only this class's own target; the base class keeps and checks its own copy.
    this.target = null;

    target.etCardNo = null;
    target.tvClass = null;
    target.rvMedicalHistory = null;

    backView.setOnClickListener(null);
    backView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    cariesView.setOnClickListener(null);
    cariesView = null;

    // Called last, so the base's title and header fields are cleared after this class's; a second
    // unbind has already thrown above.
    super.unbind();
  }
}
