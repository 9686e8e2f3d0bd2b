/*
 * What the game starts the SDK with, including its server url.
 */
package com.fenmetix.libopensdk.model

data class StartConfig(val grantApp: String, val channel: String, val publicKey: String, val url: String)
