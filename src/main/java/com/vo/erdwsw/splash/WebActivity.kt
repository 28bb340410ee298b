/*
 * Shows a web page inside the app under a header title, with a back button and a progress bar.
 * onCreate inflates the layout and then runs initView, which sets up the web view and its two
 * clients, before initData, which reads the TYPE extra and picks a title and a fixed document
 * address. The progress bar starts visible; the chrome client hides it once loading reaches 100,
 * and every offline path hides it too, because no load will start. Link taps stay inside the same
 * web view, and only while the device is connected.
 */
package com.vo.erdwsw.splash

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseActivity
import com.vo.erdwsw.base.utils.NetUtils
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.widget.CustomWebView

class WebActivity : BaseActivity() {

    /**
     * TYPE is the intent extra key, and TERMS and PRIACY are the only values initData acts on;
     * callers must pass one of them under TYPE.
     */
    companion object{
        const val TYPE="Bond Web View"
        const val TERMS="Bond Terms of Service"
        const val PRIACY="Bond Privacy Policy"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // initView must run first, so the clients and the visible progress bar are in place before
        // initData calls loadUrl.
        initView()
        initData()
    }

    private fun initView(){
        // These settings turn on JavaScript, DOM storage, the database and the app cache, and
        // still allow network images and loads; wide viewport with overview mode scales the page
        // to fit the screen width.
        findViewById<CustomWebView>(R.id.webView).settings.apply {
            defaultTextEncodingName = "utf-8"
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            databaseEnabled = true
            setAppCacheEnabled(true)
            blockNetworkImage = false
            blockNetworkLoads = false
        }
        findViewById<CustomWebView>(R.id.webView).run {
            scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        }

        // mixedContentMode only exists from API 21 (LOLLIPOP), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<CustomWebView>(R.id.webView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        findViewById<CustomWebView>(R.id.webView).webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress runs from 0 to 100. Any value below 100 shows the bar again, for
                // example when a tapped link starts a new load after the first page has finished.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.webProgress).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.webProgress).visibility = View.VISIBLE
                }
            }
        }
        findViewById<AppCompatImageView>(R.id.webBtnBack).setOnClickListener {
            PageJumpUtil.jumpFinishLeft(this)
        }
        // The bar stays visible until the first load reports 100 or an offline branch hides it.
        findViewById<ProgressBar>(R.id.webProgress).visibility=View.VISIBLE
        findViewById<CustomWebView>(R.id.webView).webViewClient = object : WebViewClient(){
            // Returning true means the WebView does not handle the URL by itself. The URL is
            // loaded here in the same view when connected; otherwise the tap is dropped and the
            // bar hidden.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (NetUtils.isConnected(this@WebActivity)){
                    view.loadUrl(url)
                }else{
                    findViewById<ProgressBar>(R.id.webProgress).visibility=View.GONE
                }
                return true
            }
        }
    }

    private fun initData(){
        // If the extra is missing or matches neither constant, nothing loads, the title is left
        // unchanged and the bar stays visible.
        val type = intent.getStringExtra(TYPE)

        if (type== TERMS){
            findViewById<TextView>(R.id.webHeadTitle).text = "Terms of Service"
            if (NetUtils.isConnected(this)){
                findViewById<CustomWebView>(R.id.webView).loadUrl("https://docs.google.com/document/d/EXAMPLE_TERMS_DOCUMENT_ID/edit?usp=sharing")
            }else{
                findViewById<ProgressBar>(R.id.webProgress).visibility=View.GONE
            }
        }
        // The two checks are independent ifs, but at most one can match because TERMS and PRIACY
        // differ.
        if (type== PRIACY){
            findViewById<TextView>(R.id.webHeadTitle).text = "Privacy Policy"
            if (NetUtils.isConnected(this)){
                findViewById<CustomWebView>(R.id.webView).loadUrl("https://docs.google.com/document/d/EXAMPLE_PRIVACY_DOCUMENT_ID/edit?usp=sharing")
            }else{
                findViewById<ProgressBar>(R.id.webProgress).visibility=View.GONE
            }
        }
    }

}
