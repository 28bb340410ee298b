/*
 * Opens a fixed store listing URL through an ACTION_VIEW intent and lets the system choose the app
 * that handles it.
 */
package com.vo.erdwsw.base.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

class RateUsUtils {

    companion object {
        val MY_ID = "https://play.google.com/store/apps/details?id=com.deepsoundsmakerrr.voicecon"

        fun rateUs(con: Context) {
            con.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(MY_ID)))
        }
    }
}
