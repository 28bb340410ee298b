/*
 * A shared callback that takes a Disposable, ignores it and returns.
 */
package com.vo.erdwsw.home

import io.reactivex.rxjava3.disposables.Disposable

internal object StartLuzhiCallback4 : (Disposable) -> Unit {
    // No-op callback
    override fun invoke(disposable: Disposable) {
    }

}
