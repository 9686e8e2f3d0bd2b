package com.fenmetix.libopensdk.bus

import com.fenmetix.libopensdk.event.ApiEvent

/**
 * Starts an api event (default login page, a payment type).
 */
object Broadcast {
    fun buildEvent() = ApiEvent.Builder()
}
