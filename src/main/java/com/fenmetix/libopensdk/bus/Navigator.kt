package com.fenmetix.libopensdk.bus

import com.fenmetix.libopensdk.event.NavigatorEvent

/**
 * Starts a page event: the page id and its data, then broadcast (to the plug-ins) or route (to the
 * login activity).
 */
object Navigator {
    fun buildEvent() = NavigatorEvent.Builder()
}
