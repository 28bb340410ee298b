/*
 * Reports whether the active network is connected, answering false when there is no service or no
 * active network.
 */
package com.vo.erdwsw.base.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    /**
     * True when the active network is connected.
     */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        // A missing connectivity service counts as offline.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }
}
