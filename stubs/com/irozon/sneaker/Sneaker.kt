// Stand-in for the Sneaker message-bar library (not served here). Shows a bar with the title at
// the top of the activity's window (a view added to its decor view, replacing a bar still shown)
// and, with autoHide, removes it after the duration through a main-thread Handler. Colours are
// colour resources; height in pixels or a LayoutParams constant; radius and margin in dp.
package com.irozon.sneaker

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class Sneaker private constructor(private val activity: Activity) {
    private var title = ""
    private var titleColor = 0
    private var duration = 3000
    private var autoHide = true
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT
    private var cornerRadius = 0
    private var margin = 0

    fun setTitle(title: String, color: Int): Sneaker {
        this.title = title
        titleColor = color
        return this
    }

    fun setDuration(duration: Int): Sneaker {
        this.duration = duration
        return this
    }

    fun autoHide(autoHide: Boolean): Sneaker {
        this.autoHide = autoHide
        return this
    }

    fun setHeight(height: Int): Sneaker {
        this.height = height
        return this
    }

    fun setCornerRadius(radius: Int, margin: Int): Sneaker {
        cornerRadius = radius
        this.margin = margin
        return this
    }

    fun sneak(backgroundColor: Int) {
        activity.runOnUiThread {
            val parent = activity.window.decorView as ViewGroup
            parent.findViewWithTag<TextView>(TAG)?.let { parent.removeView(it) }
            val density = activity.resources.displayMetrics.density
            val bar = TextView(activity)
            bar.tag = TAG
            bar.text = title
            bar.gravity = Gravity.CENTER
            val padding = (12 * density).toInt()
            bar.setPadding(padding, padding, padding, padding)
            if (titleColor != 0) {
                bar.setTextColor(activity.resources.getColor(titleColor, activity.theme))
            }
            bar.background = GradientDrawable().apply {
                setColor(activity.resources.getColor(backgroundColor, activity.theme))
                cornerRadius = this@Sneaker.cornerRadius * density
            }
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP)
            val px = (margin * density).toInt()
            params.setMargins(px, px, px, 0)
            parent.addView(bar, params)
            if (autoHide) {
                Handler(Looper.getMainLooper()).postDelayed({ parent.removeView(bar) }, duration.toLong())
            }
        }
    }

    companion object {
        private const val TAG = "sneaker"

        @JvmStatic
        fun with(activity: Activity): Sneaker = Sneaker(activity)
    }
}
