/*
 * Connects SpecifyTaskDetailActivity to its layout. The constructor finds the title, clear-data
 * label, date label and list by id, stores them in the activity's fields, and routes the back
 * button to onViewClicked through a debouncing listener. unbind nulls those fields and the
 * listener, and a second call throws.
 */
package com.talvonia.eyehealth.main;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;

public class SpecifyTaskDetailActivity_ViewBinding implements Unbinder {
  private SpecifyTaskDetailActivity target;

  private View titleRlIconBack;

  public SpecifyTaskDetailActivity_ViewBinding(SpecifyTaskDetailActivity target) {
    // When no root is given, the window decor view is used, so the whole layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public SpecifyTaskDetailActivity_ViewBinding(final SpecifyTaskDetailActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title_tv_title, "field 'tvTitle'", TextView.class);
    target.tvClearData = Utils.findRequiredViewAsType(source, R.id.title_tv_clear_data, "field 'tvClearData'", TextView.class);
    target.tvDetailDate = Utils.findRequiredViewAsType(source, R.id.tv_detail_date, "field 'tvDetailDate'", TextView.class);
    target.rvDetail = Utils.findRequiredViewAsType(source, R.id.rv_detail_list, "field 'rvDetail'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.title_rl_icon_back, "method 'onViewClicked'");
    titleRlIconBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SpecifyTaskDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvClearData = null;
    target.tvDetailDate = null;
    target.rvDetail = null;

    // The back button view is kept only so its listener can be removed here.
    titleRlIconBack.setOnClickListener(null);
    titleRlIconBack = null;
  }
}
