/*
 * Shows a reason prompt with cancel and confirm buttons. Cancel dismisses the dialog. Confirm
 * leaves it open and passes it to DialogCallBack, so the handler must dismiss it itself.
 */
package com.talvonia.eyehealth.vision;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvonia.eyehealth.R;

/**
 * Asks why a check was not done; the caller takes the reason on confirm.
 */
public class VisionTypeChooseDialog extends Dialog {
    private final DialogCallBack callBack;
    private EditText etReason;
    private TextView tvTitle;

    public interface DialogCallBack {
        /**
         * id is always R.id.btn_reason_ensure, the only view wired to call this.
         */
        void getResultId(VisionTypeChooseDialog dialog, int id);
    }

    public VisionTypeChooseDialog(Activity activity, DialogCallBack callBack) {
        super(activity);
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vision_type_choose);
        etReason = findViewById(R.id.et_reason);
        tvTitle = findViewById(R.id.tv_reason_title);
        findViewById(R.id.btn_reason_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_reason_ensure).setOnClickListener(v -> callBack.getResultId(this, v.getId()));
    }

    /**
     * Asks for the reason alone.
     */
    public void onlyShowReason() {
        // The views exist only after onCreate, so call this once the dialog has been shown.
        tvTitle.setText(R.string.text_remind_input_reason);
        etReason.setVisibility(View.VISIBLE);
        etReason.requestFocus();
    }

    public String getInputString() {
        // Untrimmed and possibly empty; checking it is the caller's job.
        return etReason.getText().toString();
    }
}
