/*
 * Drives MainPresenterImpl directly and learns which page it opens from the NavigatorEvents it
 * posts on the shared bus. The first test swaps the sample init config's auto-guest and
 * super-login flags and the saved sign-in types, then checks the first page chosen for each mix.
 * The second test feeds login answers with different bind demands. A listener owned by the test
 * records every navigation in order, so each check reads the list that listener filled.
 */
package com.fenmetix.libopensdk.service.login.presenter.impl

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.fenmetix.libopensdk.api.InitHandler
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.metaData
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.BindType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.model.LoginInfo
import com.fenmetix.libopensdk.model.OpenInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.model.UserExtra
import com.fenmetix.libopensdk.model.UserInfo
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.InitConfig
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.getJson
import com.fenmetix.libopensdk.service.login.ui.MainView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainPresenterImplTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val pages = mutableListOf<Pair<UIPageType?, Map<String, String>?>>()
    /**
     * Registered in init and dropped in tearDown, because the bus is one process-wide instance and
     * a leftover listener would keep recording during later tests.
     */
    private val listener = object {
        @Subscribe
        fun onPage(event: NavigatorEvent) {
            pages += event.pageId to event.strMap
        }
    }

    init {
        BusProvider.getInstance().register(listener)
    }

    @After
    fun tearDown() {
        BusProvider.getInstance().unregister(listener)
    }

    private fun config(autoGuest: String, superLogin: String) {
        // The plain string replace only changes a flag if the sample holds it exactly as a "true"
        // string; otherwise the config stays as in the sample.
        val json = getJson().replace("\"firstLoginAutoGuest\":\"true\"", "\"firstLoginAutoGuest\":\"$autoGuest\"")
            .replace("\"superLoginMode\":\"true\"", "\"superLoginMode\":\"$superLogin\"")
        InitConfigRepository.setInitConfig(activity, InitHandler().handle(json) as InitConfig)
    }

    /**
     * Each call builds a fresh presenter over the given stored users and expects exactly one
     * navigation, because single() fails on none or several. getFM throws, so any path that
     * reached the fragment manager would fail the test too.
     */
    private fun firstPage(users: List<User>, switchAccount: Boolean): Pair<UIPageType?, Map<String, String>?> {
        pages.clear()
        val presenter = MainPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), SignInRepository,
            users, R.id.content, object : MainView {
                override fun getFM(): FragmentManager = throw UnsupportedOperationException()
            })
        BusProvider.getInstance().register(presenter)
        presenter.displayDefaultLogin(switchAccount)
        presenter.onDestroy()
        return pages.single()
    }

    /**
     * A sign-in type entry for the page, with every numeric field zero.
     */
    private fun signIn(page: UIPageType) = SignInInfo(page, page.actionName, 0, 0, 0, 0)

    @Test
    fun theFirstPageFollowsTheStoredAccountsAndTheConfig() {
        val user = User("o", "u", "t", "n", UIPageType.GUEST, 1L)
        metaData(activity).remove("EmailCode")
        config(autoGuest = "true", superLogin = "true")
        // With no stored account and auto guest on, the guest page opens, and super login is
        // passed through as "true".
        assertEquals(UIPageType.GUEST to mapOf("isSuperLogin" to "true"), firstPage(listOf(), false))
        // Any stored account leads to the quick page instead.
        assertEquals(UIPageType.QUICK to mapOf("isSuperLogin" to "true"), firstPage(listOf(user), false))
        // a switch never logs in by itself
        assertEquals(UIPageType.QUICK to mapOf("isSuperLogin" to "false"), firstPage(listOf(user), true))
        // A switch with no accounts shows the page that lists all types.
        assertEquals(UIPageType.ALL, firstPage(listOf(), true).first)

        config(autoGuest = "false", superLogin = "false")
        assertEquals(UIPageType.QUICK to mapOf("isSuperLogin" to "false"), firstPage(listOf(user), false))
        // the default page: email code first, then mobile code, then all types
        assertEquals(UIPageType.ALL, firstPage(listOf(), false).first)
        // Saving a sign-in type makes it the default page. Once email code is saved as well, it
        // wins, even on a switch.
        SignInRepository.save(signIn(UIPageType.MOBILE_CODE))
        assertEquals(UIPageType.MOBILE_CODE, firstPage(listOf(), false).first)
        SignInRepository.save(signIn(UIPageType.EMAIL_CODE))
        assertEquals(UIPageType.EMAIL_CODE, firstPage(listOf(), true).first)
    }

    @Test
    fun aLoginAnswerThatAsksForABindOpensTheBindPageInsteadOfLoggingIn() {
        val presenter = MainPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), SignInRepository,
            listOf(), R.id.content, object : MainView {
                override fun getFM(): FragmentManager = throw UnsupportedOperationException()
            })
        fun answer(needBind: Int) = UserResponse("ok", null, null, null, null, null, null, null,
            LoginInfo(OpenInfo("o-1", "t-1"), UserInfo("u-1"), UserExtra("Ann")), UIPageType.GUEST, needBind)
        // When no bind is needed, the answer becomes a User built from the open, user and extra
        // info. time is zeroed so that only the other fields are compared.
        assertEquals(User("o-1", "u-1", "t-1", "Ann", UIPageType.GUEST, 0L), presenter.loginSuccess(answer(BindType.NONE))?.copy(time = 0L))
        assertEquals(listOf<Any>(), pages)
        // A bind demand returns no user and opens the bind-email page instead; the close button is
        // shown only for the optional kind.
        assertEquals(null, presenter.loginSuccess(answer(BindType.EMAIL)))
        assertEquals(null, presenter.loginSuccess(answer(BindType.EMAIL_OPTIONAL)))
        assertEquals(listOf(UIPageType.BIND_EMAIL to mapOf("close_button" to "false"),
            UIPageType.BIND_EMAIL to mapOf("close_button" to "true")), pages)
    }
}
