/*
 * The game activity calls these from its own lifecycle. onCreate initializes the SDK with the
 * application, makes the login, account and payment plug-ins once per process and posts a
 * CreateEvent. Resume, destroy and activity results are passed on as bus events; start, pause,
 * stop and restart do nothing. onCreate should come first so the plug-ins exist before any event
 * they must hear.
 */
package com.fenmetix.libopensdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.DestroyEvent
import com.fenmetix.libopensdk.event.ResumeEvent
import com.fenmetix.opensdk.plugin.EmailCodeLogin
import com.fenmetix.opensdk.plugin.Facebook
import com.fenmetix.opensdk.plugin.GameContract
import com.fenmetix.opensdk.plugin.Google
import com.fenmetix.opensdk.plugin.GooglePlay
import com.fenmetix.opensdk.plugin.GuestLogin
import com.fenmetix.opensdk.plugin.Line
import com.fenmetix.opensdk.plugin.LoginBind
import com.fenmetix.opensdk.plugin.OtherLogin
import com.fenmetix.opensdk.plugin.QuickLogin
import com.fenmetix.opensdk.plugin.Twitter
import com.fenmetix.opensdk.plugin.UserCenter
import com.fenmetix.opensdk.plugin.VKLogin

/**
 * The host's side of OpenSDK: sets it up, makes the plug-ins once, and hands them the game
 * activity's lifecycle and results.
 */
object OpenSDKWrapper {

    /**
     * Lives as long as the object, so it stays set across activities; it is null until the first
     * onCreate.
     */
    private var plugins: List<Any>? = null

    fun onCreate(application: Application) {
        OpenSDK.initializeApp(application)
        // A second onCreate, for example from a recreated activity, keeps the first list instead
        // of making a second set of plug-ins.
        if (plugins == null) {
            plugins = listOf(GuestLogin(), OtherLogin(), GameContract(), EmailCodeLogin(), LoginBind(), QuickLogin(),
                Facebook(), Google(), Twitter(), Line(), VKLogin(), UserCenter(), GooglePlay())
        }
        BusProvider.getInstance().post(CreateEvent(application))
    }

    fun onStart() {}

    fun onResume() {
        BusProvider.getInstance().post(ResumeEvent())
    }

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {
        BusProvider.getInstance().post(DestroyEvent())
    }

    fun onRestart() {}

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, activity: Activity) {
        // The event also carries the activity, set on it after construction, so a handler can
        // start pages or flows from it.
        BusProvider.getInstance().post(ActivityResultEvent(requestCode, resultCode, intent).apply { context = activity })
    }
}
