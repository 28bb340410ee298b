package com.vo.erdwsw.home.entity

import com.vo.erdwsw.R

/**
 * The cartoon filters in strip order. "Normal" (style -1) turns the filter off; "Normal" and
 * "Cartoon" are free, the others need the subscription.
 */
enum class CartoonFilterEnum(private val filterName: String, private val iconId: Int, private val style: Int) {
    /**
     * Style -1 turns the filter off; the others run 0 to 4 in declaration order.
     */
    NORMAL("Normal", R.mipmap.vo_effects_normal_selected, -1),
    CARTOON("Cartoon", R.mipmap.vo_filter_cartoon, 0),
    PORTRAIT("Portrait", R.mipmap.vo_filter_portrait, 1),
    OIL("Oil", R.mipmap.vo_filter_oil, 2),
    SKETCH("Sketch", R.mipmap.vo_filter_sketch, 3),
    PEN("Pen", R.mipmap.vo_filter_pen, 4);

    companion object {
        @JvmStatic
        fun getAllCartoonFilters(): List<CartoonFilter> {
            val filters = ArrayList<CartoonFilter>()
            // values() keeps declaration order, so reordering the constants reorders the strip.
            for (filter in values()) {
                filters.add(CartoonFilter(filter.filterName, filter.iconId, filter.style))
            }
            return filters
        }
    }
}
