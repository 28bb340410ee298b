/*
 * Sorts AnimojiBgRealm items by order descending, e.g. orders 1 and 3 give 3 then 1.
 */
package com.vo.erdwsw.home

import com.vo.erdwsw.base.data.model.AnimojiBgRealm

class BgOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as AnimojiBgRealm).order, (a as AnimojiBgRealm).order)
}
