/*
 * Loads the url extra in a WebView that fills the activity and checks each address it is asked to
 * load; the first one carrying an oauth_verifier ends the activity with both query values as the
 * result.
 */
package com.fenmetix.opensdk.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenmetix.libopensdk.constant.UIPageType

/**
 * Twitter's authorize page: its callback address carries the token and verifier back as the
 * result; back cancels.
 */
class TwitterLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Addresses without oauth_verifier return false, so the WebView loads them itself.
                val verifier = request.url.getQueryParameter("oauth_verifier") ?: return false
                // The result code is the Twitter page type's action code; oauth_token may be null
                // if the address lacks it.
                setResult(UIPageType.TWITTER.actionCode, Intent()
                    .putExtra("oauth_token", request.url.getQueryParameter("oauth_token"))
                    .putExtra("oauth_verifier", verifier))
                finish()
                return true
            }
        }
        setContentView(webView)
        // With no url extra the page stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
