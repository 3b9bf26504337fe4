/*
 * Gives every screen activity one start-up order in onCreate. The subclass first names its layout,
 * then ButterKnife binds fields to it and an optional toolbar back icon is wired to
 * onLeftImageClick. Next onInit runs, then the presenter from getPresenter is registered as a
 * lifecycle observer, and last onLifecycleOwnerBindPresenter. The binding is released in
 * onDestroy.
 */
package com.talvonia.common.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.eyehealth.R;

/**
 * Base of every screen: layout, view binding, then onInit, then the presenter joins the
 * lifecycle, then onLifecycleOwnerBindPresenter.
 */
public abstract class BaseWrapperActivity extends AppCompatActivity {
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateRootView(savedInstanceState));
        // Must come after setContentView, because binding looks views up in the layout just set;
        // the Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);
        // The toolbar's left icon, where the layout has one, goes back through onLeftImageClick.
        View left = findViewById(R.id.toolbar_left_image);
        if (left != null) {
            left.setOnClickListener(this::onLeftImageClick);
        }
        onInit();
        // Asked for after onInit, so a subclass may create its presenter there; a null presenter
        // skips the lifecycle registration.
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            getLifecycle().addObserver(presenter);
        }
        onLifecycleOwnerBindPresenter();
    }

    /**
     * Returns a layout resource id, which setContentView(int) inflates.
     */
    public abstract int onCreateRootView(Bundle savedInstanceState);

    public abstract BasePresenter getPresenter();

    public abstract void onInit();

    public abstract void onLifecycleOwnerBindPresenter();

    public void onLeftImageClick(View v) {
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
