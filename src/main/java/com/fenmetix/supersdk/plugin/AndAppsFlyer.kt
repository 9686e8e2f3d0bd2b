/*
 * Connects the SDK bus to AppsFlyer. A start event initialises and starts the AppsFlyer SDK for
 * the given activity, and submit events are logged to AppsFlyer as in-app events. The class
 * subscribes only when constructed on the main thread. Both actions arrive through the same track
 * handler, chosen by the event type string, and other types are ignored.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.content.Context
import android.os.Looper

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.LogUtil

class AndAppsFlyer {
    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    @Subscribe
    fun track(event: PluginEvent) {
        LogUtil.d("PluginEvent " + event.params)
        when (event.type) {
            SUBMIT_EVENT -> {
                LogUtil.d("trackEvent " + event.params[EVENT_NAME])
                val context: Context = event.context
                val data: Map<String, String> = event.params
                val eventName = data[EVENT_NAME] ?: return
                // event_key names the event and is removed from the values, so {event_key: login,
                // level: 3} logs login with {level: 3}. A submission lacking event_key is dropped.
                val eventValues: MutableMap<String, String> = mutableMapOf()
                for (item in data) {
                    if (item.key == EVENT_NAME) continue
                    eventValues[item.key] = item.value
                }
                trackEvent(context, eventName, eventValues)
            }
            START_TRACK -> {
                // The context must be an Activity here, otherwise the cast throws
                // ClassCastException.
                appsFlyerInit(event.context as Activity)
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun appsFlyerInit(mActivity: Activity) {
        val afDevKey = AndroidUtil.getAppMetaData(mActivity, DEV_KEY)
        // Debug logging is switched on only when the stored value is exactly the string true.
        val debug = AndroidUtil.getAppMetaData(mActivity, DEBUG) == "true"
        if (debug) {
            AppsFlyerLib.getInstance().setDebugLog(true)
        }
        // The listener only writes conversion and attribution data, or error text, to the log;
        // nothing is passed back to the caller.
        val conversionListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(map: Map<String, Any?>?) {
                if (map != null) {
                    for ((key, value) in map) {
                        LogUtil.i("conversion_attribute:  $key = $value")
                    }
                }
            }

            override fun onConversionDataFail(error: String?) {
                LogUtil.e("error onAttributionFailure :  $error")
            }

            override fun onAppOpenAttribution(map: Map<String, String>?) {
                if (map != null) {
                    for ((key, value) in map) {
                        LogUtil.d("onAppOpen_attribute: $key = $value")
                    }
                }
            }

            override fun onAttributionFailure(error: String?) {
                LogUtil.e("error onAttributionFailure :  $error")
            }
        }
        // init with the dev key and listener comes before start, which begins tracking for this
        // activity.
        AppsFlyerLib.getInstance()
            .init(afDevKey, conversionListener, mActivity.application) // init the AppsFlyerLib SDK
        AppsFlyerLib.getInstance().start(mActivity)

    }

    private fun trackEvent(context: Context, eventName: String, data: Map<String, Any>) {
        // The request listener only logs success or the error text, so failures are not reported
        // back to whoever posted the event.
        AppsFlyerLib.getInstance().logEvent(context, eventName, data, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                LogUtil.d("onTrackingRequestSuccess")
            }

            override fun onError(errorCode: Int, error: String) {
                LogUtil.d("onTrackingRequestFailure called: $error")
            }
        })
    }

    companion object {
        const val START_TRACK = "TrackPluginStart"
        const val SUBMIT_EVENT = "TrackPluginSubmit"
        const val EVENT_NAME = "event_key"
        const val DEV_KEY = "appsflyer_dev_key"
        const val DEBUG = "appsflyer_debug"
    }
}
