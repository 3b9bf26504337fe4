package com.talvonia.common.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer of one answer: onSuccess with the value, or onError with the failure's message.
 */
public abstract class CommonObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onError(String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onError(String errorMsg);

    protected abstract void onSuccess(T t);
}
