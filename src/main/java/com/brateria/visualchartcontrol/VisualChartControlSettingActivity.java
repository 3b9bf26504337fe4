/*
 * Settings screen for five integers that ConfigModel stores. On create it fills one text field
 * with each stored value. Save checks every field before writing any value back, then finishes.
 * Back finishes without writing.
 */
package com.brateria.visualchartcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Edits the stored chart settings. Saving returns RESULT_OK, and the main screen re-sends its
 * configuration.
 */
public class VisualChartControlSettingActivity extends Activity implements View.OnClickListener {

    private EditText etPattern;
    private EditText etStartRow;
    private EditText etEndRow;
    private EditText etDistance;
    private EditText etPadWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visual_chart_control_setting);
        etPattern = findViewById(R.id.et_pattern);
        etStartRow = findViewById(R.id.et_start_row);
        etEndRow = findViewById(R.id.et_end_row);
        etDistance = findViewById(R.id.et_distance);
        etPadWidth = findViewById(R.id.et_pad_width);
        // Stored values are shown as decimal text, so saving without edits writes the same numbers
        // back.
        etPattern.setText(String.valueOf(ConfigModel.getPattern(this)));
        etStartRow.setText(String.valueOf(ConfigModel.getStartRow(this)));
        etEndRow.setText(String.valueOf(ConfigModel.getEndRow(this)));
        etDistance.setText(String.valueOf(ConfigModel.getDistance(this)));
        etPadWidth.setText(String.valueOf(ConfigModel.getPadWidth(this)));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_save) {
            EditText[] fields = {etPattern, etStartRow, etEndRow, etDistance, etPadWidth};
            // All fields are checked before the first setter runs, so one bad field leaves every
            // stored value unchanged.
            for (EditText field : fields) {
                // isDigitsOnly is true for empty text, so the length test is needed to reject an
                // empty field. Signs and decimal points fail the digit test, so negative or
                // fractional values cannot be saved.
                if (!TextUtils.isDigitsOnly(field.getText()) || field.length() == 0) {
                    Toast.makeText(this, "请输入数字", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // A digit string above 2147483647 passes the check, but parseInt throws
            // NumberFormatException on it.
            ConfigModel.setPattern(this, Integer.parseInt(etPattern.getText().toString()));
            ConfigModel.setStartRow(this, Integer.parseInt(etStartRow.getText().toString()));
            ConfigModel.setEndRow(this, Integer.parseInt(etEndRow.getText().toString()));
            ConfigModel.setDistance(this, Integer.parseInt(etDistance.getText().toString()));
            ConfigModel.setPadWidth(this, Integer.parseInt(etPadWidth.getText().toString()));
            // Only this path sets RESULT_OK. The back path finishes with the default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        }
    }
}
