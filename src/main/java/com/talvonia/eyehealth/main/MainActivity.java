package com.talvonia.eyehealth.main;

import android.os.Bundle;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.eyehealth.R;

/**
 * The main screen: its toolbar (the machine menu on the right) over MainFragment.
 */
public class MainActivity extends BaseWrapperActivity {

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onInit() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_main) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main, new MainFragment()).commitNow();
        }
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {

    }

    public void initBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarColor(R.color.background)
                .init();
    }

    /**
     * The machine menu of the toolbar.
     */
    public void onRightImageClick(View v) {
    }
}
