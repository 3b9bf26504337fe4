package com.talvonia.common.base.mvp;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * What a presenter may ask of its screen.
 */
public interface IView {
    void showLoading();

    void hideLoading();

    void showMessage(String message);

    Activity getActivityContext();

    Fragment getFragmentContext();
}
