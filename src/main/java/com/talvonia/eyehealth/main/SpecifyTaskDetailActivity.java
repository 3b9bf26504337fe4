/*
 * Lists the screened records of the current plan for one date and shows each student's results in
 * a popup. The date comes in through the SPECIFIED_DATE extra. searchFromDb reads the plan code
 * and starts a background thread, and queryFromDb queries LitePal on that thread and hands the
 * rows to the adapter on the UI thread. The same infoList backs the adapter and the dialog lookup,
 * so a tapped position maps straight to a record. The dialog and its text views are built on the
 * first tap and reused after that. onDestroy dismisses the dialog.
 */
package com.talvonia.eyehealth.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.adapter.SearchStudentAdapter;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;

import java.util.List;

import org.litepal.LitePal;

public class SpecifyTaskDetailActivity extends BaseWrapperActivity implements SearchStudentAdapter.OnItemClickListener {
    @BindView(R.id.title_tv_title)
    TextView tvTitle;

    @BindView(R.id.title_tv_clear_data)
    TextView tvClearData;

    @BindView(R.id.tv_detail_date)
    TextView tvDetailDate;

    @BindView(R.id.rv_detail_list)
    RecyclerView rvDetail;

    private SearchStudentAdapter adapter;

    /**
     * ScreenTaskDetailActivity.onClickDetail fills this extra with the examine date of the tapped
     * progress row.
     */
    public static final String SPECIFIED_DATE = "SPECIFIED_DATE";

