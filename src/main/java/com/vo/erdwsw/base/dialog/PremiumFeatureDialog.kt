package com.vo.erdwsw.base.dialog

import android.content.Context
import android.view.View
import android.view.Window

import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseDialog

/**
 * Offers the subscription when a free user opens a premium feature. accept is the upgrade
 * button, reject the close button; with isBack true, back and outside taps also close it, and
 * that counts as reject.
 */
class PremiumFeatureDialog(
    context: Context,
    val isBack: Boolean = false,
    private val listener: OnBackListener
) : BaseDialog(context) {

    /**
     * The buttons read this field, not the listener parameter, so setting it to null stops the
     * callback.
     */
    var mlistener: OnBackListener? = null

    init {
        // Must be called before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setDimAmount(0.5f)
        setContentView(View.inflate(this.context, R.layout.dialog_premium_feature, null))
        // With isBack false, neither back nor an outside tap closes the dialog; only the two
        // buttons do.
        setCancelable(isBack)
        setCanceledOnTouchOutside(isBack)

        mlistener = listener

        // Each button waits 2000 ms before it can be clicked again, so a double tap can't fire the
        // callback twice.
        findViewById<View>(R.id.premiumFeatureAccept).setOnSingleClickListener({
            // Dismiss comes first so the callback can open something else. Dismiss doesn't fire
            // the cancel listener, so a button reports only once.
            dismiss()
            mlistener?.accept()
        }, 2000L)
        findViewById<View>(R.id.premiumFeatureReject).setOnSingleClickListener({
            dismiss()
            mlistener?.reject()
        }, 2000L)
        // Only back or an outside tap cancels, and both are allowed only when isBack is true.
        setOnCancelListener {
            mlistener?.reject()
        }
    }

    interface OnBackListener {
        fun accept()
        fun reject()
    }
}
