/*
 * Forwards analytics events from the SDK bus to Firebase Analytics. The instance registers on the
 * bus only when built on the main thread. A TrackPluginStart event must arrive first to get the
 * analytics instance. After that, each TrackPluginSubmit event becomes one logged event, while
 * submits that arrive earlier are logged with a hint and dropped.
 */
package com.fenmetix.supersdk.plugin

import android.os.Bundle
import android.os.Looper
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.LogUtil

/**
 * Firebase数据统计类
 */
class AndFirebaseTrack {
    companion object {
        // 开始监听
        const val START_TRACK = "TrackPluginStart"
        // 提交事件key
        const val EVENT_NAME = "event_key"
        // 提交
        const val SUBMIT_EVENT = "TrackPluginSubmit"
    }

    private var firebaseAnalytics: FirebaseAnalytics? = null

    init {
        // 订阅事件
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun track(pluginEvent: PluginEvent) {
        when(pluginEvent.type){
            START_TRACK -> {
                // 初始化
                firebaseAnalytics = Firebase.analytics
            }
            SUBMIT_EVENT -> {
                LogUtil.d("trackEvent ${pluginEvent.params[EVENT_NAME]}")
                val data = pluginEvent.params
                // Without an event_key entry, the submission is discarded with no further log.
                val eventKey = data[EVENT_NAME] ?: return
                // Every other entry becomes a string parameter in the map's iteration order, so
                // {event_key=level_up, level=5} logs level_up with level="5".
                val eventParams = linkedMapOf<String, String>()
                data.forEach { (key, value) ->
                    if (key != EVENT_NAME) {
                        eventParams[key] = value
                    }
                }
                trackEvent(eventKey, eventParams)
            }
        }
    }


    /**
     * 跟踪自定义事件
     */
    private fun trackEvent(eventName: String, data: Map<String, String>) {
        // Read once into a local so the null check and the logEvent call use the same reference.
        val tmpFirebaseAnalytics = firebaseAnalytics
        if (tmpFirebaseAnalytics == null) {
            LogUtil.d("请先调用 TrackPluginStart")
            return
        }
        tmpFirebaseAnalytics?.run {
            val params: Bundle = ParametersBuilder().apply {
                for (key in data.keys) {
                    param(key, data.getValue(key))
                }
            }.bundle
            tmpFirebaseAnalytics.logEvent(eventName, params)
        }
    }
}
