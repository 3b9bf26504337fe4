/*
 * Gives every fragment the same start-up order as the activity base. onAttach keeps the host, then
 * onCreateView inflates the layout id from the no-argument onCreateView, binds views against that
 * view and runs onInit. onDestroyView releases the binding.
 */
package com.talvonia.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every fragment: layout, view binding, then onInit. activity is the host, set on attach.
 */
public abstract class BaseWrapperFragment extends Fragment {
    protected Activity activity;
    private Unbinder unbinder;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(onCreateView(), container, false);
        unbinder = ButterKnife.bind(this, view);
        onInit();
        return view;
    }

    /**
     * Overloads the framework method by its argument count and returns a layout resource id.
     */
    public abstract int onCreateView();

    public abstract void onInit();

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
