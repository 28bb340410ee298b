package com.vo.erdwsw.home.entity

/**
 * One entry of the filter strip: its display name, icon and the renderer's cartoon filter style.
 * Entries are equal when all three are, so a filter chosen from one list is found in a new one.
 */
data class CartoonFilter(val name: String, val iconId: Int, val style: Int)
