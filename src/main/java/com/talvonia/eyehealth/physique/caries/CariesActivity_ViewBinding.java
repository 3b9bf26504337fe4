/*
 * Binds the caries screen's views onto CariesActivity, on top of the base binding for the title
 * and student header. It binds four tooth-number rows and, for each of the four ranges, a
 * baby-tooth row and a permanent-tooth row, plus the normal marker. Four clickable views all call
 * onViewClicked with the view clicked. unbind clears this class's fields and listeners, then the
 * base's.
 */
package com.talvonia.eyehealth.physique.caries;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.physique.PhysiqueCommonActivity_ViewBinding;

/**
 * ButterKnife binding for the caries screen: the twelve rows, the normal marker, and the four
 * clickable views routed to onViewClicked.
 */
public class CariesActivity_ViewBinding extends PhysiqueCommonActivity_ViewBinding {
  /**
   * Separate from the base binding's own target field; both refer to the same activity until
   * unbind.
   */
  private CariesActivity target;

  /**
   * These listener hosts are kept only so unbind can detach them; llNormalView is the same view as
   * target.llNormal.
   */
  private View llNormalView;
  private View backView;
  private View clearView;
  private View commitView;

  /**
   * Roots the lookups at the window's decor view, so setContentView must already have run.
   */
  public CariesActivity_ViewBinding(CariesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CariesActivity_ViewBinding(final CariesActivity target, View source) {
    // Binds the title and header first; a layout lacking any of them throws there, before any
    // caries view is looked up.
    super(target, source);

    this.target = target;

    // The four rows are named by tooth-number range. Every id must exist, or
    // findRequiredViewAsType throws with the quoted field name.
    target.rvDigit_11_18 = Utils.findRequiredViewAsType(source, R.id.rv_caries_left_up_digit_11_18, "field 'rvDigit_11_18'", RecyclerView.class);
    target.rvDigit_41_48 = Utils.findRequiredViewAsType(source, R.id.rv_caries_left_down_digit_41_48, "field 'rvDigit_41_48'", RecyclerView.class);
    target.rvDigit_21_28 = Utils.findRequiredViewAsType(source, R.id.rv_caries_right_up_digit_21_28, "field 'rvDigit_21_28'", RecyclerView.class);
    target.rvDigit_31_38 = Utils.findRequiredViewAsType(source, R.id.rv_caries_right_down_digit_31_38, "field 'rvDigit_31_38'", RecyclerView.class);
    // Baby and permanent rows come in pairs per range, eight in all. A baby row can hold hidden
    // cells for baby teeth that do not exist, as CariesSelectData describes.
    target.rvCaries_baby_11_18 = Utils.findRequiredViewAsType(source, R.id.rv_caries_baby_11_18, "field 'rvCaries_baby_11_18'", RecyclerView.class);
    target.rvCaries_permanent_11_18 = Utils.findRequiredViewAsType(source, R.id.rv_caries_permanent_11_18, "field 'rvCaries_permanent_11_18'", RecyclerView.class);
    target.rvCaries_baby_21_28 = Utils.findRequiredViewAsType(source, R.id.rv_caries_baby_21_28, "field 'rvCaries_baby_21_28'", RecyclerView.class);
    target.rvCaries_permanent_21_28 = Utils.findRequiredViewAsType(source, R.id.rv_caries_permanent_21_28, "field 'rvCaries_permanent_21_28'", RecyclerView.class);
    target.rvCaries_baby_31_38 = Utils.findRequiredViewAsType(source, R.id.rv_caries_baby_31_38, "field 'rvCaries_baby_31_38'", RecyclerView.class);
    target.rvCaries_permanent_31_38 = Utils.findRequiredViewAsType(source, R.id.rv_caries_permanent_31_38, "field 'rvCaries_permanent_31_38'", RecyclerView.class);
    target.rvCaries_baby_41_48 = Utils.findRequiredViewAsType(source, R.id.rv_caries_baby_41_48, "field 'rvCaries_baby_41_48'", RecyclerView.class);
    target.rvCaries_permanent_41_48 = Utils.findRequiredViewAsType(source, R.id.rv_caries_permanent_41_48, "field 'rvCaries_permanent_41_48'", RecyclerView.class);
    // ivNormal is a plain field, while its container below is both a field and a click target.
    target.ivNormal = Utils.findRequiredViewAsType(source, R.id.iv_caries_normal_icon, "field 'ivNormal'", ImageView.class);
    View view;
    // The container rather than the icon takes the click, so a tap anywhere on it counts.
    view = Utils.findRequiredView(source, R.id.ll_caries_normal_icon, "field 'llNormal' and method 'onViewClicked'");
    target.llNormal = Utils.castView(view, R.id.ll_caries_normal_icon, "field 'llNormal'", LinearLayout.class);
    llNormalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_rl_icon_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The clear control sits in the title bar. The dispatcher screen hides the same id, but here
    // it is live.
    view = Utils.findRequiredView(source, R.id.title_tv_clear_data, "method 'onViewClicked'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Commit also goes through onViewClicked, where the activity decides what to do from the view
    // id.
    view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onViewClicked'");
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CariesActivity target = this.target;
    // Guards only this class's fields; the base checks its own target in super.unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDigit_11_18 = null;
    target.rvDigit_41_48 = null;
    target.rvDigit_21_28 = null;
    target.rvDigit_31_38 = null;
    target.rvCaries_baby_11_18 = null;
    target.rvCaries_permanent_11_18 = null;
    target.rvCaries_baby_21_28 = null;
    target.rvCaries_permanent_21_28 = null;
    target.rvCaries_baby_31_38 = null;
    target.rvCaries_permanent_31_38 = null;
    target.rvCaries_baby_41_48 = null;
    target.rvCaries_permanent_41_48 = null;
    target.ivNormal = null;
    target.llNormal = null;

    // Each listener captures target, so it is removed before its host is dropped.
    llNormalView.setOnClickListener(null);
    llNormalView = null;
    backView.setOnClickListener(null);
    backView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    commitView.setOnClickListener(null);
    commitView = null;

    // Called last, so the base's fields are released after these and its own double-unbind check
    // still runs.
    super.unbind();
  }
}
