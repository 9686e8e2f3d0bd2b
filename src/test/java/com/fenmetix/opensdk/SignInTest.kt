/*
 * Robolectric tests of each third-party sign-in plug-in reached from the other-methods page. tap
 * starts the game without auto guest or email code, opens the login activity and taps a provider
 * by its list position. Each test then acts as the provider: it hands a crafted result back to the
 * login activity (result), runs the started screen in its own activity and forwards its result
 * (answer), or posts a LoginActivityResultEvent on the bus. Success is read through game.deliver
 * and server.lastParams, which show what the plug-in sent to open/oauth. Failures are checked
 * through the latest toast text.
 */
package com.fenmetix.opensdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.fenmetix.libopensdk.GameHost
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.LoginActivityResultEvent
import com.fenmetix.libopensdk.metaData
import com.fenmetix.libopensdk.page
import com.fenmetix.libopensdk.tap
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.opensdk.ui.OtherLoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import server.OpenSDKServer
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val server = OpenSDKServer(0).apply { start() }

    /**
     * JUnit makes a new instance for each test, so the provider is set up again for every test,
     * before the lazy game host exists.
     */
    init {
        // the platform starts the SDKs' init providers with the app
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    // made on first use, so a test can change the manifest before the plug-ins read it
    private val game by lazy { GameHost(server) }

    /**
     * Touching game here builds the lazy host even in a test that never used it, so close always
     * has a host to act on.
     */
    @After
    fun tearDown() = game.close()

    /** The other-methods page; positions follow the init answer: Facebook, Google, Twitter, Line, Guest, VK. */
    private fun tap(position: Int): MainLoginActivity {
        // Waiting for OtherLoginFragment's view before tapping is needed because the page is added
        // after the activity starts.
        game.start(autoGuest = false, emailCode = false)
        val login = game.login()
        awaitMain { login.page<OtherLoginFragment>()?.view != null }
        login.page<OtherLoginFragment>()!!.tap(position)
        return login
    }

    /** Runs the screen the provider started and hands its result back. */
    private fun MainLoginActivity.answer(screen: (Activity) -> Unit) {
        // Takes the intent the login activity started for a result and builds an activity of the
        // class it names, with that same intent.
        val started = shadowOf(this).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, started.intent).setup().get()
        screen(activity)
        // The screen callback must make the activity finish; the wait holds until it does, so the
        // result code and intent read below are final.
        awaitMain { activity.isFinishing }
        // Forwards the finished screen's result to the login activity as the answer to the
        // original request.
        shadowOf(this).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    private fun MainLoginActivity.result(resultCode: Int, data: Intent?) {
        // Answers the next started request directly with the given code and data, without running
        // the provider's screen.
        val started = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(started.intent, resultCode, data)
    }

    private fun loggedInAs(login: MainLoginActivity, type: String) {
        // Asserts LOGIN_SUCCESS and that the delivered info carries the expected login type name.
        val (code, info) = game.deliver(login)
        assertEquals(ResultCode.LOGIN_SUCCESS, code)
        assertEquals(type, info!!.type)
    }

    @Test
    fun facebookLogsInWithTheTokenItsLoginScreenHandsBack() {
        val login = tap(0)
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)
        // The request is read back from the started intent's bundle so the token result below
        // belongs to the same login request.
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!
            .getParcelable<LoginClient.Request>("request")!!
        // The token is valid for one hour (3,600,000 ms) from now and names fb-user-1 as its user.
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user-1", listOf("email"), null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(System.currentTimeMillis() + 3_600_000), null, null)
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)))
        loggedInAs(login, "Facebook")
        // The plug-in passes the token's user id to the server as platform_uid.
        assertEquals("fb-user-1", server.lastParams("open/oauth")["platform_uid"])
    }

    @Test
    fun facebookCancelAndErrorEndTheTry() {
        val login = tap(0)
        val started = shadowOf(login).nextStartedActivityForResult
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!
            .getParcelable<LoginClient.Request>("request")!!
        // An error result shows a toast containing the error text. A later cancelled result then
        // ends the try with LOGIN_CANCEL.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createErrorResult(request, "Facebook is down", null)))
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Facebook is down"))
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(ResultCode.LOGIN_CANCEL, game.deliver(login).first)
    }

    @Test
    fun googleSaysPlayServicesAreMissingAndMapsEachFailedStatus() {
        // Without ShadowPlayServicesPresent, the Google tap stops at once with the
        // service-unavailable toast, as asserted next.
        val login = tap(1)
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(login.getString(com.fenmetix.opensdk.google.R.string.opensdk_google_service_unavailable), ShadowToast.getTextOfLatestToast())
        // Several statuses share a text: NETWORK_ERROR and TIMEOUT both map to the network error,
        // and ERROR and CANCELED both map to login failure.
        val texts = mapOf(
            GoogleSignInStatusCodes.INVALID_ACCOUNT to com.fenmetix.opensdk.google.R.string.opensdk_google_invalid_account,
            GoogleSignInStatusCodes.DEVELOPER_ERROR to com.fenmetix.opensdk.google.R.string.opensdk_google_develop_error,
            GoogleSignInStatusCodes.SIGN_IN_CANCELLED to com.fenmetix.opensdk.google.R.string.opensdk_google_sign_in_cancel,
            GoogleSignInStatusCodes.NETWORK_ERROR to com.fenmetix.opensdk.google.R.string.opensdk_google_network_error,
            GoogleSignInStatusCodes.TIMEOUT to com.fenmetix.opensdk.google.R.string.opensdk_google_network_error,
            GoogleSignInStatusCodes.INTERNAL_ERROR to com.fenmetix.opensdk.google.R.string.opensdk_google_internal_error,
            GoogleSignInStatusCodes.ERROR to com.fenmetix.opensdk.google.R.string.opensdk_google_login_fail,
            GoogleSignInStatusCodes.CANCELED to com.fenmetix.opensdk.google.R.string.opensdk_google_login_fail,
            GoogleSignInStatusCodes.INTERRUPTED to com.fenmetix.opensdk.google.R.string.opensdk_google_login_interrupted,
            GoogleSignInStatusCodes.API_NOT_CONNECTED to com.fenmetix.opensdk.google.R.string.opensdk_google_api_error
        )
        // Each status goes in as a Status under googleSignInStatus in a RESULT_CANCELED event with
        // the Google action code. Setting context to login lets the handler show its toast there.
        texts.forEach { (status, text) ->
            BusProvider.getInstance().post(LoginActivityResultEvent(UIPageType.GOOGLE.actionCode, Activity.RESULT_CANCELED,
                Intent().putExtra("googleSignInStatus", Status(status))).apply { context = login })
            // The condition already holds; the call is used only to let the posted event run
            // before the toast is read.
            awaitMain { true }
            // The status is in the message so a failure names which mapping was wrong.
            assertEquals("status $status", login.getString(text), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    @Config(shadows = [ShadowPlayServicesPresent::class])
    fun googleWithoutAWebClientIdFailsTheLogin() {
        // the shadow's own sandbox makes the plug-ins anew, after this change
        metaData(RuntimeEnvironment.getApplication()).remove("GOOGLE_WEB_CLIENT_ID")
        // Because game is lazy, the plug-ins are made during tap, after the client id was removed,
        // and report the developer error toast.
        val login = tap(1)
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(login.getString(com.fenmetix.opensdk.google.R.string.opensdk_google_develop_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNavigationWithoutAStringMapPassesTheSignInPlugIns() {
        game.start()
        // The test passes if broadcasting a Twitter navigation with a null strMap raises nothing.
        Navigator.buildEvent().apply { strMap = null }.pageId(UIPageType.TWITTER).broadcast()
    }

    @Test
    fun twitterAuthorizesOnTheServersPageAndBackCancels() {
        // The first try is ended by back press on the started screen, which finishes it with a
        // cancel result.
        val cancelled = tap(2)
        awaitMain { shadowOf(cancelled).peekNextStartedActivityForResult() != null }
        cancelled.answer { it.onBackPressed() }
        assertEquals(ResultCode.LOGIN_CANCEL, game.deliver(cancelled).first)

        // A second login activity is opened on the same host for the successful try.
        val login = game.login()
        awaitMain { login.page<OtherLoginFragment>()?.view != null }
        login.page<OtherLoginFragment>()!!.tap(2)
        awaitMain { shadowOf(login).peekNextStartedActivityForResult() != null }
        login.answer { page ->
            val authorize = page.intent.getStringExtra("url")!!
            assertTrue(authorize.startsWith(server.baseUrl()))
            val callback = Regex("href=\"([^\"]+)\"").find(URL(authorize).readText())!!.groupValues[1]
            // The WebView is taken as the first child of the content view.
            val webView = page.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            // Having its client handle the callback as a main-frame GET with a gesture is what
            // completes the Twitter sign-in and finishes the screen.
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
                override fun getUrl(): Uri = Uri.parse(callback)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = mapOf<String, String>()
            })
        }
        loggedInAs(login, "Twitter")
    }

    @Test
    fun lineLogsInFromItsScreenAndNoAnswerIsAFailure() {
        val login = tap(3)
        // no answer from the screen is a failure
        login.result(Activity.RESULT_CANCELED, null)
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(login.getString(com.fenmetix.opensdk.line.R.string.opensdk_line_login_fail), ShadowToast.getTextOfLatestToast())
        // The second try runs the real screen and clicks the single view whose text is "Log in
        // with LINE".
        login.page<OtherLoginFragment>()!!.tap(3)
        login.answer { screen ->
            val buttons = ArrayList<android.view.View>()
            screen.window.decorView.findViewsWithText(buttons, "Log in with LINE", android.view.View.FIND_VIEWS_WITH_TEXT)
            buttons.single().performClick()
        }
        loggedInAs(login, "Line")
    }

    @Test
    fun vkLogsInWithItsTokenAndItsFailureCarriesTheCode() {
        val login = tap(5)
        // A cancel carrying an empty Intent fails, and the toast is the failure text followed by
        // an integer code, which may be negative.
        login.result(Activity.RESULT_CANCELED, Intent())
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
            .matches(Regex(Regex.escape(login.getString(com.fenmetix.opensdk.VKlogin.R.string.opensdk_vk_oauth_failed)) + "-?\\d+")))
        login.page<OtherLoginFragment>()!!.tap(5)
        // The token data is in query form; its user_id, 4242, is what reaches the server as
        // platform_uid.
        login.result(Activity.RESULT_OK, Intent().putExtra("extra-token-data", "access_token=vk-token&user_id=4242&email=ann@example.com"))
        loggedInAs(login, "VK")
        assertEquals("4242", server.lastParams("open/oauth")["platform_uid"])
    }
}

/** Play services as a phone that has them answers. */
@Implements(GoogleApiAvailability::class, isInAndroidSdk = false)
class ShadowPlayServicesPresent {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
