/*
 * Serves as the home screen. Three entry tiles lead to scan-based eyesight, refraction and
 * physique screening, and each is gated by checks on the selected screening machine and its
 * connection. A task tile downloads or manages a screening plan. A plan is fetched by code from
 * the server and its gzip-compressed student list is parsed into ScreeningPlanInfoModel rows. A
 * TaskStatusModel row with currentFlag 1 then marks it as the current task, which hasTask() and
 * getCurrentTask() read back. DataCenter's current plan code is the state shared by the download,
 * upload and finish steps.
 */
package com.talvonia.eyehealth.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.talvonia.common.base.BaseWrapperFragment;
import com.talvonia.common.rx.CommonObserver;
import com.talvonia.common.rx.RxHelper;
import com.talvonia.common.util.SPUtils;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.common.util.Utils;
import com.talvonia.device.ble.BleCenter;
import com.talvonia.device.tcp.TCPCenter;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.base.SgApp;
import com.talvonia.eyehealth.base.gzip.GZIPUtils;
import com.talvonia.eyehealth.base.gzip.TripleDesUtil;
import com.talvonia.eyehealth.base.net.Api;
import com.talvonia.eyehealth.common.database.LitePalDBMgr;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoCrud;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;
import com.talvonia.eyehealth.common.database.TaskProgressModel;
import com.talvonia.eyehealth.common.database.TaskStatusModel;
import com.talvonia.eyehealth.common.entity.EasyBean;
import com.talvonia.eyehealth.common.entity.PlanBaseInfo;
import com.talvonia.eyehealth.common.entity.ResponsePhysique;
import com.talvonia.eyehealth.common.entity.StuDTO;
import com.talvonia.eyehealth.common.entity.UploadData;
import com.talvonia.eyehealth.common.utils.ReminderDialog;
import com.talvonia.eyehealth.diopter.DiopterScreenActivity;
import com.talvonia.eyehealth.diopter.RefJarMgr;
import com.talvonia.eyehealth.physique.PhysiqueDispatcherActivity;
import com.talvonia.eyehealth.zxing.ZxingCheckActivity;
import com.liys.view.LineProView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MainFragment extends BaseWrapperFragment implements View.OnClickListener {
    //0:扫码视力检查
    //1:扫码屈光筛查
    //3:扫面集体体检
    public static final int TO_EYES_ZXING = 0;
    /**
     * Like TO_EYES_ZXING, this value is both the selector passed to intentToActivity and the
     * TOWHICH extra handed to ZxingCheckActivity.
     */
    public static final int TO_DIPOTER_ZXING = 1;
    /**
     * Selects PhysiqueDispatcherActivity only; unlike the other two values it is never put into an
     * intent extra.
     */
    public static final int TO_PHYSIQUE_ZXING = 3;
    /**
     * The views below are injected by ButterKnife from the fragment layout, so they can be used
     * only once binding has run.
     */
    @BindView(R.id.cl_to_diopter)
    ConstraintLayout clTodiopter;
    @BindView(R.id.cl_toeyesight)
    ConstraintLayout clToeyesight;
    @BindView(R.id.tv_eyesight)
    TextView tvEyesight;
    @BindView(R.id.tv_diopter)
    TextView tvDiopter;
    @BindView(R.id.tv_eyesight_test)
    TextView tvEyesightTest;
    @BindView(R.id.img_toolbar)
    ImageView imgToolbar;
    @BindView(R.id.img_toguide)
    ImageView imgToguide;
    @BindView(R.id.tv_task_mgr)
    TextView tvTaskMgr;
    /**
     * Hidden outright when the link style is 2; otherwise its icon and label show whether a
     * current task exists.
     */
    @BindView(R.id.ll_task_mgr)
    LinearLayout llTaskMgr;
    @BindView(R.id.iv_task_mgr)
    ImageView ivTaskMgr;
    /**
     * Last value passed to onHiddenChanged; it starts false, so onResume initialises the bar
     * before the fragment has ever been hidden.
     */
    private boolean hidden;
    ImmersionBar immersionBar;
    /**
     * Blocks a second plan request while one is in flight; startGetTask sets it before calling the
     * server, and every completion path resets it.
     */
    public boolean isReplay = false;
    /**
     * Created in onInit with the no-argument constructor, so it posts to the looper of the thread
     * that ran onInit; used only to delay closing the download dialog.
     */
    Handler mHandler;
    /**
     * Replaced by each showLoading call; hideLoading dismisses whichever dialog was created last.
     */
    public QMUITipDialog mQmuiTipDialog;
    public QMUITipDialog.Builder mQmuiTipDialogBuilder;
    /**
     * Built once, on the first getScreenTask call, and then reused; rlGetTask, rlLoadTask,
     * etTaskId and viewProgress are views inside it and stay null until then.
     */
    private Dialog downloadTaskDialog;
    /**
     * Built once, on the first showMgrScreenTask call; btnMgrContinue, btnMgrFinish and tvMgrHint
     * belong to it.
     */
    private Dialog mgrTaskDialog;
    private RelativeLayout rlGetTask;
    private RelativeLayout rlLoadTask;
    private EditText etTaskId;
    private LineProView viewProgress;
    private Button btnMgrContinue;
    private Button btnMgrFinish;
    private TextView tvMgrHint;

    /**
     * Shared entry for all three buttons, reached through the generated permission dispatcher, so
     * it runs only after permissions are granted. toWhich must be one of the TO_* constants; any
     * other value does nothing. Each failed precondition shows the same reminder and returns
     * before an intent is built.
     */
    void intentToActivity(int toWhich) {
        // Read once per click; each branch compares it against machine names from string
        // resources, so a stored name must match the resource text exactly to pass.
        String screenMachine = DataCenter.getInstance().getCurrentScreenMachine();
        if (toWhich == TO_EYES_ZXING) {
            LogUtils.d("intentToActivity getCurrentScreenMachine : " + screenMachine);
            // Only the four vision machines may start an eyesight scan; any other value, null
            // included, gets the reminder.
            if (!TextUtils.equals(screenMachine, getResources().getString(R.string.machine_vision_ip))
                    && !TextUtils.equals(screenMachine, getResources().getString(R.string.machine_vision))
                    && !TextUtils.equals(screenMachine, getResources().getString(R.string.machine_vision_hand))
                    && !TextUtils.equals(screenMachine, getResources().getString(R.string.machine_aiweishi))) {
                ReminderDialog.getTipRemindDialog(activity, QMUITipDialog.Builder.ICON_TYPE_INFO, getResources().getString(R.string.reminder_connect_close));
                return;
            }
            // Two of the accepted machines need a live link as well: the Bluetooth vision machine
            // needs a connected BLE device, and the IP variant needs a non-empty MACHINE_IP
            // preference.
            if (TextUtils.equals(screenMachine, getResources().getString(R.string.machine_vision))
                    && BleCenter.getInstance().getConnectedBleDevice() == null) {
                ReminderDialog.getTipRemindDialog(activity, QMUITipDialog.Builder.ICON_TYPE_INFO, getResources().getString(R.string.reminder_connect_close));
                return;
            }
            if (TextUtils.equals(screenMachine, getResources().getString(R.string.machine_vision_ip))
                    && TextUtils.isEmpty(SPUtils.getInstance().getString("MACHINE_IP"))) {
                ReminderDialog.getTipRemindDialog(activity, QMUITipDialog.Builder.ICON_TYPE_INFO, getResources().getString(R.string.reminder_connect_close));
                return;
            }

            // Tells ZxingCheckActivity which screening the scan belongs to, using the TOWHICH key.
            Bundle bundle = new Bundle();
            bundle.putInt("TOWHICH", TO_EYES_ZXING);
            Intent intent = new Intent();
            intent.setClass(getActivity(), ZxingCheckActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // An empty machine name or a vision-only machine cannot do refraction and is rejected
        // first. Each later branch checks the link its machine uses: BLE for topcon, nidek and the
        // Bluetooth box models, a running TCP server for weilun and suowei, and library
        // initialisation for mo_ting. Names outside these lists reach the final else and are
        // rejected. For example, machine_weilun with no Weilun server shows the reminder and
        // starts nothing.
        if (toWhich == TO_DIPOTER_ZXING) {
            if (TextUtils.isEmpty(screenMachine)
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_vision_ip))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_vision))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_aiweishi))) {
                showRemind();
                return;
            } else if (TextUtils.equals(screenMachine, getResources().getString(R.string.machine_topcon))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_nidek))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_vision))) {
                if (BleCenter.getInstance().getConnectedBleDevice() == null) {
                    showRemind();
                    return;
                }
            } else if (TextUtils.equals(screenMachine, getResources().getString(R.string.machine_weilun))) {
                if (TCPCenter.getInstance().getWeilunServer() == null) {
                    showRemind();
                    return;
                }

            } else if (TextUtils.equals(screenMachine, getResources().getString(R.string.machine_suowei))) {
                if (TCPCenter.getInstance().getSuoweiServer() == null) {
                    showRemind();
                    return;
                }

            } else if (TextUtils.equals(screenMachine, getResources().getString(R.string.machine_mo_ting))) {
                if (!RefJarMgr.getInstance().isInited()) {
                    showRemind();
                    return;
                }
                // 蓝牙盒子连接的屈光仪
            } else if (TextUtils.equals(screenMachine, getResources().getString(R.string.machine_nidek_bluetooth_box))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_suowei_bluetooth_box))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_tianle_bluetooth_box))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_jialepu_bluetooth_box))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_topcon_bluetooth_box))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_xinyuan_bluetooth_box))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_tomeyrc_bluetooth_box))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_jinggong_bluetooth_box))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_fkr710_bluetooth_box))
                    || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_fkr8900_bluetooth_box))
            ) {
                if (BleCenter.getInstance().getConnectedBleDevice() == null) {
                    showRemind();
                    return;
                }
            } else {
                showRemind();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("TOWHICH", TO_DIPOTER_ZXING);
            Intent intent = new Intent();
            intent.setClass(getActivity(), ZxingCheckActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // No machine check applies here; the only gate is the link-style test in
        // toPhysiqueDispatcherActivity.
        if (toWhich == TO_PHYSIQUE_ZXING) {
            Intent intent = new Intent(activity, PhysiqueDispatcherActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Goes through the generated dispatcher rather than calling intentToActivity directly, so the
     * permission check runs before any navigation.
     */
    @OnClick(R.id.cl_toeyesight)
    void toZxingEyesActivity() {
        MainFragmentPermissionsDispatcher.intentToActivityWithPermissionCheck(MainFragment.this, TO_EYES_ZXING);
    }

    @OnClick(R.id.cl_to_diopter)
    void toZxingDipoterActivity() {
        MainFragmentPermissionsDispatcher.intentToActivityWithPermissionCheck(MainFragment.this, TO_DIPOTER_ZXING);
    }

    /**
     * With link style 1 the physique tile only shows a not-yet-available toast and never reaches
     * the permission check.
     */
    @OnClick(R.id.cl_to_physique)
    void toPhysiqueDispatcherActivity() {
        if (SgApp.getCurrentLinkStyle() == 1) {
            ToastUtils.showToast("暂未开放，敬请期待...");
            return;
        }
        MainFragmentPermissionsDispatcher.intentToActivityWithPermissionCheck(MainFragment.this, TO_PHYSIQUE_ZXING);
    }

    @Override
    public void onInit() {
        //直接添加默认了透明状态栏,导航栏
        immersionBar = ImmersionBar.with(this);
        // Applies the immersive bar settings once here; onHiddenChanged applies them again each
        // time the fragment is shown.
        immersionBar.autoDarkModeEnable(true).init();
        ((ImageView) activity.findViewById(R.id.img_more)).setImageResource(R.drawable.img_level);
        ((ImageView) activity.findViewById(R.id.img_more)).setImageLevel(0);
        // Looks up the toolbar button in the host activity and casts the host to MainActivity, so
        // this fragment must be hosted by MainActivity.
        activity.findViewById(R.id.rl_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).onRightImageClick(getView());
            }
        });

        // The tile state is set only at init. Later changes come directly from startGetTask, the
        // finish button and uploadTaskResult, which swap the icon and label themselves.
        if (SgApp.getCurrentLinkStyle() == 2) {
            llTaskMgr.setVisibility(View.GONE);
        } else {
            if (hasTask()) {
                ivTaskMgr.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_task_detail));
                tvTaskMgr.setText(getResources().getString(R.string.screen_task_detail2));
            } else {
                ivTaskMgr.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_task_mgr));
                tvTaskMgr.setText(getResources().getString(R.string.get_screen_task2));
            }
        }

        // Handler must exist before a download succeeds, because onSuccess posts the delayed
        // dismissal through it.
        mHandler = new Handler();
    }

    /**
     * Switches LitePal to the specific database before querying, so it reads the same store as
     * getCurrentTask. Returns true when any TaskStatusModel row has currentFlag 1.
     */
    private boolean hasTask() {
        LitePalDBMgr.getInstance().useSpecificDb();
        TaskStatusModel statusModel = LitePal.where("currentFlag = ? ", "1")
                .findFirst(TaskStatusModel.class);
        if (statusModel != null) {
            return true;
        } else {
            return false;
        }
    }


    @OnClick(R.id.ll_task_mgr)
    void toTaskMgr() {
        // If a current task exists, its detail screen opens; otherwise the plan-code dialog is
        // shown.
        if(hasTask()) {
            ActivityUtils.startActivity(ScreenTaskDetailActivity.class);
        } else {
            this.getScreenTask();
        }
    }

    /**
     * 获取筛查任务
     */
    private void getScreenTask() {
        // Later calls reuse the dialog and its views; it cannot be cancelled by back or an outside
        // touch, so only its two buttons close it.
        if (downloadTaskDialog == null) {
            downloadTaskDialog = new Dialog(activity);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_get_screen_task, null);
            downloadTaskDialog.setContentView(dialogView);
            downloadTaskDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            rlGetTask = dialogView.findViewById(R.id.rl_get_task);
            rlLoadTask = dialogView.findViewById(R.id.rl_load_task);
            viewProgress = dialogView.findViewById(R.id.pb_loading);
            etTaskId = dialogView.findViewById(R.id.et_input_task_id);
            etTaskId.setSelection(etTaskId.getText().length());
            dialogView.findViewById(R.id.btn_get_task_cancel).setOnClickListener(this);
            dialogView.findViewById(R.id.btn_get_task_ensure).setOnClickListener(this);
            downloadTaskDialog.setCancelable(false);
            downloadTaskDialog.setCanceledOnTouchOutside(false);
            downloadTaskDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // Resets the dialog to the input panel each time it opens, because a finished download
        // leaves the loading panel visible.
        rlLoadTask.setVisibility(View.GONE);
        rlGetTask.setVisibility(View.VISIBLE);

        if (downloadTaskDialog != null) {
            downloadTaskDialog.show();
        }

    }

    @Override
    public void onClick(View view) {
        // Handles buttons from both dialogs. The two task-dialog ids assume their dialog has
        // already been built, since etTaskId and the panels are set up there.
        switch (view.getId()) {
            case R.id.btn_get_task_cancel:
                dismissDialog(downloadTaskDialog);
                break;
            case R.id.btn_get_task_ensure:
                // Input is trimmed, so a code made only of spaces counts as empty and never
                // reaches the server.
                String taskId = etTaskId.getText().toString().trim();
                if (TextUtils.isEmpty(taskId)) {
                    ToastUtils.showToast("计划编号不能为空");
                } else {
                    startGetTask(taskId);
                }

                break;
            case R.id.btn_mgr_task_continue:
                dismissDialog(mgrTaskDialog);
                break;
            case R.id.btn_mgr_task_finish:
                // The finish button checks whether every progress row is uploaded. If so, it ends
                // the task locally and resets the tile. If not, it uploads first, and
                // uploadTaskResult ends the task only on success; the manage dialog stays open
                // during the upload.
                if (isUploadCurrent()) {
                    //计划已上传，结束当前任务
                    dismissDialog(mgrTaskDialog);
                    setCurrentTaskFinished();
                    ivTaskMgr.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_task_mgr));
                    tvTaskMgr.setText(getResources().getString(R.string.get_screen_task2));
                } else {
                    //计划未上传，上传结果
                    uploadTaskResult();
                }
                break;

        }
    }

    private void startGetTask(String taskId) {
        // Ignores repeat taps while a request is pending; the flag is cleared in onError,
        // onSuccess and the catch block.
        if (isReplay) return;
        isReplay = true;
        // Switches the dialog to its progress panel; every failure path swaps the two panels back
        // so the user can retry.
        rlLoadTask.setVisibility(View.VISIBLE);
        rlGetTask.setVisibility(View.GONE);

        try {
            // Sends TripleDesUtil's encrypted current time, the plan code, and the user's leader
            // flag and team id as strings. Any exception thrown while building or subscribing,
            // such as missing user data, is handled by the catch block below.
            Api.getApiService().getPlanInfo(TripleDesUtil.DesCurrentTime(), taskId, DataCenter.getInstance().getUserData().getUser().getIsLeader() + "",
                    DataCenter.getInstance().getUserData().getUser().getTeamId() + "")
                    .compose(RxHelper.io_main())
                    .subscribe(new CommonObserver<ResponsePhysique<PlanBaseInfo>>() {
                        @Override
                        protected void onError(String errorMsg) {
                            // A network failure returns to the input panel with the internet-error
                            // text.
                            isReplay = false;
                            rlLoadTask.setVisibility(View.GONE);
                            rlGetTask.setVisibility(View.VISIBLE);
                            showMessage(Utils.getApp().getResources().getString(R.string.text_internet_error));
                        }

                        @Override
                        protected void onSuccess(ResponsePhysique<PlanBaseInfo> response) {
                            isReplay = false;
                            // The server message is toasted first, whatever the outcome; the
                            // failure branch below may toast it a second time.
                            showMessage(response.getMessage());
                            if (response.succeed() && response.getData() != null) {
                                // Runs the whole parse and save synchronously inside the callback,
                                // so every student row is stored before the success toast and the
                                // tile update.
                                uncompressData(response.getData(), taskId);
                                ToastUtils.showToast("获取任务成功");
                                viewProgress.setProgress(100);
                                // The bar is set to 100 first, and the dialog closes 60 ms later
                                // through mHandler.
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        dismissDialog(downloadTaskDialog);
                                    }
                                }, 60);
                                ivTaskMgr.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_task_detail));
                                tvTaskMgr.setText(getResources().getString(R.string.screen_task_detail2));
                            } else {
                                rlLoadTask.setVisibility(View.GONE);
                                rlGetTask.setVisibility(View.VISIBLE);
                                // If the server gives no message, a fixed no-plan hint is shown
                                // instead.
                                if (!TextUtils.isEmpty(response.getMessage())) {
                                    showMessage(response.getMessage());
                                } else {
                                    showMessage("提示无筛查计划，请输入正确的编号");
                                }

                            }
                        }

                    });
        } catch (Exception e) {
            // The same panel restore as onError, but with the data-format error text.
            isReplay = false;
            rlLoadTask.setVisibility(View.GONE);
            rlGetTask.setVisibility(View.VISIBLE);
            showMessage(Utils.getApp().getResources().getString(R.string.text_data_format_error));
            com.talvonia.common.util.LogUtils.d("startGetTask e : " + e);
        }
    }

    /**
     * Stores the plan's screening body in DataCenter under the plan code. It then gunzips
     * studentBody into JSON, parses it as a StuDTO list, and saves one ScreeningPlanInfoModel per
     * student, tagged with the plan code.
     */
    private void uncompressData(PlanBaseInfo data, String planCode) {
        PlanBaseInfo.ScreeningBody info = data.getScreeningBody();
        DataCenter.getInstance().setPlanScreeningBody(planCode, info);

        //解压缩数组
        String uncompress = GZIPUtils.uncompress(data.getStudentBody());
        // The anonymous TypeToken subclass captures the generic ArrayList<StuDTO> type, so Gson
        // builds StuDTO elements rather than generic maps.
        TypeToken<ArrayList<StuDTO>> jsonType = new TypeToken<ArrayList<StuDTO>>() {
        };
        Type type = jsonType.getType();
        ArrayList<StuDTO> stuDTOS = new Gson().fromJson(uncompress, type);
        // The bar starts at 10 and moves only once a row's share passes 10. With 200 students, row
        // i gives i*100/200: rows 0 to 20 leave it at 10, row 21 sets 10.5, and the last row, 199,
        // sets 99.5. onSuccess then sets 100. An empty list skips the loop, so there is no
        // division by zero.
        viewProgress.setProgress(10);
        int totalCount = stuDTOS.size();
        for (int i = 0; i < stuDTOS.size(); i++) {
            StuDTO stuDTO = stuDTOS.get(i);
            ScreeningPlanInfoModel planInfoModel = new ScreeningPlanInfoModel(stuDTO, planCode);
            planInfoModel.save();
            double progress = (i * 100.0 / totalCount);
            if (progress > 10) {
                viewProgress.setProgress(progress);
            }
        }

        //存入plan表
        TaskStatusModel taskStatusModel = new TaskStatusModel();
        taskStatusModel.setPlanCode(planCode);
        taskStatusModel.setCurrentFlag(1);
        taskStatusModel.save();


        // Makes this plan current for isUploadCurrent, uploadTaskResult and
        // setCurrentTaskFinished, which all read the code back from DataCenter.
        DataCenter.getInstance().setCurrentPlanCode(planCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which calls intentToActivity once the
        // request it made is granted.
        MainFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d("main onHiddenChanged hidden : " + hidden);
        this.hidden = hidden;
        // Re-applies the bar settings each time the fragment becomes visible; immersionBar is null
        // until onInit has run, hence the check.
        if(!this.hidden){
            if(immersionBar != null){
                immersionBar.init();
            }
        }
    }

    @OnClick(R.id.img_toguide)
    void toGuideDetail() {
        ActivityUtils.startActivity(GuideActivity.class);
    }

    public void showRemind() {
        ReminderDialog.getTipRemindDialog(
                activity,
                QMUITipDialog.Builder.ICON_TYPE_INFO,
                getResources().getString(R.string.reminder_connect_close));
    }

    public void showMessage(String message){
        // Posts the toast to the UI thread when called from another thread; that path needs
        // getActivity() to be non-null.
        if(Looper.getMainLooper() != Looper.myLooper()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(message);
                }
            });
        }else{

            ToastUtils.showToast(message);
        }
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_main;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets up the host's bar only while this fragment is visible, and casts the host to
        // MainActivity.
        if (!hidden) {
            ((MainActivity) activity).initBar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only for link style 1. It loads the flagged plan code into DataCenter and asks the
        // server for that plan's status; when no plan is flagged, the status check returns at
        // once.
        if (SgApp.getCurrentLinkStyle() == 1) {
            //检查当前任务状态
            String currentPlanCode = getCurrentTask();
            toGetCurrentTaskStatus(currentPlanCode);
        }
    }

    @OnClick(R.id.cl_diopter_test)
    public void onViewClicked() {
        if(SgApp.getCurrentLinkStyle() == 1){
            ToastUtils.showToast("暂未开放，敬请期待...");
            return;
        }
        String screenMachine = DataCenter.getInstance().getCurrentScreenMachine();
        // The diopter test accepts only topcon or nidek with a connected BLE device; every other
        // machine gets the reminder. The extra DIOPTER_EYE_TEST_KEY = 1 is passed to
        // DiopterScreenActivity.
        if (TextUtils.equals(screenMachine, getResources().getString(R.string.machine_topcon))
                || TextUtils.equals(screenMachine, getResources().getString(R.string.machine_nidek))) {
            if (BleCenter.getInstance().getConnectedBleDevice() == null) {
                showRemind();
                return;
            }
        } else {
            showRemind();
            return;
        }

        Intent intent = new Intent(activity, DiopterScreenActivity.class);
        intent.putExtra("DIOPTER_EYE_TEST_KEY", 1);
        startActivity(intent);
    }

    /**
     * 判断当前计划都上传了
     */
    private boolean isUploadCurrent() {
        // No current plan counts as uploaded. Otherwise every TaskProgressModel row for the plan
        // must report getUpload() true, and a plan with no progress rows also returns true.
        String currentPlanCode = DataCenter.getInstance().getCurrentPlanCode();
        if (TextUtils.isEmpty(currentPlanCode)) {
            return true;
        }
        List<TaskProgressModel> taskProgressModels = LitePal.where("planCode = ?", currentPlanCode)
                .find(TaskProgressModel.class);
        for (TaskProgressModel progressModel : taskProgressModels) {
            if (!progressModel.getUpload()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overwrites DataCenter's plan code with the flagged row's code, or with null when no row is
     * flagged, so a stale code never survives this call.
     */
    private String getCurrentTask() {
        LitePalDBMgr.getInstance().useSpecificDb();
        TaskStatusModel statusModel = LitePal.where("currentFlag = ? ", "1")
                .findFirst(TaskStatusModel.class);
        String currentTask = null;
        if (statusModel != null) {
            currentTask = statusModel.getPlanCode();
        }
        DataCenter.getInstance().setCurrentPlanCode(currentTask);
        return currentTask;
    }


    /**
     * 检查当前任务的状态
     */
    private void toGetCurrentTaskStatus(String currentPlanCode) {
        // An empty code skips the request; this is also the path when getCurrentTask found no
        // flagged plan.
        if (TextUtils.isEmpty(currentPlanCode)) return;
        try {
            Api.getApiService().getPlanStatus(TripleDesUtil.DesCurrentTime(), currentPlanCode)
                    .compose(RxHelper.io_main())
                    .subscribe(new CommonObserver<ResponsePhysique<EasyBean>>() {
                        @Override
                        protected void onError(String errorMsg) {
                            LogUtils.d("toGetCurrentTaskStatus() onError() " + errorMsg);
                        }

                        @Override
                        protected void onSuccess(ResponsePhysique<EasyBean> response) {
                            // Only status 2 opens the manage dialog; other statuses are ignored,
                            // and errors are only logged.
                            if (response != null && response.getData() != null && response.getData().getStatus() == 2) {
                                showMgrScreenTask();
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 管理当前任务
     */
    private void showMgrScreenTask() {
        // Later calls reuse the dialog. Back cannot cancel it, so one of its two buttons must
        // close it.
        if (mgrTaskDialog == null) {
            mgrTaskDialog = new Dialog(activity);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_mgr_screen_task, null);
            mgrTaskDialog.setContentView(dialogView);
            mgrTaskDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            tvMgrHint = dialogView.findViewById(R.id.mgr_task_hint);
            btnMgrContinue = dialogView.findViewById(R.id.btn_mgr_task_continue);
            btnMgrFinish = dialogView.findViewById(R.id.btn_mgr_task_finish);
            dialogView.findViewById(R.id.btn_mgr_task_continue).setOnClickListener(this);
            dialogView.findViewById(R.id.btn_mgr_task_finish).setOnClickListener(this);
            mgrTaskDialog.setCancelable(false);
            mgrTaskDialog.getWindow().setGravity(Gravity.CENTER);
        }
        //设置提示文案
        if (isUploadCurrent()) {
            btnMgrFinish.setText("结束，获取新任务");
        } else {
            btnMgrFinish.setText("上传，获取新任务");
        }

        if (mgrTaskDialog != null) {
            mgrTaskDialog.show();
        }
    }

    /**
     * 上传筛查结果
     */
    private void uploadTaskResult() {
        // Gathers the current plan's student rows where diopterStatus or versionStatus is 1. These
        // are serialised with Gson, gzipped and wrapped in UploadData with the plan code. For
        // example, a row with diopterStatus 1 and versionStatus 0 is sent.
        showLoading();
        List<ScreeningPlanInfoModel> planInfoModels = LitePal.where("planCode = ? and (diopterStatus = ? or versionStatus = ?)",
                DataCenter.getInstance().getCurrentPlanCode(), String.valueOf(1), String.valueOf(1))
                .find(ScreeningPlanInfoModel.class);
        UploadData uploadData = new UploadData(GZIPUtils.compress(new Gson().toJson(planInfoModels)),
                DataCenter.getInstance().getCurrentPlanCode());
        try {
            // An exception thrown while building or subscribing is handled by the catch block
            // below.
            Api.getApiService().cloudUpload(TripleDesUtil.DesCurrentTime(), uploadData)
                    .compose(RxHelper.io_main())
                    .subscribe(new CommonObserver<ResponsePhysique<Object>>() {
                        @Override
                        protected void onError(String errorMsg) {
                            hideLoading();
                            showMessage(Utils.getApp().getResources().getString(R.string.text_internet_error));
                        }

                        @Override
                        protected void onSuccess(ResponsePhysique<Object> response) {
                            // Marks the sent rows as uploaded before setCurrentTaskFinished runs.
                            // The plan code argument is read from DataCenter here, and after
                            // setCurrentTaskFinished it would be null.
                            if (response.succeed()) {
                                ScreeningPlanInfoCrud.upgradeWithUploadAll(planInfoModels, DataCenter.getInstance().getCurrentPlanCode());
                                ToastUtils.showToast("上传成功");
                                setCurrentTaskFinished();
                                ivTaskMgr.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_task_mgr));
                                tvTaskMgr.setText(getResources().getString(R.string.get_screen_task2));

                            } else if (response.getResultCode() == 4) {
                                showMessage(response.getMessage());
                            } else if (response.getResultCode() == 10) {
                                showMessage(response.getMessage());
                            }
                            hideLoading();
                        }

                    });
        } catch (Exception e) {
            // A failure while building or subscribing hides the loader and shows the data-format
            // error text.
            hideLoading();
            showMessage(Utils.getApp().getResources().getString(R.string.text_data_format_error));
        }

    }

    /**
     * Clears currentFlag on the plan's current TaskStatusModel row (an earlier, finished download
     * of the same plan keeps its own row) so hasTask() turns false, then clears DataCenter's plan
     * code. Student rows saved for the plan stay in the database.
     */
    private void setCurrentTaskFinished() {
        String currentPlanCode = DataCenter.getInstance().getCurrentPlanCode();
        if (!TextUtils.isEmpty(currentPlanCode)) {
            TaskStatusModel statusModel = LitePal.where("planCode = ? and currentFlag = ? ", currentPlanCode, "1").findFirst(TaskStatusModel.class);
            statusModel.setCurrentFlag(0);
            statusModel.save();
        }
        //没有当前可用计划
        DataCenter.getInstance().setCurrentPlanCode(null);
    }


    /**
     * Builds a new builder and dialog on each call. The first setIconType is overridden by
     * ICON_TYPE_LOADING on the next line.
     */
    public void showLoading() {
        mQmuiTipDialogBuilder = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING);
        mQmuiTipDialog = mQmuiTipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.txt_putting))
                .create(true);
        mQmuiTipDialog.setCanceledOnTouchOutside(true);
        mQmuiTipDialog.show();
    }

    public void hideLoading() {
        // Dismisses the dialog from the latest showLoading, so showLoading must have run first.
        mQmuiTipDialog.dismiss();
    }
}
