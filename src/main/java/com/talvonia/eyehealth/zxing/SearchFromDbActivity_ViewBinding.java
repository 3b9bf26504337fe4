/*
 * Wires SearchFromDbActivity's views and click handlers from a root view and releases them again.
 * The constructor looks up each required view by id, checks its type, and assigns it straight into
 * the activity's fields. The back and search views get debounced listeners that both forward to
 * onViewClicked. unbind clears those fields and listeners and may run only once.
 */
package com.talvonia.eyehealth.zxing;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;

public class SearchFromDbActivity_ViewBinding implements Unbinder {
  private SearchFromDbActivity target;

  private View ivIconBackView;
  private View tvSearchView;

  public SearchFromDbActivity_ViewBinding(SearchFromDbActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public SearchFromDbActivity_ViewBinding(final SearchFromDbActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has a different type; the quoted text names the
    // field in that error.
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input_txt, "field 'etInput'", EditText.class);
    target.ivSearchResult = Utils.findRequiredViewAsType(source, R.id.iv_search_result, "field 'ivSearchResult'", ImageView.class);
    target.tvSearchResult = Utils.findRequiredViewAsType(source, R.id.tv_search_result, "field 'tvSearchResult'", TextView.class);
    target.rvSearchResult = Utils.findRequiredViewAsType(source, R.id.rv_search_result, "field 'rvSearchResult'", RecyclerView.class);
    target.rlNoResult = Utils.findRequiredViewAsType(source, R.id.rl_no_result, "field 'rlNoResult'", RelativeLayout.class);
    target.llSearchResult = Utils.findRequiredViewAsType(source, R.id.rl_search_result, "field 'llSearchResult'", LinearLayout.class);
    // Kept in a field so unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.iv_icon_back, "method 'onViewClicked'");
    ivIconBackView = view;
    // The debouncing listener swallows rapid repeat clicks before forwarding to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onViewClicked'");
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SearchFromDbActivity target = this.target;
    // A second unbind fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;
    target.ivSearchResult = null;
    target.tvSearchResult = null;
    target.rvSearchResult = null;
    target.rlNoResult = null;
    target.llSearchResult = null;

    // Removing listeners stops the views from holding the activity through the anonymous
    // listeners.
    ivIconBackView.setOnClickListener(null);
    ivIconBackView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
  }
}
