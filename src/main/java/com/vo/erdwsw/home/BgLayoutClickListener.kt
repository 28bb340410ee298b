/*
 * Singleton click listener whose onClick does nothing for any click.
 */
package com.vo.erdwsw.home

import android.view.View

object BgLayoutClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
