package com.fenmetix.opensdk.ui

/**
 * Hears the request token: the address of Twitter's authorize page.
 */
fun interface TwitterView {
    fun onRequestTokenSuccess(token: String?)
}
