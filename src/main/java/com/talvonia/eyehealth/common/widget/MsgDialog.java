/*
 * Shows a dialog with one address field. Ensure trims the entry, rejects an empty one with a
 * toast, and otherwise hands it to MainPresenter.connect and closes; back only calls the caller's
 * callback. The callback is read when the button is clicked, so setBackCallBack may be called
 * after the dialog is shown.
 */
package com.talvonia.eyehealth.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.talvonia.common.util.ToastUtils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.main.MainPresenter;

/**
 * Asks for the LAN server's address (ip:port), pre-filled with the last one, and points the
 * network service at it.
 */
public class MsgDialog extends Dialog {
    private final String ip;
    private final MainPresenter mainPresenter;
    private BackCallBack backCallBack;

    public interface BackCallBack {
        void back();
    }

    public MsgDialog(Context context, String ip, MainPresenter mainPresenter) {
        super(context);
        this.ip = ip;
        this.mainPresenter = mainPresenter;
    }

    public void setBackCallBack(BackCallBack backCallBack) {
        this.backCallBack = backCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg);
        EditText etIp = findViewById(R.id.et_connect_ip);
        if (ip != null) {
            etIp.setText(ip);
            // Puts the cursor after the saved address so it can be edited at once; a null address
            // leaves the field empty.
            etIp.setSelection(ip.length());
        }
        // Back does not dismiss the dialog, so closing is left to the callback, and with no
        // callback the button does nothing.
        findViewById(R.id.btn_connect_back).setOnClickListener(v -> {
            if (backCallBack != null) {
                backCallBack.back();
            }
        });
        findViewById(R.id.btn_connect_ensure).setOnClickListener(v -> {
            String address = etIp.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                ToastUtils.showToast(getContext().getString(R.string.noempty));
                return;
            }
            // The dialog closes right after connect is called and does not wait for the connection
            // to succeed.
            mainPresenter.connect(address);
            dismiss();
        });
    }
}
