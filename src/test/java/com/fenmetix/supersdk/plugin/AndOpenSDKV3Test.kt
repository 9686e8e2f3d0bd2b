/*
 * Drives the OpenSDK plug-in through the example Player against one local server shared by the
 * class. It covers init settings, login cancel, the verify retry dialog, a purchase, account
 * switching and the user center. Each test builds its Player through player(), which first points
 * the manifest meta-data at the server. Most tests press a button, then play until the status line
 * or the top Activity shows the expected state. tearDown unregisters the page listener and resets
 * the database and the fake billing client, so no test starts with an earlier login or purchase.
 */
package com.fenmetix.supersdk.plugin

import android.app.AlertDialog
import android.content.DialogInterface
import com.fenmetix.example.Player
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.metaData
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.resetDatabase
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.event.ExtendEvent
import com.fenmetix.libsupersdk.event.SubmitDataEvent
import com.fenmetix.libsupersdk.util.SDKUtil
import com.fenmetix.opensdk.FakeBillingClient
import com.fenmetix.opensdk.ShadowBillingClientBuilder
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.OpenSDKServer
import com.fenmetix.libopensdk.bus.BusProvider as OpenSDKBus

@RunWith(RobolectricTestRunner::class)
class AndOpenSDKV3Test {
    companion object {
        // one address for the class: the plug-in starts OpenSDK once per process
        private val server = OpenSDKServer(0).apply { start() }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * Page and role of each user-center NavigatorEvent, in order; the page is null when the event
     * has no strMap.
     */
    private val userCenter = mutableListOf<Pair<String?, GameRoleInfo?>>()
    private val listener = object {
        @Subscribe
        fun onPage(event: NavigatorEvent) {
            if (event.pageId == UIPageType.USER_CENTER) {
                // as binds tighter than to, so only the role value is cast, and a value of another
                // type there throws.
                userCenter += event.strMap?.get("USER_CENTER_PAGE") to event.objMap?.get("role_info") as GameRoleInfo?
            }
        }
    }

    private fun player(): Player {
        // Set again for each Player, since each test gets a fresh application and meta-data.
        metaData(RuntimeEnvironment.getApplication()).putString("OPENSDK_BASEURL", server.baseUrl())
        metaData(RuntimeEnvironment.getApplication()).putString("SSDK_SURL", server.baseUrl() + "app/")
        return Player()
    }

    private val Player.status get() = game.status.text.toString()

    @After
    fun tearDown() {
        OpenSDKBus.getInstance().unregister(listener)
        resetDatabase()
        FakeBillingClient.reset()
    }

    @Test
    fun initChecksTheManifestSettings() {
        assertEquals("SuperSDK: initSuccess", player().status)
        // An empty app id must make the next Player's init fail.
        metaData(RuntimeEnvironment.getApplication()).putString("OPENSDK_APP_ID", "")
        val player = player()
        assertTrue(player.status, player.status.startsWith("SuperSDK: initFail"))
    }

    @Test
    fun backOnTheLoginPageReachesLoginCancel() {
        val player = player()
        player.press("Login")
        // Waits for the login page and its dialog, so back is pressed once the page is up.
        player.play { player.top is MainLoginActivity && player.screen().contains("| dialog:") }
        player.top.onBackPressed()
        player.play { player.status == "SuperSDK: loginCancel" }
        assertEquals("SuperSDK: loginCancel", player.status)
    }

    @Test
    fun aVerifyAnswerOf2011ShowsTheRetryDialogThatLogsInAgain() {
        val player = player()
        // The next verify answer is error 2011 with this text, the text the dialog below must
        // show.
        SDKUtil.setNextVerifyError(2011, "please log in again")
        player.press("Login")
        player.play { ShadowDialog.getLatestDialog()?.let { it.isShowing && player.screen().contains("please log in again") } == true }
        // The retry dialog is over the game, not over a login page.
        assertTrue(player.top === player.game)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        player.play { player.top is MainLoginActivity }
        assertTrue(player.top is MainLoginActivity)
    }

    @Test
    @Config(shadows = [ShadowBillingClientBuilder::class])
    fun aPaidPurchaseAfterALoginReachesPaySuccess() {
        val player = player()
        player.press("Login")
        player.play { player.status.startsWith("SuperSDK: loginSuccess") }
        player.press("Pay")
        // Waits for any pay result, so a fail or cancel puts its text into the assertion message
        // below.
        player.play { player.status.startsWith("SuperSDK: pay") }
        assertTrue(player.status, player.status.startsWith("SuperSDK: paySuccess"))
    }

    @Test
    fun switchAccountOpensTheLoginPagesForAnotherAccount() {
        val player = player()
        player.press("Switch account")
        player.play { player.top is MainLoginActivity }
        // The extra is the string "true", not a boolean.
        assertEquals("true", player.top.intent.getStringExtra("switchAccount"))
    }

    @Test
    fun theUserCenterOpensWithTheRoleOfTheLastLoginOrCreatedRole() {
        OpenSDKBus.getInstance().register(listener)
        val player = player()
        val bus = BusProvider.getInstance()
        // With no role submitted yet, the page is home with an empty role.
        player.press("User center")
        bus.post(SubmitDataEvent(mapOf("ext" to "login", "roleId" to "r1", "roleName" to "Ann")))
        // levelUp does not replace the role, so the deleteApply page still gets r1.
        bus.post(SubmitDataEvent(mapOf("ext" to "levelUp", "roleId" to "r2", "roleName" to "Bob")))
        bus.post(ExtendEvent(mapOf("ext" to "OpenUserCenterPage", "page" to "deleteApply")))
        // CreateRole does replace it, as the last press shows.
        bus.post(SubmitDataEvent(mapOf("ext" to "CreateRole", "roleId" to "r3", "roleName" to "Cid")))
        player.press("User center")
        assertEquals(
            listOf(
                "home" to GameRoleInfo("", ""),
                "deleteApply" to GameRoleInfo("r1", "Ann"),
                "home" to GameRoleInfo("r3", "Cid")
            ), userCenter
        )
    }
}
