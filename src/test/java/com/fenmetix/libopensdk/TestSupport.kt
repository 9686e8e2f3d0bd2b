package com.fenmetix.libopensdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.UserRoomDatabase
import com.fenmetix.libopensdk.service.login.OpenSDKLogin
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.opensdk.ui.OtherLoginFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.OpenSDKServer
import java.time.Duration

/**
 * Runs the main looper until done() holds: HTTP answers and Room work arrive from other threads.
 */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // advances the looper's clock too: the login answer is held back to DELAY_TIME
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * Room's singleton outlives a test's Application.
 */
fun resetDatabase() {
    UserRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/**
 * The registered types outlive the test's init answer.
 */
fun resetRegistered() {
    listOf(SignInRepository, PayTypeInfoRepository).forEach {
        (it.javaClass.getDeclaredField("types").apply { isAccessible = true }.get(it) as MutableMap<*, *>).clear()
    }
}

/**
 * The application meta-data as the SDK reads it; a test may change it.
 */
fun metaData(context: Context): Bundle = shadowOf(context.packageManager)
    .getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData

/**
 * The game's side: an activity with the SDK set up as the host does it, the logins it asks for and
 * the results it forwards.
 */
class GameHost(private val server: OpenSDKServer) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val results = mutableListOf<Pair<ResultCode, OpenSDKUserInfo?>>()

    init {
        OpenSDKWrapper.onCreate(activity.application)
    }

    /**
     * Starts OpenSDK; without auto guest and email code the first page is the other-methods page.
     */
    fun start(autoGuest: Boolean = true, emailCode: Boolean = true) {
        if (!autoGuest) server.initTemplate = server.initTemplate.replace("\"firstLoginAutoGuest\":\"true\"", "\"firstLoginAutoGuest\":\"false\"")
        if (!emailCode) metaData(activity).remove("EmailCode")
        var code: ResultCode? = null
        OpenSDK.start(activity, StartConfig("10001", "example", OpenSDKServer.PUBLIC_KEY, server.baseUrl())) { _, c, _ ->
            code = c
        }
        awaitMain { code != null }
        check(code == ResultCode.INIT_SUCCESS)
    }

    fun login(): MainLoginActivity {
        OpenSDK.login(activity) { info, code, _ -> results += code to info }
        return openStarted()
    }

    fun switchAccount(): MainLoginActivity {
        OpenSDK.switchAccount(activity)
        return openStarted()
    }

    private fun openStarted(): MainLoginActivity {
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(MainLoginActivity::class.java, intent).setup().also { pages += it }.get()
    }

    /**
     * Waits for the page to finish and forwards its result as the host does.
     */
    fun deliver(page: Activity): Pair<ResultCode, OpenSDKUserInfo?> {
        awaitMain { page.isFinishing }
        val result = shadowOf(page)
        OpenSDKWrapper.onActivityResult(OpenSDKLogin.REQUEST_CODE, result.resultCode, result.resultIntent, activity)
        return results.last()
    }

    private val pages = mutableListOf<ActivityController<MainLoginActivity>>()

    /**
     * Pages left open would go on hearing the bus; the server, the database and the registered
     * types go with the test too.
     */
    fun close() {
        pages.forEach { if (!it.get().isDestroyed) it.destroy() }
        server.stop()
        resetDatabase()
        resetRegistered()
    }
}

inline fun <reified T : Fragment> FragmentActivity.page(): T? =
    supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

/**
 * Taps the sign-in type at position on the other-methods page.
 */
fun OtherLoginFragment.tap(position: Int) {
    val list: RecyclerView = requireView().findViewById(com.fenmetix.opensdk.otherlogin.R.id.other_login)
    awaitMain { list.findViewHolderForAdapterPosition(position) != null }
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}
