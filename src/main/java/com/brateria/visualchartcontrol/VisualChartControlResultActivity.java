/*
 * Screen for reviewing and editing four vision results: right and left eye without correction, and
 * right and left eye with correction. Values arrive in a string array extra named results. Tapping
 * any of the four fields opens a bottom dialog of options that replaces that field's text. Confirm
 * stores the four shown texts through ConfigModel and finishes with RESULT_OK. Back finishes
 * without storing anything or setting a result.
 */
package com.brateria.visualchartcontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VisualChartControlResultActivity extends Activity implements View.OnClickListener {

    private TextView tvEyeRight;
    private TextView tvEyeLeft;
    private TextView tvGlassRight;
    private TextView tvGlassLeft;
    private ImageView ivBack;
    private TextView tvConfirm;
    /**
     * Holds the intent extra; it is read only in onCreate to fill the fields.
     */
    private String[] results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visual_chart_control_result);
        tvEyeRight = findViewById(R.id.tv_eye_right);
        tvEyeLeft = findViewById(R.id.tv_eye_left);
        tvGlassRight = findViewById(R.id.tv_glass_right);
        tvGlassLeft = findViewById(R.id.tv_glass_left);
        tvEyeRight.setOnClickListener(this);
        tvEyeLeft.setOnClickListener(this);
        tvGlassRight.setOnClickListener(this);
        tvGlassLeft.setOnClickListener(this);
        ivBack = findViewById(R.id.iv_back);
        tvConfirm = findViewById(R.id.tv_confirm);
        ivBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        Intent intent = getIntent();
        // Two entries fill only the uncorrected fields and mark the corrected ones with a fixed
        // text. Four entries fill all four fields. A null array or any other length leaves the
        // layout's own texts.
        results = intent.getStringArrayExtra("results");
        if (results != null){
            if (results.length == 2){
                tvEyeRight.setText(results[0]);
                tvEyeLeft.setText(results[1]);
                tvGlassRight.setText("未测试");
                tvGlassLeft.setText("未测试");
            } else if (results.length == 4){
                tvEyeRight.setText(results[0]);
                tvEyeLeft.setText(results[1]);
                tvGlassRight.setText(results[2]);
                tvGlassLeft.setText(results[3]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The four result fields each open the same picker, bound to the tapped field. Back and
        // confirm both finish the screen.
        int id = v.getId();
        if (id == R.id.tv_eye_right) {
            showOthersWindow(tvEyeRight);
        } else if (id == R.id.tv_eye_left) {
            showOthersWindow(tvEyeLeft);
        } else if (id == R.id.tv_glass_right) {
            showOthersWindow(tvGlassRight);
        } else if (id == R.id.tv_glass_left) {
            showOthersWindow(tvGlassLeft);
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_confirm) {
            // Saves whatever each field shows, whether set in onCreate or picked in the dialog.
            // apply keeps the disk write off the UI thread.
            ConfigModel.setEyeRight(getApplicationContext(), tvEyeRight.getText().toString());
            ConfigModel.setEyeLeft(getApplicationContext(), tvEyeLeft.getText().toString());
            ConfigModel.setGlassRight(getApplicationContext(), tvGlassRight.getText().toString());
            ConfigModel.setGlassLeft(getApplicationContext(), tvGlassLeft.getText().toString());
            // The result code is set before finish, so the caller receives RESULT_OK only on
            // confirm.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 展示其他窗口
     */
    private void showOthersWindow(TextView textView) {
        // Builds a new list for each dialog: the 14 chart labels, then the 17 others. That makes
        // 31 options in a 4-column grid, which gives 8 rows with 3 in the last row.
        List<String> list = new ArrayList<>();
        list.addAll(Config.chartList);
        list.addAll(Config.othersList);
        View view = View.inflate(this, R.layout.view_options_layout,
                null);
        // setCancelable(true) lets back or an outside tap close the dialog without changing the
        // field.
        AlertDialog alert = new AlertDialog.Builder(this, R.style.dialog).setView(view).setCancelable(true).create();
        RecyclerView rvOptions = view.findViewById(R.id.rv_options);
        rvOptions.setLayoutManager(new GridLayoutManager(this, 4));
        BaseQuickAdapter<String, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_chart, list) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_name, item);
                TextView tvName = helper.getView(R.id.tv_name);
                // An option is drawn green with white text when equals against the field's current
                // text holds, and gray otherwise.
                if (item.equals(textView.getText())) {
                    tvName.setBackground(getResources().getDrawable(R.drawable.shape_reading_btn_green_radius20));
                    tvName.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tvName.setBackground(getResources().getDrawable(R.drawable.shape_reading_btn_gray_radius20));
                    tvName.setTextColor(Color.parseColor("#ff666666"));
                }
            }
        };
        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the same list the adapter was built from, so the chosen label
                // goes into the field that opened the dialog before the dialog closes.
                textView.setText(list.get(position));
                alert.dismiss();
            }
        });

        baseQuickAdapter.bindToRecyclerView(rvOptions);
        // Places the dialog at the bottom before it is shown. After show, the window attributes
        // are changed to full width and content height.
        alert.getWindow().setGravity(Gravity.BOTTOM);
        alert.show();
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(params);
    }
}
