/*
 * What RefractionTriple reports: the codes of RefractionCallBack, but the result carries the three
 * rounds' Results in round order.
 */
package com.brameto.refractiontest;

import java.util.List;

public interface RefractionTripleCallBack {
    /** 0: a status text, e.g. "request Permission" or "is opened". */
    void initStatus(String msg);

    /** 1: a measurement started. */
    void start();

    /** 2: the measurement was stopped. */
    void cancel();

    /** 3: all 30 frames are taken; the results follow. */
    void complete();

    /** 4: the results of rounds 1, 2 and 3. */
    void result(List<Result> results);

    /** 5: the USB device was detached or its permission refused. */
    void error(String msg);
}
