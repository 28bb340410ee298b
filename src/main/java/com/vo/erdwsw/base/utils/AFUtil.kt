package com.vo.erdwsw.base.utils

import android.content.Context

import com.appsflyer.AppsFlyerLib

/**
 * Reports an in-app event, with no extra values, to the attribution library.
 */
object AFUtil {
    fun afEvent(context: Context, eventName: String) {
        // The map stays empty; only the context and the event name reach the library.
        val eventValues: MutableMap<String, Any> = HashMap()
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues)
    }
}
