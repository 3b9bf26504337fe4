/*
 * What Refraction, RefractionMeter, RefractionA and RefractionB report, one method per message code
 * of their handlers, always called on the main thread.
 */
package com.brameto.refractiontest;

public interface RefractionCallBack {
    /** 0: a status text, e.g. "request Permission", "is opened" or "param.ini error". */
    void initStatus(String msg);

    /** 1: a measurement started. */
    void start();

    /** 2: the measurement was stopped. */
    void cancel();

    /** 3: all frames of the measurement are taken; the result follows. */
    void complete();

    /** 4: the result. */
    void result(Result result);

    /** 5: the USB device was detached or its permission refused. */
    void error(String msg);
}
