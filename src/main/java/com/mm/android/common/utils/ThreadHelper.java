package com.mm.android.common.utils;

import com.mm.android.common.baseclass.ResultCallback;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Runs work on a background thread with RxJava and hands its results to the main thread. */
public final class ThreadHelper {
    private ThreadHelper() {
    }

    /** Runs the work on an I/O thread; the subscriber hears its results on the main thread. */
    public static <T> void runAsync(Subscriber<T> subscriber, Observable.OnSubscribe<T> work) {
        Observable.create(work).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /** Runs the work on an I/O thread; each value it emits goes to the callback on the main thread. */
    public static <T> void execute(final ResultCallback<T> callback, Observable.OnSubscribe<T> work) {
        runAsync(new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(T t) {
                callback.onResult(t);
            }
        }, work);
    }

    /** Runs the work on an I/O thread; what it emits is dropped. */
    public static <T> void runOnBackground(Observable.OnSubscribe<T> work) {
        com.mm.android.common.helper.ThreadHelper.runAsync(work);
    }
}
