/*
 * Starts the Adjust SDK when the application-created event arrives on the SDK bus, then forwards
 * activity resume and pause to Adjust. The constructor subscribes to the bus only when it runs on
 * the main thread, so an instance built on another thread never receives AppCreateEvent. Setup
 * needs both values read through AndroidUtil.getAppMetaData. If either is null or empty, it stops
 * before any Adjust call and registers no lifecycle callbacks.
 */
package com.fenmetix.supersdk.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.util.Log

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.fenmetix.libsupersdk.appevent.AppCreateEvent
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.LogUtil

class GlobalApplication {
    init {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this)
        }
    }

    //Application onCreate
    @Subscribe
    fun onCreate(event: AppCreateEvent) {
        val application = event.application
        val appToken = AndroidUtil.getAppMetaData(application, APP_TOKEN)
        val model = AndroidUtil.getAppMetaData(application, ADJUST_MODEL)
        if (appToken.isNullOrEmpty() || model.isNullOrEmpty()) {
            Log.d("SuperSDK", "Adjust 初始化失败 参数错误")
            return
        }
        // The model value is the third AdjustConfig argument. Logging is set to DEBUG, and both
        // tracking listeners only write the event token to the log.
        val config = AdjustConfig(application, appToken, model)
        config.setLogLevel(LogLevel.DEBUG)
        config.setOnEventTrackingSucceededListener { adEventSuccess ->
            LogUtil.d("Adjust Track Succeed " + adEventSuccess?.eventToken)
        }
        config.setOnEventTrackingFailedListener { adEventFailure ->
            LogUtil.d("Adjust Track Failed " + adEventFailure?.eventToken)
        }
        Adjust.onCreate(config)
        Log.d("SuperSDK", "Adjust 初始化成功 appToken $appToken model $model")
        // Registered after Adjust.onCreate, so resume and pause reach an SDK that is already
        // configured; the other lifecycle hooks are empty.
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    companion object {
        const val ADJUST_MODEL = "adjustModel"
        const val APP_TOKEN = "appToken"

        private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                Adjust.onResume()
            }

            override fun onActivityPaused(activity: Activity) {
                Adjust.onPause()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
    }
}
