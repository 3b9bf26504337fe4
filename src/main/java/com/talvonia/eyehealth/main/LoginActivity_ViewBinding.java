/*
 * Binds LoginActivity's annotated fields to views in a given root and sends clicks on btn_login
 * and iv_select_link to onViewClicked. unbind undoes both and may run only once.
 */
package com.talvonia.eyehealth.main;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view7f090194;

  private View view7f09008e;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Takes the window's decor view as root, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired calls fail when an id is missing or has another type; the string names the
    // field in that error.
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUserName'", EditText.class);
    target.etPassWord = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassWord'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_select_link, "field 'ivSelectLinkStyle' and method 'onViewClicked'");
    target.ivSelectLinkStyle = Utils.castView(view, R.id.iv_select_link, "field 'ivSelectLinkStyle'", ImageView.class);
    view7f090194 = view;
    // DebouncingOnClickListener drops repeat taps that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvLinkStyle = Utils.findRequiredViewAsType(source, R.id.tv_current_link_style, "field 'tvLinkStyle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
    view7f09008e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserName = null;
    target.etPassWord = null;
    target.ivSelectLinkStyle = null;
    target.tvLinkStyle = null;

    // The stored views let unbind detach the click listeners so they stop holding the activity.
    view7f090194.setOnClickListener(null);
    view7f090194 = null;
    view7f09008e.setOnClickListener(null);
    view7f09008e = null;
  }
}
