package com.talvonia.eyehealth.diopter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.device.analysize.entity.Eyes;
import com.talvonia.device.analysize.entity.OlEyes;
import com.talvonia.device.analysize.entity.OrEyes;
import com.talvonia.device.analysize.util.ParseNidekData;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.base.SgApp;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoCrud;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;
import com.talvonia.eyehealth.common.entity.MTDataVersion;
import com.talvonia.eyehealth.common.utils.CommonDateUtil;
import com.talvonia.eyehealth.diopter.mvp.DiopterScreenPresenter;
import com.talvonia.eyehealth.diopter.mvp.IDiopterScreen;
import com.talvonia.eyehealth.physique.PhysiqueCommonActivity;
import com.talvonia.eyehealth.vision.VisionTypeChooseDialog;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Refraction screen of the refractometers (Topcon, Nidek, Weilun, Suowei and the bluetooth boxes):
 * each reading the presenter takes shows at once, sphere, cylinder, axis and SE of each eye and
 * the PD. On commit they are written to the student's plan row (link style 1) or sent to the LAN
 * server. Opened with "DIOPTER_EYE_TEST_KEY" 1 it is the eye test: no student, nothing saved.
 */
public class DiopterScreenActivity extends PhysiqueCommonActivity implements IDiopterScreen, VisionTypeChooseDialog.DialogCallBack {

    @BindView(R.id.tv_diopter_hint)
    public TextView tvHint;
    @BindView(R.id.tv_right_ds)
    public TextView tvRightDs;
    @BindView(R.id.tv_right_dc)
    public TextView tvRightDc;
    @BindView(R.id.tv_right_axis)
    public TextView tvRightAxis;
    @BindView(R.id.tv_right_se)
    public TextView tvRightSe;
    @BindView(R.id.tv_left_ds)
    public TextView tvLeftDs;
    @BindView(R.id.tv_left_dc)
    public TextView tvLeftDc;
    @BindView(R.id.tv_left_axis)
    public TextView tvLeftAxis;
    @BindView(R.id.tv_left_se)
    public TextView tvLeftSe;
    @BindView(R.id.tv_pd)
    public TextView tvPd;
    @BindView(R.id.btn_commit)
    public TextView btnCommit;

    private DiopterScreenPresenter presenter;
    /**
     * The readings shown; null until the eye is measured.
     */
    private OrEyes rightEyes;
    private OlEyes leftEyes;
    private String pd;
    private boolean isMinusCyl;
    /**
     * The student's plan row, under link style 1.
     */
    private ScreeningPlanInfoModel infoModel;

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_diopter_screen;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onLifecycleOwnerBindPresenter() {

    }

    @Override
    public void onInit() {
        tvTitle.setText(getResources().getText(isEyeTest() ? R.string.diopter_test : R.string.diopter_screen));
        findViewById(R.id.title_tv_clear_data).setVisibility(View.GONE);
        if (isEyeTest()) {
            // no student is checked: the header stays empty, and nothing is saved
            student = null;
            btnCommit.setVisibility(View.GONE);
        } else if (SgApp.getCurrentLinkStyle() == 1) {
            infoModel = DataCenter.getInstance().getPlanInfoModel();
            if (infoModel != null) {
                tvUserName.setText(infoModel.getStudentName());
                tvUserGender.setText(infoModel.getSex() == 1 ? "男" : "女");
                tvUserAge.setText(String.valueOf(infoModel.getAge()));
            }
        }
        presenter = new DiopterScreenPresenter(this);
    }

