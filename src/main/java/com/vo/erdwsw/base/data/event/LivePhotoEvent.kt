/*
 * Mutable holder for one resid string, which other code outside this module can set but cannot
 * read.
 */
package com.vo.erdwsw.base.data.event

open class LivePhotoEvent(resid:String) {
    private var resid:String = ""
    init {
        this.resid = resid;
    }

    internal fun getResid(): String {
        return resid
    }

    fun setResid(resid: String) {
        this.resid = resid
    }
}
