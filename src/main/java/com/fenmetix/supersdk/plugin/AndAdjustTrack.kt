/*
 * Sends named game events to Adjust and answers device-identifier requests back to Unity, driven
 * by events on the SDK bus. It registers on the bus only when built on the main thread. onCreate
 * must run before either action. It stores the activity and loads event.json from assets into a
 * map from event names to Adjust tokens, which trackEvent reads. getAdjustDeviceId needs the
 * stored activity.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.os.Looper

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.JSONUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.SuperSDKMessager

import org.json.JSONObject

class AndAdjustTrack {
    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        mActivity = event.context as Activity
        // Read the file
        val input = mActivity.assets.open("event.json")
        // Put it into a json object
        val jsonString = input.bufferedReader().use { it.readText() }
        val jsonObject = JSONObject(jsonString)
        // Turn to map
        adjustEventMap = JSONUtil.getMapFromJSONObj(jsonObject)
    }

    @Subscribe
    fun track(event: PluginEvent) {
        when (event.type) {
            SUBMIT_EVENT -> {
                LogUtil.d("trackEvent " + event.params[EVENT_NAME])
                val data: Map<String, String> = event.params
                // Submissions without an event_key entry are dropped silently.
                val eventName = data[EVENT_NAME] ?: return
                trackEvent(eventName, data)
            }
            GET_DEVICE_ID -> {
                val unityObj = event.getParams("UNITY_OBJ")
                val unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK")
                getAdjustDeviceId(unityObj, unityPluginCallback)
            }
        }
    }

    private fun trackEvent(eventName: String, data: Map<String, Any>) {
        // Before onCreate has loaded the map, or for a name absent from it, the lookup gives null
        // and the event is skipped with a log line.
        val adjustToken = adjustEventMap?.get(eventName)
        if (adjustToken.isNullOrEmpty()) {
            LogUtil.d("Adjust 事件名称不正确")
            return
        }
        val event = AdjustEvent(adjustToken)
        if (data.containsKey(ADJUST_REVENUE) && data.containsKey(ADJUST_CURRENCY)) {
            event.setRevenue(data[ADJUST_REVENUE].toString().toDouble(), data[ADJUST_CURRENCY].toString())
        }
        for ((key, value) in data) {
            event.addCallbackParameter(key, value.toString())
        }
        Adjust.trackEvent(event)
    }

    private fun getAdjustDeviceId(unityObj: String, unityPluginCallback: String) {
        if (unityObj.isEmpty() || unityPluginCallback.isEmpty()) {
            LogUtil.e("getAdjustDeviceId unity params is Empty")
            return
        }
        val result = mutableMapOf<String, String>()
        result["amazonAdId"] = Adjust.getAmazonAdId(mActivity) ?: ""
        result["adjustId"] = Adjust.getAdid() ?: ""
        // The Google ad id arrives asynchronously, so the reply is sent from inside this callback
        // once all three ids are filled; any missing id becomes an empty string.
        Adjust.getGoogleAdId(mActivity) {
            result["googleAdId"] = it ?: ""
            SuperSDKMessager.sendMessage(3, unityObj, unityPluginCallback, JSONUtil.mapToJsonStr(result))
        }
    }

    companion object {
        const val SUBMIT_EVENT = "TrackPluginSubmit"
        const val GET_DEVICE_ID = "TrackPluginGetDeviceId"
        const val EVENT_NAME = "event_key"
        const val ADJUST_REVENUE = "ad_revenue"
        const val ADJUST_CURRENCY = "ad_currency"
    }

    private lateinit var mActivity: Activity
    private var adjustEventMap: Map<String, String>? = null
}
