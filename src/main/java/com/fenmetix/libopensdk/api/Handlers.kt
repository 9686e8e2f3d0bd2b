/*
 * Each reply model gets its own handler; each subclass only fixes the class that Gson fills.
 */
package com.fenmetix.libopensdk.api

import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.InitConfig
import com.google.gson.Gson

/**
 * Parses the reply with Gson; an unreadable reply gives null.
 */
open class GsonHandler<T>(private val type: Class<T>) : ApiHandler {
    override fun handle(json: String): Any? {
        return try {
            // Malformed JSON throws and gives null. An empty string also comes back as null from
            // Gson, so callers must handle null either way.
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }
}

class InitHandler : GsonHandler<InitConfig>(InitConfig::class.java)

class UserHandler : GsonHandler<UserResponse>(UserResponse::class.java)

class PaymentHandler : GsonHandler<Payment>(Payment::class.java)

class CaptchaHandler : GsonHandler<Captcha>(Captcha::class.java)
