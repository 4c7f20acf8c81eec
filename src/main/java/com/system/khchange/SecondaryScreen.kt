/*
 * A Presentation that shows a WebView on a second display and loads one fixed page. It enables
 * JavaScript, DOM storage and file and content access. A WebViewClient keeps every link inside the
 * same view.
 */
package com.system.khchange

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class SecondaryScreen(context: Context, display: Display) : Presentation(context, display) {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var webview_app_secround_screen : WebView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The layout must be set before findViewById can find the WebView.
        setContentView(R.layout.activity_secondary_display)

        webview_app_secround_screen = findViewById<WebView>(R.id.webview_app_secound_screen)

        webview_app_secround_screen.settings.javaScriptEnabled = true
        webview_app_secround_screen.settings.allowContentAccess = true
        webview_app_secround_screen.settings.allowFileAccess = true
        webview_app_secround_screen.settings.domStorageEnabled = true

        webview_app_secround_screen.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Log.i("APP:","shouldOverrideUrlLoading .......")
                // Returning true after loading the URL here stops the system from handing the link
                // to another app. The page stays on this display.
                view?.loadUrl(request?.url.toString())
                return true
            }
        }

         webview_app_secround_screen.loadUrl("https://pos-display.example/admin/add_co_cust_display/")
    }


}
