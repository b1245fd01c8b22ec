package com.mm.android.common.helper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/** Runs work on a background thread with RxJava. */
public final class ThreadHelper {
    private ThreadHelper() {
    }

    /**
     * Runs the work on an I/O thread; what it emits is dropped (the work reports its own results).
     * Unsubscribing the returned subscription stops it from being delivered further.
     */
    public static <T> Subscription runAsync(Observable.OnSubscribe<T> work) {
        return Observable.create(work).subscribeOn(Schedulers.io()).subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(T t) {
            }
        });
    }
}
