/*
 * Guide screen with no presenter. It inflates activity_guide, then in onInit sets up the status
 * bar with ImmersionBar (fits system windows, automatic dark mode, background color). It also
 * hides the left toolbar title and shows the centered one with the guide string.
 */
package com.talvonia.eyehealth.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.eyehealth.R;

public class GuideActivity extends BaseWrapperActivity {
    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_guide;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onInit() {
        initBar();
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {

    }

    void initBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarColor(R.color.background)
                .init();
        findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        findViewById(R.id.toolbar_title_middle).setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.toolbar_title_middle);
        title.setText(R.string.guide);
    }

    @Override
    public void onLeftImageClick(View v) {
        super.onLeftImageClick(v);
        // The left toolbar image works as back and closes the screen after the base handling.
        finish();
    }
}
