/*
 * Holds two compile-time string constants that are inlined wherever they are referenced.
 */
package com.vo.erdwsw.base.data

object SubContaxt{
    const val SUB_VIP = "sub_vip"
    const val SUB_VIOCE_YEARLY_5999 = "yearly.3d.20210121.voicechanger.subscription"
}
