/*
 * Robolectric tests of the quick-login page. Each test makes guest accounts against a local
 * OpenSDKServer, stores them through OpenSDK.userRepository with chosen last-login times, and only
 * then starts the game host and opens the login activity. The helpers wait on the main thread for
 * the page text, the history popup or the latest AlertDialog before clicking, because stored
 * accounts and dialogs show up some time after the page appears. Server settings, such as the
 * superLoginMode flag in the init template or the token lifetime, are changed before game.start or
 * game.login so they apply to that run. Each login outcome is read through game.deliver as a
 * result code and user info, and storage is then checked again.
 */
package com.fenmetix.opensdk

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.GameHost
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.api.UserHandler
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.page
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.opensdk.emailcode.ui.EmailFragment
import com.fenmetix.opensdk.quicklogin.R
import com.fenmetix.opensdk.ui.OtherLoginFragment
import com.fenmetix.opensdk.ui.QuickLoginFragmentKotlin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.OpenSDKServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class QuickLoginTest {
    /**
     * The server is started at construction, before the GameHost is built on it, so each test
     * instance works against its own running server.
     */
    private val server = OpenSDKServer(0).apply { start() }
    private val game = GameHost(server)

    /**
     * Closes the game host after every test so the next test starts from a fresh one.
     */
    @After
    fun tearDown() = game.close()

    /** A guest account made with the server, stored as the device would keep it. */
    private fun account(tempId: String, time: Long): User {
        // Stays null until the callback runs; awaitMain below polls it. onFail throws an
        // AssertionError, so a refused guest login fails the test rather than hanging.
        var answer: UserResponse? = null
        ApiClient().doPost("open/oauth", mapOf("oauth_type" to "Guest", "temp_id" to tempId),
            object : ConnectApi.Callback<UserResponse> {
                override fun onSuccess(t: UserResponse) {
                    answer = t
                }

                override fun onFail(error: ApiError) = throw AssertionError(error.errorMsg)
            }, UserHandler())
        awaitMain { answer != null }
        // Both the response and its user are asserted non-null with !!, so a missing user fails
        // here.
        val info = answer!!.user!!
        // The given time, not the insertion order, is what the page sorts by. runBlocking waits
        // for the insert, so the account is already stored when this returns.
        return User(info.openInfo.openId, info.userInfo.userId, info.openInfo.token, info.extra?.nickname, UIPageType.GUEST, time)
            .also { runBlocking { OpenSDK.userRepository.insert(it) } }
    }

    /**
     * Reads every stored account synchronously so assertions can compare plain lists.
     */
    private fun stored() = runBlocking { OpenSDK.userRepository.queryAll() }

    private fun start(superLogin: Boolean) {
        // With superLogin true the template is left as it is; with false the init answer's
        // superLoginMode flag is rewritten to "false" before the game starts, so the normal quick
        // page shows.
        if (!superLogin) server.initTemplate = server.initTemplate.replace("\"superLoginMode\":\"true\"", "\"superLoginMode\":\"false\"")
        game.start()
    }

    private fun MainLoginActivity.quickPage(): View {
        // the stored accounts come from Room a little after the page shows; OK does nothing before
        awaitMain { page<QuickLoginFragmentKotlin>()?.view?.findViewById<TextView>(R.id.account_id)?.text?.isNotEmpty() == true }
        // requireView is safe to call only after the wait above has seen the account name filled
        // in.
        return page<QuickLoginFragmentKotlin>()!!.requireView()
    }

    private fun confirm(button: Int = DialogInterface.BUTTON_POSITIVE) {
        // The wait is needed because the dialog appears only after a click has been handled. The
        // default clicks the positive button; a caller can pass BUTTON_NEGATIVE instead.
        awaitMain { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    private fun historyRow(quick: View, position: Int): View {
        // Clicking the account frame opens the history popup. Its content is a RecyclerView whose
        // rows are bound later, so the test waits for the holder at that position.
        quick.findViewById<View>(R.id.account_input_frame).performClick()
        val list = shadowOf(game.activity.application).latestPopupWindow.contentView as RecyclerView
        awaitMain { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun quickLoginShowsTheLatestAccountAndLogsInThePickedOne() {
        start(superLogin = false)
        // older is 1,000 ms and latest is 40 days of milliseconds (86,400,000 × 40), so latest
        // sorts first and the two fall on different MM-dd days.
        val older = account("device-a", 1_000L)
        val latest = account("device-b", 86_400_000L * 40)
        val login = game.login()
        val quick = login.quickPage()
        val name = quick.findViewById<TextView>(R.id.account_id)
        assertEquals(latest.name, name.text.toString())
        // The expected label formats latest.time as MM-dd in the default locale and puts it into
        // the last-login string resource, matching what the page renders.
        val day = SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date(latest.time))
        assertEquals(login.getString(R.string.opensdk_account_last_login_time, day), quick.findViewById<TextView>(R.id.timestamp).text.toString())
        assertEquals(R.drawable.opensdk_sign_in_guest, shadowOf(quick.findViewById<ImageView>(R.id.account_type).drawable).createdFromResId)

        // Row 1 is the older account. Picking it changes the shown name. Row 0 is still the
        // latest, and deleting it after confirming leaves only older in storage.
        historyRow(quick, 1).performClick()
        awaitMain { name.text.toString() == older.name }
        historyRow(quick, 0).findViewById<View>(R.id.account_delete).performClick()
        confirm()
        awaitMain { stored() == listOf(older) }

        // OK logs in the account that is picked, not the latest. The refreshed stored time, now
        // past 1,000, shows the login rewrote the record.
        quick.findViewById<View>(R.id.ok).performClick()
        val (code, info) = game.deliver(login)
        assertEquals(ResultCode.LOGIN_SUCCESS, code)
        assertEquals(older.openId, info!!.openId)
        awaitMain { stored().single().time > older.time }
    }

    @Test
    fun otherMethodsAndDeletingTheLastAccountLeaveForTheOtherPages() {
        start(superLogin = false)
        account("device-a", 1_000L)
        val login = game.login()
        // Other methods hide the quick page rather than removing it, so back press brings it back
        // while the OtherLoginFragment goes away.
        login.quickPage().findViewById<View>(R.id.other_login).performClick()
        awaitMain { login.page<OtherLoginFragment>()?.isVisible == true }
        assertTrue(login.page<QuickLoginFragmentKotlin>()!!.isHidden)
        login.onBackPressed()
        awaitMain { login.page<OtherLoginFragment>() == null && login.page<QuickLoginFragmentKotlin>()!!.isVisible }
        // Deleting the only account leaves storage empty and moves the login to the other-methods
        // page.
        historyRow(login.quickPage(), 0).findViewById<View>(R.id.account_delete).performClick()
        confirm()
        awaitMain { stored().isEmpty() && login.page<OtherLoginFragment>()?.isVisible == true }
    }

    @Test
    fun anExpiredTokenAsksToLogInAgainAndRemovesTheAccount() {
        start(superLogin = false)
        account("device-a", 1_000L)
        // The lifetime is set to zero after the account is made, so its token counts as expired at
        // login and an expiry dialog appears; confirming it removes the account.
        server.tokenLifetimeMillis = 0
        val login = game.login()
        login.quickPage().findViewById<View>(R.id.ok).performClick()
        awaitMain { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message } == login.getString(R.string.opensdk_token_expired) }
        confirm()
        awaitMain { stored().isEmpty() }
    }

    @Test
    fun superQuickLoginLogsTheLatestAccountInAtOnce() {
        start(superLogin = true)
        // latest is inserted first but has the larger time (2,000 vs 1,000). The auto login picks
        // by time, not by insertion order.
        val latest = account("device-b", 2_000L)
        account("device-a", 1_000L)
        val (code, info) = game.deliver(game.login())
        assertEquals(ResultCode.LOGIN_SUCCESS, code)
        assertEquals(latest.openId, info!!.openId)
    }

    @Test
    fun switchAccountOnTheWaitingDialogLogsInFromTheQuickPage() {
        start(superLogin = true)
        val only = account("device-a", 1_000L)
        val login = game.login()
        // In super mode a waiting dialog shows; its negative button drops to the quick page, where
        // OK logs in the same account.
        confirm(DialogInterface.BUTTON_NEGATIVE)
        login.quickPage().findViewById<View>(R.id.ok).performClick()
        val (code, info) = game.deliver(login)
        assertEquals(ResultCode.LOGIN_SUCCESS, code)
        assertEquals(only.openId, info!!.openId)
    }

    @Test
    fun superQuickLoginDropsAnExpiredAccountAndFallsBackToTheDefaultPage() {
        start(superLogin = true)
        account("device-a", 1_000L)
        server.tokenLifetimeMillis = 0
        val login = game.login()
        // With an expired token in super mode, the account is removed and the default
        // EmailFragment page is shown instead of a dialog.
        awaitMain { stored().isEmpty() && login.page<EmailFragment>()?.view != null }
    }
}
