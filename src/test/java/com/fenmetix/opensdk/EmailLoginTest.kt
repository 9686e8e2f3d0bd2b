/*
 * Runs the email-code login plug-in end to end against the fake server, through the real login
 * activity. One test walks the email page's checks, the code page's countdown and resend, a wrong
 * code and then the right one. Other tests cover back from the code page, reopening the email page
 * from the other-methods page, and a guest login that must first bind an email. Pages are found by
 * fragment type, and most steps wait on the main looper until the expected page or server record
 * shows up.
 */
package com.fenmetix.opensdk

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.fenmetix.libopensdk.GameHost
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libopensdk.constant.BindType
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.page
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.tap
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.opensdk.bind.ui.BindEmailFragment
import com.fenmetix.opensdk.bind.ui.CaptchaLoginFragment
import com.fenmetix.opensdk.emailcode.ui.CaptchaFragment
import com.fenmetix.opensdk.emailcode.ui.EmailFragment
import com.fenmetix.opensdk.plugin.emailcodelogin.R
import com.fenmetix.opensdk.ui.OtherLoginFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.OpenSDKServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EmailLoginTest {
    private val server = OpenSDKServer(0).apply { start() }
    private val game = GameHost(server)
    private val mail = "ann@example.com"

    @After
    fun tearDown() = game.close()

    /**
     * Auto guest is off, so the login activity opens on the email page; this waits until that
     * fragment has a view.
     */
    private fun emailPage(): Pair<MainLoginActivity, EmailFragment> {
        game.start(autoGuest = false)
        val login = game.login()
        awaitMain { login.page<EmailFragment>()?.view != null }
        return login to login.page<EmailFragment>()!!
    }

    /**
     * Types the address into the page's account field and presses OK. Callers then read the toast
     * or wait for the next page.
     */
    private fun MainLoginActivity.next(page: View, email: String) {
        page.findViewById<EditText>(R.id.account_id).setText(email)
        page.findViewById<View>(R.id.ok).performClick()
        awaitMain { true }
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * True while the label shows the remaining-time text rather than the send-again text.
     */
    private fun TextView.countsDown() = text.startsWith(context.getString(R.string.opensdk_captcha_left_time_prefix))

    @Test
    fun theEmailPageChecksTheAddressThenTheCodeLogsIn() {
        val (login, emailPage) = emailPage()
        val page = emailPage.requireView()
        // The checks come in order: empty address, bad format, then the unchecked agreement. Each
        // is answered with its own toast.
        login.next(page, "")
        assertEquals(login.getString(R.string.opensdk_email_can_not_be_empty), toast())
        login.next(page, "ann@example")
        assertEquals(login.getString(R.string.opensdk_email_format_error), toast())
        page.findViewById<CheckBox>(R.id.check_contract).isChecked = false
        login.next(page, mail)
        assertEquals(login.getString(R.string.opensdk_agreement_not_checked), toast())
        page.findViewById<CheckBox>(R.id.check_contract).isChecked = true
        login.next(page, mail)

        // the code page asks for a code at once and counts down
        awaitMain { server.outbox().size == 1 && login.page<CaptchaFragment>()?.view != null }
        val codePage = login.page<CaptchaFragment>()!!.requireView()
        val label = codePage.findViewById<TextView>(R.id.time_view)
        awaitMain { label.countsDown() }
        // Advancing the main looper by 61 seconds lets the countdown run out, so the label offers
        // a resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(login.getString(R.string.opensdk_send_again), label.text.toString())
        label.performClick()
        // the second answer, and its toast, must arrive before the wrong code's toast
        awaitMain { server.outbox().size == 2 && label.countsDown() }

        val code = codePage.findViewById<EditText>(R.id.captcha_view)
        // Picks a code that cannot equal the one last sent.
        val wrong = if (server.lastCode(mail) == "000000") "111111" else "000000"
        code.setText(wrong)
        // The server's rejection is shown as a toast, and the code field is cleared for a new try.
        awaitMain { toast() == "invalid code" }
        assertEquals("", code.text.toString())

        // Entering the right code needs no button press: the login completes and is delivered to
        // the game.
        code.setText(server.lastCode(mail))
        val (result, info) = game.deliver(login)
        assertEquals(ResultCode.LOGIN_SUCCESS, result)
        assertEquals("EmailCode", info!!.type)
        // The logged-in account ends up in the user repository.
        awaitMain { runBlocking { OpenSDK.userRepository.queryAll() }.isNotEmpty() }
    }

    @Test
    fun backOnTheCodePageReturnsToTheEmailPage() {
        val (login, emailPage) = emailPage()
        emailPage.requireView().findViewById<CheckBox>(R.id.check_contract).isChecked = true
        login.next(emailPage.requireView(), mail)
        awaitMain { login.page<CaptchaFragment>()?.view != null }
        // The email page is hidden, not removed, while the code page is up, so back can show it
        // again.
        assertTrue(emailPage.isHidden)
        login.page<CaptchaFragment>()!!.requireView().findViewById<View>(R.id.back).performClick()
        awaitMain { login.page<CaptchaFragment>() == null }
        assertTrue(login.page<EmailFragment>()!!.isVisible)
    }

    @Test
    fun emailOnTheOtherMethodsPageShowsTheEmailPageAgain() {
        val (login, emailPage) = emailPage()
        emailPage.requireView().findViewById<View>(R.id.more_login).performClick()
        awaitMain { login.page<OtherLoginFragment>()?.view != null }
        assertTrue(emailPage.isHidden)
        // Taps the position of the email-code entry in SignInRepository's list. The email page
        // that already exists comes back, rather than a new one.
        login.page<OtherLoginFragment>()!!.tap(SignInRepository.findAll().indexOfFirst { it.pageId == UIPageType.EMAIL_CODE })
        awaitMain { emailPage.isVisible }
        assertTrue(login.page<OtherLoginFragment>()!!.isHidden)
    }

    @Test
    fun aLoginThatMustBindAnEmailCompletesOnceItIsBound() {
        // New accounts must bind an email, so the default guest login stops on the bind page.
        server.needBindForNewAccounts = BindType.EMAIL
        game.start()
        val login = game.login()
        awaitMain { login.page<BindEmailFragment>()?.view != null }
        val bindPage = login.page<BindEmailFragment>()!!.requireView()
        login.next(bindPage, mail)
        awaitMain { server.lastCode(mail) != null && login.page<CaptchaLoginFragment>()?.view != null }
        // system back leaves the code page while it counts down; the next one gets a new code
        val label = login.page<CaptchaLoginFragment>()!!.requireView().findViewById<TextView>(R.id.time_view)
        awaitMain { label.countsDown() }
        // Leaving during the countdown and sending again must request a second code; an outbox
        // size of 2 shows the countdown did not block it.
        login.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        login.next(bindPage, mail)
        awaitMain { server.outbox().size == 2 && login.page<CaptchaLoginFragment>()?.view != null }
        login.page<CaptchaLoginFragment>()!!.requireView().findViewById<EditText>(R.id.captcha_view).setText(server.lastCode(mail))
        val (result, info) = game.deliver(login)
        assertEquals(ResultCode.LOGIN_SUCCESS, result)
        // The login stays a guest login, and the bind request carried the address.
        assertEquals("Guest", info!!.type)
        assertEquals(mail, server.lastParams("open/oauth/bind")["mail"])
    }
}
