/*
 * Runs a task on the Android main thread: inline when the caller is already on it, otherwise
 * posted there through an RxJava observable that emits once.
 */
package com.webank.cfasdk.protect;

import android.os.Looper;

import com.webank.cfasdk.base.Singleton;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class MainThreadRunner {
    private static final Singleton<MainThreadRunner> instance = new Singleton<MainThreadRunner>() {
        @Override
        protected MainThreadRunner create() {
            return new MainThreadRunner();
        }
    };

    public static MainThreadRunner getInstance() {
        return instance.get();
    }

    private MainThreadRunner() {
    }

    public void runOnMainThread(final Runnable runnable) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread() == mainThread) {
            runnable.run();
        } else {
            // In this branch the call returns before the task runs, and the caller gets no signal
            // when it finishes.
            Observable.just(true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> runnable.run());
        }
    }
}
