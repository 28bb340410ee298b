/*
 * Shows an access prompt with an accept button and a reject image. Each has a listener that
 * dismisses the dialog and passes the choice to the OnBackListener held in mlistener. isAds
 * decides whether textView takes part in the layout, and isBack decides whether back press or an
 * outside touch can cancel the dialog.
 */
package com.vo.erdwsw.base.dialog

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseDialog

class SubAccessAllDialog(
    context: Context,
    val isBack: Boolean = false,
    val isAds: Boolean = false,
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
        setContentView(View.inflate(this.context, R.layout.view_sub_access_all_dialog, null))
        setCancelable(isBack)
        setCanceledOnTouchOutside(isBack)

        mlistener = listener

        // GONE also removes the text's space from the layout, unlike INVISIBLE.
        if (isAds) {
            findViewById<TextView>(R.id.textView).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textView).visibility = View.VISIBLE
        }


        val accessAllAccept = findViewById<AppCompatButton>(R.id.accessAllAccept)
        accessAllAccept.setOnClickListener(SubAccessAllAcceptClickListener(accessAllAccept, 2000, this))
        // The reject control is an ImageView; its listener takes any View, so it behaves like the
        // buttons.
        val accessAllReject = findViewById<ImageView>(R.id.accessAllReject)
        accessAllReject.setOnClickListener(SubAccessAllRejectClickListener(accessAllReject, 2000, this))
    }

    /**
     * One tap on either control calls exactly one of these methods, after the dialog has been
     * dismissed.
     */
    interface OnBackListener {
        fun accept()
        fun reject()
    }
}
