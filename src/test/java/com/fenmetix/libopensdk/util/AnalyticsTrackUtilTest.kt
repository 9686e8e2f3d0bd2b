/*
 * Checks that analytics reports go out only once the app's meta-data is complete. init and report
 * first run with the channel id missing, then again with it restored. The fake server must receive
 * just the second event, with all its fields.
 */
package com.fenmetix.libopensdk.util

import android.app.Activity
import com.fenmetix.libopensdk.awaitMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OpenSDKServer

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackUtilTest {
    private val server = OpenSDKServer(0).apply { start() }
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The shadow's mutable package info, so changes made here are what the SDK reads as manifest
     * meta-data.
     */
    private val metaData = shadowOf(activity.packageManager)
        .getInternalMutablePackageInfo(activity.packageName).applicationInfo.metaData

    @After
    fun tearDown() = server.stop()

    @Test
    fun reportPostsTheEventUnderTheLogAddressOnceTheMetaDataIsThere() {
        // Points the SDK's server address at the fake server, which was started on a free port.
        metaData.putString("SSDK_SURL", server.baseUrl() + "app/")
        val channel = metaData.getString("SSDK_CHANNEL_ID")
        // The original channel id is kept so it can be put back.
        metaData.remove("SSDK_CHANNEL_ID")
        AnalyticsTrackUtil.init(activity)
        AnalyticsTrackUtil.report("game_start")

        metaData.putString("SSDK_CHANNEL_ID", channel)
        AnalyticsTrackUtil.init(activity)
        AnalyticsTrackUtil.report("login_failed", "-1", "no network")
        // Sending is awaited rather than assumed, so the test waits until the server has recorded
        // an event.
        awaitMain { server.traceEvents().isNotEmpty() }
        // the game_start reported before the meta-data was there never went out
        val sent = JSONObject(server.traceEvents().single())
        assertEquals(true, sent.getString("time").toLong() > 0)
        val data = sent.getJSONObject("data")
        assertEquals("login_failed", data.getString("event"))
        assertEquals("example", data.getString("channel_id"))
        assertEquals("10001", data.getString("open_id"))
        assertEquals(OpenSDKUtil.getDeviceId(activity), data.getString("device_id"))
        assertEquals("-1", data.getString("error_code"))
        assertEquals("no network", data.getString("error_msg"))
    }
}
