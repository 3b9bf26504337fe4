/*
 * Binds the diopter screen's text views into fields of DiopterScreenActivity once the parent
 * binding has bound its own views. It also routes taps on the commit button and on the title's
 * back icon to the activity's onViewClicked through debounced listeners. unbind undoes this in the
 * same order: it clears the fields, detaches both listeners, and then lets the parent unbind.
 */
package com.talvonia.eyehealth.diopter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.physique.PhysiqueCommonActivity_ViewBinding;

/**
 * ButterKnife binding for the diopter screen: its eleven views, the commit button and the back
 * icon routed to onViewClicked.
 */
public class DiopterScreenActivity_ViewBinding extends PhysiqueCommonActivity_ViewBinding {
  /**
   * Held only until unbind; a null value here is how a second unbind is caught.
   */
  private DiopterScreenActivity target;

  /**
   * Kept only so unbind can detach the commit listener.
   */
  private View commitView;

  private View backView;

  public DiopterScreenActivity_ViewBinding(DiopterScreenActivity target) {
    // Searches the window's decor view, so every view in the activity layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public DiopterScreenActivity_ViewBinding(final DiopterScreenActivity target, View source) {
    // The parent binding runs first, so its fields are set before this class sets its own.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view is not a
    // TextView, so a layout mismatch fails as soon as the screen opens.
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_diopter_hint, "field 'tvHint'", TextView.class);
    target.tvRightDs = Utils.findRequiredViewAsType(source, R.id.tv_right_ds, "field 'tvRightDs'", TextView.class);
    target.tvRightDc = Utils.findRequiredViewAsType(source, R.id.tv_right_dc, "field 'tvRightDc'", TextView.class);
    target.tvRightAxis = Utils.findRequiredViewAsType(source, R.id.tv_right_axis, "field 'tvRightAxis'", TextView.class);
    target.tvRightSe = Utils.findRequiredViewAsType(source, R.id.tv_right_se, "field 'tvRightSe'", TextView.class);
    target.tvLeftDs = Utils.findRequiredViewAsType(source, R.id.tv_left_ds, "field 'tvLeftDs'", TextView.class);
    target.tvLeftDc = Utils.findRequiredViewAsType(source, R.id.tv_left_dc, "field 'tvLeftDc'", TextView.class);
    target.tvLeftAxis = Utils.findRequiredViewAsType(source, R.id.tv_left_axis, "field 'tvLeftAxis'", TextView.class);
    target.tvLeftSe = Utils.findRequiredViewAsType(source, R.id.tv_left_se, "field 'tvLeftSe'", TextView.class);
    target.tvPd = Utils.findRequiredViewAsType(source, R.id.tv_pd, "field 'tvPd'", TextView.class);
    // The view is looked up once and serves both as the field and as the click source.
    view = Utils.findRequiredView(source, R.id.btn_commit, "field 'btnCommit' and method 'onViewClicked'");
    target.btnCommit = Utils.castView(view, R.id.btn_commit, "field 'btnCommit'", TextView.class);
    commitView = view;
    // ButterKnife's debouncing listener ignores clicks that come in quick succession, so a double
    // tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The back icon has no field; its view is kept only so unbind can drop the listener.
    view = Utils.findRequiredView(source, R.id.title_rl_icon_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    DiopterScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.tvRightDs = null;
    target.tvRightDc = null;
    target.tvRightAxis = null;
    target.tvRightSe = null;
    target.tvLeftDs = null;
    target.tvLeftDc = null;
    target.tvLeftAxis = null;
    target.tvLeftSe = null;
    target.tvPd = null;
    target.btnCommit = null;

    commitView.setOnClickListener(null);
    commitView = null;
    backView.setOnClickListener(null);
    backView = null;

    // The parent unbinds last, the reverse of the constructor's order.
    super.unbind();
  }
}
