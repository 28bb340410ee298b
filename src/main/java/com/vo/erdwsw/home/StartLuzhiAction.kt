package com.vo.erdwsw.home

/**
 * Singleton no-argument action whose invoke does nothing when called.
 */
object StartLuzhiAction : () -> Unit { override fun invoke() {} }
