/*
 * Runs a two-eye refraction screening screen. Results from the RefJarMgr callback fill the
 * right-eye fields first and then the left-eye fields, alternating with each result. On submit,
 * link style 1 writes the values into the current student's local screening plan record, and any
 * other style builds an MTDataVersion and posts it to the server. If any of the six fields is
 * empty, both paths open a reason dialog instead, and its callback records a no-test reason
 * locally or sends it to the server. testType ties the callback, the clear button and the hint
 * text together, and isReplay keeps at most one network submission in flight.
 */
package com.talvonia.eyehealth.diopter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.rx.CommonObserver;
import com.talvonia.common.rx.RxHelper;
import com.talvonia.common.util.LogUtils;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.common.util.Utils;
import com.talvonia.device.analysize.util.ParseNidekData;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.base.SgApp;
import com.talvonia.eyehealth.base.net.Api;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoCrud;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;
import com.talvonia.eyehealth.common.entity.MTDataVersion;
import com.talvonia.eyehealth.common.entity.ResponsePhysique;
import com.talvonia.eyehealth.common.utils.CommonDateUtil;
import com.talvonia.eyehealth.common.utils.ReminderDialog;
import com.talvonia.eyehealth.diopter.mvp.IViewDiopterMoTing;
import com.talvonia.eyehealth.physique.PhysiqueCommonActivity;
import com.talvonia.eyehealth.vision.VisionTypeChooseDialog;
import com.brameto.refractiontest.Result;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Acts as its own view for the diopter contract and as the callback for the reason dialog, so
 * getResultId here receives whatever the dialog opened by saveToDb or prepareData returns.
 */
public class DiopterMoTingActivity extends PhysiqueCommonActivity implements IViewDiopterMoTing, VisionTypeChooseDialog.DialogCallBack{

    @BindView(R.id.iv_user_icon)
    public ImageView ivUserIcon;
    @BindView(R.id.tv_mo_ting_hint)
    public TextView tvHint;
    @BindView(R.id.tv_right_eye_d_value)
    public TextView tvRightEyeD;
    @BindView(R.id.tv_left_eye_d_value)
    public TextView tvLeftEyeD;
    @BindView(R.id.tv_right_eye_ast_d_value)
    public TextView tvRightAstD;
    @BindView(R.id.tv_left_eye_ast_d_value)
    public TextView tvLeftAstD;
    @BindView(R.id.tv_right_eye_ast_axial_value)
    public TextView tvRightAstAxial;
    @BindView(R.id.tv_left_eye_ast_axial_value)
    public TextView tvLeftAstAxial;

