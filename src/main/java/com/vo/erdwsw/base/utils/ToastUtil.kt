/*
 * Shows short Sneaker banners over the given activity; i and e differ only in background color,
 * and each auto-hides after 2000 ms at content height.
 */
package com.vo.erdwsw.base.utils

import android.app.Activity
import android.view.ViewGroup

import com.irozon.sneaker.Sneaker
import com.vo.erdwsw.R

object ToastUtil {

    fun i(activity: Activity, msg:String){
        Sneaker.with(activity)
            .setTitle(msg,R.color.white)
            .setDuration(2000)
            .autoHide(true)
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setCornerRadius(4, 4)
            .sneak(R.color.m1C1C1E)
    }

    fun e(activity: Activity, msg:String){
        Sneaker.with(activity)
                .setTitle(msg,R.color.white)
                .setDuration(2000)
                .autoHide(true)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCornerRadius(4, 4)
                .sneak(R.color.m31071b)
    }
}
