/*
 * Builds a converter for Observable.as that completes a stream when its LifecycleOwner reaches
 * ON_DESTROY.
 */
package com.talvonia.common.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.ObservableConverter;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxLifecycleUtils {
    /**
     * Ends the stream when the owner is destroyed.
     */
    public static <T> ObservableConverter<T, Observable<T>> bindLifecycle(LifecycleOwner owner) {
        // Each subscription registers its own lifecycle observer, and setCancellable removes it
        // again when takeUntil disposes this stream.
        Observable<Lifecycle.Event> destroyed = Observable.<Lifecycle.Event>create(emitter -> {
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onNext(event);
                }
            };
            owner.getLifecycle().addObserver(observer);
            emitter.setCancellable(() -> owner.getLifecycle().removeObserver(observer));
        }).subscribeOn(AndroidSchedulers.mainThread());
        // The upstream completes at the first ON_DESTROY.
        return upstream -> upstream.takeUntil(destroyed);
    }
}
