package com.vo.erdwsw.base.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object DisplayUtil {
    fun getScreenWidth(context: Context): Int {
        // These are the current pixels, so they swap when the device rotates.
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * Converts dp to pixels with the system display density, e.g. 116 dp is 348 px at density 3.
     */
    fun dpToPx(dp: Float): Float {
        // Uses system metrics, so no Context is needed, but app-level display overrides aren't
        // applied.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
    }
}
