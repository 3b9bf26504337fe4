package com.talvonia.eyehealth.diopter;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.physique.PhysiqueCommonActivity_ViewBinding;

/**
 * ButterKnife binding for the diopter test screen: the back icon routed to onViewClicked.
 */
public class DiopterScreenActivity_ViewBinding extends PhysiqueCommonActivity_ViewBinding {
  private DiopterScreenActivity target;

  private View backView;

  public DiopterScreenActivity_ViewBinding(DiopterScreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DiopterScreenActivity_ViewBinding(final DiopterScreenActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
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

    backView.setOnClickListener(null);
    backView = null;

    super.unbind();
  }
}
