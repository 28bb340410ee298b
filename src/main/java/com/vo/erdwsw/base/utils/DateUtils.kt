package com.vo.erdwsw.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * Formats a millisecond time as "yyyy-MM-dd HH:mm:ss" in the default time zone.
     */
    fun transToString(time: Long): String {
        // A new formatter is made per call, since SimpleDateFormat isn't thread-safe.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))
    }
}
