/*
 * Shows a request-info prompt whose four images depend on type, with accept and reject buttons.
 * Each button's listener dismisses the dialog and passes the choice to the OnBackListener held in
 * mlistener. Back press and touches outside cancel it only when isBack is true. The images and
 * listeners are set in init, so they are in place before the dialog is shown.
 */
package com.vo.erdwsw.base.dialog

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton

import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseDialog

class RequestInfoDialog(
    context: Context,
    type: Int,
    val isBack: Boolean = false,
    private val listener: OnBackListener
) : BaseDialog(context) {

    /**
     * Public because both click listeners read it; init sets it from listener, so it is non-null
     * unless a caller later clears it.
     */
    var mlistener: OnBackListener? = null

    init {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setDimAmount(0.5f)
        setContentView(View.inflate(this.context, R.layout.view_request_info_dialog, null))
        setCancelable(isBack)
        setCanceledOnTouchOutside(isBack)

        mlistener = listener

        // Only type 1 picks the first image set; any other value, such as 0, 2 or -1, picks the
        // set whose names end in 1.
        if (type == 1) {
            findViewById<ImageView>(R.id.requestInfoLayoutIv1).setImageResource(R.mipmap.vo_dialog_1)
            findViewById<ImageView>(R.id.requestInfoLayoutIv2).setImageResource(R.mipmap.vo_dialog_2)
            findViewById<ImageView>(R.id.requestInfoLayoutIv3).setImageResource(R.mipmap.vo_dialog_3)
            findViewById<ImageView>(R.id.requestInfoLayoutIv4).setImageResource(R.mipmap.vo_dialog_4)
        } else {
            findViewById<ImageView>(R.id.requestInfoLayoutIv1).setImageResource(R.mipmap.vo_dialog_11)
            findViewById<ImageView>(R.id.requestInfoLayoutIv2).setImageResource(R.mipmap.vo_dialog_21)
            findViewById<ImageView>(R.id.requestInfoLayoutIv3).setImageResource(R.mipmap.vo_dialog_31)
            findViewById<ImageView>(R.id.requestInfoLayoutIv4).setImageResource(R.mipmap.vo_dialog_41)
        }

        // Each button stays unclickable for 2000 ms after a tap.
        val requestInfoAccept = findViewById<AppCompatButton>(R.id.requestInfoAccept)
        requestInfoAccept.setOnClickListener(RequestInfoAcceptClickListener(requestInfoAccept, 2000, this))
        val requestInfoReject = findViewById<AppCompatButton>(R.id.requestInfoReject)
        requestInfoReject.setOnClickListener(RequestInfoRejectClickListener(requestInfoReject, 2000, this))
    }

    /**
     * One tap on a button calls exactly one of these methods, after the dialog has been dismissed.
     */
    interface OnBackListener {
        fun accept()
        fun reject()
    }
}
