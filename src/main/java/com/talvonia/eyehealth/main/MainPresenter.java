/*
 * Logs the user in through one of two service calls and reports the outcome through LoginCallBack.
 * For a LAN login, connect must run first so the network service targets that address. Both public
 * logins share one private flow. On success it stores the user in DataCenter and DataCenterUtils,
 * and only the WiFi path also saves the credentials.
 */
package com.talvonia.eyehealth.main;

import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.base.mvp.IView;
import com.talvonia.common.rx.CommonObserver;
import com.talvonia.common.rx.RxHelper;
import com.talvonia.common.util.DataCenterUtils;
import com.talvonia.common.util.SPUtils;
import com.talvonia.common.util.Utils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.base.SgApp;
import com.talvonia.eyehealth.base.net.Api;
import com.talvonia.eyehealth.common.entity.LoginResponse;
import com.talvonia.eyehealth.common.utils.SPUtil;

import io.reactivex.Observable;

/**
 * Logs in on the LAN server (link style 2) or the cloud (link style 1).
 */
public class MainPresenter extends BasePresenter<IView> {

    /**
     * When isSucceed is false, message holds either the server's message or a generic
     * network-error text.
     */
    public interface LoginCallBack {
        void getIsSucceed(boolean isSucceed, String message);
    }

    public MainPresenter(IView view) {
        super(view);
    }

    /**
     * Remembers the LAN server's address as "IP_CONNECT" and points the network service at it.
     */
    public void connect(String address) {
        SPUtils.getInstance().put("IP_CONNECT", address);
        ((SgApp) Utils.getApp()).initService("http://" + address + "/");
    }

    public void login(String userName, String passWord, LoginCallBack callBack) {
        // Passes null credentials, which the shared flow reads as "do not remember them".
        login(Api.getApiService().login(userName, passWord), callBack, null, null);
    }

    /**
     * On success the name and password are remembered for the offline login, in the form the
     * user typed them, as the offline login compares them.
     */
    public void loginByWifi(String userName, String passWord, LoginCallBack callBack) {
        login(Api.getApiService().loginByWifi(userName, passWord), callBack, userName, passWord);
    }

    private void login(Observable<LoginResponse> call, LoginCallBack callBack, String userName, String passWord) {
        // callBack must not be null, since each outcome reports through it once.
        call.compose(RxHelper.io_main()).subscribe(new CommonObserver<LoginResponse>() {
            @Override
            protected void onError(String errorMsg) {
                // The observer's own error text is dropped; the user always sees the same
                // network-error string.
                callBack.getIsSucceed(false, Utils.getApp().getString(R.string.text_internet_error));
            }

            @Override
            protected void onSuccess(LoginResponse response) {
                // A success flag without data is still reported as failure, because the user id
                // below is read from that data.
                if (!response.succeed() || response.getData() == null) {
                    callBack.getIsSucceed(false, response.getMessage());
                    return;
                }
                // Stored before the callback, so its handler already sees the logged-in user.
                DataCenter.getInstance().setUserData(response.getData());
                DataCenterUtils.getInstance().setUserId(String.valueOf(response.getData().getUser().getId()));
                if (userName != null) {
                    SPUtil.putData(Utils.getApp(), "bat_allUsers", "WIFI_LOGIN_NAME", userName);
                    SPUtil.putData(Utils.getApp(), "bat_allUsers", "WIFI_LOGIN_PD_MD5", passWord);
                }
                callBack.getIsSucceed(true, response.getMessage());
            }
        });
    }
}
