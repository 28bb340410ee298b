/*
 * Handles the reject image of SubAccessAllDialog by dismissing the dialog, calling reject on its
 * listener when set, and blocking repeat taps for delayMillis.
 */
package com.vo.erdwsw.base.dialog

import android.view.View

class SubAccessAllRejectClickListener(
    private val button: View,
    private val delayMillis: Long,
    private val dialog: SubAccessAllDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Turned off before anything else so a quick second tap cannot call reject twice.
        button.isClickable = false
        dialog.dismiss()
        if (null != dialog.mlistener) {
            dialog.mlistener!!.reject()
        }
        button.postDelayed({
            button.isClickable = true
        }, delayMillis)
    }
}
