/*
 * String constants naming three resource sources: avatar, animoji background and live photo.
 */
package com.vo.erdwsw.base.data.model

object MojiContaxt {
    const val SRC_AVATAR = "Avatar"
    const val SRC_ANIMOJI_BG = "AnimojiBg"
    const val SRC_LIVE_PHOTO = "LivePhoto"
}
