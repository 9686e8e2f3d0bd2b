package com.fenmetix.libopensdk.model

/**
 * The game's OpenSDK settings and this device's; baseUrl is replaced by StartConfig.url when given.
 */
class AppConfig(val grantApp: String, val channel: String, val publicKey: String) {
    var baseUrl: String = ""
    var language: String = "en-US"
    var deviceId: String = ""
}
