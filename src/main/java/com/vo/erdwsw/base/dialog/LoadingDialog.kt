/*
 * Shows a loading view with no title over a transparent window that dims what lies behind it by
 * half. Back press or a touch outside closes it only when isBack is true, so by default the caller
 * must dismiss it.
 */
package com.vo.erdwsw.base.dialog

import android.content.Context
import android.view.View
import android.view.Window

import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseDialog

class LoadingDialog(context: Context, val isBack: Boolean = false) : BaseDialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setDimAmount(0.5f)
        setContentView(View.inflate(this.context, R.layout.view_loading, null))
        setCancelable(isBack)
        setCanceledOnTouchOutside(isBack)
    }
}