    @OnClick({R.id.btn_commit, R.id.title_rl_icon_back})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_commit) {
            saveDiopterData();
        } else {
            finishActivity();
        }
    }

    @Override
    public boolean isEyeTest() {
        return getIntent().getIntExtra("DIOPTER_EYE_TEST_KEY", 0) == 1;
    }

    /**
     * The eye test takes one reading an eye.
     */
    @Override
    public boolean isShortModel() {
        return isEyeTest();
    }

    @Override
    public void remindWillCheck3Times(String times) {
        tvHint.setText(String.format(getString(R.string.text_check_3_times), times));
    }

    @Override
    public void setPd(String pd) {
        this.pd = pd;
        tvPd.setText(pd);
    }

    @Override
    public void setIsMinusCyl(boolean isMinusCyl) {
        this.isMinusCyl = isMinusCyl;
    }

    @Override
    public void setValueForOar(OrEyes data) {
        rightEyes = data;
        show(data, tvRightDs, tvRightDc, tvRightAxis);
        setRightSe(String.valueOf(ParseNidekData.getSe(data.getDc(), data.getDs())));
    }

    @Override
    public void setValueForOal(OlEyes data) {
        leftEyes = data;
        show(data, tvLeftDs, tvLeftDc, tvLeftAxis);
        setLeftSe(String.valueOf(ParseNidekData.getSe(data.getDc(), data.getDs())));
    }

    /**
     * A reading, in minus-cylinder form where that is set.
     */
    private void show(Eyes data, TextView ds, TextView dc, TextView axis) {
        if (isMinusCyl) {
            data.toMinusCyl();
        }
        ds.setText(data.getDs());
        dc.setText(data.getDc());
        axis.setText(data.getAxis());
    }

    /**
     * Readings numbered as they came: the newest shows.
     */
    @Override
    public void setValueForRight(Set<Map.Entry<Integer, OrEyes>> data, boolean fromTcp) {
        setValueForOar(newest(data));
        countReadings(data.size(), fromTcp);
    }

    @Override
    public void setValueForLeft(Set<Map.Entry<Integer, OlEyes>> data, boolean fromTcp) {
        setValueForOal(newest(data));
        countReadings(data.size(), fromTcp);
    }

    private static <T extends Eyes> T newest(Set<Map.Entry<Integer, T>> data) {
        T newest = null;
        for (Map.Entry<Integer, T> entry : data) {
            newest = entry.getValue();
        }
        return newest;
    }

    /**
     * A TCP machine sends one reading at a time, so the hint counts them; the eye test counts none.
     */
    private void countReadings(int count, boolean fromTcp) {
        if (fromTcp && !isShortModel()) {
            remindWillCheck3Times(String.valueOf(count));
        }
    }

    /**
     * A machine's set of readings of one eye: the last is its final one.
     */
    @Override
    public void setValueForRightList(List<OrEyes> data) {
        setValueForOar(data.get(data.size() - 1));
    }

    @Override
    public void setValueForLeftList(List<OlEyes> data) {
        setValueForOal(data.get(data.size() - 1));
    }

    @Override
    public void setRightSe(String data) {
        tvRightSe.setText(data);
    }

    @Override
    public void setLeftSe(String data) {
        tvLeftSe.setText(data);
    }

    /**
     * Both eyes measured: into the plan row (link style 1, which needs the student's row) or to
     * the server; an eye missing: the reason dialog, which getResultId completes.
     */
    @Override
    public void saveDiopterData() {
        if (SgApp.getCurrentLinkStyle() == 1 && infoModel == null) {
            ToastUtils.showToast(getString(R.string.physique_find_student_first));
            return;
        }
        if (rightEyes == null || leftEyes == null) {
            VisionTypeChooseDialog dialog = new VisionTypeChooseDialog(this, this);
            dialog.show();
            dialog.onlyShowReason();
            return;
        }
        try {
            if (SgApp.getCurrentLinkStyle() == 1) {
                saveToDb(null);
            } else {
                presenter.commit(prepareData());
            }
        } catch (NumberFormatException e) {
            saveInvalidDataReminder();
        }
    }

    @Override
    public void saveInvalidDataReminder() {
        showRemind(getString(R.string.text_data_format_error));
    }

    /**
     * The readings, or the reason none were taken, into the student's plan row, counted in the
     * day's progress.
     */
    private void saveToDb(String reason) {
        boolean measured = reason == null;
        infoModel.setOneRightDs(measured ? Float.valueOf(rightEyes.getDs()) : null);
        infoModel.setOneRightDc(measured ? Float.valueOf(rightEyes.getDc()) : null);
        infoModel.setOneRightAxis(measured ? Integer.valueOf(rightEyes.getAxis()) : null);
        infoModel.setOneRightSe(measured ? ParseNidekData.getSe(rightEyes.getDc(), rightEyes.getDs()).floatValue() : null);
        infoModel.setOneLeftDs(measured ? Float.valueOf(leftEyes.getDs()) : null);
        infoModel.setOneLeftDc(measured ? Float.valueOf(leftEyes.getDc()) : null);
        infoModel.setOneLeftAxis(measured ? Integer.valueOf(leftEyes.getAxis()) : null);
        infoModel.setOneLeftSe(measured ? ParseNidekData.getSe(leftEyes.getDc(), leftEyes.getDs()).floatValue() : null);
        infoModel.setPupillaryDistance(measured && pd != null ? Float.valueOf(pd) : null);
        infoModel.setOneDevicename(DataCenter.getInstance().getCurrentScreenMachine());
        infoModel.setOneDevicenameNo(DataCenter.getInstance().getDeviceType());
        infoModel.setReserve3(DataCenter.getInstance().getUserData().getUser().getUsername());
        infoModel.setDiopterExamineDate(CommonDateUtil.getCurrentDate());
        infoModel.setDiopterReason(reason);
        infoModel.setDiopterStatus(1);
        ScreeningPlanInfoCrud.upgradeWithSave(infoModel, ScreeningPlanInfoCrud.DIOPTER_ADD, ScreeningPlanInfoCrud.VERSION_NO_CHANGE);

        ToastUtils.showToast("提交数据成功");
        finish();
    }

    /**
     * The measurement for the LAN server.
     */
    private MTDataVersion prepareData() {
        MTDataVersion data = new MTDataVersion();
        data.setCardNo(student.getCardNo());
        data.setMtRightMyopiaDeg(Float.valueOf(rightEyes.getDs()));
        data.setMtRightAstigmatismDeg(Float.valueOf(rightEyes.getDc()));
        data.setMtRightAstigmatismAxial(Integer.valueOf(rightEyes.getAxis()));
        data.setMtLeftMyopiaDeg(Float.valueOf(leftEyes.getDs()));
        data.setMtLeftAstigmatismDeg(Float.valueOf(leftEyes.getDc()));
        data.setMtLeftAstigmatismAxial(Integer.valueOf(leftEyes.getAxis()));
        data.setMtDeviceName(DataCenter.getInstance().getCurrentScreenMachine());
        data.setMtDeviceNo(DataCenter.getInstance().getDeviceType());
        return data;
    }

    /**
     * 提交数据对话框回调: why the student was not measured.
     */
    @Override
    public void getResultId(VisionTypeChooseDialog dialog, int id) {
        String reason = dialog.getInputString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.showToast(getResources().getString(R.string.text_remind_input_reason));
            return;
        }
        dialog.dismiss();
        if (SgApp.getCurrentLinkStyle() == 1) {
            saveToDb(reason);
        } else {
            presenter.noCheckReason(DataCenter.getInstance().getCurrentStudentIdCard(), reason);
        }
    }
}