    private String specifiedDate; // 指定日期

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_specify_task_detail;
    }

    @Override
    public void onInit() {
        tvTitle.setText(R.string.screen_result_data);
        tvClearData.setVisibility(View.GONE);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);

        rvDetail.setLayoutManager(manager);
        adapter = new SearchStudentAdapter(this);
        rvDetail.setAdapter(adapter);

        adapter.setListener(this);
        specifiedDate = getIntent().getStringExtra(SPECIFIED_DATE);
        // With no date, both the header line and the list stay unfilled.
        if (TextUtils.isEmpty(specifiedDate)) return;
        tvDetailDate.setText(String.format(getResources().getString(R.string.search_result_student), specifiedDate));


        searchFromDb(specifiedDate);

    }

    @OnClick({R.id.title_rl_icon_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.title_rl_icon_back:
                finish();
                break;
            default:
                break;
        }
    }



    /**
     * The plan code is read on the calling thread. The query then runs on a plain thread that is
     * not tied to this activity's lifecycle.
     */
    private void searchFromDb(final String date) {
        final String planCode = DataCenter.getInstance().getCurrentPlanCode();

        if (TextUtils.isEmpty(planCode)) {
            ToastUtils.showToast("筛查任务不存在");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                queryFromDb(planCode, date);
            }
        }).start();
    }

    // 查询数据库
    List<ScreeningPlanInfoModel> infoList;

    private void queryFromDb(String planCode, String date) {
        // A record matches when either examine date equals the date and either status differs from
        // 0. In SQL a null status is not unequal to 0, so a record matches through the other
        // status or not at all. For example, diopterStatus 0 with versionStatus 1 on that date is
        // listed.
        infoList = LitePal.where(
                "planCode = ? and " +
                        "( diopterExamineDate = ? or versionExamineDate = ? )" +
                        "and ( diopterStatus <> ? or versionStatus <> ?)",
                planCode,
                date,
                date,
                String.valueOf(0),
                String.valueOf(0)
        ).find(ScreeningPlanInfoModel.class);

        // A null or empty result leaves the adapter's data unchanged. The list is handed over on
        // the UI thread.
        if (infoList != null && infoList.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(infoList);
                }
            });
        }
    }


    @Override
    public void onLifecycleOwnerBindPresenter() {

    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Closes the detail dialog, if it was ever built, before the activity is destroyed.
        dismissDialog(studentScreenDetailDialog);
        super.onDestroy();
    }

    @Override
    public void onClickShowDialog(int position) {
        showScreenTaskDetail(position);
    }


    private void showScreenTaskDetail(int position) {
        ScreeningPlanInfoModel screeningInfo = infoList.get(position);
        if (screeningInfo == null) return;

        // The text-view fields are only assigned inside this block. The setText calls below depend
        // on it having run once.
        if (studentScreenDetailDialog == null) {
            studentScreenDetailDialog = new Dialog(this);
            View rootLayout = LayoutInflater.from(this).inflate(R.layout.dialog_screen_detail, null);
            studentScreenDetailDialog.setContentView(rootLayout);
            studentScreenDetailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            tvVersionNakedR = rootLayout.findViewById(R.id.tv_detail_version_naked_right);
            tvVersionNakedL = rootLayout.findViewById(R.id.tv_detail_version_naked_left);
            tvVersionMyopiaR = rootLayout.findViewById(R.id.tv_detail_version_myopia_right);
            tvVersionMyopiaL = rootLayout.findViewById(R.id.tv_detail_version_myopia_left);
            tvDsR = rootLayout.findViewById(R.id.tv_detail_version_ds_right);
            tvDsL = rootLayout.findViewById(R.id.tv_detail_version_ds_left);
            tvDcR = rootLayout.findViewById(R.id.tv_detail_version_dc_right);
            tvDcL = rootLayout.findViewById(R.id.tv_detail_version_dc_left);
            tvAxisR = rootLayout.findViewById(R.id.tv_detail_version_axis_right);
            tvAxisL = rootLayout.findViewById(R.id.tv_detail_version_axis_left);
            tvSeR = rootLayout.findViewById(R.id.tv_detail_version_se_right);
            tvSeL = rootLayout.findViewById(R.id.tv_detail_version_se_left);
            tvDetailName = rootLayout.findViewById(R.id.tv_detail_name_value);

            studentScreenDetailDialog.setCanceledOnTouchOutside(true);


            studentScreenDetailDialog.getWindow().setGravity(Gravity.CENTER);
        }

        // Vision values show the empty text when isDefault holds. The refraction fields below show
        // it for all six values whenever the model reports that the diopter test was not done.
        tvVersionNakedR.setText(isDefault(screeningInfo.getNakedVisionRight()) ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getNakedVisionRight()));
        tvVersionNakedL.setText(isDefault(screeningInfo.getNakedVisionLeft()) ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getNakedVisionLeft()));
        tvVersionMyopiaR.setText(isDefault(screeningInfo.getCvaRight()) ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getCvaRight()));
        tvVersionMyopiaL.setText(isDefault(screeningInfo.getCvaLeft()) ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getCvaLeft()));
        tvDsR.setText(screeningInfo.isNotTestDiopter() ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getOneRightDs()));
        tvDsL.setText(screeningInfo.isNotTestDiopter() ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getOneLeftDs()));
        tvDcR.setText(screeningInfo.isNotTestDiopter() ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getOneRightDc()));
        tvDcL.setText(screeningInfo.isNotTestDiopter() ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getOneLeftDc()));
        tvAxisR.setText(screeningInfo.isNotTestDiopter() ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getOneRightAxis()));
        tvAxisL.setText(screeningInfo.isNotTestDiopter() ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getOneLeftAxis()));
        tvSeR.setText(screeningInfo.isNotTestDiopter() ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getOneRightSe()));
        tvSeL.setText(screeningInfo.isNotTestDiopter() ? getString(R.string.text_empty) : String.valueOf(screeningInfo.getOneLeftSe()));

        tvDetailName.setText(screeningInfo.getStudentName());

        // The dialog is shown only while the activity is not finishing and not already showing it.
        // After show, its window is widened to the full width and sized to its content height.
        if (!isFinishing() && !studentScreenDetailDialog.isShowing()) {
            studentScreenDetailDialog.show();
            WindowManager.LayoutParams layoutParams = studentScreenDetailDialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            studentScreenDetailDialog.getWindow().setAttributes(layoutParams);
        }
    }

    // 0 and -1 mean the vision value was not measured
    private boolean isDefault(Float value) {
        // The comparison unboxes the Float, so a null value cannot be passed in.
        return value == 0 || value == -1;
    }

    /**
     * Created on the first tap in showScreenTaskDetail and reused for every later tap.
     */
    private Dialog studentScreenDetailDialog;

    private TextView tvVersionNakedR, tvVersionNakedL, tvVersionMyopiaR, tvVersionMyopiaL, tvDsR, tvDsL,
            tvDcR, tvDcL, tvAxisR, tvAxisL, tvSeR, tvSeL, tvDetailName;

}
