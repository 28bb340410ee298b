/*
 * Adds nothing to WebView: each constructor passes its arguments straight to the matching WebView
 * constructor.
 */
package com.vo.erdwsw.base.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of the terms and privacy page.
 */
class CustomWebView : WebView {
    constructor(context: Context) : super(context)

    /**
     * The form that layout inflation calls with the XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
