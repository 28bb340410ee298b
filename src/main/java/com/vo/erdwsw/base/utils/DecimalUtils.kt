/*
 * Formats and rounds numbers to a given count of decimal places. Text results come from
 * String.format or from a DecimalFormat pattern of a dot followed by newScale characters, where
 * "0" keeps trailing zeros and "#" drops them. Double results come from BigDecimal.setScale with
 * the caller's rounding mode.
 */
package com.vo.erdwsw.base.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object DecimalUtils {
    fun formatDecimalWithZero(any: Any?, newScale: Int): String {
        // With newScale 2 the format is "%.2f", so 1.5 gives "1.50" in the default locale.
        return String.format("%." + newScale + "f", any)
    }

    fun formatDecimalWithZero(d: Double, newScale: Int): String {
        // For newScale 2 the pattern becomes "0.00", so 1.5 gives "1.50".
        var fStr = "0."
        for (i in 0 until newScale) {
            fStr += "0"
        }
        return DecimalFormat(fStr).format(d)
    }

    fun formatDecimalWithZero(d: Float, newScale: Int): String {
        // Parsing d.toString() keeps the float's short decimal form, so 0.1f becomes 0.1 rather
        // than its widened binary value.
        val b = BigDecimal(d.toString())
        val value = b.toDouble()
        var fStr = "0."
        for (i in 0 until newScale) {
            fStr += "0"
        }
        return DecimalFormat(fStr).format(value)
    }

    fun formatDecimalWithZero(d: String?, newScale: Int): String {
        var fStr = "0."
        for (i in 0 until newScale) {
            fStr += "0"
        }
        val df = DecimalFormat(fStr)
        return df.format(java.lang.Double.valueOf(d))
    }

    fun formatDecimal(d: Double, newScale: Int): String {
        // For newScale 2 the pattern becomes "#.##", so 1.5 gives "1.5" and 1.256 gives "1.26".
        var fStr = "#."
        for (i in 0 until newScale) {
            fStr += "#"
        }
        return DecimalFormat(fStr).format(d)
    }

    fun formatDecimal(d: String?, newScale: Int): String {
        var fStr = "#."
        for (i in 0 until newScale) {
            fStr += "#"
        }
        val df = DecimalFormat(fStr)
        return df.format(java.lang.Double.valueOf(d))
    }

    fun formatDecimal(d: Double, newScale: Int, roundingMode: RoundingMode): Double {
        // BigDecimal(d) takes the exact binary value, so 2.675 with HALF_UP at scale 2 gives 2.67,
        // because the stored value is just below 2.675.
        val b = BigDecimal(d)
        return b.setScale(newScale, roundingMode).toDouble()
    }

    fun formatDecimal(d: String?, newScale: Int, roundingMode: RoundingMode): Double {
        val value = java.lang.Double.valueOf(d)
        val b = BigDecimal(value)
        return b.setScale(newScale, roundingMode).toDouble()
    }
}
