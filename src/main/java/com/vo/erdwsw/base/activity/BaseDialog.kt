/*
 * Base dialog that adds an extension for attaching a click listener that ignores repeated taps for
 * a set delay.
 */
package com.vo.erdwsw.base.activity

import android.app.Dialog
import android.content.Context
import android.view.View

open class BaseDialog(context: Context) : Dialog(context) {
    // 添加一个单击监听方法
    // 接收者：监听的控件
    // onClick：点击回调
    // delayMillis：延迟毫秒
    fun View.setOnSingleClickListener(onClick: () -> Unit, delayMillis: Long) {
        setOnClickListener {
            // Clickability is turned off before onClick runs, so taps during the delayMillis
            // window, for example 500, trigger nothing.
            isClickable = false
            // 回调点击事件
            onClick.invoke()
            // 延迟恢复控件可点击状态
            postDelayed({
                isClickable = true
            }, delayMillis)
        }
    }
}
