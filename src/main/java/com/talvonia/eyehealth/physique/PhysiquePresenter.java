package com.talvonia.eyehealth.physique;

import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.base.mvp.IView;
import com.talvonia.common.rx.CommonObserver;
import com.talvonia.common.rx.RxHelper;
import com.talvonia.common.util.LogUtils;
import com.talvonia.common.util.Utils;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.DataCenter;
import com.talvonia.eyehealth.base.net.Api;
import com.talvonia.eyehealth.common.entity.PhysiqueEntity;
import com.talvonia.eyehealth.common.entity.ResponsePhysique;
import com.talvonia.eyehealth.common.entity.StudentInfo;

/**
 * The physique calls to the LAN server: the student look-up by card number and the upload of a
 * check.
 */
public class PhysiquePresenter extends BasePresenter<IView> {

    public PhysiquePresenter(IView view) {
        super(view);
    }

    /**
     * Looks the card number up on the server. A known student is kept in DataCenter for the
     * screens after, then handed to callBack; otherwise the server's message shows.
     */
    public void findStudent(String cardNo, StudentCallBack callBack) {
        Api.getApiService().getStudent(cardNo)
                .compose(RxHelper.io_main())
                .subscribe(new CommonObserver<ResponsePhysique<StudentInfo>>() {
                    @Override
                    protected void onError(String errorMsg) {
                        mView.showMessage(Utils.getApp().getResources().getString(R.string.text_internet_error));
                    }

                    @Override
                    protected void onSuccess(ResponsePhysique<StudentInfo> response) {
                        if (response.succeed()) {
                            DataCenter.getInstance().setStudentInfo(response.getData());
                            callBack.onStudent(response.getData());
                        } else {
                            mView.showMessage(response.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends the check; the server's message shows, and on success the screen closes.
     */
    public void commit(PhysiqueEntity entity) {
        mView.showLoading();
        Api.getApiService().commitPhysique(entity)
                .compose(RxHelper.io_main())
                .subscribe(new CommonObserver<ResponsePhysique<Object>>() {
                    @Override
                    protected void onError(String errorMsg) {
                        LogUtils.d("physique commit e : " + errorMsg);
                        mView.hideLoading();
                        mView.showMessage(Utils.getApp().getResources().getString(R.string.text_internet_error));
                    }

                    @Override
                    protected void onSuccess(ResponsePhysique<Object> response) {
                        mView.hideLoading();
                        mView.showMessage(response.getMessage());
                        if (response.succeed()) {
                            mView.getActivityContext().finish();
                        }
                    }
                });
    }

    public interface StudentCallBack {
        void onStudent(StudentInfo student);
    }
}
