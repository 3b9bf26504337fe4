/*
 * Runs on the main looper and hands each message of a RefractionB or a RefractionMeter, whichever
 * built it, to that owner's callback, if one is set, by the message code: 0 status text, 1 start, 2
 * stop, 3 capture done, 4 Result, 5 USB error text.
 */
package com.brameto.refractiontest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainHandler extends Handler {
    final RefractionB refractionB;
    final RefractionMeter meter;

    MainHandler(RefractionB owner) {
        super(Looper.getMainLooper());
        refractionB = owner;
        meter = null;
    }

    MainHandler(RefractionMeter owner) {
        super(Looper.getMainLooper());
        refractionB = null;
        meter = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        RefractionCallBack callback = refractionB != null ? refractionB.callback : meter.callback;
        if (callback == null) {
            return;
        }
        switch (msg.what) {
            case 0: callback.initStatus((String) msg.obj); break;
            case 1: callback.start(); break;
            case 2: callback.cancel(); break;
            case 3: callback.complete(); break;
            case 4: callback.result((Result) msg.obj); break;
            case 5: callback.error((String) msg.obj); break;
        }
    }
}
