package com.talvonia.common.base.mvp;

import androidx.lifecycle.LifecycleObserver;

/**
 * A presenter holds its view and follows the lifecycle of the screen that owns it.
 */
public class BasePresenter<V extends IView> implements LifecycleObserver {
    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
    }
}
