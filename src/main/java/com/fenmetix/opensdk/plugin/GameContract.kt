/*
 * Listens on the bus for navigation to the agreement or privacy page and opens the matching
 * address from the init config with a view intent; other pages, or no config yet, are ignored. The
 * application context kept from the create event is the fallback when a navigation event carries
 * none.
 */
package com.fenmetix.opensdk.plugin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.repository.InitConfigRepository

/**
 * Opens the user agreement and the privacy policy of the init config in the browser.
 */
class GameContract {
    private var context: Context? = null

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        context = event.context.applicationContext
    }

    @Subscribe
    fun open(event: NavigatorEvent) {
        val contract = InitConfigRepository.getContractConfig() ?: return
        val url = when (event.pageId) {
            UIPageType.GAME_CONTRACT -> contract.contractUrl
            UIPageType.GAME_PRIVACY -> contract.privacyUrl
            else -> return
        }
        val context = event.context ?: context ?: return
        // NEW_TASK lets the start work from the application context fallback.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