    /**@brief 测试状态 RIGHT - 1, LEFT - 2 */
    private int testType;
    /**
     * Set while saveMTVisualResult is in flight; commit returns early while it is true, so further
     * taps on commit are ignored until the request succeeds, fails or throws.
     */
    private boolean isReplay = false;
    /**
     * Local screening plan record for the current student; it is only loaded under link style 1
     * and may stay null, which onViewClicked checks before saveToDb can use it.
     */
    private ScreeningPlanInfoModel infoModel;

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_mo_ting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public Fragment getFragmentContext() {
        return null;
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {
    }

    @Override
    public void onInit() {
        tvTitle.setText(getResources().getText(R.string.moting_vision_screen));

        ivUserIcon.setImageResource(R.drawable.bg_mo_ting);
        // Every measurement cycle begins with the right eye; the result callback reads testType to
        // decide which row to fill.
        testType = 1;
        tvHint.setText("请测试右眼");

        // 学生信息
        if (SgApp.getCurrentLinkStyle() == 1) {
            infoModel = DataCenter.getInstance().getPlanInfoModel();
            if (infoModel != null) {
                tvUserName.setText(infoModel.getStudentName());
                // A sex value of 1 shows the male label, and every other value, including 0, shows
                // the female label.
                tvUserGender.setText(infoModel.getSex() == 1 ? "男" : "女");
                tvUserAge.setText(String.valueOf(infoModel.getAge()));
            }
        }

        //init load dialog
        mQmuiTipDialogBuilder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING);
        // The builder's earlier icon type is overwritten with the loading icon before create; this
        // is the dialog that showLoading and hideLoading toggle.
        mQmuiTipDialog = mQmuiTipDialogBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.txt_putting))
                .create(true);
        mQmuiTipDialog.setCanceledOnTouchOutside(true);

        // Registers this screen as the receiver of refraction events; the status callbacks only
        // toast, while result writes values into the eye rows.
        RefJarMgr.getInstance().setCallBack(new RefJarMgr.RefractionUICallBack() {
            @Override
            public void initStatus(String msg) {
                ToastUtils.showToast("初始化连接:" + msg);
            }

            @Override
            public void start() {
                ToastUtils.showToast("开始");
            }

            @Override
            public void cancel() {
                ToastUtils.showToast("取消");
            }

            @Override
            public void complete() {
                ToastUtils.showToast("完成");
            }

            @Override
            public void result(Result result) {
                try {
                    // A result fills the row for the eye named by testType and then flips it, so
                    // results alternate right, left, right; a testType outside 1 and 2 matches no
                    // case and the result is dropped.
                    switch (testType) {
                        case 1:
                            tvRightEyeD.setText(result.degree);
                            tvRightAstD.setText(result.astigmia);
                            tvRightAstAxial.setText(result.theta);

                            testType = 2;
                            tvHint.setText("请测试左眼");
                            ToastUtils.showToast("右眼测试完成");
                            break;
                        case 2:
                            tvLeftEyeD.setText(result.degree);
                            tvLeftAstD.setText(result.astigmia);
                            tvLeftAstAxial.setText(result.theta);

                            testType = 1;
                            tvHint.setText("请测试右眼");
                            ToastUtils.showToast("左眼测试完成");
                            break;
                    }
                } catch (Exception e) {
                    // testType is only advanced after all three texts are set, so if a setText
                    // throws, the next result goes to the same eye again.
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String msg) {
                ToastUtils.showToast("出错:" + msg);
            }
        });
    }

    @OnClick({R.id.btn_commit, R.id.title_tv_clear_data, R.id.title_rl_icon_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_rl_icon_back:
                back();
                break;
            case R.id.title_tv_clear_data:
                // Clearing resets to the right eye and empties all six value fields, after which
                // back() closes without the reminder.
                testType = 1;
                tvHint.setText("请测试右眼");
                tvLeftEyeD.setText("");
                tvLeftAstD.setText("");
                tvLeftAstAxial.setText("");
                tvRightEyeD.setText("");
                tvRightAstD.setText("");
                tvRightAstAxial.setText("");
                break;
            case R.id.btn_commit:
            {
                // Link style 1 saves into the local screening plan, which needs the student's record
                // there; any other style submits over the network.
                if (SgApp.getCurrentLinkStyle() == 1 && infoModel == null) {
                    ToastUtils.showToast(getString(R.string.physique_find_student_first));
                } else if (SgApp.getCurrentLinkStyle() == 1) {
                    // saveToDb may open the reason dialog instead of saving when a field is empty.
                    saveToDb();
                }
                else {
                    // prepareData returns null when a field is empty or fails to parse, and commit
                    // ignores a null argument.
                    MTDataVersion data = prepareData();
                    commit(data);
                }
                
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        String leftDsStr = getText(tvLeftEyeD);
        String leftDcStr = getText(tvLeftAstD);
        String leftAxisStr = getText(tvLeftAstAxial);

        String rightDsStr = getText(tvRightEyeD);
        String rightDcStr = getText(tvRightAstD);
        String rightAxisStr = getText(tvRightAstAxial);

        // The reminder appears only when all six fields hold text; if even one is empty, the
        // screen closes straight away through finishActivity, while confirming the reminder closes
        // it with finish().
        if (!TextUtils.isEmpty(leftDsStr)
                && !TextUtils.isEmpty(leftDcStr)
                && !TextUtils.isEmpty(leftAxisStr)
                && !TextUtils.isEmpty(rightDsStr)
                && !TextUtils.isEmpty(rightDcStr)
                && !TextUtils.isEmpty(rightAxisStr)) {
            // 有数据提示保存
            ReminderDialog.getConfirmCancelDialog(this
                    , getResources().getString(R.string.txt_ts)
                    , getResources().getString(R.string.reminder_data_un_upload)
                    , (dialog, which) -> finish());
        }
        else {
            finishActivity();
        }
    }

    /**@brief 提交数据对话框回调 */
    @Override
    public void getResultId(VisionTypeChooseDialog dialog, int id) {
        String reason = dialog.getInputString().trim();
        // A reason that is blank after trimming keeps the dialog open with a prompt and writes
        // nothing.
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.showToast(getResources().getString(R.string.text_remind_input_reason));
            return;
        }

        // 向本地数据库插入数据
        if (SgApp.getCurrentLinkStyle() == 1) {
            // Without measurements, all refraction values and spherical equivalents are nulled,
            // and the reason is stored along with the same device, user, date and status 1 that a
            // measured save writes.
            infoModel.setOneLeftDc(null);
            infoModel.setOneRightDc(null);
            infoModel.setOneLeftDs(null);
            infoModel.setOneRightDs(null);
            infoModel.setOneLeftAxis(null);
            infoModel.setOneRightAxis(null);
            infoModel.setOneDevicename(DataCenter.getInstance().getCurrentScreenMachine());
            infoModel.setOneDevicenameNo(DataCenter.getInstance().getDeviceType());
            infoModel.setReserve3(DataCenter.getInstance().getUserData().getUser().getUsername());
            infoModel.setDiopterExamineDate(CommonDateUtil.getCurrentDate());
            infoModel.setOneLeftSe(null);
            infoModel.setOneRightSe(null);
            infoModel.setDiopterReason(reason);
            infoModel.setDiopterStatus(1);
            // Same save call and flags as saveToDb, so the two local paths differ only in the
            // values written and the reason.
            ScreeningPlanInfoCrud.upgradeWithSave(infoModel, ScreeningPlanInfoCrud.DIOPTER_ADD, ScreeningPlanInfoCrud.VERSION_NO_CHANGE);

            ToastUtils.showToast("提交数据成功");
            dialog.dismiss();

            finish();
        }
        else {
            String cardNo = DataCenter.getInstance().getCurrentStudentIdCard();
            // Server path: the screen closes only when the response reports success; otherwise it
            // stays open, and a failed request says so.
            Api.getApiService().noCheckRefractReason(cardNo, reason).compose(RxHelper.io_main()).subscribe(refractReasonRes -> {
                if (refractReasonRes.succeed()) {
                    showMessage(refractReasonRes.message);
                    finishActivity();
                }
            }, throwable -> showMessage(Utils.getApp().getResources().getString(R.string.text_internet_error)));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示加载框
     */
    @Override
    public void showLoading() {
        mQmuiTipDialog.show();
    }

    /**
     * 隐藏加载对话框
     */
    @Override
    public void hideLoading() {
        mQmuiTipDialog.dismiss();
    }

    /**
     * 展示消息
     */
    @Override
    public void showMessage(String message) {
        LogUtils.d("message : " + message);
        if (!TextUtils.isEmpty(message)) {
            // A call from a thread other than the main one is posted through runOnUiThread so the
            // toast is raised on the UI thread; on the main thread it is shown directly.
            if (getMainLooper() != Looper.myLooper()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Utils.getApp(), message, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Toast.makeText(Utils.getApp(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 数据插入本地数据库
     */
    private void saveToDb() {
        String leftDsStr = getText(tvLeftEyeD);
        String leftDcStr = getText(tvLeftAstD);
        String leftAxisStr = getText(tvLeftAstAxial);

        String rightDsStr = getText(tvRightEyeD);
        String rightDcStr = getText(tvRightAstD);
        String rightAxisStr = getText(tvRightAstAxial);

        // Any empty field turns the save into a no-measurement flow: the reason dialog opens in
        // reason-only mode and nothing is written here.
        if (TextUtils.isEmpty(leftDsStr)
                || TextUtils.isEmpty(leftDcStr)
                || TextUtils.isEmpty(leftAxisStr)
                || TextUtils.isEmpty(rightDsStr)
                || TextUtils.isEmpty(rightDcStr)
                || TextUtils.isEmpty(rightAxisStr)) {
            VisionTypeChooseDialog dialog = new VisionTypeChooseDialog(this, this);
            dialog.show();
            dialog.onlyShowReason();
            return;
        }

        Float leftDs, rightDs, leftDc, rightDc, leftSe, rightSe;
        Integer leftAxis, rightAxis;
        try {
            // Sphere and cylinder parse as floats, but the axis must parse as an integer, so an
            // axis text such as "90.0" throws and the whole save is abandoned with a toast.
            leftDs = Float.parseFloat(leftDsStr);
            rightDs = Float.parseFloat(rightDsStr);
            leftDc = Float.parseFloat(leftDcStr);
            rightDc = Float.parseFloat(rightDcStr);
            leftAxis = Integer.parseInt(leftAxisStr);
            rightAxis = Integer.parseInt(rightAxisStr);
            // getSe receives the cylinder text before the sphere text, and it takes the raw
            // strings rather than the parsed floats.
            leftSe = ParseNidekData.getSe(leftDcStr, leftDsStr).floatValue();
            rightSe = ParseNidekData.getSe(rightDcStr, rightDsStr).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("数据解析有误");
            return;
        }

        // Fields are written only after every parse has succeeded, so a parse failure never leaves
        // the record partly updated.
        infoModel.setOneLeftDc(leftDc);
        infoModel.setOneRightDc(rightDc);
        infoModel.setOneLeftDs(leftDs);
        infoModel.setOneRightDs(rightDs);
        infoModel.setOneLeftAxis(leftAxis);
        infoModel.setOneRightAxis(rightAxis);
        infoModel.setOneDevicename(DataCenter.getInstance().getCurrentScreenMachine());
        infoModel.setOneDevicenameNo(DataCenter.getInstance().getDeviceType());
        infoModel.setReserve3(DataCenter.getInstance().getUserData().getUser().getUsername());
        infoModel.setDiopterExamineDate(CommonDateUtil.getCurrentDate());
        infoModel.setOneLeftSe(leftSe);
        infoModel.setOneRightSe(rightSe);
        infoModel.setDiopterStatus(1);
        ScreeningPlanInfoCrud.upgradeWithSave(infoModel, ScreeningPlanInfoCrud.DIOPTER_ADD, ScreeningPlanInfoCrud.VERSION_NO_CHANGE);

        ToastUtils.showToast("提交数据成功");

        // finish() is called directly, so the reminder in back() is skipped.
        finish();
    }

    /**
     * 验光仪数据
     */
    private MTDataVersion prepareData() {
        // Stays null on every early return, which commit treats as nothing to send.
        MTDataVersion data = null;
        String leftDsStr = getText(tvLeftEyeD);
        String leftDcStr = getText(tvLeftAstD);
        String leftAxisStr = getText(tvLeftAstAxial);

        String rightDsStr = getText(tvRightEyeD);
        String rightDcStr = getText(tvRightAstD);
        String rightAxisStr = getText(tvRightAstAxial);

        if (TextUtils.isEmpty(leftDsStr)
                || TextUtils.isEmpty(leftDcStr)
                || TextUtils.isEmpty(leftAxisStr)
                || TextUtils.isEmpty(rightDsStr)
                || TextUtils.isEmpty(rightDcStr)
                || TextUtils.isEmpty(rightAxisStr)) {
            VisionTypeChooseDialog dialog = new VisionTypeChooseDialog(this, this);
            dialog.show();
            dialog.onlyShowReason();
            return data;
        }

        Float leftDs, rightDs, leftDc, rightDc;
        Integer leftAxis, rightAxis;
        try {
            leftDs = Float.parseFloat(leftDsStr);
            rightDs = Float.parseFloat(rightDsStr);
            leftDc = Float.parseFloat(leftDcStr);
            rightDc = Float.parseFloat(rightDcStr);
            leftAxis = Integer.parseInt(leftAxisStr);
            rightAxis = Integer.parseInt(rightAxisStr);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("数据解析有误");
            return data;
        }

        (data = new MTDataVersion()).setCardNo(student.getCardNo());
        // The card number is taken from the inherited student field; unlike the local path, no
        // spherical equivalent or examine date is set on this object.
        data.setMtLeftMyopiaDeg(leftDs);
        data.setMtRightMyopiaDeg(rightDs);
        data.setMtLeftAstigmatismDeg(leftDc);
        data.setMtRightAstigmatismDeg(rightDc);
        data.setMtLeftAstigmatismAxial(leftAxis);
        data.setMtRightAstigmatismAxial(rightAxis);
        data.setMtDeviceName(DataCenter.getInstance().getCurrentScreenMachine());
        data.setMtDeviceNo(DataCenter.getInstance().getDeviceType());

        return data;
    }

    /**
     * Trims the text and drops its last character when more than one character remains, so "12"
     * becomes "1" while "5" or an empty text comes back unchanged; every read of the six value
     * fields goes through here.
     */
    private String getText(TextView tv) {
        String text = tv.getText().toString().trim();
        if (text.length() > 1) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    public void commit(MTDataVersion data) {
        if (data == null) return;
        LogUtils.d("网络 提交数据:" + data.toString());
        // A duplicate tap during an in-flight request returns here before the loader is shown
        // again.
        if (isReplay) return;
        showLoading();
        try {
            isReplay = true;
            // io_main from RxHelper is applied to the request, and both observer callbacks clear
            // isReplay and hide the loader before anything else.
            Api.getApiService().saveMTVisualResult(data)
                    .compose(RxHelper.io_main())
                    .subscribe(new CommonObserver<ResponsePhysique>() {
                        @Override
                        protected void onError(String error) {
                            isReplay = false;
                            hideLoading();
                            showMessage(Utils.getApp().getResources().getString(R.string.text_internet_error));
                        }

                        @Override
                        protected void onSuccess(ResponsePhysique responsePhysique) {
                            isReplay = false;
                            hideLoading();
                            ToastUtils.showToast(responsePhysique.getMessage());
                            // After the message toast, success closes the screen, result code 4
                            // shows a reminder and stays open, code 10 shows a reminder and then
                            // closes, and any other code leaves the screen open.
                            if (responsePhysique.succeed()) {
                                finishActivity();
                            } else if (responsePhysique.getResultCode() == 4) {
                                showRemind(responsePhysique.getMessage());
                            } else if (responsePhysique.getResultCode() == 10) {
                                showRemind(responsePhysique.getMessage());
                                finishActivity();
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure thrown while building or subscribing to the request clears the in-flight
            // flag, so commit can be tried again.
            isReplay = false;
            hideLoading();
            showMessage(Utils.getApp().getResources().getString(R.string.text_data_format_error));
            LogUtils.d("saveVisionResult e : " + e);
        }
    }
}
