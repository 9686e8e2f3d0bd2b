/*
 * Drives the tracking, device-id and push parts of the SDK through the example Player. It checks
 * them by the log lines the trackers write and by what reaches the game. Log counts cover
 * everything logged during the test, so a later count also includes lines from earlier steps.
 */
package com.fenmetix.supersdk

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.fenmetix.example.Player
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libopensdk.metaData
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.supersdk.service.MyFirebaseMessing
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TrackersTest {
    /**
     * Counts log entries of the tag whose message contains the text.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).count { it.msg.contains(text) }

    private fun submit(player: Player, params: Map<String, String>) {
        BusProvider.getInstance().post(PluginEvent(player.game, "TrackPluginSubmit", params))
        awaitMain { true }
    }

    @Test
    fun adjustNeedsBothSettingsThenTracksTheMappedEventsAndAppsFlyerTheNamedOnes() {
        // Without appToken, the first Player must log the Adjust init failure once and no success.
        metaData(RuntimeEnvironment.getApplication()).remove("appToken")
        Player()
        assertEquals(listOf(1, 0), listOf(logged("SuperSDK", "Adjust 初始化失败"), logged("SuperSDK", "Adjust 初始化成功")))

        metaData(RuntimeEnvironment.getApplication()).putString("appToken", "example0tok1")
        val player = Player()
        // Still 1 because the first Player logged no success, so this count is the second Player's
        // alone.
        assertEquals(1, logged("SuperSDK", "Adjust 初始化成功"))
        // the game started AppsFlyer with its dev key when it started tracking
        submit(player, mapOf("event_key" to "level_up", "level" to "2"))
        // A name event.json does not map: Adjust must skip it while AppsFlyer still sends it.
        submit(player, mapOf("event_key" to "not_in_event_json"))
        submit(player, mapOf("level" to "3"))
        awaitMain(20_000) {
            logged("Adjust", "event'lvl2up'") > 0 && logged("AppsFlyer_6.13.0", "sendTrackingWithEvent: level_up") == 1 &&
                logged("AppsFlyer_6.13.0", "sendTrackingWithEvent: not_in_event_json") == 1
        }
        // Adjust drops a name event.json doesn't map; without event_key nobody tracks
        assertEquals(0, logged("Adjust", "not_in_event_json"))
        // Sends other than the launch one are level_up and not_in_event_json, so the submit
        // without event_key added none.
        assertEquals(2, ShadowLog.getLogsForTag("AppsFlyer_6.13.0").count { it.msg.contains("sendTrackingWithEvent: ") && !it.msg.contains("Launch") })
    }

    @Test
    fun theDeviceIdsGoToTheGameEmptyWhereTheDeviceHasNone() {
        val player = Player()
        // Cleared so that single() sees only the answer to this press.
        SuperSDKMessager.clearMessages()
        player.press("Device ids")
        awaitMain { SuperSDKMessager.getMessages().isNotEmpty() }
        val message = SuperSDKMessager.getMessages().single()
        assertEquals(listOf("Game", "OnIds"), listOf(message.unityObj, message.callback))
        // Compared as exact text, so both key order and the empty values are fixed.
        assertEquals("{\"amazonAdId\":\"\",\"adjustId\":\"\",\"googleAdId\":\"\"}", message.msg)
    }

    @Test
    fun aPushMessageBecomesANotification() {
        val service = Robolectric.setupService(MyFirebaseMessing::class.java)
        // gcm.n.e set to 1 marks the bundle as a notification payload, whose title and body are
        // read from the two keys below.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Season 2")
            putString("gcm.n.body", "New levels are here")
        }))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() also fails if the service posted more than one notification.
        val shown = shadowOf(shadowOf(manager).allNotifications.single())
        assertEquals(listOf("Season 2", "New levels are here"), listOf(shown.contentTitle, shown.contentText))
    }
}
