package com.talvonia.eyehealth.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public class ReminderDialog {
    private static final long TIP_DURATION = 1500;

    /**
     * Shows msg for a moment; type is the QMUITipDialog icon type (4: information).
     */
    public static QMUITipDialog getTipRemindDialog(Activity activity, int type, String msg) {
        QMUITipDialog dialog = new QMUITipDialog.Builder(activity)
                .setIconType(type)
                .setTipWord(msg)
                .create(true);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
        }, TIP_DURATION);
        return dialog;
    }
}
