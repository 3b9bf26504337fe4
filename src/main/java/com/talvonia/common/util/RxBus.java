package com.talvonia.common.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: getEvent gives the events of one type.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus get() {
        return INSTANCE;
    }

    public <T> Observable<T> getEvent(Class<T> type) {
        return bus.ofType(type);
    }
}
