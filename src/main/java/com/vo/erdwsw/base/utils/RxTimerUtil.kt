/*
 * Wraps RxJava timers for screens: timer fires once after a delay, interval fires repeatedly, and
 * both deliver their callbacks on the main thread. Each subscription is tied to the owner's
 * lifecycle and ends at ON_DESTROY. The Disposable is handed to the caller through dis as soon as
 * the subscription starts, so the caller can stop it earlier with the companion dis function.
 */
package com.vo.erdwsw.base.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.trello.rxlifecycle4.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

class RxTimerUtil {
    companion object {
        /**
         * Observable.timer emits a single value and then completes, so next runs once and
         * completed follows; with 500 ms, next runs about 500 ms after the call.
         */
        fun timer(milliseconds: Long, next: () -> Unit, completed: () -> Unit, error: () -> Unit, owner: LifecycleOwner,dis:(Disposable)->Unit) {
            val observable: Observable<Long> = Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
            observable.bindUntilEvent(owner, Lifecycle.Event.ON_DESTROY)
                    .subscribe(object : Observer<Long> {
                        override fun onSubscribe(d: Disposable) {
                            dis(d)
                        }

                        override fun onNext(t: Long) {
                            next()
                        }

                        override fun onError(e: Throwable) {
                            error()
                        }

                        override fun onComplete() {
                            completed()
                        }

                    })
        }

        /**
         * interval never completes on its own; with 1000 ms, next runs at roughly 1 s, 2 s, 3 s
         * and so on until the subscription is disposed or the owner reaches ON_DESTROY.
         */
        fun interval(milliseconds: Long, next: () -> Unit, completed: () -> Unit, error: () -> Unit, owner: LifecycleOwner,dis:(Disposable)->Unit) {
            val observable: Observable<Long> = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
            observable.bindUntilEvent(owner, Lifecycle.Event.ON_DESTROY)
                    .subscribe(object : Observer<Long> {
                        override fun onSubscribe(d: Disposable) {
                            dis(d)
                        }

                        override fun onNext(t: Long) {
                            next()
                        }

                        override fun onError(e: Throwable) {
                            error()
                        }

                        override fun onComplete() {
                            completed()
                        }

                    })
        }

        /**
         * Disposes only if the Disposable is not already disposed, so calling this again has no
         * further effect.
         */
        fun dis(dis: Disposable){
            if(!dis.isDisposed){
                dis.dispose()
            }
        }
    }
}
