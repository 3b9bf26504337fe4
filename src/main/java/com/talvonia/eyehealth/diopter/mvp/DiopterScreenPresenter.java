package com.talvonia.eyehealth.diopter.mvp;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.talvonia.common.base.mvp.BasePresenter;
import com.talvonia.common.rx.CommonObserver;
import com.talvonia.common.rx.RxHelper;
import com.talvonia.common.util.Utils;
import com.talvonia.device.analysize.entity.OlEyes;
import com.talvonia.device.analysize.entity.OrEyes;
import com.talvonia.device.analysize.util.ParseNidekData;
import com.talvonia.device.ble.BleCenter;
import com.talvonia.device.tcp.TCPCenter;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.base.net.Api;
import com.talvonia.eyehealth.common.entity.MTDataVersion;
import com.talvonia.eyehealth.common.entity.ResponsePhysique;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Takes the chosen refractometer's readings to the diopter screen while it is open: what a BLE
 * machine notifies (Topcon, Nidek), and what the TCP machines (Weilun, Suowei) and the bluetooth
 * boxes send, which come a reading at a time and are numbered as they come. Sends the screen's
 * results to the LAN server (link style local).
 */
public class DiopterScreenPresenter extends BasePresenter<IDiopterScreen> implements LifecycleEventObserver {
    private final Map<Integer, OrEyes> rightReadings = new TreeMap<>();
    private final Map<Integer, OlEyes> leftReadings = new TreeMap<>();
    /**
     * Set while a result is being sent, so a second commit tap is ignored.
     */
    private boolean isReplay = false;

    public DiopterScreenPresenter(IDiopterScreen view) {
        super(view);
        // the plan keeps the minus-cylinder form, as the MoTing head gives it
        mView.setIsMinusCyl(true);
        BleCenter.getInstance().setDataListener(data -> take(data, false));
        TCPCenter.getInstance().setDataListener(data -> take(data, true));
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            BleCenter.getInstance().setDataListener(null);
            TCPCenter.getInstance().setDataListener(null);
        }
    }

    /**
     * Parses what a machine sent and shows it; it may come from another thread.
     */
    private void take(String data, boolean fromTcp) {
        List<OrEyes> rights = ParseNidekData.getOrEyes(data);
        List<OlEyes> lefts = ParseNidekData.getOlEyes(data);
        String pd = ParseNidekData.getPd(data);
        mView.getActivityContext().runOnUiThread(() -> {
            if (fromTcp) {
                for (OrEyes reading : rights) {
                    rightReadings.put(rightReadings.size() + 1, reading);
                }
                for (OlEyes reading : lefts) {
                    leftReadings.put(leftReadings.size() + 1, reading);
                }
                if (!rights.isEmpty()) {
                    mView.setValueForRight(rightReadings.entrySet(), true);
                }
                if (!lefts.isEmpty()) {
                    mView.setValueForLeft(leftReadings.entrySet(), true);
                }
            } else {
                if (rights.size() == 1) {
                    mView.setValueForOar(rights.get(0));
                } else if (rights.size() > 1) {
                    mView.setValueForRightList(rights);
                }
                if (lefts.size() == 1) {
                    mView.setValueForOal(lefts.get(0));
                } else if (lefts.size() > 1) {
                    mView.setValueForLeftList(lefts);
                }
            }
            if (pd != null) {
                mView.setPd(pd);
            }
        });
    }

    /**
     * Sends a measurement; the server's message shows, and on success (or an unknown student,
     * code 10) the screen closes.
     */
    public void commit(MTDataVersion data) {
        if (isReplay) return;
        isReplay = true;
        mView.showLoading();
        Api.getApiService().saveMTVisualResult(data)
                .compose(RxHelper.io_main())
                .subscribe(new CommonObserver<ResponsePhysique>() {
                    @Override
                    protected void onError(String errorMsg) {
                        isReplay = false;
                        mView.hideLoading();
                        mView.showMessage(Utils.getApp().getResources().getString(R.string.text_internet_error));
                    }

                    @Override
                    protected void onSuccess(ResponsePhysique response) {
                        isReplay = false;
                        mView.hideLoading();
                        mView.showMessage(response.getMessage());
                        if (response.succeed() || response.getResultCode() == 10) {
                            mView.finishActivity();
                        }
                    }
                });
    }

    /**
     * Sends why the student's refraction was not measured; on success the screen closes.
     */
    public void noCheckReason(String cardNo, String reason) {
        Api.getApiService().noCheckRefractReason(cardNo, reason)
                .compose(RxHelper.io_main())
                .subscribe(new CommonObserver<ResponsePhysique>() {
                    @Override
                    protected void onError(String errorMsg) {
                        mView.showMessage(Utils.getApp().getResources().getString(R.string.text_internet_error));
                    }

                    @Override
                    protected void onSuccess(ResponsePhysique response) {
                        mView.showMessage(response.getMessage());
                        if (response.succeed()) {
                            mView.finishActivity();
                        }
                    }
                });
    }
}
