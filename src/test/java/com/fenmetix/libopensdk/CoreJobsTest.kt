/*
 * Checks OpenSDK.start against a local OpenSDKServer: a good init answer registers the sign-in and
 * pay types, while a closed port and a server refusal each end in INIT_FAIL with the matching
 * message. Each test gets a fresh server, and tearDown stops it and clears the database and
 * registered types that start leaves behind.
 */
package com.fenmetix.libopensdk

import android.app.Activity
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.OpenSDKServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {
    private val server = OpenSDKServer(0).apply { start() }
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() {
        server.stop()
        resetDatabase()
        resetRegistered()
    }

    /**
     * Runs start and pumps the main looper until its callback has fired, then returns the code and
     * message; awaitMain fails the test with "timed out" if none comes in time.
     */
    private fun start(url: String): Pair<ResultCode, String> {
        var result: Pair<ResultCode, String>? = null
        OpenSDK.start(activity, StartConfig("10001", "example", OpenSDKServer.PUBLIC_KEY, url)) { _, code, msg ->
            result = code to msg
        }
        awaitMain { result != null }
        return result!!
    }

    @Test
    fun startRegistersTheTypesTheServerListsAndTheAppEnables() {
        assertEquals(ResultCode.INIT_SUCCESS to "init success", start(server.baseUrl()))
        // PlayGames is listed but not enabled in the manifest; AppleLogin and the others have no page.
        assertEquals(
            listOf(UIPageType.FACEBOOK, UIPageType.GOOGLE, UIPageType.TWITTER, UIPageType.LINE,
                UIPageType.EMAIL_CODE, UIPageType.GUEST, UIPageType.VK),
            SignInRepository.findAllKeys().toList()
        )
        assertEquals(listOf(ApiType.GOOGLE_PAY), PayTypeInfoRepository.findAll().map { it.apiId })
        val params = server.lastParams("open/sdk/init")
        assertEquals("10001", params["grant_app"])
        assertEquals("example", params["channel"])
        // The time only has to be a positive number, since its exact value changes each run.
        assertTrue(params["time"]!!.toLong() > 0)
    }

    @Test
    fun startFailsWithTheTimeoutTextWhenNoServerAnswers() {
        // The socket is opened and closed at once, so the port was free a moment ago and has
        // nothing bound to it now.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals(
            ResultCode.INIT_FAIL to activity.getString(R.string.opensdk_network_timeout),
            start("http://127.0.0.1:$closedPort/")
        )
    }

    @Test
    fun startFailsWithTheServersMessage() {
        // Setting the server's fail message makes init answer with that failure, and start must
        // pass the text back unchanged.
        server.initFailMessage = "app is disabled"
        assertEquals(ResultCode.INIT_FAIL to "app is disabled", start(server.baseUrl()))
    }
}
