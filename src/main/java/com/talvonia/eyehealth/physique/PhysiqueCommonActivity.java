package com.talvonia.eyehealth.physique;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.base.mvp.IView;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.base.SgApp;
import com.talvonia.eyehealth.common.entity.StudentInfo;
import com.talvonia.eyehealth.common.utils.ReminderDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base of the check screens for one student: the title, the student header (name, sex, age) and
 * the loading dialog. student is the one DataCenter holds (link style local); without one the
 * header stays empty for the screen to fill.
 */
public abstract class PhysiqueCommonActivity extends BaseWrapperActivity implements IView {

    @BindView(R.id.title_tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_user_name)
    public TextView tvUserName;
    @BindView(R.id.tv_user_gender)
    public TextView tvUserGender;
    @BindView(R.id.tv_user_age)
    public TextView tvUserAge;

    public QMUITipDialog mQmuiTipDialog;
    public QMUITipDialog.Builder mQmuiTipDialogBuilder;

    protected StudentInfo student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so onInit of the screen already has it. Link style WIFI names
        // the student by the plan's row instead (DataCenter.getPlanInfoModel).
        student = SgApp.getCurrentLinkStyle() == 1 ? null : DataCenter.getInstance().getStudentInfo();
        setRequestedOrientation(isScreenLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        showStudent();
        // A screen may build its own loading dialog in onInit.
        if (mQmuiTipDialog == null) {
            mQmuiTipDialogBuilder = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getResources().getString(R.string.txt_putting));
            mQmuiTipDialog = mQmuiTipDialogBuilder.create(true);
        }
    }

    /**
     * 是否横向屏幕
     */
    public boolean isScreenLandscape() {
        return false;
    }

    /**
     * Fills the header from student; does nothing without one.
     */
    protected void showStudent() {
        if (student != null) {
            tvUserName.setText(student.getName());
            tvUserGender.setText(student.getSex() == 1 ? "男" : "女");
            tvUserAge.setText(String.valueOf(student.getAge()));
        }
    }

    public void finishActivity() {
        finish();
    }

    public void showRemind(String msg) {
        ReminderDialog.getTipRemindDialog(this, QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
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
    public void showLoading() {
        mQmuiTipDialog.show();
    }

    @Override
    public void hideLoading() {
        dismissDialog(mQmuiTipDialog);
    }

    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(message);
        }
    }
}
