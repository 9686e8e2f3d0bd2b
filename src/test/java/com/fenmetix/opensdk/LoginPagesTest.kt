/*
 * Exercises the shared login pages end to end against the fake server through GameHost. The tests
 * cover the automatic guest login and its stored account, and the other-methods page's list,
 * agreement check and links. They also cover cancelling by back or close, and a guest login that
 * fails because the server is gone. Each test starts the game, opens the login activity, waits on
 * the main looper for the page it needs, and reads the result the game receives.
 */
package com.fenmetix.opensdk

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.GameHost
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.page
import com.fenmetix.libopensdk.tap
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.opensdk.guest.ui.fragment.GuestLoginFragment
import com.fenmetix.opensdk.ui.OtherLoginFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.OpenSDKServer

@RunWith(RobolectricTestRunner::class)
class LoginPagesTest {
    private val server = OpenSDKServer(0).apply { start() }
    private val game = GameHost(server)

    @After
    fun tearDown() = game.close()

    /**
     * Blocks on the suspend query so a test can read the stored accounts directly.
     */
    private fun storedUsers(): List<User> = runBlocking { OpenSDK.userRepository.queryAll() }

    /** Auto guest off and no email-code type: the first page is the other-methods page. */
    private fun otherMethodsFirst() {
        game.start(autoGuest = false, emailCode = false)
    }

    private fun MainLoginActivity.otherPage(): OtherLoginFragment {
        // Waits for the fragment's view; page() then takes its type from the return type.
        awaitMain { page<OtherLoginFragment>()?.view != null }
        return page()!!
    }

    @Test
    fun firstLoginLogsInAsTheDevicesGuestAndStoresTheAccount() {
        game.start()
        // The default start has auto guest on, so opening the login delivers a guest login without
        // any tap.
        val (code, info) = game.deliver(game.login())
        assertEquals(ResultCode.LOGIN_SUCCESS, code)
        assertEquals("Guest", info!!.type)
        awaitMain { storedUsers().isNotEmpty() }
        val stored = storedUsers().single()
        assertEquals(info.openId, stored.openId)
        assertEquals(info.token, stored.token)

        // After the stored account is deleted, a new login gets the same open id, so the guest
        // belongs to the device rather than to the stored entry.
        runBlocking { OpenSDK.userRepository.delete(stored.openId) }
        val (again, sameGuest) = game.deliver(game.login())
        assertEquals(ResultCode.LOGIN_SUCCESS, again)
        assertEquals(info.openId, sameGuest!!.openId)
    }

    @Test
    fun theOtherMethodsPageListsTheTypesAndWantsTheAgreement() {
        otherMethodsFirst()
        val login = game.login()
        val other = login.otherPage()
        val list: RecyclerView = other.requireView().findViewById(com.fenmetix.opensdk.otherlogin.R.id.other_login)
        // Facebook, Google, Twitter, Line, Guest, VK in the init answer's order
        assertEquals(6, list.adapter!!.itemCount)
        assertTrue(list.layoutManager is GridLayoutManager)
        // The position of Guest in that order.
        val guest = 4
        val name: TextView = list.run {
            // The holder exists only after the list lays out that position, which is why the test
            // waits.
            awaitMain { findViewHolderForAdapterPosition(guest) != null }
            findViewHolderForAdapterPosition(guest)!!.itemView.findViewById(com.fenmetix.opensdk.otherlogin.R.id.name)
        }
        assertEquals(login.getString(R.string.opensdk_sign_in_guest), name.text.toString())

        // With the agreement unchecked, a tap only shows the toast, and no guest page is created.
        other.requireView().findViewById<CheckBox>(com.fenmetix.opensdk.otherlogin.R.id.check_contract).isChecked = false
        other.tap(guest)
        assertEquals(login.getString(R.string.opensdk_agreement_not_checked), ShadowToast.getTextOfLatestToast())
        assertNull(login.page<GuestLoginFragment>())

        other.requireView().findViewById<CheckBox>(com.fenmetix.opensdk.otherlogin.R.id.check_contract).isChecked = true
        other.tap(guest)
        val (code, info) = game.deliver(login)
        assertEquals(ResultCode.LOGIN_SUCCESS, code)
        assertEquals("Guest", info!!.type)
    }

    @Test
    fun theAgreementLinksOpenTheInitConfigsAddresses() {
        otherMethodsFirst()
        val other = game.login().otherPage()
        val agree: TextView = other.requireView().findViewById(com.fenmetix.opensdk.otherlogin.R.id.other_privacy_agree)
        // Clicks every clickable span in the agreement text; each starts an activity for its
        // address.
        val links = (agree.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links.forEach { it.onClick(agree) }
        val app = shadowOf(game.activity.application)
        // Compared as sets, so the two links may open in either order.
        assertEquals(setOf(server.baseUrl() + "contract", server.baseUrl() + "privacy"),
            setOf(app.nextStartedActivity.dataString, app.nextStartedActivity.dataString))
    }

    @Test
    fun backOnTheFirstPageAndCloseCancel() {
        otherMethodsFirst()
        val first = game.login()
        first.otherPage()
        // Back on the first page and the page's close button both end the login with a cancel.
        first.onBackPressed()
        assertEquals(ResultCode.LOGIN_CANCEL, game.deliver(first).first)

        val second = game.login()
        second.otherPage().requireView().findViewById<View>(com.fenmetix.opensdk.otherlogin.R.id.close).performClick()
        assertEquals(ResultCode.LOGIN_CANCEL, game.deliver(second).first)
    }

    @Test
    fun aFailedGuestLoginShowsWhyAndLeavesThePage() {
        otherMethodsFirst()
        val login = game.login()
        val other = login.otherPage()
        // Stopping the server makes the guest request time out.
        server.stop()
        other.tap(4)
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(login.getString(R.string.opensdk_network_timeout), ShadowToast.getTextOfLatestToast())
        // The guest page goes away after the toast, and the other-methods page stays.
        awaitMain { login.page<GuestLoginFragment>() == null }
        assertNotNull(login.page<OtherLoginFragment>())
    }
}
