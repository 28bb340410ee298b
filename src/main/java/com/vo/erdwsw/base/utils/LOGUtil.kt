/*
 * Passes debug, info and error messages to android.util.Log, under a tag the caller gives or under
 * one fixed tag.
 */
package com.vo.erdwsw.base.utils

import android.util.Log

/**
 * Thin wrapper over android.util.Log. The one-argument forms log under TAG.
 */
object LOGUtil {
    /**
     * The single shared tag of the one-argument forms.
     */
    private const val TAG = "LOGUtil"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
