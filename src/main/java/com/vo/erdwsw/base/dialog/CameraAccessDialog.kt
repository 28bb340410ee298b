/*
 * Shows a modal camera-access prompt with a caller-supplied message and two buttons. Each button
 * gets its own listener class, which dismisses the dialog and passes the choice to the
 * OnBackListener held in mlistener. Back press and touches outside cancel the dialog only when
 * isBack is true.
 */
package com.vo.erdwsw.base.dialog

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseDialog

class CameraAccessDialog(
    context: Context,
    txt: String,
    val isBack: Boolean = false,
    private val listener: OnBackListener
) : BaseDialog(context) {

    /**
     * Public because both click listeners read it; init sets it from listener, so it is non-null
     * unless a caller later clears it.
     */
    var mlistener: OnBackListener? = null

    /**
     * Fixes isBack to false, so a dialog built this way can be closed only through its buttons.
     */
    constructor(context: Context, txt: String, listener: OnBackListener) : this(context, txt, false, listener)

    init {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setDimAmount(0.5f)
        setContentView(View.inflate(this.context, R.layout.view_camera_access_dialog, null))
        setCancelable(isBack)
        setCanceledOnTouchOutside(isBack)

        mlistener = listener

        val contactsAccessContext = findViewById<TextView>(R.id.contactsAccessContext)
        contactsAccessContext.text = txt
        val contactsAccessAccept = findViewById<AppCompatButton>(R.id.contactsAccessAccept)
        // Each button stays unclickable for 2000 ms after a tap.
        contactsAccessAccept.setOnClickListener(CameraAccessAcceptClickListener(contactsAccessAccept, 2000, this))
        val contactsAccessReject = findViewById<AppCompatButton>(R.id.contactsAccessReject)
        contactsAccessReject.setOnClickListener(CameraAccessRejectClickListener(contactsAccessReject, 2000, this))
    }

    /**
     * One tap on a button calls exactly one of these methods, after the dialog has been dismissed.
     */
    interface OnBackListener {
        fun accept()
        fun reject()
    }
}
