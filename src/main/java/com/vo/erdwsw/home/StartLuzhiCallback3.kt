/*
 * A shared zero-argument callback whose invoke returns at once, doing nothing.
 */
package com.vo.erdwsw.home

internal object StartLuzhiCallback3 : () -> Unit {
    // No-op callback
    override fun invoke() {
    }

}
