package com.talvonia.eyehealth.physique;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvonia.eyehealth.R;

/**
 * ButterKnife binding for the base of the check screens: the title and the student header. The
 * screens' own bindings extend it, so every layout of theirs must hold these four views.
 */
public class PhysiqueCommonActivity_ViewBinding implements Unbinder {
  private PhysiqueCommonActivity target;

  public PhysiqueCommonActivity_ViewBinding(PhysiqueCommonActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhysiqueCommonActivity_ViewBinding(PhysiqueCommonActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title_tv_title, "field 'tvTitle'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserGender = Utils.findRequiredViewAsType(source, R.id.tv_user_gender, "field 'tvUserGender'", TextView.class);
    target.tvUserAge = Utils.findRequiredViewAsType(source, R.id.tv_user_age, "field 'tvUserAge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhysiqueCommonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvUserName = null;
    target.tvUserGender = null;
    target.tvUserAge = null;
  }
}
