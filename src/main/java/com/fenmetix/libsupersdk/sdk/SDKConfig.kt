package com.fenmetix.libsupersdk.sdk

/**
 * The OpenSDK plug-in's settings: manifest meta-data keys, and the key the logged-in open id is
 * kept under.
 */
object SDKConfig {
    const val OPENSDK_APP_ID = "OPENSDK_APP_ID"
    const val OPENSDK_CHANNEL = "OPENSDK_CHANNEL"
    const val OPENSDK_PUBLIC_KEY = "OPENSDK_PUBLIC_KEY"
    const val OPENSDK_DEBUG = "OPENSDK_DEBUG"
    const val OPENSDK_CURRENTCY = "OPENSDK_CURRENTCY"
    const val OPENSDK_BASEURL = "OPENSDK_BASEURL"
    const val OPENSDK_NOTIFYURL = "OPENSDK_NOTIFYURL"
    const val OPENSDK_UID = "OPENSDK_UID"
}
