/*
 * A single shared click listener that does nothing when clicked.
 */
package com.vo.erdwsw.home

import android.view.View

object CheckNetOnNextClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
