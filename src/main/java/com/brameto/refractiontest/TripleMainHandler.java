/*
 * Runs on the main looper and hands each message of RefractionTriple to its callback, if one is
 * set, by the message code: 0 status text, 1 start, 2 stop, 3 capture done, 4 the list of three
 * Results, 5 USB error text.
 */
package com.brameto.refractiontest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

class TripleMainHandler extends Handler {
    final RefractionTriple owner;

    TripleMainHandler(RefractionTriple refractionTriple) {
        super(Looper.getMainLooper());
        owner = refractionTriple;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        RefractionTripleCallBack callback = owner.callback;
        if (callback == null) {
            return;
        }
        switch (msg.what) {
            case 0: callback.initStatus((String) msg.obj); break;
            case 1: callback.start(); break;
            case 2: callback.cancel(); break;
            case 3: callback.complete(); break;
            case 4: callback.result((List<Result>) msg.obj); break;
            case 5: callback.error((String) msg.obj); break;
        }
    }
}
