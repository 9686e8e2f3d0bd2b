/*
 * Sets up an example game screen that drives the SDK through its event bus: one button per BUTTONS
 * entry, plus a status line. onCreate installs user and payment listeners that write the status
 * and sets the app id. It then makes the plug-ins once and posts the create and init events in
 * order. Each later lifecycle step, and each activity or permission result, is posted as the
 * matching event. A button builds its event only when clicked, so each Pay press carries a fresh
 * order id.
 */
package com.fenmetix.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmetix.libsupersdk.appevent.AppCreateEvent
import com.fenmetix.libsupersdk.asdk.PaySDKCallback
import com.fenmetix.libsupersdk.asdk.UserSDKCallback
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.event.ActivityResultEvent
import com.fenmetix.libsupersdk.event.CreateEvent
import com.fenmetix.libsupersdk.event.DestroyEvent
import com.fenmetix.libsupersdk.event.EnterPlatformEvent
import com.fenmetix.libsupersdk.event.InitEvent
import com.fenmetix.libsupersdk.event.LoginEvent
import com.fenmetix.libsupersdk.event.PauseEvent
import com.fenmetix.libsupersdk.event.PayEvent
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.event.RequestPermissionsResultEvent
import com.fenmetix.libsupersdk.event.RestartEvent
import com.fenmetix.libsupersdk.event.ResumeEvent
import com.fenmetix.libsupersdk.event.StartEvent
import com.fenmetix.libsupersdk.event.StopEvent
import com.fenmetix.libsupersdk.event.SwitchAccountEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.model.PaymentData
import com.fenmetix.libsupersdk.ui.UIManager
import com.fenmetix.supersdk.application.GlobalApplication
import com.fenmetix.supersdk.plugin.AndAdjustTrack
import com.fenmetix.supersdk.plugin.AndAppsFlyer
import com.fenmetix.supersdk.plugin.AndFirebaseMessage
import com.fenmetix.supersdk.plugin.AndFirebaseTrack
import com.fenmetix.supersdk.plugin.AndOpenSDKV3

/**
 * An example game doing the SuperSDK host's part: it makes the plug-ins, posts the SuperSDK events
 * from its lifecycle and buttons, and shows the last callback.
 */
class ExampleGameActivity : Activity() {

    /**
     * Set in onCreate and written by show; reading it earlier throws because it is lateinit. The
     * test runner reads its text to tell when a callback has arrived.
     */
    lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built before the listeners below are set, since their callbacks write to it.
        status = TextView(this).apply { text = "SuperSDK: waiting" }
        val screen = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        BUTTONS.forEach { (name, event) ->
            screen.addView(Button(this).apply {
                text = name
                // Inside apply, this is the Button, so the factory gets the activity through the
                // labeled this.
                setOnClickListener { post(event(this@ExampleGameActivity)) }
            })
        }
        // Added after the buttons, so the status line sits below them.
        screen.addView(status)
        setContentView(screen)

        // Both the user and the payment listener feed show, so the status holds the last callback
        // of either kind.
        UserSDKCallback.getInstance().setListener { method, data -> show(method, data) }
        PaySDKCallback.getInstance().setListener { method, data -> show(method, data) }
        UIManager.getInstance().setActivity(this)
        DataManager.getInstance().appId = SUPER_APP_ID
        // the plug-ins register on the bus when made on the main thread
        plugins = plugins ?: listOf(AndOpenSDKV3(), GlobalApplication(), AndAppsFlyer(), AndAdjustTrack(), AndFirebaseTrack(), AndFirebaseMessage())
        // Posted after the plug-ins exist so they can hear these events. The order is app create,
        // activity create, init, then the plug-in start call.
        post(AppCreateEvent(application))
        post(CreateEvent(this))
        post(InitEvent())
        post(PluginEvent(this, "TrackPluginStart", mapOf()))
    }

    private fun show(method: String, data: Any?) {
        // The text is the prefix and the method name, then a space and data only when data is
        // non-null. For method "login" and data 5 it ends in "login 5"; with null data it ends in
        // "login" with no trailing space.
        status.text = "SuperSDK: $method${data?.let { " $it" } ?: ""}"
    }

    private fun post(event: Any) = BusProvider.getInstance().post(event)

    override fun onStart() {
        super.onStart()
        // Start, resume and restart are posted after super, once the platform has finished the
        // step.
        post(StartEvent())
    }

    override fun onResume() {
        super.onResume()
        post(ResumeEvent())
    }

    override fun onPause() {
        // Pause, stop and destroy are posted before super, so handlers see the activity before the
        // platform's part of the teardown step.
        post(PauseEvent())
        super.onPause()
    }

    override fun onStop() {
        post(StopEvent())
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        post(RestartEvent())
    }

    override fun onDestroy() {
        post(DestroyEvent())
        super.onDestroy()
    }

    /**
     * The platform method is deprecated; repeating the annotation on the override keeps the
     * compiler from warning about it.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Plug-ins that started an activity for a result get it here through the bus; the test
        // runner's receiveResult also lands here.
        post(ActivityResultEvent(requestCode, resultCode, data))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread copies the Array<out String> into a new Array<String>.
        post(RequestPermissionsResultEvent(requestCode, arrayOf(*permissions), grantResults))
    }

    companion object {
        /**
         * Kept in the companion object so it outlives the activity. A recreated activity finds the
         * list already set and makes no second set of plug-ins.
         */
        private var plugins: List<Any>? = null

        /** The game's SuperSDK app id, which the SDK's traces carry. */
        const val SUPER_APP_ID = "20001"

        /** The game's buttons and the SuperSDK event each posts. */
        val BUTTONS: List<Pair<String, (Activity) -> Any>> = listOf(
            "Login" to { _ -> LoginEvent() },
            "Pay" to { _ -> PayEvent(PaymentData("gem_60", "60 gems", "0.99", "USD", "cp-${System.currentTimeMillis()}")) },
            "User center" to { _ -> EnterPlatformEvent() },
            "Switch account" to { _ -> SwitchAccountEvent() },
            "Track" to { activity -> PluginEvent(activity, "TrackPluginSubmit", mapOf("event_key" to "level_up", "level" to "2")) },
            "Device ids" to { activity -> PluginEvent(activity, "TrackPluginGetDeviceId", mapOf("UNITY_OBJ" to "Game", "UNITY_PLUGIN_CALLBACK" to "OnIds")) },
            "News topics" to { activity -> PluginEvent(activity, "FirebaseTopicSubscribe", mapOf("topicName" to "news,events")) }
        )
    }
}
