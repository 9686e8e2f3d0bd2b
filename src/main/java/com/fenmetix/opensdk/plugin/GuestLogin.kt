/*
 * Turns a navigation event for the guest page into a route to GuestLoginFragment and records an
 * analytics event. It registers itself with the bus when constructed.
 */
package com.fenmetix.opensdk.plugin

import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.event.SignalTowerJava
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.opensdk.guest.ui.fragment.GuestLoginFragment

class GuestLogin : SignalTowerJava() {

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun login(event: NavigatorEvent) {
        // Events for any other page are ignored, so other plugins on the same bus can handle them.
        if (event.pageId == UIPageType.GUEST) {
            AnalyticsTrackUtil.report("login_guest")
            route(event, UIPageType.GUEST, GuestLoginFragment::class.java)
        }
    }
}
