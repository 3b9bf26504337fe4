/*
 * Shows the detail screen for the current screening plan and uploads its finished results.
 * prepareDataToList reads the plan code from DataCenter, fills the header labels from the local
 * LitePal tables, and hands the plan's progress rows (sorted by examine date) to the list. Tapping
 * a row opens SpecifyTaskDetailActivity for that row's date. The commit button runs
 * uploadTaskResult, which gzips the qualifying records as JSON and posts them. A success reply
 * hands the records to ScreeningPlanInfoCrud and rebuilds the screen. The isReplay flag and a
 * non-cancellable loading dialog keep a second upload from starting while one is in flight.
 */
package com.talvonia.eyehealth.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.base.mvp.IView;
import com.talvonia.common.rx.CommonObserver;
import com.talvonia.common.rx.RxHelper;
import com.talvonia.common.util.LogUtils;
import com.talvonia.common.util.RxLifecycleUtils;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.common.util.Utils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.adapter.TaskDetailAdapter;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.base.gzip.GZIPUtils;
import com.talvonia.eyehealth.base.gzip.TripleDesUtil;
import com.talvonia.eyehealth.base.net.Api;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoCrud;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;
import com.talvonia.eyehealth.common.database.TaskProgressModel;
import com.talvonia.eyehealth.common.entity.PlanBaseInfo;
import com.talvonia.eyehealth.common.entity.ResponsePhysique;
import com.talvonia.eyehealth.common.entity.UploadData;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;

import org.litepal.LitePal;

public class ScreenTaskDetailActivity extends BaseWrapperActivity implements IView, TaskDetailAdapter.OnItemClickListener {

    /**
     * True from the moment an upload starts until its error, its success reply or a synchronous
     * exception arrives; while set, further commit clicks return at once.
     */
    private boolean isReplay = false;
    public QMUITipDialog mQmuiTipDialog;
    public QMUITipDialog.Builder mQmuiTipDialogBuilder;
    @BindView(R.id.title_tv_clear_data)
    public TextView tvClear;
    @BindView(R.id.title_tv_title)
    public TextView tvTitle;

    @BindView(R.id.tv_task_plan)
    public TextView tvTaskName;

    @BindView(R.id.tv_task_plan_no_value)
    public TextView tvTaskId;

    @BindView(R.id.tv_task_progress)
    public TextView tvTaskUsername;

    @BindView(R.id.tv_task_count_value)
    public TextView tvTaskCount;

    @BindView(R.id.rv_task_detail)
    public RecyclerView rvTaskList;


