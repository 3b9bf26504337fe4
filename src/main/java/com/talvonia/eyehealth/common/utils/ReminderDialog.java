/*
 * Builds two ready-made dialogs: a tip that closes itself after a fixed delay, and a confirm box
 * whose positive button runs the caller's listener. Both are already showing when returned.
 */
package com.talvonia.eyehealth.common.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.talvonia.eyehealth.R;

public class ReminderDialog {
    /**
     * Milliseconds a tip stays up before the delayed dismiss runs.
     */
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
        // The dismiss is posted on the main looper. The check skips it when the tip is already
        // closed or the activity is finishing.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
        }, TIP_DURATION);
        return dialog;
    }

    /**
     * Asks to confirm msg; ensure runs on confirm, cancel only closes.
     */
    public static AlertDialog getConfirmCancelDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener ensure) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ensure, ensure)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
