/*
 * Login screen that first asks for a link style, stored in SgApp as 1 for WIFI or 2 for local,
 * then logs in through MainPresenter by that style and opens MainActivity on success. Saved WIFI
 * credentials are prefilled and also permit a login without network. Both text fields accept only
 * letters, digits, CJK ideographs and underscores. An RxBus subscription to LoginResponse.DataBean
 * events can also jump to MainActivity once a user id exists, unless the screen was opened as a
 * re-login. Choosing local opens a MsgDialog for the server address, and leaving that dialog
 * brings back the style choice.
 */
package com.talvonia.eyehealth.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.talvonia.common.base.BaseWrapperActivity;
import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.base.mvp.IView;
import com.talvonia.common.util.DataCenterUtils;
import com.talvonia.common.util.RxBus;
import com.talvonia.common.util.SPUtils;
import com.talvonia.common.util.ToastUtils;
import com.talvonia.common.util.Utils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.SgApp;
import com.talvonia.eyehealth.base.net.Api;
import com.talvonia.eyehealth.base.net.NetWorkState;
import com.talvonia.eyehealth.common.entity.LoginResponse;
import com.talvonia.eyehealth.common.utils.SPUtil;
import com.talvonia.eyehealth.common.widget.MsgDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseWrapperActivity implements IView, View.OnClickListener {
    /**
     * Assigned in onInit, after which getPresenter returns it.
     */
    private MainPresenter mMainPresenter;
    @BindView(R.id.et_username)
    EditText etUserName;
    @BindView(R.id.et_password)
    EditText etPassWord;
    @BindView(R.id.iv_select_link)
    ImageView ivSelectLinkStyle;
    @BindView(R.id.tv_current_link_style)
    TextView tvLinkStyle;
    private QMUITipDialog mQmuiTipDialog;
    private QMUITipDialog mQmuiTipDialogLogin;
    /**
     * Shared by showLoading and showLogin; each call overwrites its icon and tip word before
     * creating a new dialog.
     */
    private QMUITipDialog.Builder mQmuiTipDialogBuilder;
    private Disposable loginDispose;
    /**
     * True when the starting intent carried RE_LOGIN; while true, bus events never jump to
     * MainActivity.
     */
    private boolean reLogin = false;
    private Dialog selectLinkDialog;
    private MsgDialog msgDialog;

    @Override
    public int onCreateRootView(Bundle savedInstanceState) {
        return R.layout.activity_login;
    }

    @Override
    public BasePresenter getPresenter() {
        return mMainPresenter;
    }

    @Override
    public void onInit() {
        // Both values come from the bat_allUsers preference file; httpLogin reads the same keys
        // again for the login without network.
        String userName = (String) SPUtil.getData(this, "bat_allUsers", "WIFI_LOGIN_NAME", "");
        String passWord = (String) SPUtil.getData(this, "bat_allUsers", "WIFI_LOGIN_PD_MD5", "");
        if (!TextUtils.isEmpty(userName)) {
            etUserName.setText(userName);
            // Puts the cursor after the prefilled name.
            etUserName.setSelection(etUserName.getText().length());
        }
        if (!TextUtils.isEmpty(passWord)) {
            etPassWord.setText(passWord);
        }

        // WIFI stays the link style until the user picks another in the selection dialog.
        SgApp.setCurrentLinkStyle(1);
        tvLinkStyle.setText(String.format(getResources().getString(R.string.current_link_style), getResources().getString(R.string.link_style_wifi)));
        // Runs for each posted LoginResponse.DataBean; the user id from DataCenterUtils, not the
        // event bean, decides whether to move on.
        loginDispose = RxBus.get().getEvent(LoginResponse.DataBean.class)

                .subscribe(bean -> {
                    if (!reLogin) {
                        if (!TextUtils.isEmpty(DataCenterUtils.getInstance().getUserId())) {
                            LoginActivity.this.login();
                        }
                    }
                });
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false when the extra is absent.
            reLogin = intent.getBooleanExtra("RE_LOGIN", false);
            if (reLogin) {
                ToastUtils.showToast(getResources().getString(R.string.reminder_relogin));
            }
        }
        ImmersionBar.with(this)
                .autoDarkModeEnable(true)
                .init();
        mMainPresenter = new MainPresenter(this);
        mQmuiTipDialogBuilder = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING);
        // Both fields share one filter instance; the password is masked by the transformation
        // method.
        etPassWord.setFilters(new InputFilter[]{inputFilter});
        etUserName.setFilters(new InputFilter[]{inputFilter});
        etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }


    /**
     * Judges each inserted chunk as a whole. Returning null keeps the chunk as typed. If any
     * character falls outside a-z, A-Z, 0-9, underscore and CJK U+4E00 to U+9FA5, the chunk
     * becomes an empty string and a toast shows the rule. For example, pasting "ab-c" inserts
     * nothing, not "abc".
     */
    InputFilter inputFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {
                return null;
            } else {
                ToastUtils.showToast(getResources().getString(R.string.rule));
                return "";
            }
        }
    };

    @Override
    public void onLifecycleOwnerBindPresenter() {
        // Shows the non-cancelable link style dialog once the presenter is bound to the lifecycle.
        showSelectLinkDialog();
    }

    @OnClick({R.id.btn_login, R.id.iv_select_link})
    public void onViewClicked(View view) {
        if (view.getId()==R.id.btn_login){
            //登录
            httpLogin();
        }else if (view.getId()==R.id.iv_select_link){
            //选择连接方式
            showSelectLinkDialog();
        }

    }

    //登录
    void httpLogin() {
        // An empty name or password only shows the noempty toast. Otherwise the progress dialog
        // opens and SgApp.isConnected is refreshed before the branch is picked.
        String userName = etUserName.getText().toString();
        String passWord = etPassWord.getText().toString();
        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(passWord)) {
            showLogin();
            SgApp.isConnected = NetWorkState.getState(this);
            // Offline WIFI login compares the typed values with the saved ones. A match goes
            // straight to MainActivity and saved but different values give a wrong-credentials
            // toast. With nothing saved, a toast says a first login needs network.
            if (SgApp.getCurrentLinkStyle() == 1 && !SgApp.isConnected) {
                String name = (String) SPUtil.getData(this, "bat_allUsers", "WIFI_LOGIN_NAME", "");
                String pd = (String) SPUtil.getData(this, "bat_allUsers", "WIFI_LOGIN_PD_MD5", "");
                if (TextUtils.equals(userName, name) && TextUtils.equals(passWord, pd)){
                    login();
                }else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pd)){
                    hideLogin();
                    ToastUtils.showToast("输入的账号或密码错误");
                }else {
                    hideLogin();
                    ToastUtils.showToast("WIFI上传连接方式需要在有网络状态下完成初始登录操作");
                }
                
            } else if (SgApp.getCurrentLinkStyle() == 2) {
                // Local link style always logs in through the presenter, online or not; the
                // callback closes the progress dialog before either result.
                mMainPresenter.login(userName, passWord, new MainPresenter.LoginCallBack() {
                    @Override
                    public void getIsSucceed(boolean isSucceed, String message) {
                        hideLogin();
                        if (isSucceed) {
                            LoginActivity.this.login();
                        } else {
                            ToastUtils.showToast(message);
                        }
                    }
                });
            } else if (SgApp.getCurrentLinkStyle() == 1){
                // Online WIFI login, handled like the local branch: success opens MainActivity,
                // failure toasts the message.
                mMainPresenter.loginByWifi(userName, passWord, new MainPresenter.LoginCallBack() {
                    @Override
                    public void getIsSucceed(boolean isSucceed, String message) {
                        hideLogin();
                        if (isSucceed) {
                            LoginActivity.this.login();
                        } else {
                            ToastUtils.showToast(message);
                        }
                    }
                });
            }
        } else {
            ToastUtils.showToast(getResources().getString(R.string.noempty));
        }
    }


    private void initConnect() {
        // Only the first back press (repeat count 0) acts: it closes the address dialog and
        // reopens the style choice. Other keys go on to the dialog.
        DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                dismissDialog(msgDialog);
                showSelectLinkDialog();
                return true;
            }
            return false;
        };
        MsgDialog.BackCallBack backCallBack = new MsgDialog.BackCallBack() {
            @Override
            public void back() {
                dismissDialog(msgDialog);
                showSelectLinkDialog();
            }
        };
        // A saved IP_CONNECT address is passed to the dialog; without one the dialog gets null.
        if (!StringUtils.isEmpty(SPUtils.getInstance().getString("IP_CONNECT"))) {
            String address = SPUtils.getInstance().getString("IP_CONNECT");
            msgDialog = new MsgDialog(this, address, mMainPresenter);
            msgDialog.setCanceledOnTouchOutside(false);
            msgDialog.setBackCallBack(backCallBack);
            msgDialog.setOnKeyListener(keyListener);
            msgDialog.show();
        } else {
            msgDialog = new MsgDialog(this, null, mMainPresenter);
            msgDialog.setCanceledOnTouchOutside(false);
            msgDialog.setBackCallBack(backCallBack);
            msgDialog.setOnKeyListener(keyListener);
            msgDialog.show();
        }


    }

    @Override
    public void showLoading() {
        // Each call builds a new dialog and replaces the reference, so hideLoading dismisses only
        // the latest.
        mQmuiTipDialog = mQmuiTipDialogBuilder
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.txt_connecting))
                .create(true);
        mQmuiTipDialog.setCanceledOnTouchOutside(true);
        mQmuiTipDialog.show();
    }

    private void showLogin() {
        mQmuiTipDialogLogin = mQmuiTipDialogBuilder
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.logging))
                .create(true);
        mQmuiTipDialogLogin.setCanceledOnTouchOutside(true);
        mQmuiTipDialogLogin.show();
    }

    /**
     * Dismisses the dialog from the most recent showLogin.
     */
    private void hideLogin() {
        mQmuiTipDialogLogin.dismiss();
    }

    @Override
    public void hideLoading() {
        mQmuiTipDialog.dismiss();
    }

    @Override
    public void showMessage(final String message) {
        // Toasts go to the UI thread when this is called from any thread other than main.
        if (getMainLooper() != Looper.myLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(message);
                }
            });
        } else {
            ToastUtils.showToast(message);
        }
    }


    //登录成功
    public void login() {
        // Finishing keeps back navigation from MainActivity from returning to the login screen.
        ActivityUtils.startActivity(MainActivity.class);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the RxBus subscription so a late event cannot start MainActivity from a destroyed
        // screen.
        if (loginDispose != null && !loginDispose.isDisposed()) {
            loginDispose.dispose();
        }
        // a login can finish the screen while these still show
        dismissDialog(mQmuiTipDialogLogin);
        dismissDialog(mQmuiTipDialog);
        dismissDialog(selectLinkDialog);
        dismissDialog(msgDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_choose_link_style_wifi:
                // WIFI: the app's service is set up again with Api.DOMAIN_WIFI before the dialog
                // closes.
                SgApp.setCurrentLinkStyle(1);
                tvLinkStyle.setText(String.format(getResources().getString(R.string.current_link_style), getResources().getString(R.string.link_style_wifi)));
                ((SgApp) Utils.getApp()).initService(Api.DOMAIN_WIFI);
                dismissDialog(selectLinkDialog);
                break;
            case R.id.dialog_choose_link_style_local:
                // Local: once the label changes, initConnect asks for the server address.
                SgApp.setCurrentLinkStyle(2);
                tvLinkStyle.setText(String.format(getResources().getString(R.string.current_link_style), getResources().getString(R.string.link_style_local)));
                dismissDialog(selectLinkDialog);
                initConnect();
                break;
            default:
                break;
        }
    }

    public void showSelectLinkDialog() {
        // Built once and reused; cancelling and outside touches are turned off, so one of the two
        // buttons must close it.
        if (selectLinkDialog == null) {
            selectLinkDialog = new Dialog(this);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_choose_link_style, null);
            selectLinkDialog.setContentView(v);
            selectLinkDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            v.findViewById(R.id.dialog_choose_link_style_wifi).setOnClickListener(this);
            v.findViewById(R.id.dialog_choose_link_style_local).setOnClickListener(this);
            selectLinkDialog.setCancelable(false);
            selectLinkDialog.setCanceledOnTouchOutside(false);
            selectLinkDialog.getWindow().setGravity(Gravity.CENTER);
        }
        if (selectLinkDialog != null) {
            selectLinkDialog.show();
        }
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public Fragment getFragmentContext() {
        return null;
    }
}
