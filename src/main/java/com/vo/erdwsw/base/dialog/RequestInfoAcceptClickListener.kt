/*
 * Handles the accept button of RequestInfoDialog by dismissing the dialog, calling accept on its
 * listener when set, and blocking repeat taps for delayMillis.
 */
package com.vo.erdwsw.base.dialog

import android.view.View

class RequestInfoAcceptClickListener(private val button: View, private val delayMillis: Long, private val dialog: RequestInfoDialog) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Turned off before anything else so a quick second tap cannot call accept twice.
        button.isClickable = false
        dialog.dismiss()
        if (null != dialog.mlistener) {
            dialog.mlistener!!.accept()
        }
        button.postDelayed({
            button.isClickable = true
        }, delayMillis)
    }
}
