/*
 * Robolectric tests of the user center page and its JavaScript bridge. open calls
 * OpenSDK.openUserCenter, takes the activity it started for a result, builds UserCenterActivity
 * from that intent and waits until its WebView has loaded an address. The controllers are kept so
 * tearDown can destroy them. Tests act as the page by calling the object registered as "Android"
 * (UserCenterJSHook). Replies are read back from the last loaded URL, in the form
 * javascript:callback('json'). Outcomes for the game are read through game.deliver, and stored
 * accounts are read from the user repository.
 */
package com.fenmetix.opensdk

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.webkit.ValueCallback
import android.webkit.WebView
import com.fenmetix.libopensdk.GameHost
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.presenter.impl.ThirdPartyLoginImpl
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.opensdk.ui.UserCenterActivity
import com.fenmetix.opensdk.ui.UserCenterJSHook
import com.fenmetix.opensdk.usercenter.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.OpenSDKServer

@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    private val server = OpenSDKServer(0).apply { start() }
    private val game = GameHost(server)
    private val role = GameRoleInfo("r-1", "Hero", "s-1", "Server 1")
    /**
     * Every user center built by open, so tearDown can destroy those the test left open.
     */
    private val centers = mutableListOf<ActivityController<UserCenterActivity>>()

    @After
    fun tearDown() {
        // Skips centers already destroyed, such as ones that finished themselves, so destroy is
        // not called on them twice.
        centers.forEach { if (!it.get().isDestroyed) it.destroy() }
        game.close()
    }

    /** A guest login, as the game's first login makes it; the stored account. */
    private fun loggedIn(): User {
        // A guest login runs by default after start. Storage is awaited because the account is
        // written after the login result is delivered.
        game.start()
        assertEquals(ResultCode.LOGIN_SUCCESS, game.deliver(game.login()).first)
        awaitMain { stored().isNotEmpty() }
        return stored().single()
    }

    private fun stored() = runBlocking { OpenSDK.userRepository.queryAll() }

    /** The user center page the game opens, once its address is loaded; null when none opens. */
    private fun open(page: String = "home"): UserCenterActivity? {
        OpenSDK.openUserCenter(game.activity, role, page)
        // Returns null when openUserCenter starts no activity. Otherwise the request must use code
        // 12346.
        val started = shadowOf(game.activity).nextStartedActivityForResult ?: return null
        assertEquals(12346, started.requestCode)
        val center = Robolectric.buildActivity(UserCenterActivity::class.java, started.intent).setup().also { centers += it }.get()
        // Waiting for the first loaded address means the page is set up before tests call the
        // bridge.
        awaitMain { center.loaded() != null }
        return center
    }

    private val UserCenterActivity.webView get() = findViewById<WebView>(R.id.webview)
    private fun UserCenterActivity.loaded(): String? = shadowOf(webView).lastLoadedUrl
    private val UserCenterActivity.bridge get() = shadowOf(webView).getJavascriptInterface("Android") as UserCenterJSHook

    /** What the page's callback got: javascript:<callback>('<json>'). */
    private fun UserCenterActivity.answer(callback: String): JSONObject {
        // Waits for the callback's own call, since the last loaded URL may still be the page
        // address.
        awaitMain { loaded()!!.startsWith("javascript:$callback('") }
        val literal = loaded()!!.removePrefix("javascript:$callback('").removeSuffix("')")
        // The JSON literal has its escaped quotes and backslashes undone before parsing. For
        // example, javascript:onInit('{"a":"it\'s"}') yields {"a":"it's"}.
        return JSONObject(literal.replace("\\'", "'").replace("\\\\", "\\"))
    }

    /** The page's file input: the WebView asks the chrome client for a file. */
    private fun UserCenterActivity.chooseFile(chosen: MutableList<Array<Uri>?>): Boolean =
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { chosen += it }, null)

    /**
     * Checks the latest dialog's message and clicks its positive button. Idling the main looper
     * lets the click's follow-up, such as a permission request, run before the next assertion.
     */
    private fun confirm(message: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(message, shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun openUserCenterOpensHomeAndTheConfiguredPagesOnly() {
        // With no init config, opening the user center starts nothing.
        InitConfigRepository.setInitConfig(game.activity, null)
        assertNull(open())
        game.start()
        // After init, only home, manageAccount and deleteApply open, each at the server's
        // usercenter#/index?page=<page>. The pages wallet and an empty name start nothing.
        val center = server.baseUrl() + "usercenter#/index?page="
        assertEquals(center + "home", open("home")!!.loaded())
        assertEquals(center + "manageAccount", open("manageAccount")!!.loaded())
        assertEquals(center + "deleteApply", open("deleteApply")!!.loaded())
        assertNull(open("wallet"))
        assertNull(open(""))
    }

    @Test
    fun initSendsTheUserRoleDeviceAndLoginTypesAndExitCloses() {
        val user = loggedIn()
        val center = open()!!
        // The callback name in the JSON is the function the answer calls.
        center.bridge.init("""{"callback":"onInit"}""")
        val info = center.answer("onInit")
        assertEquals(user.openId, info["open_id"])
        assertEquals(user.userId, info["user_id"])
        assertEquals(user.token, info["token"])
        assertEquals(user.name, info["nick_name"])
        assertEquals("r-1", info["role_id"])
        assertEquals("Hero", info["role_name"])
        assertEquals(OpenSDKInst.deviceId(), info["device_id"])
        assertEquals(OpenSDKInst.config().language, info["language"])
        // The login types list the configured providers in one comma-joined string.
        assertEquals("Facebook,Google,Twitter,Line,EmailCode,Guest,VK", info["login_types"])
        center.bridge.exit()
        assertTrue(center.isFinishing)
    }

    @Test
    fun switchAccountAndLoginCloseIntoANewLogin() {
        loggedIn()
        var center = open()!!
        // Switching account closes the center and makes the next login carry switchAccount "true".
        // A plain login from the bridge starts one without that extra.
        center.bridge.switchAccount()
        game.deliver(center)
        assertEquals("true", nextLogin().getStringExtra("switchAccount"))
        center = open()!!
        center.bridge.login()
        game.deliver(center)
        assertNull(nextLogin().getStringExtra("switchAccount"))
    }

    /**
     * Takes the next started activity and asserts that it is the login activity.
     */
    private fun nextLogin(): Intent = shadowOf(game.activity).nextStartedActivityForResult.intent
        .also { assertEquals(MainLoginActivity::class.java.name, it.component!!.className) }

    @Test
    fun logoutDeletesTheStoredUserAndReportsLogout() {
        loggedIn()
        val center = open()!!
        center.bridge.logout()
        // Logout delivers LOGOUT with no user info and removes the stored account.
        assertEquals(ResultCode.LOGOUT to null, game.deliver(center))
        awaitMain { stored().isEmpty() }
    }

    @Test
    fun bindAccountStartsTheProviderInBindModeAndAnswersThePage() {
        game.start()
        val center = open()!!
        val asked = mutableListOf<NavigatorEvent>()
        // A bus subscriber that records the NavigatorEvent that bindAccount posts. It is
        // unregistered in finally so it does not stay on the shared bus for later tests.
        val provider = object {
            @Subscribe
            fun login(event: NavigatorEvent) {
                asked += event
            }
        }
        BusProvider.getInstance().register(provider)
        try {
            center.bridge.bindAccount("""{"authType":"Twitter","callback":"onBind"}""")
        } finally {
            BusProvider.getInstance().unregister(provider)
        }
        // Exactly one event is posted: a Twitter page with the center as its context and
        // isBindAccount set to "true".
        val start = asked.single()
        assertEquals(UIPageType.TWITTER, start.pageId)
        assertSame(center, start.context)
        assertEquals("true", start.strMap!!["isBindAccount"])

        // the provider's answer, as ThirdPartyLoginImpl posts it in bind mode
        val provided = ThirdPartyLoginImpl().apply { isBindAccount = true }
        provided.loginSucceed(null, "", "Twitter", "tw-token", "tw-verifier")
        val bound = center.answer("onBind")
        assertEquals("Twitter", bound["oauth_type"])
        assertEquals("1.0", bound["platform_version"])
        assertEquals("tw-token", bound["oauth_token"])
        assertEquals("tw-verifier", bound["oauth_verifier"])
        // A cancel answers the same callback with its message and an empty platform_uid.
        provided.loginCancel("cancelled")
        val cancelled = center.answer("onBind")
        assertEquals("cancelled", cancelled["bindMessage"])
        assertEquals("", cancelled["platform_uid"])
    }

    @Test
    fun bindResultReportsTheBoundAccountOrACancel() {
        loggedIn()
        var center = open()!!
        // status "ok" delivers NATIVE_BIND_SUCCESS with the open id, token and type taken from the
        // JSON. Any other status, here "fail", delivers NATIVE_BIND_CANCEL with no info.
        center.bridge.bindResult("""{"status":"ok","open_id":"o-9","token":"t-9","oauth_type":"Facebook"}""")
        assertEquals(ResultCode.NATIVE_BIND_SUCCESS to OpenSDKUserInfo("o-9", "t-9", "Facebook"), game.deliver(center))
        center = open()!!
        center.bridge.bindResult("""{"status":"fail"}""")
        assertEquals(ResultCode.NATIVE_BIND_CANCEL to null, game.deliver(center))
    }

    @Test
    fun withThePermissionThePickedImageGoesToThePage() {
        game.start()
        val center = open()!!
        // With permission granted first, the chooser goes straight to an ACTION_PICK request.
        shadowOf(center.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val chosen = mutableListOf<Array<Uri>?>()
        assertTrue(center.chooseFile(chosen))
        val pick = shadowOf(center).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val image = Uri.parse("content://media/external/images/media/7")
        // An OK result hands the picked URI to the page. A cancelled pick below hands back an
        // empty array, not null.
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), chosen.single())

        center.chooseFile(chosen)
        shadowOf(center).receiveResult(shadowOf(center).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertArrayEquals(arrayOf<Uri>(), chosen.last())
    }

    @Test
    fun withoutThePermissionItIsExplainedAskedAgainThenLeftToTheSettings() {
        game.start()
        val center = open()!!
        // Without permission the chooser returns false and shows an explanation. Confirming it
        // requests the permission with code 1001.
        assertFalse(center.chooseFile(mutableListOf()))
        confirm(center.getString(R.string.opensdk_read_external_permission_explain))
        assertEquals(1001, shadowOf(center).lastRequestedPermission.requestCode)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        center.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), denied)
        // After a first denial, the request-again text, formatted with "Security", leads to a
        // second request with code 1002. A second denial leads to the app's details settings.
        confirm(center.getString(R.string.opensdk_read_external_permission_request_again).format("Security"))
        assertEquals(1002, shadowOf(center).lastRequestedPermission.requestCode)
        center.onRequestPermissionsResult(1002, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), denied)
        confirm(center.getString(R.string.opensdk_read_external_permission_setting))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(center).nextStartedActivityForResult.intent.action)
    }
}
