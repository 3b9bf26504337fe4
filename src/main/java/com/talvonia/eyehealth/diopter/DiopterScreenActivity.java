package com.talvonia.eyehealth.diopter;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.physique.PhysiqueCommonActivity;

/**
 * Diopter test screen for the BLE refractometers (Topcon, Nidek), opened from the main screen with
 * "DIOPTER_EYE_TEST_KEY". It shows its title and the student; reading the machine's data is not
 * set out yet.
 */
public class DiopterScreenActivity extends PhysiqueCommonActivity {

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_diopter_screen;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {

    }

    @Override
    public void onInit() {
        tvTitle.setText(getResources().getText(R.string.diopter_test));
        findViewById(R.id.title_tv_clear_data).setVisibility(View.GONE);
    }

    @OnClick(R.id.title_rl_icon_back)
    public void onViewClicked(View view) {
        finishActivity();
    }
}