    private TaskDetailAdapter adapter;
    private String planCode;
    private List<TaskProgressModel> taskProgressList;
    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_screen_task;
    }

    @Override
    public void onInit() {
        tvTitle.setText(getResources().getText(R.string.screen_task_detail));
        tvClear.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvTaskList.setLayoutManager(manager);
        adapter = new TaskDetailAdapter(this);
        rvTaskList.setAdapter(adapter);
        adapter.setListener(this);


        // The builder's first icon type is replaced by the loading icon before create, so the
        // dialog shows a spinner with the putting text.
        mQmuiTipDialogBuilder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING);
        mQmuiTipDialog = mQmuiTipDialogBuilder
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.txt_putting))
                .create(true);
        // The user cannot dismiss the dialog, so it stays up until hideLoading runs on one of the
        // upload's exit paths.
        mQmuiTipDialog.setCancelable(false);

        // The adapter has to exist before this call, because the progress rows are handed to it
        // here.
        prepareDataToList();
    }

    /**
     * Sets planCode for uploadTaskResult. If the plan code is empty it shows a toast and returns,
     * leaving every label at its layout default and making later commits do nothing.
     */
    private void prepareDataToList() {
        planCode = DataCenter.getInstance().getCurrentPlanCode();
        if (TextUtils.isEmpty(planCode)) {
            ToastUtils.showToast("请获取任务");
            return;
        }
        List<ScreeningPlanInfoModel> infoList = LitePal.where("planCode = ? ",planCode).find(ScreeningPlanInfoModel.class);
        tvTaskId.setText(planCode);
        // This counts every record stored for the plan, finished or not, so it can be larger than
        // the number an upload sends.
        tvTaskCount.setText(String.valueOf(infoList.size()));
        // Without logged-in user data, the progress label keeps its layout text.
        if (DataCenter.getInstance().getUserData() != null) {
            String userName = DataCenter.getInstance().getUserData().getUser().getUsername();
            tvTaskUsername.setText(String.format(getResources().getString(R.string.screen_task_progress),userName));
        }

        PlanBaseInfo.ScreeningBody infoBody = DataCenter.getInstance().getPlanScreeningBody(planCode);
        if (infoBody != null) {
            tvTaskName.setText(infoBody.getPlanName());
        }
        // onClickDetail indexes this list by adapter position, so it must stay the same list and
        // order the adapter was given. An empty result leaves the adapter's earlier rows in place.
        taskProgressList = LitePal.where("planCode = ? ", planCode).order("examineDate").find(TaskProgressModel.class);
        if (taskProgressList != null && taskProgressList.size() > 0)
            adapter.setData(taskProgressList);



    }


    @OnClick({R.id.btn_commit, R.id.title_rl_icon_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                uploadTaskResult();
                break;
            case R.id.title_rl_icon_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void uploadTaskResult() {
        // Returns when an upload is already running, or when no plan code was found on load.
        if (isReplay || TextUtils.isEmpty(planCode)) {
            return;
        }

        isReplay = true;
        showLoading();
        // Only rows where at least one examination has status 1 are sent. Within them, the half
        // whose status is 0 (or never set) is blanked on these objects before serialising.
        // Nothing here writes the blanks back.
        List<ScreeningPlanInfoModel> infoList = LitePal.where("planCode = ? and ( diopterStatus = ? or versionStatus = ? )",planCode,String.valueOf(1),String.valueOf(1)).find(ScreeningPlanInfoModel.class);
        // Clear the results of whichever examination was not finished
        for (ScreeningPlanInfoModel model : infoList) {
            // For example, diopterStatus 1 with versionStatus 0 keeps the refraction values and
            // nulls the vision fields. A null status counts the same as 0.
            if (model.getDiopterStatus() == null || model.getDiopterStatus() == 0) {
                model.setReserve3(null);
                model.setOneLeftDc(null);
                model.setOneRightDc(null);
                model.setOneRightAxis(null);
                model.setOneLeftAxis(null);
                model.setOneRightDs(null);
                model.setOneLeftDs(null);
                model.setOneRightSe(null);
                model.setOneLeftSe(null);
                model.setPupillaryDistance(null);
                model.setOneDevicename(null);
                model.setOneDevicenameNo(null);
                model.setDiopterExamineDate(null);
                model.setDiopterReason(null);
            }
            if (model.getVersionStatus() == null || model.getVersionStatus() == 0) {
                model.setExamineId(null);
                model.setExaminator(null);
                model.setNakedVisionLeft(null);
                model.setNakedVisionRight(null);
                model.setCvaLeft(null);
                model.setCvaRight(null);
                model.setGlasses(null);
                model.setVisionReason(null);
                model.setVisionDeviceNo(null);
                model.setReserve1(null);
                model.setVersionExamineDate(null);
            }
        }


        // The whole filtered list becomes one Gson JSON array, which GZIPUtils compresses. It is
        // sent together with the plan code; an empty list is still sent.
        String gzipData = GZIPUtils.compress(new Gson().toJson(infoList));
        UploadData uploadData = new UploadData(gzipData,planCode);

        // The catch only covers exceptions thrown while the request is built and subscribed.
        // Failures after that arrive in onError.
        try {
            Api.getApiService().cloudUpload(
                    TripleDesUtil.DesCurrentTime(),
                    uploadData
            ).compose(RxHelper.io_main()).as(RxLifecycleUtils.bindLifecycle(this)).subscribe(new CommonObserver<ResponsePhysique<Object>>() {
                // Every transport or observer error lands here. It resets the guard and the dialog
                // so the user can retry, then shows the generic network message.
                @Override
                protected void onError(String errorMsg) {
                    isReplay = false;
                    hideLoading();
                    showMessage(Utils.getApp().getResources().getString(R.string.text_internet_error));

                }

                @Override
                protected void onSuccess(ResponsePhysique<Object> bodyResponsePhysique) {
                    // Only a succeeding reply hands the sent records to the database helper and
                    // reloads the header and list. Result codes 4 and 10 show the server's
                    // message, and any other failure code shows nothing.
                    if (bodyResponsePhysique.succeed()) {

                        // These are the same objects that were blanked above, so the helper
                        // receives the uploaded values and not the rows as stored.
                        ScreeningPlanInfoCrud.upgradeWithUploadAll(infoList,planCode);
                        ToastUtils.showToast("上传成功");  // 上传完成之后更新我的任务
                        prepareDataToList();
                    } else if (bodyResponsePhysique.getResultCode() == 4) {
                        showMessage(bodyResponsePhysique.getMessage());
                    } else if (bodyResponsePhysique.getResultCode() == 10) {
                        showMessage(bodyResponsePhysique.getMessage());
                    }

                    // Runs after every branch above, so a failed reply also frees the commit
                    // button.
                    isReplay = false;
                    hideLoading();
                }
            });
        } catch (Exception e) {
            isReplay = false;
            hideLoading();
            showMessage(Utils.getApp().getResources().getString(R.string.text_data_format_error));
        }

    }


    /**
     * No presenter is attached to this screen.
     */
    @Override
    public void onLifecycleOwnerBindPresenter() {

    }

    /**
     * An upload still under way ends with the screen (its answer is not awaited), and its loading
     * dialog goes with it.
     */
    @Override
    protected void onDestroy() {
        dismissDialog(mQmuiTipDialog);
        super.onDestroy();
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public Fragment getFragmentContext() {
        // Returns null because this view is an activity, not a fragment.
        return null;
    }

    @Override
    public void showLoading() {
        mQmuiTipDialog.show();

    }

    @Override
    public void hideLoading() {
        mQmuiTipDialog.dismiss();

    }

    @Override
    public void showMessage(String message) {
        LogUtils.d("message : " + message);
        if (TextUtils.isEmpty(message)) return;
        if (getMainLooper() != Looper.myLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Utils.getApp(), message, Toast.LENGTH_LONG).show();
                }
            });
        } else
            Toast.makeText(Utils.getApp(), message, Toast.LENGTH_LONG).show();
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }



    @Override
    public void onClickDetail(int position) {
        if (taskProgressList == null || taskProgressList.size() == 0 || position >= taskProgressList.size())return;

        Intent intent = new Intent();
        intent.setClass(this,SpecifyTaskDetailActivity.class);
        intent.putExtra(SpecifyTaskDetailActivity.SPECIFIED_DATE, taskProgressList.get(position).getExamineDate());
        startActivity(intent);
    }
}
