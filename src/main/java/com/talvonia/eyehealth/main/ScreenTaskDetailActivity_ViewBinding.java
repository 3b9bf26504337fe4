/*
 * Connects ScreenTaskDetailActivity to its layout. The constructor finds each required view by id,
 * stores it in the matching activity field, and routes the commit and back buttons to
 * onViewClicked. unbind releases all of it again.
 */
package com.talvonia.eyehealth.main;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;

public class ScreenTaskDetailActivity_ViewBinding implements Unbinder {
  private ScreenTaskDetailActivity target;

  private View btnCommit;

  private View titleRlIconBack;

  public ScreenTaskDetailActivity_ViewBinding(ScreenTaskDetailActivity target) {
    // With no root view given, the activity's window decor view is searched, which covers the
    // whole inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  public ScreenTaskDetailActivity_ViewBinding(final ScreenTaskDetailActivity target, View source) {
    this.target = target;

    // A view that is missing or of the wrong type makes the lookup throw. The quoted text only
    // names the field in that error.
    target.tvTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_plan, "field 'tvTaskName'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title_tv_title, "field 'tvTitle'", TextView.class);
    target.tvClear = Utils.findRequiredViewAsType(source, R.id.title_tv_clear_data, "field 'tvClear'", TextView.class);
    target.tvTaskId = Utils.findRequiredViewAsType(source, R.id.tv_task_plan_no_value, "field 'tvTaskId'", TextView.class);
    target.tvTaskUsername = Utils.findRequiredViewAsType(source, R.id.tv_task_progress, "field 'tvTaskUsername'", TextView.class);
    target.tvTaskCount = Utils.findRequiredViewAsType(source, R.id.tv_task_count_value, "field 'tvTaskCount'", TextView.class);
    target.rvTaskList = Utils.findRequiredViewAsType(source, R.id.rv_task_detail, "field 'rvTaskList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onViewClicked'");
    btnCommit = view;
    // The debouncing listener drops a click that comes straight after another one, which keeps
    // double taps from reaching onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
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
    ScreenTaskDetailActivity target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTaskName = null;
    target.tvTitle = null;
    target.tvClear = null;
    target.tvTaskId = null;
    target.tvTaskUsername = null;
    target.tvTaskCount = null;
    target.rvTaskList = null;

    // The two button views are held only so their listeners can be removed here.
    btnCommit.setOnClickListener(null);
    btnCommit = null;
    titleRlIconBack.setOnClickListener(null);
    titleRlIconBack = null;
  }
}
