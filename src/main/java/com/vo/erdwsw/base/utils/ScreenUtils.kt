/*
 * Returns a new DisplayMetrics filled from the window manager's default display.
 */
package com.vo.erdwsw.base.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object ScreenUtils {
    /**
     * The metrics of the default display.
     */
    @Suppress("DEPRECATION")
    fun getScreenInfo(context: Context): DisplayMetrics {
        val dm = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getMetrics writes into dm, which is then returned.
        wm.defaultDisplay.getMetrics(dm)
        return dm
    }
}
