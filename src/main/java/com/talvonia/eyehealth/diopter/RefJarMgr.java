package com.talvonia.eyehealth.diopter;

import android.app.Activity;

import com.brameto.refractiontest.Refraction;
import com.brameto.refractiontest.RefractionCallBack;
import com.brameto.refractiontest.Result;

/**
 * The MoTing refraction head: one Refraction engine (USB camera), whose six messages go to the
 * measuring screen's callback. A measurement starts on the head's button.
 */
public class RefJarMgr {
    private static final RefJarMgr INSTANCE = new RefJarMgr();
    private Refraction refraction;
    private RefractionUICallBack callBack;

    /**
     * The measuring screen's callback: the engine's six messages.
     */
    public interface RefractionUICallBack extends RefractionCallBack {
    }

    public static RefJarMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the engine once, on an Activity (the engine asks it for the USB permission).
     */
    public void init(Activity activity) {
        if (refraction != null) {
            return;
        }
        refraction = new Refraction(activity);
        refraction.setCallback(new RefractionCallBack() {
            @Override
            public void initStatus(String msg) {
                if (callBack != null) {
                    callBack.initStatus(msg);
                }
            }

            @Override
            public void start() {
                if (callBack != null) {
                    callBack.start();
                }
            }

            @Override
            public void cancel() {
                if (callBack != null) {
                    callBack.cancel();
                }
            }

            @Override
            public void complete() {
                if (callBack != null) {
                    callBack.complete();
                }
            }

            @Override
            public void result(Result result) {
                if (callBack != null) {
                    callBack.result(result);
                }
            }

            @Override
            public void error(String msg) {
                if (callBack != null) {
                    callBack.error(msg);
                }
            }
        });
    }

    /**
     * Lets the head go (its USB camera and timers).
     */
    public void release() {
        if (refraction != null) {
            refraction.release();
            refraction = null;
        }
    }

    public void setCallBack(RefractionUICallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isInited() {
        return refraction != null;
    }
}
